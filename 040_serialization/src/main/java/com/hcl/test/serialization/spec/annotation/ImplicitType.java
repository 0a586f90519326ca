package com.hcl.test.serialization.spec.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation that allows to mark the JSON serialization of a field as implicit.
 * <p>
 * The following POJO type ...
 *
 * <pre>
 * {@code @SerializationPackage(typeField = "_tp")}
 * public interface IRootObject {
 * 	{@code @Value}
 * 	String getName();
 *
 * 	{@code @ImplicitTypes}
 * 	{@code @ImplicitType("child)}
 * 	IChild getImplicitProperty();
 *
 *  {@code @ImplicitTypes}
 * 	{@code @ImplicitType("child)}
 * 	{@code @SerializationSpec(IChild.class)}
 * 	{@code @SerializationSpec(allowImplicit = false)}
 * 	IRootObject getExplicitProperty();
 * }
 *
 * public interface IChild {
 * 	{@code @Value}
 * 	String getChildName();
 * }
 * </pre>
 * <p>
 * Will result in this JSON representation ...
 * <p>
 *
 * <pre>
 * <code>
 * {
 * "name": "root",
 * "implicitProperty": {
 * 		"_tp": "child"
 * 		"childName" : "child"
 *  },
 * "explicitProperty": {
 *   	"_tp": "root"
 * 		"name": "grandChild",
 * 		"implicitProperty": {
 * 			"childName" : "child"
 * 		},
 * 		"explicitProperty": {
 * 			"_tp": "root"
 * 			"name": "child",
 * 			"implicitProperty": {
 * 				"childName": "grandChild",
 * 			},
 * 			"explicitProperty": {
 *		    	"_tp": "root",
 * 				"name": "child",
 * 				"implicitProperty": {
 * 					"childName": "grandChild"
 * 				},
 * 				"explicitProperty": { }
 * 			}
 * 		}
 * 	}
 * }
 * </code>
 * </pre>
 *
 */
@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ImplicitType {
    /**
     * The type field value of the implicit type.
     *
     * @return the type name
     */
    String value();
}
