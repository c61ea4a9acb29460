package unnamed;

import android.util.Log;

import java.util.Locale;
import java.util.concurrent.Executor;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Loads one native library on an executor and logs the lookups done for it (findNativeLibrary).
 */
public class LibraryLoader {
    public final String libraryName;
    public final Executor executor;

    public LibraryLoader(String libraryName, Executor executor) {
        this.libraryName = libraryName;
        this.executor = executor;
    }

    public void log(String format, Object[] args) {
        Log.d("LibraryLoader", String.format(Locale.US, format, args));
    }

    /**
     * Suspend body: the first call starts System.loadLibrary on the executor and suspends; the
     * load resumes the SuspendState, which calls back here. A failed load rethrows, a loaded one
     * returns the library name.
     */
    public Object runSuspended(Continuation continuation) {
        SuspendState state;
        if (continuation instanceof SuspendState && ((SuspendState) continuation).dispatcher == this
                && (((SuspendState) continuation).flags & Integer.MIN_VALUE) != 0) {
            state = (SuspendState) continuation;
            state.flags &= Integer.MAX_VALUE;
        } else {
            state = new SuspendState(this, (ContinuationImpl) continuation);
        }
        switch (state.flags) {
            case 0: {
                ResultKt.throwOnFailure(state.data);
                state.flags = 1;
                SuspendState resumed = state;
                this.executor.execute(() -> {
                    Object result;
                    try {
                        System.loadLibrary(this.libraryName);
                        result = Unit.INSTANCE;
                    } catch (Throwable thrown) {
                        result = ResultKt.createFailure(thrown);
                    }
                    resumed.resumeWith(result);
                });
                return IntrinsicsKt.getCOROUTINE_SUSPENDED();
            }
            case 1:
                ResultKt.throwOnFailure(state.data);
                return this.libraryName;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }
}
