/*
 * Runs one of three background jobs off the UI thread and posts the outcome to the activity's UI
 * thread as an ActionDispatcher or ExceptionTask, which receives the Flutter result object. run
 * never answers the result itself. taskId picks the branch. Job 0 wraps a bridge call. Job 1
 * builds a sorted list of package names and labels. Any other id polls the VPN service status
 * until it reads "disconnected" or a 15-second deadline passes.
 */
package unnamed

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.SystemClock
import android.util.Log
import com.tarasovmobile.ccvpn.CCVpnService
import com.tarasovmobile.ccvpn.MainActivity
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * Background job for a method-channel call. [taskId] selects the job:
 * 0 stops Xray, 1 lists the installed apps, anything else waits for the VPN to stop.
 */
class ActivityTask(
    val activity: MainActivity,
    val result: io.flutter.plugin.common.MethodChannel.Result,
    val taskId: Int
) : Runnable {

    override fun run() {
        when (taskId) {
            0 -> {
                // Holds the XrayBridge lock so stopXray never overlaps other code holding that
                // lock.
                val reply = synchronized(XrayBridge) {
                    XrayBridge.call("stopXray", JSONObject())
                }
                activity.runOnUiThread(ActionDispatcher(7, result, reply))
            }
            1 -> {
                try {
                    // Android 13 (TIRAMISU) and later take a flags object and older versions take
                    // an int; both calls pass no flags.
                    val installedApplications = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        activity.packageManager.getInstalledApplications(PackageManager.ApplicationInfoFlags.of(0L))
                    } else {
                        activity.packageManager.getInstalledApplications(0)
                    }
                    val installedAppEntries = ArrayList<Triple<String, Boolean, String>>()
                    for (applicationInfo in installedApplications) {
                        val packageName = applicationInfo.packageName
                        // Blank package names are dropped before any label lookup is made.
                        if (packageName.isBlank()) {
                            continue
                        }
                        // True when the FLAG_SYSTEM bit is set; it is kept in the triple but never
                        // reaches the maps sent back.
                        val isSystem = (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
                        val label = activity.packageManager.getApplicationLabel(applicationInfo)?.toString()?.trim() ?: ""
                        // Apps without a visible label are skipped
                        if (label.isEmpty()) {
                            continue
                        }
                        installedAppEntries.add(Triple(packageName, isSystem, label))
                    }
                    // Sorts by label, then by package name, so two apps both labelled "Camera" are
                    // ordered by package name; String comparison here is case-sensitive.
                    installedAppEntries.sortWith(
                        compareBy<Triple<String, Boolean, String>>({ it.third }, { it.first })
                    )
                    // Each map has exactly the two keys packageName and label.
                    val labelMaps = installedAppEntries.map { (packageName, _, label) ->
                        hashMapOf("packageName" to packageName, "label" to label)
                    }
                    activity.runOnUiThread(ActionDispatcher(6, result, labelMaps))
                } catch (e: Exception) {
                    // Any failure while listing is logged, and the exception is posted in place of
                    // a list.
                    Log.e("MainActivity", "listInstalledApps failed", e)
                    activity.runOnUiThread(ExceptionTask(result, e, 2))
                }
            }
            else -> {
                // Starts false and stays false if the deadline passes before "disconnected" is
                // seen.
                val stopped = Ref.BooleanRef()
                // elapsedRealtime is monotonic, so changing the wall clock does not shorten or
                // stretch the 15-second window.
                val deadline = SystemClock.elapsedRealtime() + 15000L
                // With a 100 ms sleep per pass, this makes roughly 150 checks at most before
                // giving up.
                while (SystemClock.elapsedRealtime() < deadline) {
                    val state = CCVpnService.statusText
                    if (state == "disconnected") {
                        stopped.element = true
                        break
                    }
                    // Only the stopping states are logged; other statuses are polled silently.
                    if (state == "stopping" || state == "disconnecting") {
                        Log.d("MainActivity", "Waiting for VPN stop completion, status=" + state)
                    }
                    try {
                        TimeUnit.MILLISECONDS.sleep(100L)
                    } catch (ex: InterruptedException) {
                        // Restores the interrupt flag and returns without posting anything, so the
                        // result is not answered on this path.
                        Thread.currentThread().interrupt()
                        return
                    }
                }
                // Posted both on success and on timeout; the flag tells which happened.
                activity.runOnUiThread(ActionDispatcher(4, stopped, result))
            }
        }
    }
}
