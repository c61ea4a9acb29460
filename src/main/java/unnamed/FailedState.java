package unnamed;

/** An outcome that failed: a job's end (ResumeTask) or a store read (DataStoreReader). */
public final class FailedState extends StoreState {
    public final Throwable cause;

    public FailedState(Throwable cause) {
        this.cause = cause;
    }

    /** The store's name for cause. */
    public final Throwable getError() {
        return this.cause;
    }
}
