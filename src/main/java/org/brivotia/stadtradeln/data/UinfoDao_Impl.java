/*
 * Stores and loads Uinfo records in the Uinfo SQLite table through Room: one upsert, one delete
 * keyed on user_id, and lookups by user id or by username. Each lookup comes in two forms: a
 * suspend call that runs the query once, and a LiveData that runs it again whenever the uinfo
 * table is invalidated. Writes bind nineteen fields to placeholders in a fixed column order, and
 * every read maps the same nineteen columns back by name. The column list, the bind positions and
 * the Uinfo constructor order must therefore stay in step. Booleans are written as 1/0 integers,
 * the three Calendar fields go through Converters, and a read throws if any of those converts to
 * null.
 */
package org.brivotia.stadtradeln.data;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room implementation of UinfoDao. The two adapters are built once in the constructor and reused
 * for every write, while each read method builds its own query statement per call.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UinfoDao_Impl implements UinfoDao {
  // Database that every adapter, transaction, query and invalidation tracker in this class works
  // against; it is handed in by the caller and never replaced.
  private final RoomDatabase __db;

  // Upsert adapter that turns one Uinfo into one executed INSERT OR REPLACE statement, using the
  // bind order defined below.
  private final EntityInsertionAdapter<Uinfo> __insertionAdapterOfUinfo;

  // Delete adapter that needs only the user_id of the Uinfo passed in; every other field of that
  // object is ignored.
  private final EntityDeletionOrUpdateAdapter<Uinfo> __deletionAdapterOfUinfo;

  // Wires both adapters to the same database. The adapters compile their SQL through createQuery
  // when they first run, so nothing touches the database here.
  public UinfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUinfo = new EntityInsertionAdapter<Uinfo>(__db) {
      @Override
      protected String createQuery() {
        // With OR REPLACE, a row that clashes with an existing one on a unique or primary key
        // constraint replaces it instead of raising an error, so a repeated insert for the same
        // key acts as an update. The nineteen placeholders are numbered 1 to 19 in the order of
        // the column list.
        return "INSERT OR REPLACE INTO `Uinfo` (`user_id`,`username`,`is_ready`,`userlevel`,`num_persons`,`team_id`,`subteam_id`,`teamname`,`city_id`,`cityname`,`city_ags`,`fstate`,`campaign_start`,`campaign_end`,`edit_enabled`,`token`,`update_timestamp`,`cityUuid`,`has_b2s`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Uinfo value) {
        // Bind positions are 1-based and must match the column list above. For example, position 3
        // is is_ready and position 13 is campaign_start, so adding a column means shifting every
        // later index.
        stmt.bindLong(1, value.getUser_id());
        stmt.bindString(2, value.getUsername());
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0; the readers turn any
        // non-zero value back into true.
        _tmp = value.is_ready() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindString(4, value.getUserlevel());
        stmt.bindLong(5, value.getNum_persons());
        stmt.bindLong(6, value.getTeam_id());
        stmt.bindLong(7, value.getSubteam_id());
        stmt.bindString(8, value.getTeamname());
        stmt.bindLong(9, value.getCity_id());
        stmt.bindString(10, value.getCityname());
        stmt.bindString(11, value.getCity_ags());
        stmt.bindString(12, value.getFstate());
        // The converter yields a nullable Long, so a null result is written as SQL NULL rather
        // than unboxed, which would throw a NullPointerException.
        final Long _tmp_1 = Converters.INSTANCE.toTimestamp(value.getCampaign_start());
        if (_tmp_1 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, _tmp_1);
        }
        // Same pattern as campaign_start, at position 14.
        final Long _tmp_2 = Converters.INSTANCE.toTimestamp(value.getCampaign_end());
        if (_tmp_2 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, _tmp_2);
        }
        final int _tmp_3;
        _tmp_3 = value.getEdit_enabled() ? 1 : 0;
        stmt.bindLong(15, _tmp_3);
        stmt.bindString(16, value.getToken());
        // update_timestamp follows the same converter and NULL handling, at position 17.
        final Long _tmp_4 = Converters.INSTANCE.toTimestamp(value.getUpdate_timestamp());
        if (_tmp_4 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, _tmp_4);
        }
        stmt.bindString(18, value.getCityUuid());
        final int _tmp_5;
        // has_b2s is the last placeholder, at position 19, and is written as 1 or 0 like the other
        // flags.
        _tmp_5 = value.getHas_b2s() ? 1 : 0;
        stmt.bindLong(19, _tmp_5);
      }
    };
    this.__deletionAdapterOfUinfo = new EntityDeletionOrUpdateAdapter<Uinfo>(__db) {
      @Override
      protected String createQuery() {
        // Rows are matched only on user_id, so deleting a Uinfo whose other fields differ from the
        // stored row still removes that row.
        return "DELETE FROM `Uinfo` WHERE `user_id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Uinfo value) {
        // The only placeholder is the key, so only getUser_id is read from the object.
        stmt.bindLong(1, value.getUser_id());
      }
    };
  }

  // Kotlin suspend function seen from Java: the Continuation carries the caller's coroutine, and
  // the Object returned is either the result or a marker that the call has suspended. The true
  // flag asks Room to run the callable on its transaction executor.
  @Override
  public Object insert(final Uinfo uinfo, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The insert runs inside an explicit transaction so that the write is committed as one
        // unit.
        __db.beginTransaction();
        try {
          __insertionAdapterOfUinfo.insert(uinfo);
          // Marking success before endTransaction is what commits. If the insert throws, this line
          // is skipped and endTransaction in the finally block rolls the write back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Deletes the row whose user_id matches the given object. It runs through the same coroutine and
  // transaction path as insert, and a missing row is not an error.
  @Override
  public Object delete(final Uinfo uinfo, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of rows deleted, which is dropped here, so callers cannot
          // tell whether a row existed.
          __deletionAdapterOfUinfo.handle(uinfo);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Suspend lookup of one row by user_id. It returns null when no row matches, and returns the
  // first row the cursor yields if several match, because the query has no limit.
  @Override
  public Object findByUid(final int userId, Continuation<? super Uinfo> $completion) {
    final String _sql = "select * from uinfo where user_id = ?";
    // Takes a statement with one argument slot from Room's pool. It must go back through release
    // once the query is done, which happens in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // SQLite argument indexes start at 1, so this fills the single placeholder in the WHERE
    // clause.
    _statement.bindLong(_argIndex, userId);
    // The signal is handed to CoroutinesRoom.execute, which ties it to the calling coroutine so
    // the read can be cancelled with it.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag means the read runs outside a transaction, on Room's query executor.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Uinfo>() {
      @Override
      public Uinfo call() throws Exception {
        // The null argument means no cancellation signal is passed to the query here.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name, so the order of columns that select * returns
          // does not matter. A column missing from the cursor makes this throw before any row is
          // read.
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfIsReady = CursorUtil.getColumnIndexOrThrow(_cursor, "is_ready");
          final int _cursorIndexOfUserlevel = CursorUtil.getColumnIndexOrThrow(_cursor, "userlevel");
          final int _cursorIndexOfNumPersons = CursorUtil.getColumnIndexOrThrow(_cursor, "num_persons");
          final int _cursorIndexOfTeamId = CursorUtil.getColumnIndexOrThrow(_cursor, "team_id");
          final int _cursorIndexOfSubteamId = CursorUtil.getColumnIndexOrThrow(_cursor, "subteam_id");
          final int _cursorIndexOfTeamname = CursorUtil.getColumnIndexOrThrow(_cursor, "teamname");
          final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_id");
          final int _cursorIndexOfCityname = CursorUtil.getColumnIndexOrThrow(_cursor, "cityname");
          final int _cursorIndexOfCityAgs = CursorUtil.getColumnIndexOrThrow(_cursor, "city_ags");
          final int _cursorIndexOfFstate = CursorUtil.getColumnIndexOrThrow(_cursor, "fstate");
          final int _cursorIndexOfCampaignStart = CursorUtil.getColumnIndexOrThrow(_cursor, "campaign_start");
          final int _cursorIndexOfCampaignEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "campaign_end");
          final int _cursorIndexOfEditEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "edit_enabled");
          final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
          final int _cursorIndexOfUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "update_timestamp");
          final int _cursorIndexOfCityUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "cityUuid");
          final int _cursorIndexOfHasB2s = CursorUtil.getColumnIndexOrThrow(_cursor, "has_b2s");
          final Uinfo _result;
          // moveToFirst is false for an empty result, which selects the null branch below.
          // Otherwise only this first row is mapped.
          if(_cursor.moveToFirst()) {
            final int _tmpUser_id;
            _tmpUser_id = _cursor.getInt(_cursorIndexOfUserId);
            final String _tmpUsername;
            _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            final boolean _tmpIs_ready;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsReady);
            // Any non-zero integer counts as true. For example, a stored 1 or 2 both give true and
            // 0 gives false.
            _tmpIs_ready = _tmp != 0;
            final String _tmpUserlevel;
            _tmpUserlevel = _cursor.getString(_cursorIndexOfUserlevel);
            final int _tmpNum_persons;
            _tmpNum_persons = _cursor.getInt(_cursorIndexOfNumPersons);
            final int _tmpTeam_id;
            _tmpTeam_id = _cursor.getInt(_cursorIndexOfTeamId);
            final int _tmpSubteam_id;
            _tmpSubteam_id = _cursor.getInt(_cursorIndexOfSubteamId);
            final String _tmpTeamname;
            _tmpTeamname = _cursor.getString(_cursorIndexOfTeamname);
            final int _tmpCity_id;
            _tmpCity_id = _cursor.getInt(_cursorIndexOfCityId);
            final String _tmpCityname;
            _tmpCityname = _cursor.getString(_cursorIndexOfCityname);
            final String _tmpCity_ags;
            _tmpCity_ags = _cursor.getString(_cursorIndexOfCityAgs);
            final String _tmpFstate;
            _tmpFstate = _cursor.getString(_cursorIndexOfFstate);
            final Long _tmp_1;
            // The NULL check comes before getLong so that a NULL column reaches the converter as a
            // null Long instead of a number.
            if (_cursor.isNull(_cursorIndexOfCampaignStart)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCampaignStart);
            }
            final Calendar _tmpCampaign_start;
            _tmpCampaign_start = Converters.INSTANCE.fromTimestamp(_tmp_1);
            // A null Calendar aborts the whole lookup with this exception instead of returning a
            // partial Uinfo, so one bad timestamp makes the row unreadable through this class.
            if (_tmpCampaign_start == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.Calendar', but it was NULL.");
            }
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfCampaignEnd)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfCampaignEnd);
            }
            final Calendar _tmpCampaign_end;
            _tmpCampaign_end = Converters.INSTANCE.fromTimestamp(_tmp_2);
            // Same rule for campaign_end: a null result from the converter stops the read here.
            if (_tmpCampaign_end == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.Calendar', but it was NULL.");
            }
            final boolean _tmpEdit_enabled;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfEditEnabled);
            _tmpEdit_enabled = _tmp_3 != 0;
            final String _tmpToken;
            _tmpToken = _cursor.getString(_cursorIndexOfToken);
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfUpdateTimestamp)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfUpdateTimestamp);
            }
            final Calendar _tmpUpdate_timestamp;
            _tmpUpdate_timestamp = Converters.INSTANCE.fromTimestamp(_tmp_4);
            // update_timestamp is the third and last Calendar, with the same non-null requirement.
            if (_tmpUpdate_timestamp == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.Calendar', but it was NULL.");
            }
            final String _tmpCityUuid;
            _tmpCityUuid = _cursor.getString(_cursorIndexOfCityUuid);
            final boolean _tmpHas_b2s;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfHasB2s);
            _tmpHas_b2s = _tmp_5 != 0;
            // Arguments follow the same nineteen-field order as the insert's column list.
            _result = new Uinfo(_tmpUser_id,_tmpUsername,_tmpIs_ready,_tmpUserlevel,_tmpNum_persons,_tmpTeam_id,_tmpSubteam_id,_tmpTeamname,_tmpCity_id,_tmpCityname,_tmpCity_ags,_tmpFstate,_tmpCampaign_start,_tmpCampaign_end,_tmpEdit_enabled,_tmpToken,_tmpUpdate_timestamp,_tmpCityUuid,_tmpHas_b2s);
          } else {
            // No matching row gives null, which the suspend call hands back to its caller as is.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the statement goes back to the pool on every path, including
          // the exceptions above, so a statement is never reused after a failed read.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // LiveData form of findByUid. Nothing is queried until the LiveData is observed, and from then
  // on the query runs again whenever Room reports a change to the uinfo table.
  @Override
  public LiveData<Uinfo> findByUidAsLiveData(final int userId) {
    final String _sql = "select * from uinfo where user_id = ?";
    // The statement is bound once here and then reused by every run of the callable below, so it
    // must stay alive as long as the LiveData does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    // The table list tells the invalidation tracker which writes trigger a new run. The false flag
    // means each run happens outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"uinfo"}, false, new Callable<Uinfo>() {
      @Override
      public Uinfo call() throws Exception {
        // Runs on each refresh and produces a new Uinfo snapshot, or null when the row is absent.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfIsReady = CursorUtil.getColumnIndexOrThrow(_cursor, "is_ready");
          final int _cursorIndexOfUserlevel = CursorUtil.getColumnIndexOrThrow(_cursor, "userlevel");
          final int _cursorIndexOfNumPersons = CursorUtil.getColumnIndexOrThrow(_cursor, "num_persons");
          final int _cursorIndexOfTeamId = CursorUtil.getColumnIndexOrThrow(_cursor, "team_id");
          final int _cursorIndexOfSubteamId = CursorUtil.getColumnIndexOrThrow(_cursor, "subteam_id");
          final int _cursorIndexOfTeamname = CursorUtil.getColumnIndexOrThrow(_cursor, "teamname");
          final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_id");
          final int _cursorIndexOfCityname = CursorUtil.getColumnIndexOrThrow(_cursor, "cityname");
          final int _cursorIndexOfCityAgs = CursorUtil.getColumnIndexOrThrow(_cursor, "city_ags");
          final int _cursorIndexOfFstate = CursorUtil.getColumnIndexOrThrow(_cursor, "fstate");
          final int _cursorIndexOfCampaignStart = CursorUtil.getColumnIndexOrThrow(_cursor, "campaign_start");
          final int _cursorIndexOfCampaignEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "campaign_end");
          final int _cursorIndexOfEditEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "edit_enabled");
          final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
          final int _cursorIndexOfUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "update_timestamp");
          final int _cursorIndexOfCityUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "cityUuid");
          final int _cursorIndexOfHasB2s = CursorUtil.getColumnIndexOrThrow(_cursor, "has_b2s");
          final Uinfo _result;
          // Same mapping as in findByUid: only the first row is used, and the Calendar checks
          // below can throw on a refresh just as they can in the one-shot read.
          if(_cursor.moveToFirst()) {
            final int _tmpUser_id;
            _tmpUser_id = _cursor.getInt(_cursorIndexOfUserId);
            final String _tmpUsername;
            _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            final boolean _tmpIs_ready;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsReady);
            _tmpIs_ready = _tmp != 0;
            final String _tmpUserlevel;
            _tmpUserlevel = _cursor.getString(_cursorIndexOfUserlevel);
            final int _tmpNum_persons;
            _tmpNum_persons = _cursor.getInt(_cursorIndexOfNumPersons);
            final int _tmpTeam_id;
            _tmpTeam_id = _cursor.getInt(_cursorIndexOfTeamId);
            final int _tmpSubteam_id;
            _tmpSubteam_id = _cursor.getInt(_cursorIndexOfSubteamId);
            final String _tmpTeamname;
            _tmpTeamname = _cursor.getString(_cursorIndexOfTeamname);
            final int _tmpCity_id;
            _tmpCity_id = _cursor.getInt(_cursorIndexOfCityId);
            final String _tmpCityname;
            _tmpCityname = _cursor.getString(_cursorIndexOfCityname);
            final String _tmpCity_ags;
            _tmpCity_ags = _cursor.getString(_cursorIndexOfCityAgs);
            final String _tmpFstate;
            _tmpFstate = _cursor.getString(_cursorIndexOfFstate);
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCampaignStart)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCampaignStart);
            }
            final Calendar _tmpCampaign_start;
            _tmpCampaign_start = Converters.INSTANCE.fromTimestamp(_tmp_1);
            if (_tmpCampaign_start == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.Calendar', but it was NULL.");
            }
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfCampaignEnd)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfCampaignEnd);
            }
            final Calendar _tmpCampaign_end;
            _tmpCampaign_end = Converters.INSTANCE.fromTimestamp(_tmp_2);
            if (_tmpCampaign_end == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.Calendar', but it was NULL.");
            }
            final boolean _tmpEdit_enabled;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfEditEnabled);
            _tmpEdit_enabled = _tmp_3 != 0;
            final String _tmpToken;
            _tmpToken = _cursor.getString(_cursorIndexOfToken);
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfUpdateTimestamp)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfUpdateTimestamp);
            }
            final Calendar _tmpUpdate_timestamp;
            _tmpUpdate_timestamp = Converters.INSTANCE.fromTimestamp(_tmp_4);
            if (_tmpUpdate_timestamp == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.Calendar', but it was NULL.");
            }
            final String _tmpCityUuid;
            _tmpCityUuid = _cursor.getString(_cursorIndexOfCityUuid);
            final boolean _tmpHas_b2s;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfHasB2s);
            _tmpHas_b2s = _tmp_5 != 0;
            _result = new Uinfo(_tmpUser_id,_tmpUsername,_tmpIs_ready,_tmpUserlevel,_tmpNum_persons,_tmpTeam_id,_tmpSubteam_id,_tmpTeamname,_tmpCity_id,_tmpCityname,_tmpCity_ags,_tmpFstate,_tmpCampaign_start,_tmpCampaign_end,_tmpEdit_enabled,_tmpToken,_tmpUpdate_timestamp,_tmpCityUuid,_tmpHas_b2s);
          } else {
            // Observers receive null when the row is missing or has been deleted since the last
            // refresh.
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run. Releasing the statement here would break the
          // next refresh, which uses the same bound statement again.
          _cursor.close();
        }
      }

      // The pooled statement is given back when this callable is garbage-collected, that is, once
      // the LiveData holding it is no longer referenced.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Suspend lookup by exact username match. It returns null when no row matches, and follows the
  // same cancellation, cursor and release handling as findByUid.
  @Override
  public Object findByUsername(final String username,
      Continuation<? super Uinfo> $completion) {
    // limit 1 caps the result at one row even if several rows share a username; which of them
    // comes back is not fixed by any ordering.
    final String _sql = "select * from uinfo where username = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The username is bound as text into the single placeholder at index 1.
    _statement.bindString(_argIndex, username);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Uinfo>() {
      @Override
      public Uinfo call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfIsReady = CursorUtil.getColumnIndexOrThrow(_cursor, "is_ready");
          final int _cursorIndexOfUserlevel = CursorUtil.getColumnIndexOrThrow(_cursor, "userlevel");
          final int _cursorIndexOfNumPersons = CursorUtil.getColumnIndexOrThrow(_cursor, "num_persons");
          final int _cursorIndexOfTeamId = CursorUtil.getColumnIndexOrThrow(_cursor, "team_id");
          final int _cursorIndexOfSubteamId = CursorUtil.getColumnIndexOrThrow(_cursor, "subteam_id");
          final int _cursorIndexOfTeamname = CursorUtil.getColumnIndexOrThrow(_cursor, "teamname");
          final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_id");
          final int _cursorIndexOfCityname = CursorUtil.getColumnIndexOrThrow(_cursor, "cityname");
          final int _cursorIndexOfCityAgs = CursorUtil.getColumnIndexOrThrow(_cursor, "city_ags");
          final int _cursorIndexOfFstate = CursorUtil.getColumnIndexOrThrow(_cursor, "fstate");
          final int _cursorIndexOfCampaignStart = CursorUtil.getColumnIndexOrThrow(_cursor, "campaign_start");
          final int _cursorIndexOfCampaignEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "campaign_end");
          final int _cursorIndexOfEditEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "edit_enabled");
          final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
          final int _cursorIndexOfUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "update_timestamp");
          final int _cursorIndexOfCityUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "cityUuid");
          final int _cursorIndexOfHasB2s = CursorUtil.getColumnIndexOrThrow(_cursor, "has_b2s");
          final Uinfo _result;
          // Column mapping and the boolean and Calendar rules are the same as in findByUid.
          if(_cursor.moveToFirst()) {
            final int _tmpUser_id;
            _tmpUser_id = _cursor.getInt(_cursorIndexOfUserId);
            final String _tmpUsername;
            _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            final boolean _tmpIs_ready;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsReady);
            _tmpIs_ready = _tmp != 0;
            final String _tmpUserlevel;
            _tmpUserlevel = _cursor.getString(_cursorIndexOfUserlevel);
            final int _tmpNum_persons;
            _tmpNum_persons = _cursor.getInt(_cursorIndexOfNumPersons);
            final int _tmpTeam_id;
            _tmpTeam_id = _cursor.getInt(_cursorIndexOfTeamId);
            final int _tmpSubteam_id;
            _tmpSubteam_id = _cursor.getInt(_cursorIndexOfSubteamId);
            final String _tmpTeamname;
            _tmpTeamname = _cursor.getString(_cursorIndexOfTeamname);
            final int _tmpCity_id;
            _tmpCity_id = _cursor.getInt(_cursorIndexOfCityId);
            final String _tmpCityname;
            _tmpCityname = _cursor.getString(_cursorIndexOfCityname);
            final String _tmpCity_ags;
            _tmpCity_ags = _cursor.getString(_cursorIndexOfCityAgs);
            final String _tmpFstate;
            _tmpFstate = _cursor.getString(_cursorIndexOfFstate);
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCampaignStart)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCampaignStart);
            }
            final Calendar _tmpCampaign_start;
            _tmpCampaign_start = Converters.INSTANCE.fromTimestamp(_tmp_1);
            // Throws for a null campaign_start, so a matching row with an unreadable date fails
            // the call instead of yielding null.
            if (_tmpCampaign_start == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.Calendar', but it was NULL.");
            }
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfCampaignEnd)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfCampaignEnd);
            }
            final Calendar _tmpCampaign_end;
            _tmpCampaign_end = Converters.INSTANCE.fromTimestamp(_tmp_2);
            if (_tmpCampaign_end == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.Calendar', but it was NULL.");
            }
            final boolean _tmpEdit_enabled;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfEditEnabled);
            _tmpEdit_enabled = _tmp_3 != 0;
            final String _tmpToken;
            _tmpToken = _cursor.getString(_cursorIndexOfToken);
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfUpdateTimestamp)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfUpdateTimestamp);
            }
            final Calendar _tmpUpdate_timestamp;
            _tmpUpdate_timestamp = Converters.INSTANCE.fromTimestamp(_tmp_4);
            if (_tmpUpdate_timestamp == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.Calendar', but it was NULL.");
            }
            final String _tmpCityUuid;
            _tmpCityUuid = _cursor.getString(_cursorIndexOfCityUuid);
            final boolean _tmpHas_b2s;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfHasB2s);
            _tmpHas_b2s = _tmp_5 != 0;
            _result = new Uinfo(_tmpUser_id,_tmpUsername,_tmpIs_ready,_tmpUserlevel,_tmpNum_persons,_tmpTeam_id,_tmpSubteam_id,_tmpTeamname,_tmpCity_id,_tmpCityname,_tmpCity_ags,_tmpFstate,_tmpCampaign_start,_tmpCampaign_end,_tmpEdit_enabled,_tmpToken,_tmpUpdate_timestamp,_tmpCityUuid,_tmpHas_b2s);
          } else {
            // An empty result gives null rather than an exception.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // The statement is released only after the cursor is closed, on every exit path.
          _statement.release();
        }
      }
    }, $completion);
  }

  // LiveData form of findByUsername. The username is bound once and the query runs again on each
  // change to the uinfo table while the LiveData is observed.
  @Override
  public LiveData<Uinfo> findByUsernameAsLiveData(final String username) {
    final String _sql = "select * from uinfo where username = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, username);
    // Watches the same table as findByUidAsLiveData, so any write to uinfo refreshes observers of
    // both, even when the changed row belongs to another user.
    return __db.getInvalidationTracker().createLiveData(new String[]{"uinfo"}, false, new Callable<Uinfo>() {
      @Override
      public Uinfo call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfIsReady = CursorUtil.getColumnIndexOrThrow(_cursor, "is_ready");
          final int _cursorIndexOfUserlevel = CursorUtil.getColumnIndexOrThrow(_cursor, "userlevel");
          final int _cursorIndexOfNumPersons = CursorUtil.getColumnIndexOrThrow(_cursor, "num_persons");
          final int _cursorIndexOfTeamId = CursorUtil.getColumnIndexOrThrow(_cursor, "team_id");
          final int _cursorIndexOfSubteamId = CursorUtil.getColumnIndexOrThrow(_cursor, "subteam_id");
          final int _cursorIndexOfTeamname = CursorUtil.getColumnIndexOrThrow(_cursor, "teamname");
          final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_id");
          final int _cursorIndexOfCityname = CursorUtil.getColumnIndexOrThrow(_cursor, "cityname");
          final int _cursorIndexOfCityAgs = CursorUtil.getColumnIndexOrThrow(_cursor, "city_ags");
          final int _cursorIndexOfFstate = CursorUtil.getColumnIndexOrThrow(_cursor, "fstate");
          final int _cursorIndexOfCampaignStart = CursorUtil.getColumnIndexOrThrow(_cursor, "campaign_start");
          final int _cursorIndexOfCampaignEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "campaign_end");
          final int _cursorIndexOfEditEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "edit_enabled");
          final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
          final int _cursorIndexOfUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "update_timestamp");
          final int _cursorIndexOfCityUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "cityUuid");
          final int _cursorIndexOfHasB2s = CursorUtil.getColumnIndexOrThrow(_cursor, "has_b2s");
          final Uinfo _result;
          // One row at most, because of limit 1, and it is mapped with the same nineteen-column
          // layout.
          if(_cursor.moveToFirst()) {
            final int _tmpUser_id;
            _tmpUser_id = _cursor.getInt(_cursorIndexOfUserId);
            final String _tmpUsername;
            _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            final boolean _tmpIs_ready;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsReady);
            _tmpIs_ready = _tmp != 0;
            final String _tmpUserlevel;
            _tmpUserlevel = _cursor.getString(_cursorIndexOfUserlevel);
            final int _tmpNum_persons;
            _tmpNum_persons = _cursor.getInt(_cursorIndexOfNumPersons);
            final int _tmpTeam_id;
            _tmpTeam_id = _cursor.getInt(_cursorIndexOfTeamId);
            final int _tmpSubteam_id;
            _tmpSubteam_id = _cursor.getInt(_cursorIndexOfSubteamId);
            final String _tmpTeamname;
            _tmpTeamname = _cursor.getString(_cursorIndexOfTeamname);
            final int _tmpCity_id;
            _tmpCity_id = _cursor.getInt(_cursorIndexOfCityId);
            final String _tmpCityname;
            _tmpCityname = _cursor.getString(_cursorIndexOfCityname);
            final String _tmpCity_ags;
            _tmpCity_ags = _cursor.getString(_cursorIndexOfCityAgs);
            final String _tmpFstate;
            _tmpFstate = _cursor.getString(_cursorIndexOfFstate);
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCampaignStart)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCampaignStart);
            }
            final Calendar _tmpCampaign_start;
            _tmpCampaign_start = Converters.INSTANCE.fromTimestamp(_tmp_1);
            // A null Calendar here throws during a refresh, in the same way as in the other
            // readers.
            if (_tmpCampaign_start == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.Calendar', but it was NULL.");
            }
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfCampaignEnd)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfCampaignEnd);
            }
            final Calendar _tmpCampaign_end;
            _tmpCampaign_end = Converters.INSTANCE.fromTimestamp(_tmp_2);
            if (_tmpCampaign_end == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.Calendar', but it was NULL.");
            }
            final boolean _tmpEdit_enabled;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfEditEnabled);
            _tmpEdit_enabled = _tmp_3 != 0;
            final String _tmpToken;
            _tmpToken = _cursor.getString(_cursorIndexOfToken);
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfUpdateTimestamp)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfUpdateTimestamp);
            }
            final Calendar _tmpUpdate_timestamp;
            _tmpUpdate_timestamp = Converters.INSTANCE.fromTimestamp(_tmp_4);
            if (_tmpUpdate_timestamp == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.Calendar', but it was NULL.");
            }
            final String _tmpCityUuid;
            _tmpCityUuid = _cursor.getString(_cursorIndexOfCityUuid);
            final boolean _tmpHas_b2s;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfHasB2s);
            _tmpHas_b2s = _tmp_5 != 0;
            _result = new Uinfo(_tmpUser_id,_tmpUsername,_tmpIs_ready,_tmpUserlevel,_tmpNum_persons,_tmpTeam_id,_tmpSubteam_id,_tmpTeamname,_tmpCity_id,_tmpCityname,_tmpCity_ags,_tmpFstate,_tmpCampaign_start,_tmpCampaign_end,_tmpEdit_enabled,_tmpToken,_tmpUpdate_timestamp,_tmpCityUuid,_tmpHas_b2s);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed per run, while the shared statement stays bound for later
          // refreshes.
          _cursor.close();
        }
      }

      // Returns the statement to the pool once the callable is no longer reachable.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // The empty list means Room has no converter instances to supply to this class, because
  // Converters is reached directly through its static INSTANCE.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
