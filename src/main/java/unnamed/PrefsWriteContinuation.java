/*
 * Coroutine body that performs one of three storage writes, chosen by the constructor used. Kind 0
 * puts a string under a key in the holder's SharedPreferences and commits. Kind 1 does the same
 * after a prefix check, with key and value held in swapped fields. Kind 2 passes a setting value
 * and a string to the SettingsRepository that arrives as the coroutine receiver. invoke always
 * builds a fresh copy through create and runs invokeSuspend on that copy.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class PrefsWriteContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * 0 is a plain string put, 1 a checked string put, 2 a repository update; only the
     * constructors set it.
     */
    public final int kind;
    /**
     * The preferences holder for kinds 0 and 1; for kind 2 the constructor leaves it unset and
     * create fills it with the receiver.
     */
    public Object target;
    public final String text;
    public final Object payload;

    public PrefsWriteContinuation(PreferencesHolder preferencesHolder, String key, String value, Continuation continuation) {
        super(2, continuation);
        this.kind = 0;
        this.target = preferencesHolder;
        this.text = key;
        this.payload = value;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        // Kinds 0 and 1 ignore obj because their target was captured at construction; kind 2 needs
        // the receiver, so it is stored as the copy's target.
        switch (this.kind) {
            case 0:
                return new PrefsWriteContinuation((PreferencesHolder) this.target, this.text, (String) this.payload, completion);
            case 1:
                return new PrefsWriteContinuation(this.text, (PreferencesHolder) this.target, (String) this.payload, completion);
            default:
                PrefsWriteContinuation continuation3 = new PrefsWriteContinuation((SettingValue) this.payload, this.text, completion);
                continuation3.target = obj;
                return continuation3;
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return ((PrefsWriteContinuation) create((Scope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((PrefsWriteContinuation) create((Scope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((PrefsWriteContinuation) create((SettingsRepository) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Boolean boolCommit;
        switch (this.kind) {
            case 0:
                // No branch actually suspends: each one rethrows a failed resume result and then
                // does its work synchronously, returning commit's Boolean or Unit.
                IntrinsicsKt.getCOROUTINE_SUSPENDED();
                kotlin.ResultKt.throwOnFailure(obj);
                return ((PreferencesHolder) this.target).prefs().edit().putString(this.text, (String) this.payload).commit();
            case 1:
                IntrinsicsKt.getCOROUTINE_SUSPENDED();
                kotlin.ResultKt.throwOnFailure(obj);
                // Values that clash with the special prefixes are rejected: a StorageError is
                // reported through Diagnostics and the result is null instead of a Boolean.
                if (!ReplaceKt.startsWith(this.text, "") && !this.text.startsWith("") && !this.text.startsWith("")) {
                    // For this kind, payload holds the key and text holds the value.
                    boolCommit = ((PreferencesHolder) this.target).prefs().edit().putString((String) this.payload, this.text).commit();
                } else {
                    Diagnostics.runtimeError("StorageError: This string cannot be stored as it clashes with special identifier prefixes");
                    boolCommit = null;
                }
                return boolCommit;
            default:
                SettingsRepository settingsRepository = (SettingsRepository) this.target;
                IntrinsicsKt.getCOROUTINE_SUSPENDED();
                kotlin.ResultKt.throwOnFailure(obj);
                settingsRepository.update((SettingValue) this.payload, this.text);
                return Unit.INSTANCE;
        }
    }

    /**
     * Kind 2 constructor. target stays null until create supplies the receiver, so invokeSuspend
     * must run on a copy made by create.
     */
    public PrefsWriteContinuation(SettingValue settingValue, String value, Continuation continuation) {
        super(2, continuation);
        this.kind = 2;
        this.payload = settingValue;
        this.text = value;
    }

    /**
     * Kind 1 constructor takes the value first and the key last.
     */
    public PrefsWriteContinuation(String value, PreferencesHolder preferencesHolder, String key, Continuation continuation) {
        super(2, continuation);
        this.kind = 1;
        this.text = value;
        this.target = preferencesHolder;
        this.payload = key;
    }
}
