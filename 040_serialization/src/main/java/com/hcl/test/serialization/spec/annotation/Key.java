package com.hcl.test.serialization.spec.annotation;

import com.hcl.test.serialization.internal.spec.AnnotationSerializationUtil;
import com.hcl.test.serialization.presentation.IStringProvider;
import com.hcl.test.serialization.spec.IValueParser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to mark a field or method to be used as a key (e.g. on @AsMap and @AsList).
 * <p>
 * The following POJO type ...
 *
 * <pre>
 * {@code @SerializationPackage(typeField = "_tp")}
 * public interface IPojoInterface {
 *   {@code @Value}
 *   String getName();
 *
 *   {@code @AsMap}
 *   Map<String, String> getMap();
 *
 *   {@code @AsMap(valuePresenter = IPojoInterface.class)}
 *   {@code @ImplicitTypes}
 *   Map<String, IPojoInterface> getSubObjects();
 *
 *   {@code @AsList(keyAttribute = "id")}
 *   List</{@code @Key String id}:/String> parts;
 * }
 * </pre>
 * <p>
 * Will result in this JSON representation ...
 * <p>
 *
 * <pre>
 * <code>
 * {
 *   "name": "pojo",
 *   "map": {
 *     "key1": "value1",
 *     "key2": "value2",
 *   },
 *   "subObject": {
 *       "child1": {
 *           "name": "childPojo1"
 *           "map": {
 *           }
 *       },
 *       "child2": {
 *           "_tp": "child",
 *           "name": "childPojo2"
 *           "parts": {
 *               "key1": "value1",
 *               "key2": "value2",
 *           }
 *       }
 *   }
 *   "parts": [
 *      { "id": "key1", "value": "value1" }
 *      { "id": "key2", "value": "value2" }
 *   ]
 * }
 * </code>
 * </pre>
 *
 */
@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Key {
    /**
     * The presenter for keys.
     *
     * @return The presenter class
     */
    Class<? extends IStringProvider<?>> presenter() default AnnotationSerializationUtil.NoStringProvider.class;

    /**
     * The parser for keys.
     *
     * @return the parser
     */
    Class<? extends IValueParser<?>> parser() default AnnotationSerializationUtil.NoValueParser.class;
}
