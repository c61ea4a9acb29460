package unnamed;

/** A progress widget's value and bounds as text, as accessibility reads them; null when not given. */
public final class ProgressInfo {
    public final String currentValue;
    public final String minValue;
    public final String maxValue;

    public ProgressInfo(String currentValue, String minValue, String maxValue) {
        this.currentValue = currentValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }
}
