package com.hcl.test.serialization;

import com.hcl.test.serialization.build.IBuilder;
import com.hcl.test.serialization.internal.IndentedJsonSerializer;
import com.hcl.test.serialization.internal.IndentedXmlSerializer;
import com.hcl.test.serialization.internal.JsonDeserializer;
import com.hcl.test.serialization.internal.JsonSerializer;
import com.hcl.test.serialization.internal.XmlDeserializer;
import com.hcl.test.serialization.internal.XmlSerializer;
import com.hcl.test.serialization.internal.spec.SerializationSpec;
import com.hcl.test.serialization.internal.spec.SerializationSpecBuilder;
import com.hcl.test.serialization.internal.spec.SpecBuilder;
import com.hcl.test.serialization.internal.spec.builder.SpecBasedTreeBuilder;
import com.hcl.test.serialization.internal.spec.presenter.SpecBasedTreePresenter;
import com.hcl.test.serialization.presentation.IPresenter;
import com.hcl.test.serialization.spec.IDuplexSpec;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Public entry point into this library: creates serializers, deserializers, presenters, builders, specs and
 * {@link ISpecProvider} instances.
 */
public class Serialize {

    /**
     * Creates a {@link ISerializer} which uses given format to write a objects.
     * <p>
     * Note that even though an {@link IPresenter} is used to create the serializer it does not necessarily follow that
     * the serialized content will follow the same specification.
     * 
     * @param format
     *            format to use
     * @param presenter
     *            presenter, which creates a presented object according to the provided specification
     * @return serializer instance
     */
    public static ISerializer serializer(Format format, IPresenter presenter) {
        // A null format throws NullPointerException from the switch. Each constant maps to its own
        // serializer class.
        switch (format) {
        case XML:
            return new XmlSerializer(presenter);
        case XML_INDENTED:
            return new IndentedXmlSerializer(presenter);
        case JSON:
            return new JsonSerializer(presenter);
        case JSON_INDENTED:
            return new IndentedJsonSerializer(presenter);
        }
        // Reached only if a Format constant has no case above. Java requires a return or throw
        // after the switch.
        throw new IllegalStateException();
    }

    /**
     * Creates a {@link IDeserializer} which uses given format to read a objects.
     * 
     * @param format
     *            format of the input
     * @param builder
     *            builder to use to create objects
     * @return deserializer instance
     */
    public static IDeserializer deserializer(Format format, IBuilder builder) {
        // Plain and indented variants share one deserializer per format, so indentation makes no
        // difference when reading.
        switch (format) {
        case XML:
        case XML_INDENTED:
            return new XmlDeserializer(builder);
        case JSON:
        case JSON_INDENTED:
            return new JsonDeserializer(builder);
        }
        // Reached only for a Format constant without a case above.
        throw new IllegalStateException();
    }

    /**
     * Creates a {@link ISerializer} which uses given format to write a objects.
     * <p>
     * Note that even though an {@link IPresenter} is used to create the serializer it does not necessarily follow that
     * the serialized content will follow the same specification.
     * 
     * @param format
     *            format to use
     * @param spec
     *            specification to create {@link IPresenter} from
     * @return serializer instance
     */
    public static ISerializer serializer(Format format, IDuplexSpec spec) {
        // Builds a fresh presenter from the spec on every call.
        return serializer(format, presenter(spec));
    }

    /**
     * Creates a {@link IDeserializer} which uses given format to read a objects.
     * 
     * @param format
     *            format of the input
     * @param spec
     *            specification to create {@link IBuilder} from
     * @return deserializer instance
     */
    public static IDeserializer deserializer(Format format, IDuplexSpec spec) {
        // Builds a fresh builder from the spec, whichever format is chosen.
        return deserializer(format, builder(spec));
    }

    /**
     * Creates a {@link IPresenter} which uses provided specification to create serialized objects.
     * 
     * @param spec
     *            specification
     * @return new {@link IPresenter} instance
     */
    public static IPresenter presenter(IDuplexSpec spec) {
        // Only SerializationSpec is accepted. Any other IDuplexSpec implementation fails here with
        // ClassCastException.
        return new SpecBasedTreePresenter((SerializationSpec) spec);
    }

    /**
     * Creates a {@link IBuilder} which uses provided specification to build deserialized objects.
     * 
     * @param spec
     *            specification
     * @return new {@link IBuilder} instance
     */
    public static IBuilder builder(IDuplexSpec spec) {
        // Same restriction as presenter: a spec that is not a SerializationSpec throws
        // ClassCastException.
        return new SpecBasedTreeBuilder((SerializationSpec) spec);
    }

    /**
     * Creates a {@link ISpecProvider} using default options
     * 
     * @return default {@link ISpecProvider}
     */
    public static ISpecProvider specBuilder() {
        // Every call returns the same shared DEFAULT instance rather than a new provider.
        return SpecBuilder.DEFAULT;
    }

    /**
     * Creates a {@link ISpecProvider} using specified options
     * 
     * @param options
     *            options to use
     * @return specified options {@link ISpecProvider}
     */
    public static ISpecProvider withOptions(String... options) {
        // Unlike ISpecProvider.withOptions, an empty array still yields a new SpecBuilder.
        // Duplicate options collapse in the HashSet.
        return new SpecBuilder(new HashSet<>(Arrays.asList(options)));
    }

    /**
     * Creates a {@link ISpecProvider} using specified options
     * 
     * @param options
     *            options to use
     * @return specified options {@link ISpecProvider}
     */
    public static ISpecProvider withOptions(Set<String> options) {
        // The set is passed on as given, with no empty check and no copy made here.
        return new SpecBuilder(options);
    }

    /**
     * Create a serializer using {@link IDuplexSpec} extracted from the specified class
     * 
     * @param format
     *            output format of the serializer
     * @param cls
     *            the class to extract {@link IDuplexSpec} from
     * @return the created serializer
     */
    public static ISerializer serializer(Format format, Class<?> cls) {
        // A single class argument binds to this overload, not the varargs one. Both end in the
        // same spec-building path.
        return serializer(format, spec(cls));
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
    public static ISerializer serializer(Format format, Class<?>... cls) {
        // Varargs form. An empty array yields a spec with no classes added.
        return serializer(format, spec(cls));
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
    public static IDeserializer deserializer(Format format, Class<?> cls) {
        return deserializer(format, spec(cls));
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
    public static IDeserializer deserializer(Format format, Class<?>... cls) {
        return deserializer(format, spec(cls));
    }

    /**
     * Create an {@link IPresenter} using {@link IDuplexSpec} extracted from the specified class
     * 
     * @param cls
     *            the class to extract {@link IDuplexSpec} from
     * @return the created presenter
     */
    public static IPresenter presenter(Class<?> cls) {
        return presenter(spec(cls));
    }

    /**
     * Create an {@link IPresenter} using {@link IDuplexSpec} extracted from the specified classes
     * 
     * @param cls
     *            the class to extract {@link IDuplexSpec} from
     * @return the created presenter
     */
    public static IPresenter presenter(Class<?>... cls) {
        return presenter(spec(cls));
    }

    /**
     * Create an {@link IBuilder} using {@link IDuplexSpec} extracted from the specified class
     * 
     * @param cls
     *            the class to extract {@link IDuplexSpec} from
     * @return the created builder
     */
    public static IBuilder builder(Class<?> cls) {
        return builder(spec(cls));
    }

    /**
     * Create an {@link IBuilder} using {@link IDuplexSpec} extracted from the specified classes
     * 
     * @param cls
     *            the class to extract {@link IDuplexSpec} from
     * @return the created builder
     */
    public static IBuilder builder(Class<?>... cls) {
        return builder(spec(cls));
    }

    /**
     * Create an {@link IDuplexSpec} from the specified class
     * 
     * @param cls
     *            the class to extract {@link IDuplexSpec} from
     * @return the created {@link IDuplexSpec}
     */
    public static IDuplexSpec spec(Class<?> cls) {
        // A new SerializationSpecBuilder is made on each call, so nothing is cached between calls.
        return new SerializationSpecBuilder().add(cls).build();
    }

    /**
     * Create an {@link IDuplexSpec} from the specified classes
     * 
     * @param cls
     *            the classes to extract {@link IDuplexSpec} from
     * @return the created {@link IDuplexSpec}
     */
    public static IDuplexSpec spec(Class<?>... cls) {
        // An empty array adds no classes and goes straight to build.
        SerializationSpecBuilder builder = new SerializationSpecBuilder();
        for (Class<?> c : cls) {
            // Classes are added in array order.
            builder.add(c);
        }
        return builder.build();
    }

    /**
     * Returns whether the given class is one that this library can generate spec for.
     */
    public static boolean isSpecClass(Class<?> cls) {
        // Answers through SerializationSpecBuilder, the same class that spec uses to build.
        return SerializationSpecBuilder.isSpecClass(cls);
    }

    /**
     * The private constructor keeps this class to static factory methods only, so it is never
     * instantiated.
     */
    private Serialize() {
    }
}
