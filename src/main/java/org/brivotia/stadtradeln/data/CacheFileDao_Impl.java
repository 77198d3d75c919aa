/*
 * Runs the two cached-file DAO calls against SQLite on Room's coroutine executors. insert binds
 * the three fields into an INSERT OR REPLACE inside a transaction, so writing an existing track id
 * overwrites its file name and path. get binds the track id into a pooled SELECT and maps the
 * first row, or returns null when no row matches.
 */
package org.brivotia.stadtradeln.data;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements CacheFileDao over Room. trackId is the key, so a track keeps one cached file.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CacheFileDao_Impl implements CacheFileDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CacheFile> __insertionAdapterOfCacheFile;

  public CacheFileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCacheFile = new EntityInsertionAdapter<CacheFile>(__db) {
      @Override
      protected String createQuery() {
        // Parameter positions follow this column list: trackId is 1, fileName is 2 and localPath
        // is 3.
        return "INSERT OR REPLACE INTO `cache_files` (`trackId`,`fileName`,`localPath`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CacheFile value) {
        stmt.bindLong(1, value.getTrackId());
        // The entity fields are non-null, which bindString requires.
        stmt.bindString(2, value.getFileName());
        stmt.bindString(3, value.getLocalPath());
      }
    };
  }

  @Override
  public Object insert(final CacheFile cacheFile, Continuation<? super Unit> $completion) {
    // The true argument sends this write to Room's transaction executor; the caller resumes once
    // the Callable returns.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
          // write back.
          __insertionAdapterOfCacheFile.insert(cacheFile);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object get(final long trackId, Continuation<? super CacheFile> $completion) {
    final String _sql = "SELECT * FROM cache_files WHERE trackId = ?";
    // The 1 is the number of ? placeholders, and each one must be bound before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Indices start at 1, so the track id fills the only placeholder; trackId 42 makes the query
    // match WHERE trackId = 42.
    _statement.bindLong(_argIndex, trackId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CacheFile>() {
      @Override
      public CacheFile call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          // Column indices are looked up before moveToFirst and also work on an empty result,
          // because column names come from the query, not from the rows.
          final int _cursorIndexOfTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "trackId");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
          final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
          final CacheFile _result;
          // The primary key allows at most one match, so only the first row is read; no match
          // returns null.
          if(_cursor.moveToFirst()) {
            final long _tmpTrackId;
            _tmpTrackId = _cursor.getLong(_cursorIndexOfTrackId);
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            final String _tmpLocalPath;
            _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
            _result = new CacheFile(_tmpTrackId,_tmpFileName,_tmpLocalPath);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Released together with the cursor because this pooled statement serves a single call.
          _statement.release();
        }
      }
    }, $completion);
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
