package app.merge;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

/**
 * Reads and writes an object field at its raw offset.
 */
public final class UnsafeAccess {
    public static final MemoryAccessor accessor = new MemoryAccessor(loadUnsafe());

    private UnsafeAccess() {
    }

    /**
     * The offset of an instance field, as getObject and putObject take it.
     */
    public static long fieldOffset(Field field) {
        return accessor.unsafe.objectFieldOffset(field);
    }

    public static Object getObject(Object target, long offset) {
        return accessor.unsafe.getObject(target, offset);
    }

    private static Unsafe loadUnsafe() {
        try {
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            return (Unsafe) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes object fields at their raw offsets.
     */
    public static final class MemoryAccessor {
        public final Unsafe unsafe;

        MemoryAccessor(Unsafe unsafe) {
            this.unsafe = unsafe;
        }

        public void putObject(Object target, long offset, Object value) {
            unsafe.putObject(target, offset, value);
        }
    }
}
