/*
 * Kotlin property reference, built from a name and signature, that can only be resolved through
 * invokeReflective. That method throws UnsupportedOperationException for synthetic Java properties
 * and ReflectionMissingException when findReflected returns this object. Otherwise it forwards to
 * the reflected reference.
 */
package unnamed;

import kotlin.coroutines.EmptyCoroutineContext;

public final class SyntheticPropertyReference extends ReflectivePropertyBase implements ReflectiveProperty, SyntheticInvocable {
    public SyntheticPropertyReference(String name, String signature) {
        super(EmptyCoroutineContext.INSTANCE, io.sentry.android.replay.capture.d.class, name, signature, 0);
    }

    @Override
    public final ReflectionRef getReflected() {
        ReflectionHolder.FACTORY.getClass();
        // Returns this object; the only effect of touching the factory is to initialize
        // ReflectionHolder.
        return this;
    }

    @Override
    public final Object invoke(Object obj) {
        invokeReflective();
        throw null;
    }

    @Override
    public final void invokeReflective() {
        if (this.syntheticJava) {
            throw new UnsupportedOperationException("Kotlin reflection is not yet supported for synthetic Java properties. Please follow/upvote https://youtrack.jetbrains.com/issue/KT-55980");
        }
        // Unless the result is this object, it must be a SyntheticPropertyReference, since it is
        // cast and called.
        ReflectionRef findReflected = findReflected();
        // A result equal to this object means no separate reflection implementation supplied one.
        if (findReflected == this) {
            throw new ReflectionMissingException("Kotlin reflection implementation is not found at runtime. Make sure you have kotlin-reflect.jar in the classpath");
        }
        ((SyntheticPropertyReference) ((SyntheticInvocable) findReflected)).invokeReflective();
    }
}
