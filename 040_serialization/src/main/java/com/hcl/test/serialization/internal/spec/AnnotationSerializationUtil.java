/*
 * Reads the serialization annotations declared directly on a field or setter method and turns them
 * into a MemberAnnotations value, instantiating any presenter, parser or builder classes the
 * annotations name. getMemberAnnotations checks that Attribute, Value and Include are mutually
 * exclusive, then gathers the other annotations into spec objects where a null slot means "not
 * given". The package-level merge methods combine two such readings of one property, whose
 * messages call the two sides getter and setter, and fail when both sides set the same slot
 * incompatibly. The resulting MemberAnnotations is then checked against the member's kind
 * (primitive, list, map or object) by its *Checks methods. Ready-made presenters, parsers and
 * value specs for String and the boxed primitives are also provided.
 */
package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.build.IBuilder;
import com.hcl.test.serialization.presentation.IPresenter;
import com.hcl.test.serialization.presentation.IStringProvider;
import com.hcl.test.serialization.presentation.IValueProvider;
import com.hcl.test.serialization.spec.IMapEntryParser;
import com.hcl.test.serialization.spec.IValueParser;
import com.hcl.test.serialization.spec.annotation.AsList;
import com.hcl.test.serialization.spec.annotation.AsMap;
import com.hcl.test.serialization.spec.annotation.AsValue;
import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.If;
import com.hcl.test.serialization.spec.annotation.IfNull;
import com.hcl.test.serialization.spec.annotation.ImplicitType;
import com.hcl.test.serialization.spec.annotation.Include;
import com.hcl.test.serialization.spec.annotation.Key;
import com.hcl.test.serialization.spec.annotation.Serialization;
import com.hcl.test.serialization.spec.annotation.Value;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;
import java.util.Set;

/**
 * <p>Helpers for reading the serialization annotations of fields and methods.
 * 
 */
public class AnnotationSerializationUtil {

	// A distinct instance, so it can be told apart from any literal by identity
	public static final String NO_ATTRIBUTE = new String();
	/**
	 * Identity presenters: each value is handed on unchanged as its wrapper type, so only the
	 * interface it is exposed through differs.
	 */
	public static final IStringProvider<String> STRING_PRESENTER = (v) -> v;
	public static final IValueProvider.IBooleanWrapperProvider<Boolean> BOOLEAN_PRESENTER = (v) -> v;
	public static final IValueProvider.IIntegerWrapperProvider<Integer> INTEGER_PRESENTER = (v) -> v;
	public static final IValueProvider.ILongWrapperProvider<Long> LONG_PRESENTER = (v) -> v;
	public static final IValueProvider.IFloatWrapperProvider<Float> FLOAT_PRESENTER = (v) -> v;
	public static final IValueProvider.IDoubleWrapperProvider<Double> DOUBLE_PRESENTER = (v) -> v;

	/**
	 * Unlike the other parsers, the string parser keeps an empty string as an empty string instead
	 * of turning it into null.
	 */
	public static final IValueParser<String> STRING_PARSER = s -> s;
	/**
	 * A null or empty string becomes null instead of an exception. Boolean.valueOf never throws:
	 * "TRUE" gives true, while "yes" or "1" give false.
	 */
	public static final IValueParser<Boolean> BOOLEAN_PARSER = s -> s == null || s.isEmpty() ? null : Boolean.valueOf(s);
	/**
	 * Non-numeric text reaches Integer.valueOf and throws NumberFormatException, e.g. "abc"; "42"
	 * gives 42. Long, Float and Double behave the same way.
	 */
	public static final IValueParser<Integer> INTEGER_PARSER = s -> s == null || s.isEmpty() ? null : Integer.valueOf(s);
	public static final IValueParser<Long> LONG_PARSER = s -> s == null || s.isEmpty() ? null : Long.valueOf(s);
	public static final IValueParser<Float> FLOAT_PARSER = s -> s == null || s.isEmpty() ? null : Float.valueOf(s);
	public static final IValueParser<Double> DOUBLE_PARSER = s -> s == null || s.isEmpty() ? null : Double.valueOf(s);

	/**
	 * The default key spec for String keys, pairing the identity presenter with the identity
	 * parser.
	 */
	public static final KeySpec<String> STRING_KEY = new KeySpec<>(STRING_PRESENTER, STRING_PARSER);

	/**
	 * Each constant pairs the presenter and parser of one type, so a value presented by the spec
	 * can be parsed back by the same spec.
	 */
	public static final AsValueSpec<String> STRING_VALUE = new AsValueSpec<>(STRING_PRESENTER, STRING_PARSER);
	public static final AsValueSpec<Boolean> BOOLEAN_VALUE = new AsValueSpec<>(BOOLEAN_PRESENTER, BOOLEAN_PARSER);
	public static final AsValueSpec<Integer> INTEGER_VALUE = new AsValueSpec<>(INTEGER_PRESENTER, INTEGER_PARSER);
	public static final AsValueSpec<Long> LONG_VALUE = new AsValueSpec<>(LONG_PRESENTER, LONG_PARSER);
	public static final AsValueSpec<Float> FLOAT_VALUE = new AsValueSpec<>(FLOAT_PRESENTER, FLOAT_PARSER);
	public static final AsValueSpec<Double> DOUBLE_VALUE = new AsValueSpec<>(DOUBLE_PRESENTER, DOUBLE_PARSER);

	/**
	 * Presents an enum constant through toString, not name, so a constant that overrides toString
	 * is written with that text; a null element throws NullPointerException.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Enum<T>> IStringProvider<Enum<T>> enumPresenter() {
		return new IStringProvider<Enum<T>>() {

			@Override
			public String getString(Enum<T> element) {
				return element.toString();
			}
		};
	}

	/**
	 * <p>Marker type.
	 * 
	 */
	public interface SameClass {
	}

	/**
	 * <p>Value of {@link ImplicitType} that selects the declared type of
	 * the member.
	 * 
	 */
	public static final String EXPLICIT_TYPE = "";

	/**
	 * Returns the first type argument of the field's generic type only when it is a plain class:
	 * List<String> gives String.class, while List<List<String>> or List<?> give null. The field's
	 * declared type must be parameterized, otherwise the cast throws ClassCastException.
	 */
	public static Class<?> getTypeArgument(Field field) {
		ParameterizedType    ptype;
		Type                 t;

		ptype = (ParameterizedType)field.getGenericType();
		t     = ptype.getActualTypeArguments()[0];

		return (t instanceof Class<?>) ? (Class<?>)t : null;
	}

	/**
	 * Unlike getTypeArgument this returns the first type argument unfiltered, so it may be a
	 * ParameterizedType, wildcard or type variable; the return type must be parameterized or the
	 * cast fails.
	 */
	public static Type getReturnTypeArgument(Method getter) {
		ParameterizedType    ptype;

		ptype = (ParameterizedType)getter.getGenericReturnType();

		return ptype.getActualTypeArguments()[0];
	}

	/**
	 * Reads the generic type of the setter's first parameter, so the setter needs at least one
	 * parameter and that parameter must be of a parameterized type.
	 */
	public static Type getParameterTypeArgument(Method setter) {
		ParameterizedType    ptype;

		ptype = (ParameterizedType)setter.getGenericParameterTypes()[0];

		return ptype.getActualTypeArguments()[0];
	}

	/**
	 * Returns every type argument in declaration order, e.g. Map<String, Integer> gives [String,
	 * Integer].
	 */
	public static Type[] getTypeArguments(Field field) {
		ParameterizedType    ptype;

		ptype = (ParameterizedType)field.getGenericType();

		return ptype.getActualTypeArguments();
	}

	public static Type[] getReturnTypeArguments(Method getter) {
		ParameterizedType    ptype;

		ptype = (ParameterizedType)getter.getGenericReturnType();

		return ptype.getActualTypeArguments();
	}

	public static Type[] getParameterTypeArguments(Method setter) {
		ParameterizedType    ptype;

		ptype = (ParameterizedType)setter.getGenericParameterTypes()[0];

		return ptype.getActualTypeArguments();
	}

	/**
	 * Either slot may be null, meaning the Key annotation did not name that class; merge relies on
	 * this to combine two partial specs.
	 */
	public static class KeySpec<S> {

		public final IStringProvider<S>       presenter;
		public IValueParser<S> parser;

		public KeySpec( IStringProvider<S> valuePresenter, IValueParser<S> valueParser ) {
			this.presenter = valuePresenter;
			this.parser    = valueParser;
		}
	}

	/**
	 * The NoStringProvider and NoValueParser sentinel classes mean "not given" and leave the slot
	 * null. Any other class is created through newInstance, which needs an accessible no-argument
	 * constructor, and each call creates fresh instances.
	 */
	private static KeySpec<?> getKeySpec( Key ann ) throws IllegalAccessException, InstantiationException {
		@SuppressWarnings("unchecked") KeySpec<?> result;

		if( ann == null ) {
			return null;
		}
		else {
			result = new KeySpec<>(
					ann.presenter() != NoStringProvider.class ? (IStringProvider<Object>) ann.presenter().newInstance() : null,
							ann.parser() != NoValueParser.class ? (IValueParser<Object>) ann.parser().newInstance() : null
					);
			return result;
		}
	}

	/**
	 * Only an annotation declared on this field counts; failures to create the named classes are
	 * rethrown through ErrorMessages.fieldError, which must yield an unchecked throwable since no
	 * checked exception is declared.
	 */
	private static KeySpec<?> getKeySpec( Field field ) {
		Key ann;

		try {
			ann = field.getDeclaredAnnotation( Key.class );

			return getKeySpec( ann );
		}
		catch( IllegalAccessException | InstantiationException e ) {
			throw ErrorMessages.fieldError( field, new StringBuilder()
					.append( "Unable to instantiate a class specified by annotation " )
					.append( Key.class.getSimpleName() ).toString()
					, e );
		}
	}

	/**
	 * Same as the field variant, but reads the method's own declared Key and reports failures
	 * against the method.
	 */
	private static KeySpec<?> getKeySpec( Method setter ) {
		Key ann;

		try {
			ann = setter.getDeclaredAnnotation( Key.class );

			return getKeySpec( ann );
		}
		catch( IllegalAccessException | InstantiationException e ) {
			throw ErrorMessages.methodError( setter,new StringBuilder()
					.append( "Unable to instantiate a class specified by annotation " )
					.append( Key.class.getSimpleName() ).toString()
					, e );
		}
	}

	/**
	 * If one side is null the other is returned as is. Otherwise a slot set on both sides is an
	 * error, and the result takes each slot from whichever side set it. Example: presenter P on
	 * one side and parser Q on the other give KeySpec(P, Q). A presenter conflict is reported
	 * before a parser conflict.
	 */
	@SuppressWarnings("unchecked")
	protected static <S> KeySpec<S> merge( KeySpec<S> spec1, KeySpec<S> spec2, Method setter ) {
		if( spec1 == null ) {
			return spec2;
		}
		else if( spec2 == null ) {
			return spec1;
		}
		else if( spec1.presenter != null && spec2.presenter != null ) {
			throw ErrorMessages.methodError( setter, new StringBuilder()
					.append( "The " ).append( Key.class.getSimpleName() )
					.append( " presenter is specified both on the getter and the setter" )
					.toString() );
		}
		else if( spec1.parser != null && spec2.parser != null ) {
			throw ErrorMessages.methodError( setter, new StringBuilder()
					.append( "The " ).append( Key.class.getSimpleName() )
					.append( " parser is specified both on the getter and the setter" )
					.toString() );
		}

		// The raw-typed construction is cast back to KeySpec<S>; both inputs share S, so the
		// chosen slots keep that type.
		return (KeySpec<S>) new KeySpec<>(
				spec1.presenter != null ? spec1.presenter : spec2.presenter,
						spec1.parser != null ? spec1.parser : spec2.parser
				);
	}

	/**
	 * Null here means AsList is absent; when present, its keyAttribute value is returned as given.
	 */
	private static String getAsListAttribute( AsList ann ) {
		if( ann == null ) {
			return null;
		}
		else {
			return ann.keyAttribute();
		}
	}

	private static String getAsListAttribute( Field field ) {
		AsList ann = field.getDeclaredAnnotation( AsList.class );

		return getAsListAttribute( ann );
	}

	private static String getAsListAttribute( Method setter ) {
		AsList ann = setter.getDeclaredAnnotation( AsList.class );

		return getAsListAttribute( ann );
	}

	/**
	 * Unlike the spec merges, equal values on both sides are accepted: "id" and "id" give "id",
	 * while "id" and "name" throw. A null on either side yields the other side.
	 */
	protected static String mergeAsListAttributes( String attribute1, String attribute2, Method setter ) {
		if( attribute1 != null ) {
			if( attribute2 == null || attribute2.equals( attribute1 ) )
				return attribute1;
			else {
				throw ErrorMessages.methodError( setter, new StringBuilder()
						.append( "The " ).append( AsList.class.getSimpleName() )
						.append( " annotation is specified both on the getter and the setter with different values" )
						.toString() );
			}
		}
		else
			return attribute2;
	}

	/**
	 * Holds the key presenter and the map-entry parser named by AsMap, each null when the
	 * annotation uses its sentinel class.
	 */
	public static class AsMapSpec<S> {

		public final IStringProvider<S>       presenter;
		public final IMapEntryParser<S>       parser;

		public AsMapSpec( IStringProvider<S> valuePresenter, IMapEntryParser<S> valueParser ) {
			this.presenter = valuePresenter;
			this.parser    = valueParser;
		}
	}

	/**
	 * Reads keyPresenter and keyParser; NoStringProvider and NoMapEntryParser leave the slot null,
	 * other classes are instantiated.
	 */
	private static AsMapSpec<?> getAsMapSpec( AsMap ann ) throws IllegalAccessException, InstantiationException {
		@SuppressWarnings("unchecked") AsMapSpec<?> result;

		if( ann == null ) {
			return null;
		}
		else {
			result = new AsMapSpec<>(
					ann.keyPresenter() != NoStringProvider.class ? (IStringProvider<Object>) ann.keyPresenter().newInstance() : null,
							ann.keyParser() != NoMapEntryParser.class ? (IMapEntryParser<Object>) ann.keyParser().newInstance() : null
					);

			return result;
		}
	}

	/**
	 * Failures to create the named classes are reported against the field.
	 */
	private static AsMapSpec<?> getAsMapSpec( Field field ) {
		AsMap            ann;

		try {
			ann  = field.getDeclaredAnnotation( AsMap.class );

			return getAsMapSpec( ann );
		}
		catch( IllegalAccessException | InstantiationException e ) {
			throw ErrorMessages.fieldError( field, new StringBuilder()
					.append( "Unable to instantiate a class specified by annotation " )
					.append( AsMap.class.getSimpleName() ).toString()
					, e );
		}
	}

	/**
	 * Failures to create the named classes are reported against the method.
	 */
	private static AsMapSpec<?> getAsMapSpec( Method setter ) {
		AsMap            ann;

		try {
			ann  = setter.getDeclaredAnnotation( AsMap.class );

			return getAsMapSpec( ann );
		}
		catch( IllegalAccessException | InstantiationException e ) {
			throw ErrorMessages.methodError( setter, new StringBuilder()
					.append( "Unable to instantiate a class specified by annotation " )
					.append( AsMap.class.getSimpleName() ).toString()
					, e );
		}
	}

	/**
	 * Same rules as the KeySpec merge: a null side gives the other, a slot set on both sides
	 * throws, otherwise slots are combined.
	 */
	protected static <S> AsMapSpec<S> merge( AsMapSpec<S> spec1, AsMapSpec<S> spec2, Method setter ) {
		if( spec1 == null ) {
			return spec2;
		}
		else if( spec2 == null ) {
			return spec1;
		}
		else if( spec1.presenter != null && spec2.presenter != null ) {
			throw ErrorMessages.methodError( setter, new StringBuilder()
					.append( "The " ).append( AsMap.class.getSimpleName() )
					.append( " presenter is specified both on the getter and the setter" )
					.toString() );
		}
		else if( spec1.parser != null && spec2.parser != null ) {
			throw ErrorMessages.methodError( setter, new StringBuilder()
					.append( "The " ).append( AsMap.class.getSimpleName() )
					.append( " parser is specified both on the getter and the setter" )
					.toString() );
		}

		return new AsMapSpec<>( 
				spec1.presenter != null ? spec1.presenter : spec2.presenter,
						spec1.parser != null ? spec1.parser : spec2.parser
				);
	}

	/**
	 * Holds the value provider and parser of AsValue; a null slot means the annotation left it
	 * unset.
	 */
	public static class AsValueSpec<S> {

		protected final IValueProvider<S> presenter;
		protected final IValueParser<S>   parser;

		public AsValueSpec( IValueProvider<S> presenter, IValueParser<S> parser ) {
			this.presenter = presenter;
			this.parser    = parser;
		}

		public IValueProvider<S> getValueProvider() {
			return presenter;
		}

		public IValueParser<S> getParser() {
			return parser;
		}
	}

	/**
	 * A slot is left null when the annotation names the sentinel class; any other named class is
	 * instantiated and cast to the slot's interface.
	 */
	private static AsValueSpec<?> getAsValueSpec( AsValue ann ) throws IllegalAccessException, InstantiationException {
		if( ann == null ) {
			return null;
		}
		else {
			return new AsValueSpec<>(
					ann.presenter() != NoStringProvider.class ? (IValueProvider<Object>) ann.presenter().newInstance() : null,
							ann.parser() != NoValueParser.class ? (IValueParser<Object>) ann.parser().newInstance() : null
					);
		}
	}

	/**
	 * Besides creation failures, an IllegalArgumentException raised while reading or building the
	 * spec is reported against the field with its own message.
	 */
	private static AsValueSpec<?> getAsValueSpec( Field field ) {
		try {
			AsValue ann = field.getDeclaredAnnotation( AsValue.class );

			return getAsValueSpec( ann );
		}
		catch( IllegalArgumentException e ) {
			throw ErrorMessages.fieldError( field, e.getMessage() );
		}
		catch( IllegalAccessException | InstantiationException e ) {
			throw ErrorMessages.fieldError( field, new StringBuilder()
					.append( "Unable to instantiate a class specified by annotation " )
					.append( AsValue.class.getSimpleName() ).toString()
					, e );
		}
	}

	/**
	 * Same handling as the field variant, reporting errors against the method.
	 */
	private static AsValueSpec<?> getAsValueSpec( Method setter ) {
		try {
			AsValue ann = setter.getDeclaredAnnotation( AsValue.class );

			return getAsValueSpec( ann );
		}
		catch( IllegalArgumentException e ) {
			throw ErrorMessages.methodError( setter, e.getMessage() );
		}
		catch( IllegalAccessException | InstantiationException e ) {
			throw ErrorMessages.methodError( setter, new StringBuilder()
					.append( "Unable to instantiate a class specified by annotation " )
					.append( AsValue.class.getSimpleName() ).toString()
					, e );
		}
	}

	/**
	 * Same rules as the KeySpec merge, applied to the presenter and parser of AsValue.
	 */
	protected static <S> AsValueSpec<S> merge( AsValueSpec<S> spec1, AsValueSpec<S> spec2, Method setter ) {
		if( spec1 == null ) {
			return spec2;
		}
		else if( spec2 == null ) {
			return spec1;
		}
		else if( spec1.presenter != null && spec2.presenter != null ) {
			throw ErrorMessages.methodError( setter, new StringBuilder()
					.append( "The " ).append( AsValue.class.getSimpleName() )
					.append( " presenter is specified both on the getter and the setter" )
					.toString() );
		}
		else if( spec1.parser != null && spec2.parser != null ) {
			throw ErrorMessages.methodError( setter, new StringBuilder()
					.append( "The " ).append( AsValue.class.getSimpleName() )
					.append( " parser is specified both on the getter and the setter" )
					.toString() );
		}

		return new AsValueSpec<>( 
				spec1.presenter != null ? spec1.presenter : spec2.presenter,
						spec1.parser != null ? spec1.parser : spec2.parser
				);
	}

	/**
	 * <p>Marker type for {@link Serialization} objects that do not specify presenter.
	 * 
	 */
	public interface NoPresenter extends IPresenter {
	}

	/**
	 * <p>Marker type for {@link Serialization} objects that do not specify builder.
	 * 
	 */
	public interface NoBuilder extends IBuilder {
	}

	/**
	 * <p>Presenter and builder instantiated from a {@link Serialization} annotation.
	 * 
	 */
	public static class SerializationSpec {
		/**
		 * Either may be null when the annotation names NoPresenter or NoBuilder.
		 */
		public final IPresenter         presenter;
		public final IBuilder           builder;

		public SerializationSpec( IPresenter presenter, IBuilder builder ) {
			this.presenter = presenter;
			this.builder   = builder;
		}
	}

	/**
	 * Presenter and builder are created independently; the NoPresenter and NoBuilder sentinels
	 * give null instead of an instance.
	 */
	private static SerializationSpec getSerializationSpec( Serialization ann ) throws IllegalAccessException, InstantiationException {
		if( ann == null ) {
			return null;
		}
		else {
			return new SerializationSpec( 
					ann.presenter() != NoPresenter.class ? ann.presenter().newInstance() : null,
							ann.builder() != NoBuilder.class ? ann.builder().newInstance() : null
					);
		}
	}

	/**
	 * Public, unlike the other readers, so a Serialization spec can be read without the rest of
	 * the member's annotations.
	 */
	public static SerializationSpec getSerializationSpec( Field field ) {
		try {
			Serialization ann = field.getDeclaredAnnotation( Serialization.class );

			return getSerializationSpec( ann );
		}
		catch( IllegalAccessException | InstantiationException e ) {
			throw ErrorMessages.fieldError( field, new StringBuilder()
					.append( "Unable to instantiate a class specified by annotation " )
					.append( Serialization.class.getSimpleName() ).toString()
					, e );
		}
	}

	/**
	 * Reads only the annotation declared on the method itself and reports failures against it.
	 */
	public static SerializationSpec getSerializationSpec( Method setter ) {
		try {
			Serialization ann = setter.getDeclaredAnnotation( Serialization.class );

			return getSerializationSpec( ann );
		}
		catch( IllegalAccessException | InstantiationException e ) {
			throw ErrorMessages.methodError( setter, new StringBuilder()
					.append( "Unable to instantiate a class specified by annotation " )
					.append( Serialization.class.getSimpleName() ).toString()
					, e );
		}
	}

	/**
	 * Same rules as the other spec merges, with the builder slot in place of a parser.
	 */
	protected static SerializationSpec merge( SerializationSpec spec1, SerializationSpec spec2, Method setter ) {
		if( spec1 == null ) {
			return spec2;
		}
		else if( spec2 == null ) {
			return spec1;
		}
		else if( spec1.presenter != null && spec2.presenter != null ) {
			throw ErrorMessages.methodError( setter, new StringBuilder()
					.append( "The " ).append( Serialization.class.getSimpleName() )
					.append( " presenter is specified both on the getter and the setter" )
					.toString() );
		}
		else if( spec1.builder != null && spec2.builder != null ) {
			throw ErrorMessages.methodError( setter, new StringBuilder()
					.append( "The " ).append( Serialization.class.getSimpleName() )
					.append( " builder is specified both on the getter and the setter" )
					.toString() );
		}

		return new SerializationSpec( 
				spec1.presenter != null ? spec1.presenter : spec2.presenter,
						spec1.builder != null ? spec1.builder : spec2.builder
				);
	}

	/**
	 * Returns null only when ImplicitType is absent; the value may be EXPLICIT_TYPE, keeping
	 * "annotation present" apart from "annotation absent" for isImplicitSpecified.
	 */
	private static String getImplicitType( ImplicitType implicitType ) {
		if( implicitType == null )
			return null;

		return implicitType.value();
	}

	private static String getImplicitType( Field field ) {
		ImplicitType         implicitType;

		implicitType = field.getDeclaredAnnotation( ImplicitType.class );

		return getImplicitType( implicitType );
	}

	private static String getImplicitType( Method setter ) {
		ImplicitType         implicitType;

		implicitType = setter.getDeclaredAnnotation( ImplicitType.class );

		return getImplicitType( implicitType );
	}

	/**
	 * Equal values on both sides are accepted; different non-null values throw; a null side yields
	 * the other.
	 */
	protected static String mergeImplicitTypes( String type1, String type2, Method setter ) {
		if( type1 != null ) {
			if( type2 == null || type2.equals( type1 ) )
				return type1;
			else {
				throw ErrorMessages.methodError( setter, new StringBuilder()
						.append( "The " ).append( ImplicitType.class.getSimpleName() )
						.append( " annotation is specified both on the getter and the setter with different values" )
						.toString() );
			}
		}
		else
			return type2;
	}

	/**
	 * Enum constants are compared by identity; a null side yields the other, and two different
	 * non-null policies throw.
	 */
	protected static IfNull.SerializeIfNull merge( 
			IfNull.SerializeIfNull    s1, 
			IfNull.SerializeIfNull    s2,
			Method                    setter
			) {
		if( s1 != null ) {
			if( s2 == null || s2 == s1 )
				return s1;
			else {
				throw ErrorMessages.methodError( setter, new StringBuilder()
						.append( "The " ).append( Attribute.class.getSimpleName() )
						.append( " annotation has contradictory settings with regards to the ifNull policy." )
						.toString() );
			}
		}
		else
			return s2;
	}

	/**
	 * Both sides must agree: true and true or false and false pass, while Value on only one side
	 * throws.
	 */
	protected static boolean mergeIsValue( 
			boolean             value1, 
			boolean             value2,
			Method              setter
			) {
		if( value1 == value2 )
			return value1;
		else {
			throw ErrorMessages.methodError( setter, new StringBuilder()
					.append( "The getter and the setter are not serialized with the same directive " )
					.append( Include.class.getSimpleName() ).append( " or " )
					.append( Value.class.getSimpleName() )
					.toString() );
		}
	}

	/**
	 * Returns null unless the field carries Attribute, Value or Include, so other annotations such
	 * as Key on their own are ignored here.
	 */
	public static MemberAnnotations getMemberAnnotations( Field field ) {
		Attribute            attr;
		boolean              isValue;
		boolean              isInclude;

		attr = field.getDeclaredAnnotation( Attribute.class );
		isValue = field.getDeclaredAnnotation( Value.class ) != null;
		isInclude = field.getDeclaredAnnotation( Include.class ) != null;

		if( attr != null || isInclude || isValue ) {
			IfNull           ifNull;
			If               ifAnnotation;
			String           implicitType;
			String           attrName;

			// At most one of Attribute, Include and Value may be present; each pair is checked
			// separately so the message names the clashing pair.
			if( attr != null && isInclude ) {
				throw ErrorMessages.unexpectedAnnotation( field, Include.class, new StringBuilder()
						.append( "Annotation " )
						.append( Include.class.getSimpleName() ).append( " and " )
						.append( Attribute.class.getSimpleName() ).append( " are mutually exclusive" )
						.toString() );
			}
			if( attr != null && isValue ) {
				throw ErrorMessages.unexpectedAnnotation( field, Value.class, new StringBuilder()
						.append( "Annotation " )
						.append( Value.class.getSimpleName() ).append( " and " )
						.append( Attribute.class.getSimpleName() ).append( " are mutually exclusive" )
						.toString() );
			}
			if( isInclude && isValue ) {
				throw ErrorMessages.unexpectedAnnotation( field, Include.class, new StringBuilder()
						.append( "Annotation " )
						.append( Value.class.getSimpleName() ).append( " and " )
						.append( Include.class.getSimpleName() ).append( " are mutually exclusive" )
						.toString() );
			}

			// An empty Attribute value falls back to the field name, e.g. a field named port gives
			// "port". Value and Include leave the name null, which isInclude relies on.
			attrName     = attr == null ? null : "".equals( attr.value() ) ? field.getName() : attr.value();
			// Each getter below instantiates the classes its annotation names, so creation errors
			// surface from this call.
			implicitType = getImplicitType( field );
			ifNull       = field.getDeclaredAnnotation( IfNull.class );
			ifAnnotation = field.getDeclaredAnnotation( If.class );

			return new MemberAnnotations( 
					attrName,
					isValue,
					ifNull != null ? ifNull.value() : null,
							implicitType,
							getKeySpec( field ),
							getAsListAttribute( field ),
							getAsMapSpec( field ),
							getAsValueSpec( field ),
							getSerializationSpec( field ),
							ifAnnotation != null ? ifAnnotation.value() : null
					);
		}
		else {
			return null;
		}
	}

	/**
	 * Setter counterpart of the field reader, with the same mutual-exclusion checks and the same
	 * null result when none of the three annotations is present.
	 */
	public static MemberAnnotations getMemberAnnotations( Method setter ) {
		Attribute            attr;
		boolean              isValue;
		boolean              isInclude;

		attr = setter.getDeclaredAnnotation( Attribute.class );
		isValue = setter.getDeclaredAnnotation( Value.class ) != null;
		isInclude = setter.getDeclaredAnnotation( Include.class ) != null;

		if( attr != null || isInclude || isValue ) {
			IfNull           ifNull;
			If               ifAnnotation;
			String           implicitType;
			String           attrName;

			if( attr != null && isInclude ) {
				throw ErrorMessages.unexpectedAnnotation( setter, Include.class, new StringBuilder()
						.append( "Annotation " )
						.append( Include.class.getSimpleName() ).append( " and " )
						.append( Attribute.class.getSimpleName() ).append( " are mutually exclusive" )
						.toString() );
			}
			if( attr != null && isValue ) {
				throw ErrorMessages.unexpectedAnnotation( setter, Value.class, new StringBuilder()
						.append( "Annotation " )
						.append( Value.class.getSimpleName() ).append( " and " )
						.append( Attribute.class.getSimpleName() ).append( " are mutually exclusive" )
						.toString() );
			}
			if( isInclude && isValue ) {
				throw ErrorMessages.unexpectedAnnotation( setter, Include.class, new StringBuilder()
						.append( "Annotation " )
						.append( Value.class.getSimpleName() ).append( " and " )
						.append( Include.class.getSimpleName() ).append( " are mutually exclusive" )
						.toString() );
			}

			// A method has no field name to fall back on, so an empty Attribute value is rejected
			// instead of defaulted.
			attrName     = attr == null ? null : attr.value();

			if( "".equals( attrName ) ) {
				throw ErrorMessages.methodError( setter, new StringBuilder()
						.append( "A value must be specified for " )
						.append( Attribute.class.getSimpleName() ).append( " applied to a method" )
						.toString() );
			}

			implicitType = getImplicitType( setter );
			ifNull       = setter.getDeclaredAnnotation( IfNull.class );
			ifAnnotation = setter.getDeclaredAnnotation( If.class );

			return new MemberAnnotations( 
					attrName,
					isValue,
					ifNull != null ? ifNull.value() : null,
							implicitType,
							getKeySpec( setter ),
							getAsListAttribute( setter ),
							getAsMapSpec( setter ),
							getAsValueSpec( setter ),
							getSerializationSpec( setter ),
							ifAnnotation != null ? ifAnnotation.value() : null
					);
		}
		else {
			return null;
		}
	}

	/**
	 * Snapshot of one member's annotations. A null field means the matching annotation is absent;
	 * name is null unless Attribute was used.
	 */
	public static class MemberAnnotations {
		public final String                    name;
		private final boolean                  isValue;
		private final IfNull.SerializeIfNull   ifNull;
		private final String                   implicitType;
		public final KeySpec<?>                key;
		public final String                    asListAttribute;
		public final AsMapSpec<?>              asMap;
		public final AsValueSpec<?>            asValue;
		public final SerializationSpec         serialization;
		private final String                   ifOption;

		public MemberAnnotations( 
				String                    name,
				boolean                   isValue,
				IfNull.SerializeIfNull    ifNull,
				String                    implicitType,
				KeySpec<?>                key,
				String                    asListAttribute,
				AsMapSpec<?>              asMap,
				AsValueSpec<?>            asValue,
				SerializationSpec         serialization,
				String                    ifOption
				) {
			this.name               = name;
			this.isValue            = isValue;
			this.ifNull             = ifNull;
			this.implicitType       = implicitType;
			this.key                = key;
			this.asListAttribute    = asListAttribute;
			this.asMap              = asMap;
			this.asValue            = asValue;
			this.serialization      = serialization;
			this.ifOption           = ifOption;
		}

		/**
		 * Derived rather than stored: no attribute name and not a value means the member was
		 * marked with Include.
		 */
		public boolean isInclude() {
			return name == null && !isValue;
		}

		public boolean isValue() {
			return isValue;
		}

		/**
		 * Run first by every kind-specific check: a Value member may not also carry IfNull.
		 */
		private void commonCheck( Class<?> clazz ) {
			if( isValue && ifNull != null ) {
				throw ErrorMessages.incompatibleAnnotations( clazz, Value.class, IfNull.class );
			}
		}

		/**
		 * Primitive members may carry neither IfNull nor AsValue; the remaining rules are shared
		 * with primitiveClassChecks.
		 */
		public void primitiveTypeChecks( Class<?> clazz ) {
			if( ifNull != null ) {
				throw ErrorMessages.unexpectedAnnotation( clazz, IfNull.class, 
						"Annotation not applicable to primitive types boolean, int, long, float and double" );
			}
			if( asValue != null ) {
				throw ErrorMessages.unexpectedAnnotation( clazz, AsValue.class );
			}

			primitiveClassChecks( clazz );
		}

		/**
		 * Beyond commonCheck, rejects Include, ImplicitType, Key, AsList, AsMap and Serialization,
		 * leaving Attribute or Value, If, and in this entry point IfNull and AsValue.
		 */
		public void primitiveClassChecks( Class<?> clazz ) {
			commonCheck( clazz );

			if( isInclude() ) {
				throw ErrorMessages.unexpectedAnnotation( clazz, Include.class );
			}
			if( implicitType != null ) {
				throw ErrorMessages.unexpectedAnnotation( clazz, ImplicitType.class );
			}
			if( key != null ) {
				throw ErrorMessages.unexpectedAnnotation( clazz, Key.class );
			}
			if( asListAttribute != null ) {
				throw ErrorMessages.unexpectedAnnotation( clazz, AsList.class );
			}
			if( asMap != null ) {
				throw ErrorMessages.unexpectedAnnotation( clazz, AsMap.class );
			}
			if( serialization != null ) {
				throw ErrorMessages.unexpectedAnnotation( clazz, Serialization.class );
			}
		}

		/**
		 * List members accept AsMap, ImplicitType, AsValue and Serialization, but AsValue cannot
		 * be combined with Serialization or ImplicitType; Include, Key and AsList are rejected.
		 */
		public void listTypeChecks( Class<?> clazz ) {
			commonCheck( clazz );

			if( isInclude() ) {
				throw ErrorMessages.unexpectedAnnotation( clazz, Include.class );
			}
			if( key != null ) {
				throw ErrorMessages.unexpectedAnnotation( clazz, Key.class );
			}
			if( asListAttribute != null ) {
				throw ErrorMessages.unexpectedAnnotation( clazz, AsList.class );
			}
			if( asValue != null && serialization != null ) {
				throw ErrorMessages.incompatibleAnnotations( clazz, 
						AsValue.class, Serialization.class );
			}
			if( asValue != null && implicitType != null ) {
				throw ErrorMessages.incompatibleAnnotations( clazz, 
						AsValue.class, ImplicitType.class );
			}
		}

		/**
		 * Map members accept Key and AsList but not Include or AsMap, with the same AsValue
		 * exclusions as lists.
		 */
		public void mapTypeChecks( Class<?> clazz ) {
			commonCheck( clazz );

			if( isInclude() ) {
				throw ErrorMessages.unexpectedAnnotation( clazz, Include.class );
			}
			if( asMap != null ) {
				throw ErrorMessages.unexpectedAnnotation( clazz, AsMap.class );
			}
			if( asValue != null && serialization != null ) {
				throw ErrorMessages.incompatibleAnnotations( clazz, 
						AsValue.class, Serialization.class );
			}
			if( asValue != null && implicitType != null ) {
				throw ErrorMessages.incompatibleAnnotations( clazz, 
						AsValue.class, ImplicitType.class );
			}
		}

		/**
		 * Only object members may use Include; Key, AsList and AsMap are rejected, and AsValue
		 * again excludes Serialization and ImplicitType.
		 */
		public void objectTypeChecks( Class<?> clazz ) {
			commonCheck( clazz );

			if( key != null ) {
				throw ErrorMessages.unexpectedAnnotation( clazz, Key.class );
			}
			if( asValue != null && serialization != null ) {
				throw ErrorMessages.incompatibleAnnotations( clazz, 
						AsValue.class, Serialization.class );
			}
			if( asValue != null && implicitType != null ) {
				throw ErrorMessages.incompatibleAnnotations( clazz, 
						AsValue.class, ImplicitType.class );
			}
			if( asListAttribute != null ) {
				throw ErrorMessages.unexpectedAnnotation( clazz, AsList.class );
			}
			if( asMap != null ) {
				throw ErrorMessages.unexpectedAnnotation( clazz, AsMap.class );
			}
		}

		/**
		 * True for any present ImplicitType, including one with an empty value, unlike
		 * getImplicitType.
		 */
		public boolean isImplicitSpecified() {
			return implicitType != null;
		}

		/**
		 * @return {@code null} if the {@link ImplicitType} annotation
		 * is absent or has an empty value (the declared type of the
		 * member is then used); otherwise the value of the annotation.
		 */
		public String getImplicitType() {
			return "".equals( implicitType ) ? null : implicitType;
		}

		/**
		 * False both when IfNull is absent and when it holds any policy other than SERIALIZE.
		 */
		public boolean isSerializeIfNull() {
			return ifNull == IfNull.SerializeIfNull.SERIALIZE;
		}

		/**
		 * The assert runs only with assertions enabled; name is taken from this side. Each slot
		 * follows its own merge rule, except ifOption, which takes the first non-null value
		 * without a conflict check. The casts to Object let the generic spec merges accept
		 * wildcard-typed specs.
		 */
		public MemberAnnotations merge( MemberAnnotations other, Method setter ) {
			assert(Objects.equals( name, other.name ));

			return new MemberAnnotations( 
					name, 
					mergeIsValue( this.isValue, other.isValue, setter ),
					AnnotationSerializationUtil.merge( ifNull, other.ifNull, setter ),
					AnnotationSerializationUtil.mergeImplicitTypes( implicitType, other.implicitType, setter ),
					AnnotationSerializationUtil.merge( (KeySpec<Object>) key, (KeySpec<Object>) other.key, setter ),
					AnnotationSerializationUtil.mergeAsListAttributes( asListAttribute, other.asListAttribute, setter ),
					AnnotationSerializationUtil.merge( (AsMapSpec<Object>) asMap, (AsMapSpec<Object>) other.asMap, setter ),
					AnnotationSerializationUtil.merge( (AsValueSpec<Object>) asValue, (AsValueSpec<Object>) other.asValue, setter ),
					AnnotationSerializationUtil.merge( serialization, other.serialization, setter ),
					ifOption != null ? ifOption : other.ifOption
					);
		}

		/**
		 * Omits isValue, asListAttribute and ifOption from the printed form.
		 */
		@Override
		public String toString() {
			return new StringBuilder()
					.append( "MemberAnnotations [" )
					.append( "name=" ).append( name )
					.append( ", ifNull=" ).append( ifNull )
					.append( ", implicitType=" ).append( implicitType )
					.append( ", key=" ).append( key )
					.append( ", listKey=" ).append( asMap )
					.append( ", value=" ).append( asValue )
					.append( ", serialization=" ).append( serialization )
					.append( "]" )
					.toString();
		}

		/**
		 * A member without If matches any option set; otherwise its option must be present, e.g.
		 * options {"debug"} accept "debug" and reject "verbose".
		 */
		public boolean matchesOptions( Set<String> options ) {
			if( this.ifOption != null )
				return options.contains( this.ifOption );
			else
				return true;
		}
	}

	/**
	 * Sentinel class used as an annotation default; it is only compared by identity and never
	 * instantiated here.
	 */
	public interface NoMapEntryParser extends IMapEntryParser<Object> {
	}

	/**
	 * Sentinel for an unset string provider; readers leave the slot null when they see it.
	 */
	public interface NoStringProvider extends IStringProvider<Object> {
	}

	/**
	 * Sentinel for an unset value parser; readers leave the slot null when they see it.
	 */
	public interface NoValueParser extends IValueParser<Object> {
	}

}
