/*
 * Immutable tunnel settings: a retry count and the verbose and strict flags.
 */
package unnamed;

public final class TunnelOptions {
    public final int retries;
    public final boolean strict;
    public final boolean verbose;

    /**
     * Arguments come as retries, verbose, strict, an order that differs from the field
     * declarations.
     */
    public TunnelOptions(int retries, boolean verbose, boolean strict) {
        super();
        this.retries = retries;
        this.verbose = verbose;
        this.strict = strict;
    }
}
