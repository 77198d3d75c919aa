/*
 * Converts a user/team/city/campaign record between a Room table row, an Android Bundle and a
 * JSONObject. The JSON path stores campaign dates as year-month-day text and stamps
 * update_timestamp with the current time, because that field is never read from or written to
 * JSON. The Bundle path carries all three Calendar fields as Serializable values, so asBundle and
 * from(Bundle) round-trip every field. Bundle and JSON use the key "city_uuid" for the cityUuid
 * property.
 */
package org.brivotia.stadtradeln.data

import android.os.Build
import android.os.Bundle
import androidx.room.ColumnInfo
import androidx.room.Entity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.json.JSONObject

/**
 * Rows are keyed by username, not user_id, so two rows could share a user_id, and a second row
 * with the same username replaces the first when inserted through the DAO.
 */
@Entity(tableName = "uinfo", primaryKeys = ["username"])
data class Uinfo (
	@ColumnInfo(name = "user_id") var user_id: Int,
	@ColumnInfo(name = "username") var username: String,
	@ColumnInfo(name = "is_ready") var is_ready: Boolean,
	@ColumnInfo(name = "userlevel") var userlevel: String,
	@ColumnInfo(name = "num_persons") var num_persons: Int,
	@ColumnInfo(name = "team_id") var team_id: Int,
	@ColumnInfo(name = "subteam_id") var subteam_id: Int,
	@ColumnInfo(name = "teamname") var teamname: String,
	@ColumnInfo(name = "city_id") var city_id: Int,
	@ColumnInfo(name = "cityname") var cityname: String,
	@ColumnInfo(name = "city_ags") var city_ags: String,
	@ColumnInfo(name = "fstate") var fstate: String,
	@ColumnInfo(name = "campaign_start") var campaign_start: Calendar,
	@ColumnInfo(name = "campaign_end") var campaign_end: Calendar,
	@ColumnInfo(name = "edit_enabled") var edit_enabled: Boolean,
	@ColumnInfo(name = "token") var token: String,
	@ColumnInfo(name = "update_timestamp") var update_timestamp: Calendar,
	@ColumnInfo(name = "cityUuid") var cityUuid: String,
	@ColumnInfo(name = "has_b2s") var has_b2s: Boolean,
){
	/**
	 * DEFAULT_UINFO_LIFETIME equals 60 × 60 × 1000, so the hour it stands for is counted in
	 * milliseconds.
	 */
	companion object{
		// Default data lifetime: 1 hour
		const val DEFAULT_UINFO_LIFETIME = 3600000

		/**
		 * Rebuilds a Uinfo from the keys written by asBundle. Missing string keys become "",
		 * missing numbers become 0 and missing booleans false. A missing Calendar key yields null,
		 * and the non-null cast then throws.
		 */
		fun from(bundle: Bundle): Uinfo {
			// API 33 added the class-typed getSerializable overload, and the untyped one is
			// deprecated from then on, so each branch uses the call its platform level offers.
			return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				Uinfo(
					bundle.getInt("user_id"),
					bundle.getString("username", ""),
					bundle.getBoolean("is_ready"),
					bundle.getString("userlevel", ""),
					bundle.getInt("num_persons"),
					bundle.getInt("team_id"),
					bundle.getInt("subteam_id"),
					bundle.getString("teamname", ""),
					bundle.getInt("city_id"),
					bundle.getString("cityname", ""),
					bundle.getString("city_ags", ""),
					bundle.getString("fstate", ""),
					bundle.getSerializable("campaign_start", Calendar::class.java) as Calendar,
					bundle.getSerializable("campaign_end", Calendar::class.java) as Calendar,
					bundle.getBoolean("edit_enabled"),
					bundle.getString("token", ""),
					bundle.getSerializable("update_timestamp", Calendar::class.java) as Calendar,
					bundle.getString("city_uuid", ""),
					bundle.getBoolean("has_b2s", false)
				)
			}
			else {
				Uinfo(
					bundle.getInt("user_id"),
					bundle.getString("username", ""),
					bundle.getBoolean("is_ready"),
					bundle.getString("userlevel", ""),
					bundle.getInt("num_persons"),
					bundle.getInt("team_id"),
					bundle.getInt("subteam_id"),
					bundle.getString("teamname", ""),
					bundle.getInt("city_id"),
					bundle.getString("cityname", ""),
					bundle.getString("city_ags", ""),
					bundle.getString("fstate", ""),
					bundle.getSerializable("campaign_start") as Calendar,
					bundle.getSerializable("campaign_end") as Calendar,
					bundle.getBoolean("edit_enabled"),
					bundle.getString("token", ""),
					bundle.getSerializable("update_timestamp") as Calendar,
					bundle.getString("city_uuid", ""),
					bundle.getBoolean("has_b2s", false)
				)

			}
		}

		/**
		 * Every field except update_timestamp must be present. The getX calls throw JSONException
		 * on a missing key or wrong type.
		 */
		fun from(jsonObject: JSONObject): Uinfo {
			// The pattern accepts one or more digits per field and parses to local midnight in the
			// default time zone.
			val dateFormat = SimpleDateFormat("y-M-d", Locale.US)
			var campaign_start = Calendar.getInstance()
			// If parse returns null, campaign_start keeps the current instant from
			// Calendar.getInstance(). Text that parse cannot read at all throws ParseException
			// instead.
			dateFormat.parse(jsonObject.getString("campaign_start"))?.let {
				campaign_start.time = it
			}
			var campaign_end = Calendar.getInstance()
			dateFormat.parse(jsonObject.getString("campaign_end"))?.let {
				campaign_end.time = it
			}

			// update_timestamp is set to now, so a record freshly decoded from JSON always counts
			// as just updated.
			return Uinfo(
				jsonObject.getInt("user_id"),
				jsonObject.getString("username"),
				jsonObject.getBoolean("is_ready"),
				jsonObject.getString("userlevel"),
				jsonObject.getInt("num_persons"),
				jsonObject.getInt("team_id"),
				jsonObject.getInt("subteam_id"),
				jsonObject.getString("teamname"),
				jsonObject.getInt("city_id"),
				jsonObject.getString("cityname"),
				jsonObject.getString("city_ags"),
				jsonObject.getString("fstate"),
				campaign_start,
				campaign_end,
				jsonObject.getBoolean("edit_enabled"),
				jsonObject.getString("token"),
				Calendar.getInstance(),
				jsonObject.getString("city_uuid"),
				jsonObject.getBoolean("has_b2s"),
			)
		}
	}

	/**
	 * update_timestamp is left out, so from(JSONObject) on this output resets it to the decoding
	 * time.
	 */
	fun asJson(): JSONObject {
		val dateFormat = SimpleDateFormat("y-M-d", Locale.US)

		return JSONObject().apply {
			put("user_id", user_id)
			put("username", username)
			put("is_ready", is_ready)
			put("userlevel", userlevel)
			put("num_persons", num_persons)
			put("team_id", team_id)
			put("subteam_id", subteam_id)
			put("teamname", teamname)
			put("city_id", city_id)
			put("cityname", cityname)
			put("city_ags", city_ags)
			put("fstate", fstate)
			// Only the date part survives. A day in the fifth month is written with month "5", not
			// "05", and the time of day is dropped.
			put("campaign_start", dateFormat.format(campaign_start.time))
			put("campaign_end", dateFormat.format(campaign_end.time))
			put("edit_enabled", edit_enabled)
			put("token", token)
			put("city_uuid", cityUuid)
			put("has_b2s", has_b2s)
		}
	}

	/**
	 * Writes exactly the keys that from(Bundle) reads, including update_timestamp, so a Bundle
	 * round trip keeps every field.
	 */
	fun asBundle(): Bundle {
		return Bundle().apply {
			putInt("user_id", user_id)
			putString("username", username)
			putBoolean("is_ready", is_ready)
			putString("userlevel", userlevel)
			putInt("num_persons", num_persons)
			putInt("team_id", team_id)
			putInt("subteam_id", subteam_id)
			putString("teamname", teamname)
			putInt("city_id", city_id)
			putString("cityname", cityname)
			putString("city_ags", city_ags)
			putString("fstate", fstate)
			putSerializable("campaign_start", campaign_start)
			putSerializable("campaign_end", campaign_end)
			putBoolean("edit_enabled", edit_enabled)
			putString("token", token)
			putSerializable("update_timestamp", update_timestamp)
			putString("city_uuid", cityUuid)
			putBoolean("has_b2s", has_b2s)

		}
	}
}
