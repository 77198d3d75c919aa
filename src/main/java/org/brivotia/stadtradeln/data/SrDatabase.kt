package org.brivotia.stadtradeln.data

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Raising the version needs a matching migration in createSrDatabase. Room fails to open the
 * database when it has no migration path from the stored version.
 */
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

        /**
         * Builds a new instance on every call. Only the application context is passed, so no
         * Activity is retained.
         */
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
