package unnamed;

import kotlin.coroutines.Continuation;

/** A CancellableTask waiting for a job's outcome (ResumeTask's default kind resumes it). */
public class ResumableContinuation extends CancellableTask {
    public ResumableContinuation(Continuation continuation) {
        super(continuation);
    }
}
