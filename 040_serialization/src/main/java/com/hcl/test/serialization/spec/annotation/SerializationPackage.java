package com.hcl.test.serialization.spec.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * annotation to be put on classes or package-info.
 * <p>
 * If put on a class it will allow to defines subtypes (and extending behaviour on type from package-info).
 * <p>
 * If put to a package-info the typeField will be registered as root type field for the package (unless already registered)
 * and the types can be listed for the package.
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface SerializationPackage {
    /**
     * Sets the subclasses of this type.
     *
     * @return The list of subclasses to consider
     */
    Class<?>[] value() default {};

    /**
     * Defines the field name to be used as a discriminator in the JSON representation.
     * <p>
     * For package-info ...
     * <ul>
     * <li>If not set then type values may point to interface names without packages. If set then the root type field will
     * set to empty, whereby direct annotation of types with {@link SerializableType} can overwrite the type entry.</li>
     * <li>It is not allowed to set the typefield to a field name already used in the presentation of the parent type.</li>
     * <li>Stating a typefield name for a package it is forbidden to mark any subtype as implicit and explicit</li>
     * </ul>
     *
     * For classes ...
     * <ul>
     * <li>If annotated without values than only the typeField name is set for all subclasses</li>
     * </ul>
     *
     * @return The name of the discriminator field used in the serialized JSON file
     *
     * @see com.google.gson.annotations.SerializedName
     */
    String typeField() default "";
}
