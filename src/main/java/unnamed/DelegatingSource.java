/*
 * Final subclass that hands an ExtendableRecord to BaseWrapper and adds nothing else.
 */
package unnamed;

public final class DelegatingSource extends BaseWrapper {
    public DelegatingSource(ExtendableRecord record) {
        super(record);
    }
}
