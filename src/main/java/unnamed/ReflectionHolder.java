package unnamed;

/** Holds the reflection factory; without a reflection library it is this plain one, and references stay themselves. */
public final class ReflectionHolder {
    public static final ReflectionHolder FACTORY = new ReflectionHolder();
}
