package com.hcl.test.pojo.tools;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.apache.commons.logging.Log;

/**
 * Tools to manipulate POJOs
 */
public class PojoTools {
    /**
     * Create a new instance of the same class as the "from" object, then copy
     * all non-static fields of the "from" object to the new instance (using
     * reflection)
     *
     * @param from
     *            the model object that will be copied
     * @param log
     *            a logger for errors
     * @return a new instance of the same class with all non-static fields from
     *         the "from" object
     */
    public static <T> T copy(final T from, final Log log) {
        try {
            final Class<? extends Object> clazz = from.getClass();
            @SuppressWarnings("unchecked")
            final T to = (T) clazz.newInstance();
            copy(from, to, log);
            return to;
        } catch (final ReflectiveOperationException e) {
            log.error(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Copy all non-static fields of the "from" object to the "to" object (using
     * reflection)
     *
     * @param from
     *            the model object that will be copied
     * @param to
     *            the model object that will receive all data
     * @param log
     *            a logger for errors
     */
    public static void copy(final Object from, final Object to, final Log log) {
        if ((from == null) || (to == null)) {
            return;
        }
        // Exact class match is required, so a subclass instance is rejected even though it is
        // assignable.
        if (!from.getClass().equals(to.getClass())) {
            throw new UnsupportedOperationException(
                    "Cannot copy from " + from.getClass() + " to " + to.getClass());
        }
        final Class<? extends Object> clazz = from.getClass();
        copy(from, to, log, clazz);
    }

    private static void copy(final Object from, final Object to, final Log log, final Class<?> clazz) {
        // Superclass fields are copied first, because getDeclaredFields only returns the fields
        // declared on this class. The recursion ends at Object.
        if (clazz.getSuperclass() != null) {
            copy(from, to, log, clazz.getSuperclass());
        }
        for (final Field field : clazz.getDeclaredFields()) {
            if ((field.getModifiers() & Modifier.STATIC) == 0) {
                try {
                    field.setAccessible(true);
                    // This is a shallow copy: referenced objects are shared between both
                    // instances, not cloned.
                    field.set(to, field.get(from));
                } catch (final ReflectiveOperationException e) {
                    // A failure on one field is only logged, and the remaining fields are still
                    // copied.
                    log.error(e.getMessage(), e);
                }
            }
        }
    }

}
