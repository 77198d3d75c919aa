// Stands in for the de.cyface data-capturing library, which is not available: reads the platform
// settings that keep a ride from being recorded and shows plain guidance dialogs about them.
package de.cyface.energy_settings

import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import kotlinx.coroutines.CoroutineScope

object TrackingSettings {

    /** Makers whose devices are known to stop background recording. */
    private val problematicManufacturers = setOf("huawei", "xiaomi", "samsung", "oneplus")

    @JvmStatic
    fun isGnssEnabled(context: Context): Boolean =
        (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isProviderEnabled(LocationManager.GPS_PROVIDER)

    @JvmStatic
    fun isEnergySaferActive(context: Context): Boolean =
        (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isPowerSaveMode

    @JvmStatic
    fun isBackgroundProcessingRestricted(context: Context): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).isBackgroundRestricted

    /** Each show function returns whether it showed its dialog, that is whether the problem exists. */
    @JvmStatic
    fun showGnssWarningDialog(activity: Activity): Boolean {
        if (isGnssEnabled(activity)) return false
        show(activity, "Location is off", "Rides are recorded with GPS. Please turn on location.",
            Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        return true
    }

    @JvmStatic
    fun showEnergySaferWarningDialog(activity: Activity): Boolean {
        if (!isEnergySaferActive(activity)) return false
        show(activity, "Battery saver is on", "Battery saver can stop the recording of a ride. Please turn it off while riding.",
            Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS))
        return true
    }

    @JvmStatic
    fun showRestrictedBackgroundProcessingWarningDialog(activity: Activity): Boolean {
        if (!isBackgroundProcessingRestricted(activity)) return false
        show(activity, "Background use is restricted", "This app may not run in the background, so rides stop recording. Please allow background use.",
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
        return true
    }

    /**
     * Shows on devices of makers that stop background recording; without [force] only once per
     * installation. The dialog offers an e-mail to [recipientEmail].
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun showProblematicManufacturerDialog(activity: Activity, force: Boolean, recipientEmail: String, scope: CoroutineScope): Boolean {
        if (Build.MANUFACTURER.lowercase() !in problematicManufacturers) return false
        val preferences = activity.getSharedPreferences("de.cyface", Context.MODE_PRIVATE)
        if (!force && preferences.getBoolean("manufacturer_dialog_shown", false)) return false
        preferences.edit().putBoolean("manufacturer_dialog_shown", true).apply()
        show(activity, "Your device may stop recording",
            "Devices by ${Build.MANUFACTURER} may end the recording of a ride in the background. Please exempt this app from battery optimisation. Questions: $recipientEmail",
            Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$recipientEmail")), "Write an e-mail")
        return true
    }

    @JvmStatic
    fun showNoGuidanceNeededDialog(activity: Activity, recipientEmail: String) {
        AlertDialog.Builder(activity).setTitle("All settings are fine")
            .setMessage("No setting keeps this device from recording rides. Questions: $recipientEmail")
            .setPositiveButton(android.R.string.ok, null).show()
    }

    private fun show(activity: Activity, title: String, message: String, action: Intent, actionLabel: String = "Open settings") {
        AlertDialog.Builder(activity).setTitle(title).setMessage(message)
            .setPositiveButton(actionLabel) { _, _ -> activity.startActivity(action) }
            .setNegativeButton(android.R.string.cancel, null).show()
    }
}
