/*
 * Carries out the settings DAO against SQLite. An insertion adapter binds each AppSettings field
 * to one parameter of an INSERT OR REPLACE. One cursor mapper turns the first selected row back
 * into an AppSettings, for both the suspending get and the LiveData query. Booleans are stored as
 * 0 or 1, the Calendar as epoch milliseconds through Converters, and both enums through private
 * switches that throw on text they do not know. Writes run inside a transaction; the suspending
 * read carries a cancellation signal.
 */
package org.brivotia.stadtradeln.data;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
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

import org.brivotia.stadtradeln.net.SrApiRepository;

/**
 * Implements AppSettingsDao over Room. The two enums are stored by their names.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppSettingsDao_Impl implements AppSettingsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AppSettings> __insertionAdapterOfAppSettings;

  public AppSettingsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppSettings = new EntityInsertionAdapter<AppSettings>(__db) {
      @Override
      protected String createQuery() {
        // OR REPLACE carries out the REPLACE conflict strategy: an existing row with the same id
        // is deleted and the new one inserted, so the table keeps at most one row per id.
        return "INSERT OR REPLACE INTO `appsettings` (`id`,`dismissedSplash`,`disabledSplash`,`acceptedDataprotection`,`dismissedLogin`,`targetInstance`,`lastFstate`,`mapTheme`,`lastCityId`,`hasB2s`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, AppSettings value) {
        // Parameter indices start at 1 and follow the column list in createQuery, so changing that
        // list means renumbering every bind below.
        stmt.bindLong(1, value.getId());
        final int _tmp;
        // SQLite has no boolean type, so true is bound as 1 and false as 0; the reader treats any
        // non-zero value as true.
        _tmp = value.getDismissedSplash() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getDisabledSplash() ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getAcceptedDataprotection() ? 1 : 0;
        stmt.bindLong(4, _tmp_2);
        // Converters turns the Calendar into epoch milliseconds, so one second after the epoch is
        // bound as 1000.
        final Long _tmp_3 = Converters.INSTANCE.toTimestamp(value.getDismissedLogin());
        if (_tmp_3 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_3);
        }
        // Nullable fields bind SQL NULL, and the reader maps NULL back to null, so an unset
        // target, fstate or city survives the round trip.
        if (value.getTargetInstance() == null) {
          stmt.bindNull(6);
        } else {
          // The text written here must be text that __Target_stringToEnum accepts, so renaming a
          // constant means changing both switches, and rows already stored with the old name then
          // fail to load.
          stmt.bindString(6, __Target_enumToString(value.getTargetInstance()));
        }
        if (value.getLastFstate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLastFstate());
        }
        stmt.bindString(8, __MapTheme_enumToString(value.getMapTheme()));
        if (value.getLastCityId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getLastCityId());
        }
        final int _tmp_4;
        _tmp_4 = value.getHasB2s() ? 1 : 0;
        stmt.bindLong(10, _tmp_4);
      }
    };
  }

  @Override
  public Object insert(final AppSettings appSettings, Continuation<? super Unit> $completion) {
    // The true argument marks this as a write, so Room runs the Callable on its transaction
    // executor; the suspending call resumes once the Callable returns.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Without setTransactionSuccessful before endTransaction, the insert would be rolled back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfAppSettings.insert(appSettings);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Runs even when the insert throws; the transaction then ends without success, nothing
          // is written, and the exception reaches the caller.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object get(Continuation<? super AppSettings> $completion) {
    final String _sql = "SELECT * FROM appsettings LIMIT 1";
    // acquire takes a pooled query object with zero arguments; it must be released after use,
    // which the finally block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Lets cancelling the calling coroutine abort the SQLite query while it runs.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AppSettings>() {
      @Override
      public AppSettings call() throws Exception {
        // The false argument skips copying the result into memory first, since the single row is
        // read right here.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          // An empty table gives null, which getOrDefault turns into the defaults.
          return _cursor.moveToFirst() ? __entityCursorConverter_orgBrivotiaStadtradelnDataAppSettings(_cursor) : null;
        } finally {
          _cursor.close();
          // The statement is released here because this query runs only once per call.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Re-runs whenever the appsettings table is written; the statement lives as long as the LiveData.
  @Override
  public LiveData<AppSettings> getAsLiveData() {
    final String _sql = "SELECT * FROM appsettings LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false argument runs the query outside a transaction. The table list is what the tracker
    // watches, so writes to other tables never re-run this query.
    return __db.getInvalidationTracker().createLiveData(new String[]{"appsettings"}, false, new Callable<AppSettings>() {
      @Override
      public AppSettings call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return _cursor.moveToFirst() ? __entityCursorConverter_orgBrivotiaStadtradelnDataAppSettings(_cursor) : null;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // An empty list means the builder needs no converter instances for this DAO; Converters is used
  // through its single Converters.INSTANCE.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Maps the cursor's current row.
  private AppSettings __entityCursorConverter_orgBrivotiaStadtradelnDataAppSettings(Cursor _cursor) {
    // Columns are looked up by name, so the order of SELECT * does not matter; a missing column
    // throws IllegalArgumentException.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfDismissedSplash = CursorUtil.getColumnIndexOrThrow(_cursor, "dismissedSplash");
    final int _cursorIndexOfDisabledSplash = CursorUtil.getColumnIndexOrThrow(_cursor, "disabledSplash");
    final int _cursorIndexOfAcceptedDataprotection = CursorUtil.getColumnIndexOrThrow(_cursor, "acceptedDataprotection");
    final int _cursorIndexOfDismissedLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "dismissedLogin");
    final int _cursorIndexOfTargetInstance = CursorUtil.getColumnIndexOrThrow(_cursor, "targetInstance");
    final int _cursorIndexOfLastFstate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastFstate");
    final int _cursorIndexOfMapTheme = CursorUtil.getColumnIndexOrThrow(_cursor, "mapTheme");
    final int _cursorIndexOfLastCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastCityId");
    final int _cursorIndexOfHasB2s = CursorUtil.getColumnIndexOrThrow(_cursor, "hasB2s");
    final int _tmpId;
    _tmpId = _cursor.getInt(_cursorIndexOfId);
    final boolean _tmpDismissedSplash;
    final int _tmp;
    _tmp = _cursor.getInt(_cursorIndexOfDismissedSplash);
    _tmpDismissedSplash = _tmp != 0;
    final boolean _tmpDisabledSplash;
    final int _tmp_1;
    _tmp_1 = _cursor.getInt(_cursorIndexOfDisabledSplash);
    _tmpDisabledSplash = _tmp_1 != 0;
    final boolean _tmpAcceptedDataprotection;
    final int _tmp_2;
    _tmp_2 = _cursor.getInt(_cursorIndexOfAcceptedDataprotection);
    _tmpAcceptedDataprotection = _tmp_2 != 0;
    final Long _tmp_3;
    if (_cursor.isNull(_cursorIndexOfDismissedLogin)) {
      _tmp_3 = null;
    } else {
      _tmp_3 = _cursor.getLong(_cursorIndexOfDismissedLogin);
    }
    final Calendar _tmpDismissedLogin;
    _tmpDismissedLogin = Converters.INSTANCE.fromTimestamp(_tmp_3);
    // A NULL in this column stops loading with IllegalStateException instead of putting null into
    // the entity's non-null field.
    if (_tmpDismissedLogin == null) {
      throw new IllegalStateException("Expected NON-NULL 'java.util.Calendar', but it was NULL.");
    }
    final SrApiRepository.Target _tmpTargetInstance;
    if (_cursor.isNull(_cursorIndexOfTargetInstance)) {
      _tmpTargetInstance = null;
    } else {
      // Any text other than the four names throws IllegalArgumentException, and the whole read
      // fails.
      _tmpTargetInstance = __Target_stringToEnum(_cursor.getString(_cursorIndexOfTargetInstance));
    }
    final String _tmpLastFstate;
    if (_cursor.isNull(_cursorIndexOfLastFstate)) {
      _tmpLastFstate = null;
    } else {
      _tmpLastFstate = _cursor.getString(_cursorIndexOfLastFstate);
    }
    final AppSettings.MapTheme _tmpMapTheme;
    // Read without a NULL check because the column is NOT NULL; a null string would throw
    // NullPointerException in the switch.
    _tmpMapTheme = __MapTheme_stringToEnum(_cursor.getString(_cursorIndexOfMapTheme));
    final Integer _tmpLastCityId;
    if (_cursor.isNull(_cursorIndexOfLastCityId)) {
      _tmpLastCityId = null;
    } else {
      _tmpLastCityId = _cursor.getInt(_cursorIndexOfLastCityId);
    }
    final boolean _tmpHasB2s;
    final int _tmp_4;
    _tmp_4 = _cursor.getInt(_cursorIndexOfHasB2s);
    _tmpHasB2s = _tmp_4 != 0;
    // The argument order must match the AppSettings constructor, from id first to hasB2s last.
    return new AppSettings(_tmpId,_tmpDismissedSplash,_tmpDisabledSplash,_tmpAcceptedDataprotection,_tmpDismissedLogin,_tmpTargetInstance,_tmpLastFstate,_tmpMapTheme,_tmpLastCityId,_tmpHasB2s);
  }

  private String __Target_enumToString(final SrApiRepository.Target _value) {
    // Each case writes the constant's name; the default throws IllegalArgumentException for any
    // constant not listed.
    switch (_value) {
      case LOCAL: return "LOCAL";
      case STAGE: return "STAGE";
      case STABLE: return "STABLE";
      case BETA: return "BETA";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  private SrApiRepository.Target __Target_stringToEnum(final String _value) {
    switch (_value) {
      case "LOCAL": return SrApiRepository.Target.LOCAL;
      case "STAGE": return SrApiRepository.Target.STAGE;
      case "STABLE": return SrApiRepository.Target.STABLE;
      case "BETA": return SrApiRepository.Target.BETA;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  private String __MapTheme_enumToString(final AppSettings.MapTheme _value) {
    switch (_value) {
      case LIGHT: return "LIGHT";
      case DARK: return "DARK";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  private AppSettings.MapTheme __MapTheme_stringToEnum(final String _value) {
    // Matching is exact and case-sensitive, so the enum's lower-case value field, such as light,
    // is not accepted here.
    switch (_value) {
      case "LIGHT": return AppSettings.MapTheme.LIGHT;
      case "DARK": return AppSettings.MapTheme.DARK;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }
}
