/*
 * Service lifecycle states with fixed numeric codes; UNRECOGNIZED (-1) stands for a code outside
 * the list.
 */
package unnamed;

public enum ServiceStatus implements NumberedEnum {
    UNKNOWN_STATUS(0),
    ENABLED(1),
    DISABLED(2),
    DESTROYED(3),
    UNRECOGNIZED(-1);

    public final int value;

    ServiceStatus(int value) {
        this.value = value;
    }

    public final int getNumber() {
        // UNRECOGNIZED has no real number, so asking for one reports an argument error and returns
        // 0 if that report returns.
        if (this != UNRECOGNIZED) {
            return this.value;
        }
        Diagnostics.argumentError("Can't get the number of an unknown enum value.");
        return 0;
    }
}
