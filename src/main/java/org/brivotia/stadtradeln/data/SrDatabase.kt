/*
 * Defines the Room database holding Uinfo, AppSettings, TrackEntity and CacheFile rows at schema
 * version 11, and the migrations that upgrade older stored databases one version at a time.
 * createSrDatabase opens the database under a fixed file name and registers every migration, so
 * Room can chain them from any version 1 through 10 up to 11. Most steps add columns that are
 * either nullable or carry a default, so existing rows stay valid. The 4 to 5 step recreates the
 * settings table and the 5 to 6 step creates cache_files.
 */
package org.brivotia.stadtradeln.data

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(
    entities = [Uinfo::class, AppSettings::class, TrackEntity::class, CacheFile::class],
    version = 11
)
abstract class SrDatabase : RoomDatabase() {
    abstract fun uinfoDao(): UinfoDao
    abstract fun appSettingsDao(): AppSettingsDao
    abstract fun trackDao(): TrackDao
    abstract fun fileDao(): CacheFileDao

    companion object {
        const val DEFAULT_NAME = "sr-default-database"

        fun createSrDatabase(applicationContext: Context): SrDatabase =
            Room.databaseBuilder(
                applicationContext.applicationContext,
                SrDatabase::class.java, DEFAULT_NAME
            ).addMigrations(
                MIGRATION_1_2,
                MIGRATION_2_3,
                MIGRATION_3_4,
                MIGRATION_4_5,
                MIGRATION_5_6,
                MIGRATION_6_7,
                MIGRATION_7_8,
                MIGRATION_8_9,
                MIGRATION_9_10,
                MIGRATION_10_11
            ).build()
    }
}

val MIGRATION_1_2: Migration = object : Migration(1, 2) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("alter table `appsettings` add column `dismissedLogin` int not null default 0")
    }
}

val MIGRATION_2_3: Migration = object : Migration(2, 3) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("alter table `uinfo` add column `update_timestamp` int not null default 0")
    }
}

val MIGRATION_3_4: Migration = object : Migration(3, 4) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("alter table `appsettings` add column `mapTheme` varchar not null default 'DARK'")
    }
}

val MIGRATION_4_5: Migration = object : Migration(4, 5) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Dropping and recreating discards every stored settings row, and the CREATE statement
        // must match the table Room expects at version 5.
        db.execSQL("drop table `appsettings`")
        db.execSQL("CREATE TABLE IF NOT EXISTS `appsettings` (`id` INTEGER NOT NULL, `dismissedSplash` INTEGER NOT NULL, `disabledSplash` INTEGER NOT NULL, `acceptedDataprotection` INTEGER NOT NULL, `dismissedLogin` INTEGER NOT NULL, `targetInstance` TEXT, `lastFstate` TEXT, `mapTheme` TEXT NOT NULL, PRIMARY KEY(`id`))")
    }
}

val MIGRATION_5_6: Migration = object : Migration(5, 6) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // trackId is the primary key, so each track has at most one cached file row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `cache_files` (`trackId` INTEGER NOT NULL, `fileName` TEXT NOT NULL, `localPath` TEXT NOT NULL,  PRIMARY KEY(`trackId`))")
    }
}

val MIGRATION_6_7: Migration = object : Migration(6, 7) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Existing tracks receive route_tracks 1.
        db.execSQL("alter table `track` add column `route_tracks` INTEGER not null default 1")
    }
}

val MIGRATION_7_8: Migration = object : Migration(7, 8) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("alter table `uinfo` add column `is_ready` INTEGER not null default 0")
    }
}

val MIGRATION_8_9: Migration = object : Migration(8, 9) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // No NOT NULL or default is given, so existing settings rows get null for lastCityId.
        db.execSQL("alter table `appsettings` add column `lastCityId` INTEGER")
    }
}

val MIGRATION_9_10: Migration = object : Migration(9, 10) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("alter table `uinfo` add column `cityUuid` varchar not null default ''")
    }
}

val MIGRATION_10_11: Migration = object : Migration(10, 11) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // SQLite adds only one column per ALTER TABLE, so each flag needs its own statement, and
        // existing rows get 0 for both.
        db.execSQL("alter table `uinfo` add column `has_b2s` int not null default 0")
        db.execSQL("alter table `appsettings` add column `hasB2s` int not null default 0")
    }
}
