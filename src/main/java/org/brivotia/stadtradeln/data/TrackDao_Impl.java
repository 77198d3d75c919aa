/*
 * Runs the TrackDao queries on the track table through Room, each as a suspending call handed to
 * CoroutinesRoom.execute. Writes reuse two statement holders built once in the constructor: an
 * insertion adapter that binds every TrackEntity column, and a shared DELETE statement. Reads
 * acquire a pooled RoomSQLiteQuery per call, bind their single argument and turn each cursor row
 * into a TrackEntity. That conversion happens only in the private row mapper at the end. Both
 * writes run inside an explicit transaction, so a failing statement leaves the table unchanged.
 */
package org.brivotia.stadtradeln.data;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements TrackDao over Room. Lists are ordered newest first by entry date, then route time.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TrackDao_Impl implements TrackDao {
  // The database every statement and transaction here runs against; it is set once in the
  // constructor and never replaced.
  private final RoomDatabase __db;

  // Built once and reused for every insert; it binds an entity's fields into the INSERT OR REPLACE
  // statement.
  private final EntityInsertionAdapter<TrackEntity> __insertionAdapterOfTrackEntity;

  // One DELETE statement shared across calls: acquire hands out the compiled statement, and
  // release must follow so a later call can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public TrackDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTrackEntity = new EntityInsertionAdapter<TrackEntity>(__db) {
      @Override
      protected String createQuery() {
        // nullif turns a local_id of 0 into NULL, so SQLite assigns the next id.
        return "INSERT OR REPLACE INTO `track` (`local_id`,`entry_id`,`route_movebis_id`,`entry_date`,`route_time`,`route_distance`,`route_comment`,`route_persons`,`user_id`,`route_tracks`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      // Binds positions 1 to 10 in the same order as the column list in createQuery; reordering
      // either side would store values in the wrong columns.
      @Override
      protected void bind(SupportSQLiteStatement stmt, TrackEntity value) {
        // Parameter 1 feeds nullif, so an entity with local_id 0 gets a fresh id, while local_id 5
        // writes or replaces row 5.
        stmt.bindLong(1, value.getLocal_id());
        // entry_id and route_movebis_id are nullable, so a missing value is stored as SQL NULL
        // instead of being bound as a number or text.
        if (value.getEntry_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getEntry_id());
        }
        if (value.getRoute_movebis_id() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRoute_movebis_id());
        }
        // A null result from toTimestamp is stored as NULL, and reading such a row back later
        // makes the row mapper throw.
        final Long _tmp = Converters.INSTANCE.toTimestamp(value.getEntry_date());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        stmt.bindLong(5, value.getRoute_time());
        stmt.bindDouble(6, value.getRoute_distance());
        // route_comment is non-null in the entity, so it is bound without a null check.
        stmt.bindString(7, value.getRoute_comment());
        stmt.bindLong(8, value.getRoute_persons());
        stmt.bindLong(9, value.getUser_id());
        stmt.bindLong(10, value.getRoute_tracks());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM track WHERE local_id = ?";
      }
    };
  }

  // Returns the row id of the written row, which is its local_id.
  @Override
  public Object insert(final TrackEntity track, Continuation<? super Long> $completion) {
    // The true flag asks Room to run the callable as a transactional write.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // If insertAndReturnId throws, setTransactionSuccessful is skipped and endTransaction
        // rolls the write back; the finally block always ends the transaction.
        __db.beginTransaction();
        try {
          // With REPLACE, a clash on local_id removes the old row before the new one is written,
          // and the returned id is the row id of the written row.
          final Long _result = __insertionAdapterOfTrackEntity.insertAndReturnId(track);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final long localId, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is bound before the transaction opens, and the outer finally
        // releases it whether or not the delete succeeds.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, localId);
        try {
          __db.beginTransaction();
          try {
            // The count of deleted rows is discarded; zero matches still commits and returns Unit.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getAll(final int userId, Continuation<? super List<TrackEntity>> $completion) {
    final String _sql = "SELECT * FROM track WHERE user_id = ? ORDER BY entry_date DESC, route_time DESC";
    // Acquires a pooled query with one bind slot; the callable's finally releases it after the
    // cursor closes, so it stays bound until the query has run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    // The signal lets coroutine cancellation abort the running SQLite query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means the read runs without an explicit transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TrackEntity>>() {
      @Override
      public List<TrackEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          // getCount sizes the list up front; no matching rows gives an empty list, never null.
          final List<TrackEntity> _result = new ArrayList<TrackEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            // Rows keep the query's ORDER BY: newest entry_date first, with ties broken by the
            // larger route_time.
            _result.add(__entityCursorConverter_orgBrivotiaStadtradelnDataTrackEntity(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object get(final long localId, Continuation<? super TrackEntity> $completion) {
    final String _sql = "SELECT * FROM track WHERE local_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, localId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<TrackEntity>() {
      @Override
      public TrackEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          // local_id is the primary key, so at most one row matches; when moveToFirst finds no
          // row, the method yields null.
          return _cursor.moveToFirst() ? __entityCursorConverter_orgBrivotiaStadtradelnDataTrackEntity(_cursor) : null;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Maps the cursor's current row.
  private TrackEntity __entityCursorConverter_orgBrivotiaStadtradelnDataTrackEntity(Cursor _cursor) {
    // Column positions are looked up by name for every row, and getColumnIndexOrThrow throws if
    // the cursor lacks any of the ten columns.
    final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
    final int _cursorIndexOfEntryId = CursorUtil.getColumnIndexOrThrow(_cursor, "entry_id");
    final int _cursorIndexOfRouteMovebisId = CursorUtil.getColumnIndexOrThrow(_cursor, "route_movebis_id");
    final int _cursorIndexOfEntryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "entry_date");
    final int _cursorIndexOfRouteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "route_time");
    final int _cursorIndexOfRouteDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "route_distance");
    final int _cursorIndexOfRouteComment = CursorUtil.getColumnIndexOrThrow(_cursor, "route_comment");
    final int _cursorIndexOfRoutePersons = CursorUtil.getColumnIndexOrThrow(_cursor, "route_persons");
    final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
    final int _cursorIndexOfRouteTracks = CursorUtil.getColumnIndexOrThrow(_cursor, "route_tracks");
    final long _tmpLocal_id;
    _tmpLocal_id = _cursor.getLong(_cursorIndexOfLocalId);
    final Integer _tmpEntry_id;
    // isNull is checked first so that a stored NULL becomes null rather than whatever getInt
    // returns for it.
    if (_cursor.isNull(_cursorIndexOfEntryId)) {
      _tmpEntry_id = null;
    } else {
      _tmpEntry_id = _cursor.getInt(_cursorIndexOfEntryId);
    }
    final String _tmpRoute_movebis_id;
    if (_cursor.isNull(_cursorIndexOfRouteMovebisId)) {
      _tmpRoute_movebis_id = null;
    } else {
      _tmpRoute_movebis_id = _cursor.getString(_cursorIndexOfRouteMovebisId);
    }
    final Long _tmp;
    if (_cursor.isNull(_cursorIndexOfEntryDate)) {
      _tmp = null;
    } else {
      _tmp = _cursor.getLong(_cursorIndexOfEntryDate);
    }
    final Calendar _tmpEntry_date;
    // A row whose entry_date converts to null cannot become a TrackEntity, because that field is
    // non-null, so the mapper throws IllegalStateException instead.
    _tmpEntry_date = Converters.INSTANCE.fromTimestamp(_tmp);
    if (_tmpEntry_date == null) {
      throw new IllegalStateException("Expected NON-NULL 'java.util.Calendar', but it was NULL.");
    }
    final long _tmpRoute_time;
    _tmpRoute_time = _cursor.getLong(_cursorIndexOfRouteTime);
    final float _tmpRoute_distance;
    _tmpRoute_distance = _cursor.getFloat(_cursorIndexOfRouteDistance);
    final String _tmpRoute_comment;
    _tmpRoute_comment = _cursor.getString(_cursorIndexOfRouteComment);
    final int _tmpRoute_persons;
    _tmpRoute_persons = _cursor.getInt(_cursorIndexOfRoutePersons);
    final int _tmpUser_id;
    _tmpUser_id = _cursor.getInt(_cursorIndexOfUserId);
    final int _tmpRoute_tracks;
    _tmpRoute_tracks = _cursor.getInt(_cursorIndexOfRouteTracks);
    // Arguments follow the TrackEntity constructor order.
    return new TrackEntity(_tmpLocal_id,_tmpEntry_id,_tmpRoute_movebis_id,_tmpEntry_date,_tmpRoute_time,_tmpRoute_distance,_tmpRoute_comment,_tmpRoute_persons,_tmpUser_id,_tmpRoute_tracks);
  }
}
