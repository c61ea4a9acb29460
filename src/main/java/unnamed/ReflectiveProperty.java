package unnamed;

/** A property reference that reads the property from the receiver it is given. */
public interface ReflectiveProperty extends ReflectionRef {
    Object invoke(Object receiver);
}
