/*
 * Room DAO for the uinfo table, with one-shot suspend lookups, LiveData lookups that re-emit when
 * the table changes, and insert-or-replace and delete by primary key.
 */
package org.brivotia.stadtradeln.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface UinfoDao {
	/**
	 * user_id is not the key, so if several rows match, Room returns the first.
	 */
	@Query("SELECT * FROM uinfo WHERE user_id=:userId")
	suspend fun findByUid(userId: Int): Uinfo?

	@Query("SELECT * FROM uinfo WHERE username=:username")
	suspend fun findByUsername(username: String): Uinfo?

	@Query("SELECT * FROM uinfo WHERE username=:username")
	fun findByUsernameAsLiveData(username: String): LiveData<Uinfo?>

	@Query("SELECT * FROM uinfo WHERE user_id=:userId")
	fun findByUidAsLiveData(userId: Int): LiveData<Uinfo?>

	/**
	 * A row with an existing username is replaced in full.
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	suspend fun insert(uinfo: Uinfo)

	/**
	 * Room matches the row to delete by its primary key, username.
	 */
	@Delete
	suspend fun delete(uinfo: Uinfo)
}
