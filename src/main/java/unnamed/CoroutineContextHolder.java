package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A job. state is null while it runs and then holds its outcome: a FailedState, or the value
 * boxed by StateUtils. Handlers attached to it are dispatched once when it ends.
 */
public class CoroutineContextHolder {
    public static final AtomicReferenceFieldUpdater STATE = AtomicReferenceFieldUpdater.newUpdater(CoroutineContextHolder.class, Object.class, "state");
    public volatile Object state;
    private final List<ResumeBase> handlers = new ArrayList<>();

    /** Attaching to a job that has ended dispatches the handler at once. */
    public final void attach(ResumeBase handler) {
        handler.holder = this;
        Object outcome;
        synchronized (this) {
            outcome = this.state;
            if (outcome == null) {
                this.handlers.add(handler);
                return;
            }
        }
        Throwable cause = outcome instanceof FailedState ? ((FailedState) outcome).cause : null;
        if (cause != null || !handler.isDirect()) {
            handler.dispatch(cause);
        }
    }

    public final synchronized boolean detach(ResumeBase handler) {
        return this.handlers.remove(handler);
    }

    public final boolean complete(Object value) {
        return finish(StateUtils.box(value));
    }

    public final boolean fail(Throwable cause) {
        return finish(new FailedState(cause));
    }

    /** Only the first outcome counts. A value skips direct handlers; a failure runs them first. */
    private boolean finish(Object outcome) {
        List<ResumeBase> toRun;
        synchronized (this) {
            if (!STATE.compareAndSet(this, null, outcome)) {
                return false;
            }
            toRun = new ArrayList<>(this.handlers);
            this.handlers.clear();
        }
        Throwable cause = outcome instanceof FailedState ? ((FailedState) outcome).cause : null;
        for (ResumeBase handler : toRun) {
            if (cause != null && handler.isDirect()) {
                handler.dispatch(cause);
            }
        }
        for (ResumeBase handler : toRun) {
            if (!handler.isDirect()) {
                handler.dispatch(cause);
            }
        }
        return true;
    }
}
