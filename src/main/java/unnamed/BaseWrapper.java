package unnamed;

/**
 * A message builder: setters change instance after copyOnWrite; build hands instance out
 * immutable, and the next copyOnWrite goes on with a copy.
 */
public abstract class BaseWrapper {
    public final MessageLite defaultInstance;
    public MessageLite instance;

    public BaseWrapper(MessageLite defaultInstance) {
        this.defaultInstance = defaultInstance;
        this.instance = (MessageLite) defaultInstance.dynamicMethod(4);
    }

    public final void copyOnWrite() {
        if (!instance.mutable) {
            instance = instance.mutableCopy();
        }
    }

    public final MessageLite build() {
        instance.makeImmutable();
        return instance;
    }
}
