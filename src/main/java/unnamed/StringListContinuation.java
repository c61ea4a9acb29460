/*
 * Holds the suspended state of the registrar's getPlatformEncodedStringList call. When resumed,
 * invokeSuspend stores the result, sets the top bit of label as the re-entry flag, and calls the
 * method again with two null arguments and this continuation.
 */
package unnamed;

import io.flutter.plugins.sharedpreferences.SharedPreferencesAsyncApiRegistrar;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StringListContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final SharedPreferencesAsyncApiRegistrar registrar;

    public StringListContinuation(SharedPreferencesAsyncApiRegistrar registrar, Continuation continuation) {
        super(continuation);
        this.registrar = registrar;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= 0x80000000;
        return this.registrar.getPlatformEncodedStringList(null, null, this);
    }
}
