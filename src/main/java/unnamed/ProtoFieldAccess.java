/*
 * Obtains sun.misc.Unsafe once at class load and uses it to locate and write object fields by
 * memory offset, bypassing access checks. offsetOf turns a declared field name into an offset, and
 * putObject stores a reference at that offset in a given instance.
 */
package unnamed;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

/** Reads and writes a message's fields by their offsets, as ProtoListHelper swaps lists. */
public final class ProtoFieldAccess {
    public static final Unsafe accessor = loadUnsafe();

    private static Unsafe loadUnsafe() {
        try {
            // If theUnsafe can't be read, class initialization fails with IllegalStateException.
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            return (Unsafe) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static long offsetOf(Class<?> cls, String name) {
        try {
            // Finds only fields declared on cls itself, not inherited ones; a missing name becomes
            // IllegalArgumentException.
            return accessor.objectFieldOffset(cls.getDeclaredField(name));
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void putObject(Object instance, long offset, Object value) {
        accessor.putObject(instance, offset, value);
    }
}
