package com.taltavik.gamemanager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Drops the references a screen or class holds so that what they point to can be collected.
 */
public class Deallocator {

    /**
     * Sets to null every reference field declared by the object's own class, except those named
     * in keep. Static fields are cleared too when statics is true. Final and primitive fields
     * are left as they are.
     */
    public static void deallocate(Object object, String[] keep, boolean statics) {
        clearFields(object.getClass(), object, keep, statics);
    }

    /** Sets to null the static reference fields of the class, except those named in keep. */
    public static void deallocateClass(Class cls, String[] keep, boolean statics) {
        clearFields(cls, null, keep, true);
    }


    private static void clearFields(Class cls, Object object, String[] keep, boolean statics) {
        Field[] fields = cls.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            int modifiers = field.getModifiers();
            if (field.getType().isPrimitive() || Modifier.isFinal(modifiers)) continue;
            boolean isStatic = Modifier.isStatic(modifiers);
            if (isStatic ? !statics : object == null) continue;
            if (kept(field.getName(), keep)) continue;
            try {
                field.setAccessible(true);
                field.set(isStatic ? null : object, null);
            } catch (Exception e) {
                // A field the module system will not open is left as it is.
            }
        }
    }

    private static boolean kept(String name, String[] keep) {
        if (keep == null) return false;
        for (int i = 0; i < keep.length; i++) {
            if (name.equals(keep[i])) return true;
        }
        return false;
    }
}
