/*
 * Lookup contract that returns a TypeAdapter for a class and reports whether one exists.
 */
package unnamed;

public interface TypeAdapterRegistry {
    TypeAdapter getAdapter(Class cls);

    boolean hasAdapter(Class cls);
}
