/*
 * Wires the app's four tables into Room. The open helper built here creates, checks and migrates
 * the file; the invalidation tracker reports which table was written; clearAllTables empties every
 * table at once; and each DAO getter hands out one shared instance made on first use. On open,
 * RoomOpenHelper compares the identity hash stored in room_master_table with the one passed here
 * to tell whether the file matches this schema. Every DAO receives this object and runs its
 * queries and transactions through it.
 */
package org.brivotia.stadtradeln.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements SrDatabase over Room, schema version 11. A new database gets the tables of
 * createAllTables; an older one is brought up by the migrations of SrDatabase.createSrDatabase and
 * must then pass onValidateSchema, which compares each table's columns (name, type affinity,
 * NOT NULL, primary key position) with the entities.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SrDatabase_Impl extends SrDatabase {
  // volatile, so the unlocked first check in the DAO getters sees a fully built DAO that another
  // thread published.
  private volatile UinfoDao _uinfoDao;

  private volatile AppSettingsDao _appSettingsDao;

  private volatile TrackDao _trackDao;

  private volatile CacheFileDao _cacheFileDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // 11 is the version written into the file and compared on open to choose which migrations to
    // run.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(11) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // IF NOT EXISTS leaves an existing table untouched.
        db.execSQL("CREATE TABLE IF NOT EXISTS `uinfo` (`user_id` INTEGER NOT NULL, `username` TEXT NOT NULL, `is_ready` INTEGER NOT NULL, `userlevel` TEXT NOT NULL, `num_persons` INTEGER NOT NULL, `team_id` INTEGER NOT NULL, `subteam_id` INTEGER NOT NULL, `teamname` TEXT NOT NULL, `city_id` INTEGER NOT NULL, `cityname` TEXT NOT NULL, `city_ags` TEXT NOT NULL, `fstate` TEXT NOT NULL, `campaign_start` INTEGER NOT NULL, `campaign_end` INTEGER NOT NULL, `edit_enabled` INTEGER NOT NULL, `token` TEXT NOT NULL, `update_timestamp` INTEGER NOT NULL, `cityUuid` TEXT NOT NULL, `has_b2s` INTEGER NOT NULL, PRIMARY KEY(`username`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `appsettings` (`id` INTEGER NOT NULL, `dismissedSplash` INTEGER NOT NULL, `disabledSplash` INTEGER NOT NULL, `acceptedDataprotection` INTEGER NOT NULL, `dismissedLogin` INTEGER NOT NULL, `targetInstance` TEXT, `lastFstate` TEXT, `mapTheme` TEXT NOT NULL, `lastCityId` INTEGER, `hasB2s` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // AUTOINCREMENT stops SQLite from reusing a local_id, even after the highest row is
        // deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS `track` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `entry_id` INTEGER, `route_movebis_id` TEXT, `entry_date` INTEGER NOT NULL, `route_time` INTEGER NOT NULL, `route_distance` REAL NOT NULL, `route_comment` TEXT NOT NULL, `route_persons` INTEGER NOT NULL, `user_id` INTEGER NOT NULL, `route_tracks` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `cache_files` (`trackId` INTEGER NOT NULL, `fileName` TEXT NOT NULL, `localPath` TEXT NOT NULL, PRIMARY KEY(`trackId`))");
        // room_master_table holds a single row with this schema's identity hash; later opens
        // compare it with the hash given to RoomOpenHelper.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '20a12a5f93c955fc5af18d3936dcd6f0')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        // No table has a foreign key, so the drop order is free; afterwards each registered
        // callback receives onDestructiveMigration.
        db.execSQL("DROP TABLE IF EXISTS `uinfo`");
        db.execSQL("DROP TABLE IF EXISTS `appsettings`");
        db.execSQL("DROP TABLE IF EXISTS `track`");
        db.execSQL("DROP TABLE IF EXISTS `cache_files`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        // These callbacks run after createAllTables, so the tables already exist when they do.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // Stores the open database and starts the invalidation tracker on it before any onOpen
        // callback runs, so callbacks find both ready.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        // Drops Room's FTS sync triggers before migrating; none of the four tables uses FTS.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      // Default values are not compared: no entity column declares one.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // 19 is the map's initial size, one entry per column; username, at key position 1, is the
        // whole primary key.
        final HashMap<String, TableInfo.Column> _columnsUinfo = new HashMap<String, TableInfo.Column>(19);
        _columnsUinfo.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUinfo.put("username", new TableInfo.Column("username", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Boolean fields such as is_ready have INTEGER affinity, matching the 0 or 1 stored for
        // them.
        _columnsUinfo.put("is_ready", new TableInfo.Column("is_ready", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUinfo.put("userlevel", new TableInfo.Column("userlevel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUinfo.put("num_persons", new TableInfo.Column("num_persons", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUinfo.put("team_id", new TableInfo.Column("team_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUinfo.put("subteam_id", new TableInfo.Column("subteam_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUinfo.put("teamname", new TableInfo.Column("teamname", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUinfo.put("city_id", new TableInfo.Column("city_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUinfo.put("cityname", new TableInfo.Column("cityname", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUinfo.put("city_ags", new TableInfo.Column("city_ags", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUinfo.put("fstate", new TableInfo.Column("fstate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUinfo.put("campaign_start", new TableInfo.Column("campaign_start", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUinfo.put("campaign_end", new TableInfo.Column("campaign_end", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUinfo.put("edit_enabled", new TableInfo.Column("edit_enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUinfo.put("token", new TableInfo.Column("token", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUinfo.put("update_timestamp", new TableInfo.Column("update_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUinfo.put("cityUuid", new TableInfo.Column("cityUuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUinfo.put("has_b2s", new TableInfo.Column("has_b2s", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUinfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUinfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUinfo = new TableInfo("uinfo", _columnsUinfo, _foreignKeysUinfo, _indicesUinfo);
        // TableInfo.read takes the table's shape from SQLite itself, so the comparison sees the
        // file as it really is after migrations.
        final TableInfo _existingUinfo = TableInfo.read(db, "uinfo");
        // The first table that does not match ends the check. Its message prints both shapes, so a
        // column a migration added as nullable where NOT NULL is expected shows up in the Expected
        // and Found lines.
        if (!_infoUinfo.equals(_existingUinfo)) {
          return new RoomOpenHelper.ValidationResult(false, "uinfo(org.brivotia.stadtradeln.data.Uinfo).\n"
                  + " Expected:\n" + _infoUinfo + "\n"
                  + " Found:\n" + _existingUinfo);
        }
        final HashMap<String, TableInfo.Column> _columnsAppSettings = new HashMap<String, TableInfo.Column>(10);
        // id is the only primary-key column, so the DAO's INSERT OR REPLACE collapses rows that
        // share an id.
        _columnsAppSettings.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppSettings.put("dismissedSplash", new TableInfo.Column("dismissedSplash", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppSettings.put("disabledSplash", new TableInfo.Column("disabledSplash", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppSettings.put("acceptedDataprotection", new TableInfo.Column("acceptedDataprotection", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppSettings.put("dismissedLogin", new TableInfo.Column("dismissedLogin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Nullable in SQL like the entity field; dismissedLogin and mapTheme are NOT NULL,
        // matching their non-null types.
        _columnsAppSettings.put("targetInstance", new TableInfo.Column("targetInstance", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppSettings.put("lastFstate", new TableInfo.Column("lastFstate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppSettings.put("mapTheme", new TableInfo.Column("mapTheme", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppSettings.put("lastCityId", new TableInfo.Column("lastCityId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppSettings.put("hasB2s", new TableInfo.Column("hasB2s", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppSettings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppSettings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppSettings = new TableInfo("appsettings", _columnsAppSettings, _foreignKeysAppSettings, _indicesAppSettings);
        final TableInfo _existingAppSettings = TableInfo.read(db, "appsettings");
        if (!_infoAppSettings.equals(_existingAppSettings)) {
          return new RoomOpenHelper.ValidationResult(false, "appsettings(org.brivotia.stadtradeln.data.AppSettings).\n"
                  + " Expected:\n" + _infoAppSettings + "\n"
                  + " Found:\n" + _existingAppSettings);
        }
        final HashMap<String, TableInfo.Column> _columnsTrack = new HashMap<String, TableInfo.Column>(10);
        // Only entry_id and route_movebis_id may be NULL; every other track column must hold a
        // value.
        _columnsTrack.put("local_id", new TableInfo.Column("local_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("entry_id", new TableInfo.Column("entry_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("route_movebis_id", new TableInfo.Column("route_movebis_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("entry_date", new TableInfo.Column("entry_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("route_time", new TableInfo.Column("route_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // REAL affinity for the distance, the only floating-point column in the schema.
        _columnsTrack.put("route_distance", new TableInfo.Column("route_distance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("route_comment", new TableInfo.Column("route_comment", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("route_persons", new TableInfo.Column("route_persons", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("route_tracks", new TableInfo.Column("route_tracks", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrack = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrack = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrack = new TableInfo("track", _columnsTrack, _foreignKeysTrack, _indicesTrack);
        final TableInfo _existingTrack = TableInfo.read(db, "track");
        if (!_infoTrack.equals(_existingTrack)) {
          return new RoomOpenHelper.ValidationResult(false, "track(org.brivotia.stadtradeln.data.TrackEntity).\n"
                  + " Expected:\n" + _infoTrack + "\n"
                  + " Found:\n" + _existingTrack);
        }
        final HashMap<String, TableInfo.Column> _columnsCacheFiles = new HashMap<String, TableInfo.Column>(3);
        // trackId is the only key column and has no foreign key to track, so deleting a track
        // leaves its cache_files row in place.
        _columnsCacheFiles.put("trackId", new TableInfo.Column("trackId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCacheFiles.put("fileName", new TableInfo.Column("fileName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCacheFiles.put("localPath", new TableInfo.Column("localPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCacheFiles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCacheFiles = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCacheFiles = new TableInfo("cache_files", _columnsCacheFiles, _foreignKeysCacheFiles, _indicesCacheFiles);
        final TableInfo _existingCacheFiles = TableInfo.read(db, "cache_files");
        if (!_infoCacheFiles.equals(_existingCacheFiles)) {
          return new RoomOpenHelper.ValidationResult(false, "cache_files(org.brivotia.stadtradeln.data.CacheFile).\n"
                  + " Expected:\n" + _infoCacheFiles + "\n"
                  + " Found:\n" + _existingCacheFiles);
        }
        // Reached only when all four tables match, after which Room goes on opening the database.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "20a12a5f93c955fc5af18d3936dcd6f0", "20a12a5f93c955fc5af18d3936dcd6f0");
    // The builder's file name ties the helper to one database file; a null name gives an in-memory
    // database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory from the builder's configuration decides which SQLite implementation opens the
    // file.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no FTS shadow tables and no views to map onto base
    // tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the tables listed here can trigger re-runs of LiveData queries.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "uinfo","appsettings","track","cache_files");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes share one transaction, so either every table is emptied or, on failure,
      // none is.
      super.beginTransaction();
      // DELETE removes the rows but keeps the tables, so the schema and its identity hash stay as
      // they are.
      _db.execSQL("DELETE FROM `uinfo`");
      _db.execSQL("DELETE FROM `appsettings`");
      _db.execSQL("DELETE FROM `track`");
      _db.execSQL("DELETE FROM `cache_files`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Checkpoints the write-ahead log into the main file before the VACUUM rebuild.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Every DAO maps to an empty list, so the builder needs no converter instances.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Keyed by DAO interface, so Room can check for each DAO that its required converters were
    // supplied.
    _typeConvertersMap.put(UinfoDao.class, UinfoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AppSettingsDao.class, AppSettingsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TrackDao.class, TrackDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CacheFileDao.class, CacheFileDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty because no auto-migrations are declared; every upgrade depends on the migrations given
    // to the builder.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations are built, whatever specs are passed in.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public UinfoDao uinfoDao() {
    // Double-checked locking: once the DAO exists, the fast path skips the lock, and the second
    // check inside the lock keeps two threads from each creating one.
    if (_uinfoDao != null) {
      return _uinfoDao;
    } else {
      // All four getters lock this same database object, so their first creations run one after
      // another.
      synchronized(this) {
        if(_uinfoDao == null) {
          _uinfoDao = new UinfoDao_Impl(this);
        }
        return _uinfoDao;
      }
    }
  }

  @Override
  public AppSettingsDao appSettingsDao() {
    if (_appSettingsDao != null) {
      return _appSettingsDao;
    } else {
      synchronized(this) {
        if(_appSettingsDao == null) {
          _appSettingsDao = new AppSettingsDao_Impl(this);
        }
        return _appSettingsDao;
      }
    }
  }

  @Override
  public TrackDao trackDao() {
    if (_trackDao != null) {
      return _trackDao;
    } else {
      synchronized(this) {
        if(_trackDao == null) {
          _trackDao = new TrackDao_Impl(this);
        }
        return _trackDao;
      }
    }
  }

  // The cached-file DAO, created with the same lazy, locked pattern as the other getters.
  @Override
  public CacheFileDao fileDao() {
    if (_cacheFileDao != null) {
      return _cacheFileDao;
    } else {
      synchronized(this) {
        if(_cacheFileDao == null) {
          _cacheFileDao = new CacheFileDao_Impl(this);
        }
        return _cacheFileDao;
      }
    }
  }
}
