package unnamed;

/** Takes a settled network event: its generation and the network that became available. */
public interface ResultLogger {
    void logResult(int generation, Object network);
}
