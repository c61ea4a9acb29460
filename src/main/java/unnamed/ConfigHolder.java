/*
 * Mutable holder for one ActionBuilder configuration that callers set and read.
 */
package unnamed;

public final class ConfigHolder {
    public ActionBuilder config;
}
