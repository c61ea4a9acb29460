package unnamed;

/** A property reference by owner, name and JVM signature; its reflected form is looked up once, then kept. */
public abstract class ReflectivePropertyBase implements ReflectionRef {
    // Flag bit 0: a Java property seen through its synthetic Kotlin accessors.
    public final boolean syntheticJava;
    private ReflectionRef reflected;

    protected ReflectivePropertyBase(Object receiver, Class owner, String name, String signature, int flags) {
        this.syntheticJava = (flags & 1) == 1;
    }

    public abstract ReflectionRef getReflected();

    public final ReflectionRef findReflected() {
        ReflectionRef ref = reflected;
        if (ref == null) {
            ref = getReflected();
            reflected = ref;
        }
        return ref;
    }
}
