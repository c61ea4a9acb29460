/*
 * Coroutine body that reads one preference key. switchIndex picks the typed read: 0 reads a
 * boolean, 1 a double, 2 a long, 3 a string list, 4 a string, and any other value builds a
 * string-list lookup result. create copies the captured holder, options and key into a new
 * instance bound to the given continuation, and invoke runs that copy at once. Each branch gets
 * its SharedPreferences from ConfigManager.getPreferences and returns null when the key is absent.
 */
package unnamed;

import android.content.SharedPreferences;

import io.flutter.plugins.sharedpreferences.SharedPreferencesPigeonOptions;
import io.flutter.plugins.sharedpreferences.StringListLookupResultType;
import io.flutter.plugins.sharedpreferences.StringListResult;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class SharedPrefsLookupContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Fixed for each instance and carried into every copy made by create; indexes above 4 become 5
     * in copies and still take the default branch.
     */
    public final int switchIndex;
    public final ConfigManager prefsHolder;
    public final SharedPreferencesPigeonOptions pigeonOptions;
    public final String key;

    /**
     * Arity 2 matches Function2, whose two arguments are the scope and the completion
     * continuation.
     */
    public SharedPrefsLookupContinuation(ConfigManager prefsHolder, SharedPreferencesPigeonOptions pigeonOptions, String key, Continuation continuation, int switchIndex) {
        super(2, continuation);
        this.switchIndex = switchIndex;
        this.prefsHolder = prefsHolder;
        this.pigeonOptions = pigeonOptions;
        this.key = key;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The branches differ only in the index passed, so each copy reads the same type as this
        // instance.
        switch (this.switchIndex) {
            case 0:
                return new SharedPrefsLookupContinuation(this.prefsHolder, this.pigeonOptions, this.key, continuation, 0);
            case 1:
                return new SharedPrefsLookupContinuation(this.prefsHolder, this.pigeonOptions, this.key, continuation, 1);
            case 2:
                return new SharedPrefsLookupContinuation(this.prefsHolder, this.pigeonOptions, this.key, continuation, 2);
            case 3:
                return new SharedPrefsLookupContinuation(this.prefsHolder, this.pigeonOptions, this.key, continuation, 3);
            case 4:
                return new SharedPrefsLookupContinuation(this.prefsHolder, this.pigeonOptions, this.key, continuation, 4);
            default:
                return new SharedPrefsLookupContinuation(this.prefsHolder, this.pigeonOptions, this.key, continuation, 5);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.switchIndex) {
            case 0:
                // Builds a fresh copy for this scope and continuation and runs its body directly,
                // with Unit as the first result.
                return ((SharedPrefsLookupContinuation) create((Scope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((SharedPrefsLookupContinuation) create((Scope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 2:
                return ((SharedPrefsLookupContinuation) create((Scope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 3:
                return ((SharedPrefsLookupContinuation) create((Scope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 4:
                return ((SharedPrefsLookupContinuation) create((Scope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((SharedPrefsLookupContinuation) create((Scope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        StringListResult result;
        List list;
        switch (this.switchIndex) {
            case 0:
                IntrinsicsKt.getCOROUTINE_SUSPENDED();
                // Rethrows if the coroutine was resumed with a failure result.
                kotlin.ResultKt.throwOnFailure($result);
                SharedPreferences prefs = ConfigManager.getPreferences(this.prefsHolder, this.pigeonOptions);
                // The default of true is never returned, because the contains check has already
                // ruled out a missing key.
                return prefs.contains(this.key) ? Boolean.valueOf(prefs.getBoolean(this.key, true)) : null;
            case 1:
                IntrinsicsKt.getCOROUTINE_SUSPENDED();
                kotlin.ResultKt.throwOnFailure($result);
                SharedPreferences prefs2 = ConfigManager.getPreferences(this.prefsHolder, this.pigeonOptions);
                if (prefs2.contains(this.key)) {
                    // Doubles are stored as strings and decoded by ValueDecoder using the holder's
                    // data as a CryptoFactory. A null decode throws NullPointerException, and a
                    // decoded value that is not a Double throws ClassCastException.
                    Object value = ValueDecoder.decode(prefs2.getString(this.key, ""), (CryptoFactory) this.prefsHolder.data);
                    value.getClass();
                    return (Double) value;
                }
                return null;
            case 2:
                IntrinsicsKt.getCOROUTINE_SUSPENDED();
                kotlin.ResultKt.throwOnFailure($result);
                SharedPreferences prefs3 = ConfigManager.getPreferences(this.prefsHolder, this.pigeonOptions);
                if (prefs3.contains(this.key)) {
                    try {
                        // getLong throws ClassCastException on a value stored as an int, so the
                        // int read is the fallback. For example, a stored int 7 comes back as Long
                        // 7.
                        return new Long(prefs3.getLong(this.key, 0L));
                    } catch (ClassCastException unused) {
                        return new Long(prefs3.getInt(this.key, 0));
                    }
                }
                return null;
            case 3:
                IntrinsicsKt.getCOROUTINE_SUSPENDED();
                kotlin.ResultKt.throwOnFailure($result);
                SharedPreferences prefs4 = ConfigManager.getPreferences(this.prefsHolder, this.pigeonOptions);
                if (prefs4.contains(this.key)) {
                    String string = prefs4.getString(this.key, "");
                    if (string.startsWith("") && !string.startsWith("")) {
                        // Reads the stored string again and decodes it into a List; a null decode
                        // falls through to the final null.
                        list = (List) ValueDecoder.decode(prefs4.getString(this.key, ""), (CryptoFactory) this.prefsHolder.data);
                        if (list != null) {
                            // keep only the String elements of the decoded list
                            ArrayList strings = new ArrayList();
                            for (Object element : list) {
                                if (element instanceof String) {
                                    strings.add(element);
                                }
                            }
                            // Non-string entries are dropped, so a decoded ["a", 3, "b"] returns
                            // ["a", "b"].
                            return strings;
                        }
                    }
                }
                // A missing key or a null decode ends here with null.
                return null;
            case 4:
                IntrinsicsKt.getCOROUTINE_SUSPENDED();
                kotlin.ResultKt.throwOnFailure($result);
                SharedPreferences prefs5 = ConfigManager.getPreferences(this.prefsHolder, this.pigeonOptions);
                // Returns the raw stored string; the empty default never applies after the
                // contains check.
                return prefs5.contains(this.key) ? prefs5.getString(this.key, "") : null;
            default:
                IntrinsicsKt.getCOROUTINE_SUSPENDED();
                kotlin.ResultKt.throwOnFailure($result);
                SharedPreferences prefs6 = ConfigManager.getPreferences(this.prefsHolder, this.pigeonOptions);
                if (prefs6.contains(this.key)) {
                    // Classifies the stored string by its prefix and does not decode it. The first
                    // test keeps the string with JSON_ENCODED, the second returns PLATFORM_ENCODED
                    // without it, and otherwise the result is UNEXPECTED_STRING.
                    String string2 = prefs6.getString(this.key, "");
                    if (string2.startsWith("")) {
                        result = new StringListResult(string2, StringListLookupResultType.JSON_ENCODED);
                    } else if (string2.startsWith("")) {
                        result = new StringListResult(null, StringListLookupResultType.PLATFORM_ENCODED);
                    } else {
                        result = new StringListResult(null, StringListLookupResultType.UNEXPECTED_STRING);
                    }
                    return result;
                }
                return null;
        }
    }
}
