/*
 * Checks that a database file written in the version 1 schema opens through SrDatabase, is
 * migrated to version 11 and keeps its rows. The test creates the old tables with raw SQL, inserts
 * one user and one track, and closes that connection. It then opens the file the app's way and
 * reads both rows back.
 */
package org.brivotia.stadtradeln

import android.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.runBlocking
import org.brivotia.stadtradeln.data.SrDatabase
import org.junit.Assert.assertEquals
import org.junit.Test

class DatabaseTest : AppTest() {

    @Test
    fun version1FileIsMigratedTo11WithItsRows() {
        // The databases directory may not exist yet in a fresh test app, so it is created before
        // SQLite opens the file there.
        val file = app.getDatabasePath(SrDatabase.DEFAULT_NAME).apply { parentFile!!.mkdirs() }
        // use closes this connection before SrDatabase opens the same file.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { v1 ->
            listOf(
                "CREATE TABLE uinfo (user_id INTEGER NOT NULL, username TEXT NOT NULL, userlevel TEXT NOT NULL, " +
                    "num_persons INTEGER NOT NULL, team_id INTEGER NOT NULL, subteam_id INTEGER NOT NULL, " +
                    "teamname TEXT NOT NULL, city_id INTEGER NOT NULL, cityname TEXT NOT NULL, city_ags TEXT NOT NULL, " +
                    "fstate TEXT NOT NULL, campaign_start INTEGER NOT NULL, campaign_end INTEGER NOT NULL, " +
                    "edit_enabled INTEGER NOT NULL, token TEXT NOT NULL, PRIMARY KEY(username))",
                "CREATE TABLE appsettings (id INTEGER NOT NULL PRIMARY KEY, dismissedSplash INTEGER NOT NULL, " +
                    "disabledSplash INTEGER NOT NULL, acceptedDataprotection INTEGER NOT NULL, targetInstance TEXT)",
                "CREATE TABLE track (local_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, entry_id INTEGER, " +
                    "route_movebis_id TEXT, entry_date INTEGER NOT NULL, route_time INTEGER NOT NULL, " +
                    "route_distance REAL NOT NULL, route_comment TEXT NOT NULL, route_persons INTEGER NOT NULL, " +
                    "user_id INTEGER NOT NULL)",
                "PRAGMA user_version = 1"
            ).forEach { v1.execSQL(it) }
            v1.execSQL("INSERT INTO uinfo VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", arrayOf<Any>(1001, "anna",
                "user", 1, 71, 0, "Rathaus Radler", 501, "Musterstadt", "05515000", "Hessen", 1_777_593_600_000L,
                1_798_675_200_000L, 1, "t.k.n"))
            v1.execSQL("INSERT INTO track VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                arrayOf<Any?>(7, 5001, null, 1_797_120_000_000L, 2_700_000L, 12500.0, "Zur Arbeit", 1, 1001))
        }

        // Room finds the user_version 1 set above and runs the migrations up to 11 when the first
        // query opens the file.
        val db = SrDatabase.createSrDatabase(app)
        val uinfo = runBlocking { db.uinfoDao().findByUsername("anna") }!!
        val track = runBlocking { db.trackDao().get(7) }!!
        assertEquals(11, db.openHelper.readableDatabase.version)
        db.close()
        // Old columns keep their values, and edit_enabled 1 reads as true. Columns added later
        // hold their defaults: an empty cityUuid and has_b2s false.
        assertEquals(listOf(1001, "Hessen", 1_798_675_200_000L, true, "", false),
            listOf(uinfo.user_id, uinfo.fstate, uinfo.campaign_end.timeInMillis, uinfo.edit_enabled, uinfo.cityUuid, uinfo.has_b2s))
        // route_distance was a REAL column and now reads as the Float 12500f; route_tracks did not
        // exist in version 1 and reads 1.
        assertEquals(listOf(5001, 1_797_120_000_000L, 12500f, "Zur Arbeit", 1001, 1),
            listOf(track.entry_id, track.entry_date.timeInMillis, track.route_distance, track.route_comment, track.user_id, track.route_tracks))
    }
}
