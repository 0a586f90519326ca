package com.hcl.test.serialization;

import com.hcl.test.serialization.build.IBuilder;
import com.hcl.test.serialization.presentation.IPresenter;
import com.hcl.test.serialization.spec.IDuplexSpec;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Specification provider object, used to create specs from classes
 */
public interface ISpecProvider {
    /**
     * Create a serializer using {@link IDuplexSpec} extracted from the specified class
     * 
     * @param format
     *            output format of the serializer
     * @param cls
     *            the class to extract {@link IDuplexSpec} from
     * @return the created serializer
     */
    public default ISerializer serializer(Format format, Class<?> cls) {
        // A single class argument resolves to this overload rather than the varargs one. A new
        // spec is extracted on each call.
        return Serialize.serializer(format, spec(cls));
    }

    /**
     * Create a serializer using {@link IDuplexSpec} extracted from the specified classes
     * 
     * @param format
     *            output format of the serializer
     * @param cls
     *            the class to extract {@link IDuplexSpec} from
     * @return the created serializer
     */
    public default ISerializer serializer(Format format, Class<?>... cls) {
        // Classes are passed to spec in the given order. An empty array is not checked here.
        return Serialize.serializer(format, spec(cls));
    }

    /**
     * Create a deserializer using {@link IDuplexSpec} extracted from the specified class
     * 
     * @param format
     *            input format of the deserializer
     * @param cls
     *            the class to extract {@link IDuplexSpec} from
     * @return the created deserializer
     */
    public default IDeserializer deserializer(Format format, Class<?> cls) {
        return Serialize.deserializer(format, spec(cls));
    }

    /**
     * Create a deserializer using {@link IDuplexSpec} extracted from the specified classes
     * 
     * @param format
     *            input format of the deserializer
     * @param cls
     *            the class to extract {@link IDuplexSpec} from
     * @return the created deserializer
     */
    public default IDeserializer deserializer(Format format, Class<?>... cls) {
        return Serialize.deserializer(format, spec(cls));
    }

    /**
     * Create an {@link IPresenter} using {@link IDuplexSpec} extracted from the specified class
     * 
     * @param cls
     *            the class to extract {@link IDuplexSpec} from
     * @return the created presenter
     */
    public default IPresenter presenter(Class<?> cls) {
        return Serialize.presenter(spec(cls));
    }

    /**
     * Create an {@link IPresenter} using {@link IDuplexSpec} extracted from the specified classes
     * 
     * @param cls
     *            the class to extract {@link IDuplexSpec} from
     * @return the created presenter
     */
    public default IPresenter presenter(Class<?>... cls) {
        return Serialize.presenter(spec(cls));
    }

    /**
     * Create an {@link IBuilder} using {@link IDuplexSpec} extracted from the specified class
     * 
     * @param cls
     *            the class to extract {@link IDuplexSpec} from
     * @return the created builder
     */
    public default IBuilder builder(Class<?> cls) {
        return Serialize.builder(spec(cls));
    }

    /**
     * Create an {@link IBuilder} using {@link IDuplexSpec} extracted from the specified classes
     * 
     * @param cls
     *            the class to extract {@link IDuplexSpec} from
     * @return the created builder
     */
    public default IBuilder builder(Class<?>... cls) {
        return Serialize.builder(spec(cls));
    }

    /**
     * Create an {@link IDuplexSpec} from the specified class
     * 
     * @param cls
     *            the class to extract {@link IDuplexSpec} from
     * @return the created {@link IDuplexSpec}
     */
    public IDuplexSpec spec(Class<?> cls);

    /**
     * Create an {@link IDuplexSpec} from the specified classes
     * 
     * @param clss
     *            the classes to extract {@link IDuplexSpec} from
     * @return the created {@link IDuplexSpec}
     */
    public IDuplexSpec spec(Class<?>... clss);

    /**
     * Create new instance of {@link ISpecProvider} using the specified options
     * 
     * @param options
     *            options to use
     * @return the created {@link ISpecProvider}
     */
    public default ISpecProvider withOptions(String... options) {
        // With no options the receiver itself is returned, not a new provider, so callers must not
        // expect a distinct instance.
        if (options.length == 0) {
            return this;
        }
        // Duplicate options collapse in the set and their order is lost. The HashSet argument
        // binds to the abstract Set overload, not back to these defaults.
        return withOptions(new HashSet<>(Arrays.asList(options)));
    }

    /**
     * Create new instance of {@link ISpecProvider} using the specified options
     * 
     * @param options
     *            options to use
     * @return the created {@link ISpecProvider}
     */
    public default ISpecProvider withOptions(Collection<String> options) {
        // Empty input returns this provider unchanged, as in the varargs form. A caller whose
        // static type is Set skips this check and reaches the abstract overload directly.
        if (options.isEmpty()) {
            return this;
        }
        // Copying into a HashSet makes the call bind to the abstract Set overload. Passing options
        // as a Collection would call this method again without end. The copy also drops
        // duplicates.
        return withOptions(new HashSet<>(options));
    }

    /**
     * Create new instance of {@link ISpecProvider} using the specified options
     * 
     * @param options
     *            options to use
     * @return the created {@link ISpecProvider}
     */
    public ISpecProvider withOptions(Set<String> options);
}
