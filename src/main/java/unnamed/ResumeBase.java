package unnamed;

/** A handler attached to a job (CoroutineContextHolder), dispatched once when the job ends. */
public abstract class ResumeBase {
    public CoroutineContextHolder holder;

    public final CoroutineContextHolder getContextHolder() {
        return this.holder;
    }

    /** Direct handlers run only when the job fails, ahead of the others. */
    public abstract boolean isDirect();

    /** error is the job's failure cause, or null when it completed with a value. */
    public abstract void dispatch(Throwable error);
}
