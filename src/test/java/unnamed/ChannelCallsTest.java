/*
 * Drives MainActivity's "vpn" and "device" method channels under Robolectric, sending each call
 * the way the Flutter side would and asserting the reply's value, error code or not-implemented
 * flag. Each test first arranges shadow state: installed packages, system settings, features,
 * files in the app's files or cache directory, or denied permissions. It then sends a call and
 * inspects what the activity started, stored or enabled. A fresh activity is built before every
 * test, but static state such as CCVpnService.isConnected and the published VPN state is not
 * rebuilt with it, so the review-session test sets isConnected back to false at its end. The
 * permission test bypasses send and invokes the channel handler directly, so it can deliver
 * permission and activity results between the call and its reply.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.tarasovmobile.ccvpn.TestHost.args;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.provider.Settings;

import com.tarasovmobile.ccvpn.CCVpnService;
import com.tarasovmobile.ccvpn.MainActivity;
import com.tarasovmobile.ccvpn.TestHost;
import com.tarasovmobile.ccvpn.TestHost.Reply;
import com.tarasovmobile.ccvpn.VpnTileService;

import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVpnService;

/** Calls sent through the channels MainActivity registers, as the Flutter side sends them. */
@RunWith(RobolectricTestRunner.class)
public class ChannelCallsTest {
    /**
     * The application's package, from which the tests derive the app-settings URI, the file
     * provider authority, the vpn channel key and the start-service action.
     */
    static final String PKG = "com.tarasovmobile.ccvpn";

    MainActivity activity;
    PackageManager pm;

    @Before
    public void launch() {
        // setup() drives the activity through create, start and resume, so every call a test sends
        // reaches a fully started activity.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Kept so tests can reach its Robolectric shadow to install packages, set features and
        // read component enabled states.
        pm = activity.getPackageManager();
    }

    /**
     * Every test except the permission test goes through this helper, which returns the recorded
     * reply with its value, code or notImplemented flag.
     */
    Reply send(String channel, String method, Object args) throws InterruptedException {
        return TestHost.send(activity, channel, method, args);
    }

    @Test
    public void statusFollowsPublishedStateAndUnknownCallsAreNotImplemented() throws Exception {
        // The state published here is what the status call reads back; the same method name on the
        // "device" channel is not implemented, so each channel answers only its own method set.
        VpnBridgeCodec.onVpnStateChanged("connecting");
        assertEquals("connecting", send("vpn", "getVpnServiceStatus", null).value);
        assertTrue(send("vpn", "noSuchCall", null).notImplemented);
        assertTrue(send("device", "getVpnServiceStatus", null).notImplemented);
    }

    @Test
    public void settingsScreensStartInANewTask() throws Exception {
        // The reply is true once the activity has been started, and the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertEquals(Boolean.TRUE, send("vpn", "openSystemSettings", null).value);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_SETTINGS, started.getAction());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(Boolean.TRUE, send("vpn", "openAppSettings", null).value);
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // The app-details screen is targeted through a package: URI naming this app.
        assertEquals(Uri.parse("package:" + PKG), started.getData());
        // nothing resolves the intent: the failure is SETTINGS_ERROR
        shadowOf(activity.getApplication()).checkActivities(true);
        // Both the system screen and the app-details screen report the same error code.
        assertEquals("SETTINGS_ERROR", send("vpn", "openSystemSettings", null).code);
        assertEquals("SETTINGS_ERROR", send("vpn", "openAppSettings", null).code);
    }

    @Test
    public void privateDnsIsEnabledOnlyForHostnameMode() throws Exception {
        // Of the two modes written to Settings.Global, only "hostname" makes the call return true.
        Settings.Global.putString(activity.getContentResolver(), "private_dns_mode", "hostname");
        assertEquals(Boolean.TRUE, send("vpn", "isPrivateDnsEnabled", null).value);
        Settings.Global.putString(activity.getContentResolver(), "private_dns_mode", "opportunistic");
        assertEquals(Boolean.FALSE, send("vpn", "isPrivateDnsEnabled", null).value);
    }

    /**
     * Registers a package with the shadow PackageManager, carrying only a package name and a
     * non-localized label, which is what the app list reads its labels from.
     */
    void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(pm).installPackage(info);
    }

    @Test
    public void installedAppsAreLabelledAndSortedByLabelThenPackage() throws Exception {
        install("test.b", "Beta");
        install("test.a", " Beta ");
        install("test.c", "Alpha");
        // A label of only spaces trims to empty, and this package is absent from the result.
        install("test.unlabelled", "  ");
        List<String> seen = new ArrayList<>();
        for (Object app : (List<?>) send("vpn", "listInstalledApps", null).value) {
            Map<?, ?> map = (Map<?, ?>) app;
            // Only the test. packages are compared, so the app's own package and any other
            // installed ones don't affect the expected order.
            if (((String) map.get("packageName")).startsWith("test.")) {
                seen.add(map.get("packageName") + "=" + map.get("label"));
            }
        }
        // " Beta " is trimmed to "Beta" and ties with test.b, so the package name breaks the tie:
        // Alpha first, then test.a before test.b.
        assertEquals(Arrays.asList("test.c=Alpha", "test.a=Beta", "test.b=Beta"), seen);
    }

    @Test
    public void shareFilesOffersTheExistingFilesThroughTheProvider() throws Exception {
        File logs = new File(activity.getFilesDir(), "logs.zip");
        assertTrue(logs.createNewFile());
        // One existing and one missing path: the missing one is skipped and the call still
        // succeeds with a single stream.
        Reply reply = send("vpn", "shareFiles", args("paths", Arrays.asList(logs.getPath(), "/missing/x.zip")));
        assertEquals(Boolean.TRUE, reply.value);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The ACTION_SEND_MULTIPLE intent travels wrapped inside the chooser as EXTRA_INTENT, with
        // a read grant so the receiving app can open the content URI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, streams.size());
        assertEquals("content", streams.get(0).getScheme());
        // The file is exposed through the app's file provider authority as a content URI, not as a
        // file path.
        assertEquals(PKG + ".fileprovider", streams.get(0).getAuthority());

        // Null arguments and an empty list fail validation; a list whose files are all missing
        // passes it but yields NO_FILES.
        assertEquals("INVALID_ARGUMENTS", send("vpn", "shareFiles", null).code);
        assertEquals("INVALID_ARGUMENTS", send("vpn", "shareFiles", args("paths", Collections.emptyList())).code);
        assertEquals("NO_FILES", send("vpn", "shareFiles", args("paths", Collections.singletonList("/missing/x.zip"))).code);
        // a file outside the provider's paths fails the whole call
        File outside = File.createTempFile("outside", ".zip", new File(System.getProperty("java.io.tmpdir")));
        // Unlike a missing path, which is skipped, an existing file the provider can't map makes
        // the whole call fail with SHARE_ERROR.
        assertEquals("SHARE_ERROR", send("vpn", "shareFiles", args("paths", Collections.singletonList(outside.getPath()))).code);
        // The temp file lives in the JVM temp directory, outside the activity's directories, so
        // the test removes it itself.
        outside.delete();
    }

    @Test
    public void tileIsTurnedOffWithItsSessionAndBackOn() throws Exception {
        // The session file is created so the test can see that turning the tile off deletes it.
        File session = new File(activity.getFilesDir(), "vpn_refresh/active_xray_session.json");
        session.getParentFile().mkdirs();
        assertTrue(session.createNewFile());
        ComponentName tile = new ComponentName(activity, VpnTileService.class);
        // The flag is accepted both as a bare Boolean and as a map with "enabled"; false disables
        // the VpnTileService component and deletes the active session file.
        assertEquals(Boolean.TRUE, send("vpn", "setVpnQuickSettingsTileEnabled", Boolean.FALSE).value);
        assertFalse(session.exists());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(tile));
        assertEquals(Boolean.TRUE, send("vpn", "setVpnQuickSettingsTileEnabled", args("enabled", true)).value);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(tile));
    }

    /**
     * Writes review_sessions.json with the session id, its start time and the qualifying count so
     * far.
     */
    void storeSession(String id, long startedAtMs, int count) throws Exception {
        File store = new File(activity.getFilesDir(), "vpn_refresh/review_sessions.json");
        store.getParentFile().mkdirs();
        FileUtils.writeText(store, new JSONObject().put("sessionId", id).put("startedAtMs", startedAtMs).put("qualifyingSessionCount", count).toString());
    }

    @Test
    public void reviewSessionIsCountedOnceAfterFiveConnectedMinutes() throws Exception {
        // Started 301000 ms ago, just over five minutes (300000 ms). While disconnected the count
        // stays 2; once connected it rises to 3 and records s1 as counted, so the next call stays
        // at 3.
        storeSession("s1", System.currentTimeMillis() - 301000L, 2);
        CCVpnService.isConnected = false;
        assertEquals(2, send("vpn", "syncReviewSession", null).value);
        CCVpnService.isConnected = true;
        assertEquals(3, send("vpn", "syncReviewSession", null).value);
        assertEquals(3, send("vpn", "syncReviewSession", null).value);
        assertEquals("s1", VpnBridgeCodec.loadReviewSession(activity).lastCountedSessionId);
        // a session of one minute is not counted yet
        storeSession("s2", System.currentTimeMillis() - 60000L, 3);
        assertEquals(3, send("vpn", "syncReviewSession", null).value);
        // Restores the static flag so tests that run later in the same JVM don't see a connected
        // service.
        CCVpnService.isConnected = false;
    }

    @Test
    public void androidTvIsTheLeanbackFeature() throws Exception {
        // The default shadow package manager reports no leanback feature, so the device is not a
        // TV until the feature is set.
        assertEquals(Boolean.FALSE, send("device", "isAndroidTv", null).value);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        assertEquals(Boolean.TRUE, send("device", "isAndroidTv", null).value);
    }

    /**
     * Builds a SigningInfo whose only signer is the certificate given as hex text; the verify test
     * gives the installed app and an archive the same or a different hex to make their signers
     * match or differ.
     */
    static SigningInfo signedBy(String certHex) {
        SigningInfo info = new SigningInfo();
        shadowOf(info).setSignatures(new Signature[]{new Signature(certHex)});
        return info;
    }

    /**
     * Returns a cache-dir file for which the shadow reports the chosen package name and signer
     * when the archive at that path is parsed.
     */
    File archive(String name, String packageName, String certHex) throws Exception {
        File apk = new File(activity.getCacheDir(), name);
        FileUtils.writeText(apk, "archive " + name);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signingInfo = signedBy(certHex);
        // Robolectric has no native APK signature check: the host hands over the parsed archive
        shadowOf(pm).setPackageArchiveInfo(apk.getPath(), info);
        return apk;
    }

    @Test
    public void verifyApkComparesPackageAndSignersWithTheInstalledApp() throws Exception {
        // Sets the signer of the installed app itself by changing the shadow's package info for
        // this package.
        shadowOf(pm).getInternalMutablePackageInfo(PKG).signingInfo = signedBy("a1b2");
        // The result is true only when both the package name and the signer match the installed
        // app: another key or another package gives false.
        assertEquals(Boolean.TRUE, send("device", "verifyApk", args("path", archive("same.apk", PKG, "a1b2").getPath())).value);
        assertEquals(Boolean.FALSE, send("device", "verifyApk", args("path", archive("other-key.apk", PKG, "c3d4").getPath())).value);
        assertEquals(Boolean.FALSE, send("device", "verifyApk", args("path", archive("other-app.apk", "com.example", "a1b2").getPath())).value);

        // A missing "path" argument and a blank one are both rejected before any parse; a path
        // that doesn't exist gets VERIFY_ERROR instead.
        assertEquals("INVALID_ARGUMENTS", send("device", "verifyApk", args()).code);
        assertEquals("INVALID_ARGUMENTS", send("device", "verifyApk", args("path", " ")).code);
        assertEquals("VERIFY_ERROR", send("device", "verifyApk", args("path", "/missing/app.apk")).code);
        // a file that is no APK fails the real archive parse
        File junk = new File(activity.getCacheDir(), "junk.apk");
        FileUtils.writeText(junk, "not a zip");
        // Unreadable archives come back as an error code, not as false, so false always means a
        // real mismatch.
        assertEquals("VERIFY_ERROR", send("device", "verifyApk", args("path", junk.getPath())).code);
    }

    @Test
    public void parkedStartResumesAfterEachPermission() throws Exception {
        // Denying notifications and making VpnService.prepare return a consent intent forces the
        // start through both permission steps.
        shadowOf(activity.getApplication()).denyPermissions("android.permission.POST_NOTIFICATIONS");
        ShadowVpnService.setPrepareResult(new Intent("vpn.consent"));
        Reply reply = new Reply();
        // The reply is held so it can be checked after the permission results arrive;
        // perAppPackages mixes a String with an Integer.
        activity.getFlutterEngine().channels.get(PKG + "/vpn").handler.onMethodCall(new MethodCall("startVpnService", args("routingMode", "global", "perAppPackages", Arrays.asList("a.b", 7))), reply);
        // The notification request uses code 1002, and the start is parked in
        // pendingNotificationStart until it is answered.
        assertEquals(1002, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNotNull(activity.pendingNotificationStart);
        // notification answered: VPN consent is asked next, with code 1001
        activity.onRequestPermissionsResult(1002, new String[]{"android.permission.POST_NOTIFICATIONS"}, new int[]{-1});
        // A denial (grant result -1) still clears the parked start and moves on to VPN consent, so
        // notifications don't block the start.
        assertNull(activity.pendingNotificationStart);
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("vpn.consent", consent.getAction());
        // Cancelling consent resolves the held reply with PERMISSION_DENIED and clears
        // pendingPermissionStart.
        shadowOf(activity).receiveResult(consent, Activity.RESULT_CANCELED, null);
        assertEquals("PERMISSION_DENIED", reply.code);
        assertNull(activity.pendingPermissionStart);

        reply = new Reply();
        // The second attempt gives no routingMode but sets perAppMode, grants notifications (0)
        // and accepts consent with RESULT_OK.
        activity.getFlutterEngine().channels.get(PKG + "/vpn").handler.onMethodCall(new MethodCall("startVpnService", args("perAppMode", "include", "perAppPackages", Arrays.asList("a.b", 7))), reply);
        activity.onRequestPermissionsResult(1002, new String[]{"android.permission.POST_NOTIFICATIONS"}, new int[]{0});
        consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
        assertEquals(Boolean.TRUE, reply.value);
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals(PKG + ".START", start.getAction());
        // With routingMode absent, the service is started with "allProxy".
        assertEquals("allProxy", start.getStringExtra("routingMode"));
        assertEquals("include", start.getStringExtra("perAppMode"));
        // The Integer 7 is dropped: only String entries reach the service.
        assertEquals(Collections.singletonList("a.b"), start.getStringArrayListExtra("perAppPackages"));
    }
}
