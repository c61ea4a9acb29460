/*
 * BaseWrapper subclass that adds nothing and only forwards its Source to the parent constructor.
 */
package unnamed;

public final class WrapperImpl extends BaseWrapper {
    public WrapperImpl(Source source) {
        super(source);
    }
}
