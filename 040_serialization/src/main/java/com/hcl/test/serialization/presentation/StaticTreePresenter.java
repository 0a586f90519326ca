package com.hcl.test.serialization.presentation;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Can be used to register presenter instances with their supported classes.
 *
 * <p>
 * The exact class of the node is looked up first; if no presenter is registered for it, isInstance is used on the registered classes to get the appropriate presenter.
 */
public abstract class StaticTreePresenter
    implements
        ITreePresenter {

    /**
     * The Class NULL_TYPE.
     */
    private static final class NULL_TYPE {

    }

    /**
     * The Constant NULL.
     */
    public static final Class<?> NULL = NULL_TYPE.class;

    /** The node presenters. */
    private final Map<Class<?>, IPresenter> nodePresenters;

    /**
     * Instantiates a new static tree presenter.
     */
    public StaticTreePresenter() {
        // Insertion order must be kept because the fallback scan in getPresenter returns the first
        // matching registration.
        nodePresenters = new LinkedHashMap<>();
    }

    /**
     * Instantiates a new static tree presenter.
     *
     * @param capacity
     *            the capacity for internal objects
     */
    public StaticTreePresenter(int capacity) {
        nodePresenters = new LinkedHashMap<>(capacity);
    }

    /**
     * Register a presenter with a type handled by this presenter.
     *
     * <p>
     * Classes are checked in the insertion order so to have a class that is a subclass of another be always checked first, it must be registered first.
     *
     * <p>
     * If a node is <code>null</code> then it is bound to the {@link #NULL} type.
     *
     * @param class_
     *            the class
     * @param presenter
     *            the presenter
     */
    protected final void register(
                                      Class<?> class_,
                                      IPresenter presenter) {
        // Registering the same class again replaces its presenter but keeps its original position
        // in the scan order.
        nodePresenters.put(class_, presenter);
    }

    @Override
    public final IPresenter getPresenter(Object node) {
        if (node == null) {
            // NULL_TYPE is private and never instantiated, so only a null node can use the NULL
            // registration. Without one, the result is null.
            return nodePresenters.get(NULL);
        }
        // An exact class match wins even over an earlier registered superclass.
        var presenter = nodePresenters.get(node.getClass());
        if (presenter != null) {
            return presenter;
        }
        // Fallback: the first registered class the node is an instance of. This is linear in the
        // number of registrations.
        for (var e : nodePresenters.entrySet()) {
            if (e.getKey().isInstance(node)) {
                return e.getValue();
            }
        }
        // No registered class matches, and callers must handle null.
        return null;
    }

}
