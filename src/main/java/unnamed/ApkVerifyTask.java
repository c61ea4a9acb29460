/*
 * Runs on a worker thread and answers the caller from the main thread. It checks that the path is
 * a readable regular file and reads both the archive's and the installed app's signers with the
 * same flags. It then compares the package names and the two signer sets, and posts either a
 * Boolean or the caught exception through a main-looper Handler.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * verifyApk's job (kind 1, the only one made): checks that the archive at path is this package,
 * signed by the same certificates as the installed app. The reply is posted to the main thread.
 */
public final class ApkVerifyTask extends PendingReply implements Runnable {
    public final Context context;
    public final String path;

    public ApkVerifyTask(Context context, String path, MethodChannel.Result result, int kind) {
        super(result);
        this.context = context;
        this.path = path;
    }

    @Override
    public final void run() {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            File file = new File(this.path);
            // A missing or unreadable file is reported as an error, never as a false match.
            if (!file.isFile() || !file.canRead()) {
                throw new FileNotFoundException("APK not found: " + this.path);
            }
            PackageManager pm = this.context.getPackageManager();
            // From API 28 the certificates come through signingInfo, so the flag has to agree with
            // what signers reads on each version.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES;
            PackageInfo archive = pm.getPackageArchiveInfo(this.path, flags);
            if (archive == null) {
                throw new IOException("Unreadable APK: " + this.path);
            }
            String packageName = this.context.getPackageName();
            Set<String> signers = signers(archive);
            // An archive with no signers never matches, even if the installed app also has none.
            // Comparing sets makes the check independent of certificate order.
            boolean matches = packageName.equals(archive.packageName) && !signers.isEmpty() && signers.equals(signers(pm.getPackageInfo(packageName, flags)));
            Log.d("MainActivity", "verifyApk: package=" + archive.packageName + " matches=" + matches);
            main.post(new ActionDispatcher(2, this, Boolean.valueOf(matches)));
        } catch (Exception e) {
            Log.e("MainActivity", "verifyApk failed", e);
            main.post(new ExceptionTask(this.result, e, 3));
        }
    }

    /**
     * On API 28 and later the legacy signatures field is replaced by the current content signers.
     * Missing info yields an empty set.
     */
    private static Set<String> signers(PackageInfo info) {
        Signature[] signatures = info.signatures;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            signatures = info.signingInfo != null ? info.signingInfo.getApkContentsSigners() : null;
        }
        Set<String> out = new HashSet<>();
        if (signatures != null) {
            for (Signature signature : signatures) {
                out.add(signature.toCharsString());
            }
        }
        return out;
    }
}
