/*
 * Gates location and notification permission requests: a granted permission runs the callback at
 * once, a system-advised rationale shows a dialog, and otherwise, while the activity is resumed, a
 * request is launched through a shared launcher. Two top-level mutexes allow at most one pending
 * request per kind, taken with tryLock before launching. The callback built by
 * registerPermissionCallbacks releases a lock when the result map contains the matching key. It
 * then routes the result to the denied or granted callback, so the launcher passed in should be
 * the one that function returned.
 */
package org.brivotia.stadtradeln

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * Held from launching a location request until its result arrives; a failed tryLock drops a
 * repeated request instead of queueing it.
 */
val locationRequestLock = Mutex()
val notificationRequestLock = Mutex()

fun checkAndRequestPermissions(
    activity: SrActivity,
    requestLauncher: ActivityResultLauncher<Array<String>>,
    grantedCallback: () -> Unit
) {
    // Branches are tried in order, so a granted permission never shows the dialog; if none matches
    // (not granted, no rationale, not resumed) the call does nothing.
    when {
        isLocationPermissionGranted(activity) -> grantedCallback()
        shouldShowLocationPermissionRationale(activity) -> showRationale(activity)
        // Only a resumed activity launches a request; the coroutine runs on the activity's
        // lifecycle scope.
        activity.resumed.get() -> activity.lifecycleScope.launch {
            // tryLock does not suspend: if a location request is still pending, this launch is
            // skipped.
            if (locationRequestLock.tryLock()) {
                requestLauncher.launch(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                )
            }
        }
    }
}

fun checkAndRequestNotificationPermissions(
    activity: SrActivity,
    requestLauncher: ActivityResultLauncher<Array<String>>,
    grantedCallback: () -> Unit
) {
    when {
        isNotificationsPermissionGranted(activity) -> grantedCallback()
        activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS) -> showRationale(activity)
        activity.resumed.get() -> activity.lifecycleScope.launch {
            // The activity is passed as lock owner, and the pre-13 branch releases it with that
            // same owner.
            if (notificationRequestLock.tryLock(owner = activity)) {
                // Below Android 13 there is no notification permission to request, so no result
                // will release the lock: it is released here and the callback runs directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    requestLauncher.launch(
                        arrayOf(Manifest.permission.POST_NOTIFICATIONS)
                    )
                } else {
                    notificationRequestLock.unlock(activity)
                    grantedCallback()
                }
            }
        }
    }
}

/**
 * Returns the launcher the two check functions expect; as with any registerForActivityResult call,
 * it must run before the activity is started.
 */
fun registerPermissionCallbacks(
    activity: SrActivity,
    deniedCallback: () -> Unit,
    grantedCallback: () -> Unit
) =
    activity.registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        // Release the request lock taken when the matching request was launched
        if (permissions.containsKey(Manifest.permission.ACCESS_FINE_LOCATION) && locationRequestLock.isLocked)
            // Only the location request contains this key, so a notification result never releases
            // the location lock.
            locationRequestLock.unlock()
        if (permissions.containsKey(Manifest.permission.POST_NOTIFICATIONS) && notificationRequestLock.isLocked)
            notificationRequestLock.unlock()
        // A single denied entry triggers deniedCallback, as does the empty result map of a
        // cancelled request.
        if (permissions.isEmpty()) return@registerForActivityResult deniedCallback()
        // Example: {FINE=true, COARSE=false} stops at COARSE and calls only deniedCallback;
        // {FINE=true, COARSE=true} reaches grantedCallback.
        for (permission in permissions) {
            if (!permission.value) {
                deniedCallback()
                return@registerForActivityResult
            }
        }
        grantedCallback()
    }

/**
 * Both must be granted: an approximate-only grant (coarse yes, fine no) returns false, so
 * checkAndRequestPermissions asks again.
 */
fun isLocationPermissionGranted(activity: AppCompatActivity) =
    ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED &&
    ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED

fun isNotificationsPermissionGranted(activity: AppCompatActivity) =
    ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED

/**
 * True only when the rationale applies to both fine and coarse location.
 */
fun shouldShowLocationPermissionRationale(activity: AppCompatActivity) =
    activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) &&
            activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)

/**
 * The dialog has no buttons and launches no request; the user dismisses it, and a later check call
 * decides what happens next.
 */
fun showRationale(activity: AppCompatActivity) {
    AlertDialog.Builder(activity).setMessage(R.string.location_permission_rationale).setCancelable(true).show()
}
