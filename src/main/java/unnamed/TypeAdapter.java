package unnamed;

/** An adapter that a TypeAdapterRegistry hands out for a class. */
public interface TypeAdapter {
}
