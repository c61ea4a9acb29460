package unnamed;

/** A callable as reflection sees it; a reference stands for itself when no reflection library is present. */
public interface ReflectionRef {
}
