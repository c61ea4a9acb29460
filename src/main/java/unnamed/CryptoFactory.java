/*
 * Provides several unrelated services, and the `kind` passed to the constructor selects how some
 * methods behave. It creates JCA engine objects such as `KeyAgreement`, `Mac` or `Signature` on
 * request. It turns a `List` into Base64 text through Java serialization and reads such text back
 * into a `List`. It also supplies a `ListPreference` summary and writes profile-installer results
 * to the log. None of the instance methods depend on each other, so they can be called in any
 * order.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.tarasovmobile.ccvpn.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.crypto.KeyAgreement;
import javax.crypto.Mac;

public final class CryptoFactory implements AlgorithmFactory, SummaryProvider, InstallResultListener {
    public static CryptoFactory sharedInstance;
    /**
     * Selects the branch taken by `createAlgorithm`, `deserializeList`, `serializeList`,
     * `logCompressedDiagnostic` and `logResult`; it is fixed at construction.
     */
    public final int kind;

    public CryptoFactory(int kind) {
        this.kind = kind;
    }

    private final void handleUnused(int result, Object message) {
    }

    private final void releaseUnused() {
    }

    /**
     * For `EncryptionService` this returns `EncryptionServices.encryptionService`; for
     * `VpnBridgeCodec` it builds a new `VpnBridgeCodec(0)` on each call, but only while
     * `FeatureFlags.instance.restricted` is false; any other class gives null.
     */
    public static Object provideService(Class cls) {
        if (cls.equals(EncryptionService.class)) {
            return cls.cast(EncryptionServices.encryptionService);
        }
        if (cls.equals(VpnBridgeCodec.class) && !FeatureFlags.instance.restricted.get()) {
            return cls.cast(new VpnBridgeCodec(0));
        }
        return null;
    }

    @Override
    public Object createAlgorithm(String algorithm, Provider provider) throws NoSuchAlgorithmException {
        // Kind 0 gives `KeyAgreement`, 1 `KeyFactory`, 2 `KeyPairGenerator`, 3 `Mac`, 4
        // `MessageDigest`, and every other kind `Signature`; a null provider uses the default
        // provider lookup. For example, kind 4 with "SHA-256" and no provider returns
        // `MessageDigest.getInstance("SHA-256")`.
        switch (this.kind) {
            case 0:
                return provider == null ? KeyAgreement.getInstance(algorithm) : KeyAgreement.getInstance(algorithm, provider);
            case 1:
                return provider == null ? KeyFactory.getInstance(algorithm) : KeyFactory.getInstance(algorithm, provider);
            case 2:
                return provider == null ? KeyPairGenerator.getInstance(algorithm) : KeyPairGenerator.getInstance(algorithm, provider);
            case 3:
                return provider == null ? Mac.getInstance(algorithm) : Mac.getInstance(algorithm, provider);
            case 4:
                return provider == null ? MessageDigest.getInstance(algorithm) : MessageDigest.getInstance(algorithm, provider);
            default:
                return provider == null ? Signature.getInstance(algorithm) : Signature.getInstance(algorithm, provider);
        }
    }

    /**
     * Reverses `serializeList` by decoding the Base64 text and reading one object from an
     * `AllowlistObjectInputStream`. Kind 11 returns that `List` as is; other kinds return a new
     * `ArrayList`, so a stored ["a", 3, "b"] comes back as ["a", "b"].
     */
    public List deserializeList(String str) {
        ArrayList arrayList;
        if (this.kind != 11) {
            try {
                byte[] decode = Base64.decode(str, Base64.DEFAULT);
                AllowlistObjectInputStream objectInputStream = new AllowlistObjectInputStream(new ByteArrayInputStream(decode));
                Object readObject = objectInputStream.readObject();
                // Fails with a `NullPointerException` if the stream held null; a non-`List` object
                // fails on the cast below with a `ClassCastException`.
                readObject.getClass();
                List list = (List) readObject;
                arrayList = new ArrayList();
                // Only string entries are kept
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    Object next = it.next();
                    if (next instanceof String) {
                        arrayList.add(next);
                    }
                }
            } catch (IOException | ClassNotFoundException e) {
                // The original `IOException` or `ClassNotFoundException` reaches the caller
                // unwrapped, unlike kind 11, which wraps it in a `RuntimeException`.
                throw sneakyThrow(e);
            }
        } else {
            try {
                AllowlistObjectInputStream ois = new AllowlistObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
                Object readObject2 = ois.readObject();
                readObject2.getClass();
                return (List) readObject2;
            } catch (IOException | ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        return arrayList;
    }

    /**
     * Both branches write the same Base64 text of the serialized list, which `deserializeList`
     * reads back; they differ only in how an `IOException` surfaces. Kind 11 wraps it, the rest
     * rethrow it unwrapped. A non-serializable element raises `NotSerializableException`, an
     * `IOException`.
     */
    public String serializeList(List list) {
        switch (this.kind) {
            case 11:
                // A null list fails here with a `NullPointerException` before any stream is
                // opened.
                list.getClass();
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    ObjectOutputStream oos = new ObjectOutputStream(bos);
                    oos.writeObject(list);
                    oos.flush();

                    byte[] bytes = bos.toByteArray();
                    String encoded = Base64.encodeToString(bytes, Base64.DEFAULT);
                    encoded.getClass();
                    return encoded;
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            default:
                list.getClass();
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    ObjectOutputStream oos = new ObjectOutputStream(bos);
                    oos.writeObject(list);
                    oos.flush();
                    byte[] bytes = bos.toByteArray();
                    String encoded = Base64.encodeToString(bytes, Base64.DEFAULT);
                    encoded.getClass();
                    return encoded;
                } catch (IOException e) {
                    throw sneakyThrow(e);
                }
        }
    }

    @Override
    public CharSequence provideSummary(Preference preference) {
        ListPreference listPreference = (ListPreference) preference;
        CharSequence entry = listPreference.getEntry();
        return TextUtils.isEmpty(entry) ? listPreference.d.getString(R.string.not_set) : entry;
    }

    @Override
    public void logCompressedDiagnostic() {
        // Kind 20 stays silent; every other kind writes one debug line.
        switch (this.kind) {
            case 20:
                break;
            default:
                Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
                break;
        }
    }

    @Override
    public void logResult(int result, Object message) {
        switch (this.kind) {
            case 20:
                break;
            default:
                String name = "";
                switch (result) {
                    case 1:
                        name = "RESULT_INSTALL_SUCCESS";
                        break;
                    case 2:
                        name = "RESULT_ALREADY_INSTALLED";
                        break;
                    case 3:
                        name = "RESULT_UNSUPPORTED_ART_VERSION";
                        break;
                    case 4:
                        name = "RESULT_NOT_WRITABLE";
                        break;
                    case 5:
                        name = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                        break;
                    case 6:
                        name = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                        break;
                    case 7:
                        name = "RESULT_IO_EXCEPTION";
                        break;
                    case 8:
                        name = "RESULT_PARSE_EXCEPTION";
                        break;
                    case 10:
                        name = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                        break;
                    case 11:
                        name = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                }
                if (result != 6 && result != 7 && result != 8) {
                    Log.d("ProfileInstaller", name);
                    return;
                }
                Log.e("ProfileInstaller", name, (Throwable) message);
                break;
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to `T` is unchecked, so the checked exception propagates unchanged; the
        // `RuntimeException` return type only lets callers write `throw sneakyThrow(e)` to end a
        // branch.
        throw (T) thrown;
    }
}
