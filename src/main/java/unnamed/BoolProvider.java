/*
 * Abstract source of one on/off flag; each subclass decides how isEnabled computes it.
 */
package unnamed;

public abstract class BoolProvider {
    public abstract boolean isEnabled();
}
