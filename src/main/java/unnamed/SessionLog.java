package unnamed;

/** A log of one service session; level is INFO, WARN or ERROR. */
public interface SessionLog {
    void log(String level, String message);
}
