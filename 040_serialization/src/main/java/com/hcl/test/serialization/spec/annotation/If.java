package com.hcl.test.serialization.spec.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines a condition fulfilled by specific serialization options.
 *
 * <pre>
 * <code>
 * if (option(ARG1) == true) field != null;
 * if (option(ARG1) == false) field == null;
 * ...
 * if (option(ARG3) == true) field == null;
 * if (option(ARG3) == false) field != null;
 * ...
 * field != null;
 * </code>
 * </pre>
 *
 * <pre>
 * <code>
 * if (!hasOption(ARG1)) field == null;
 * else if (option(ARG1) == true) field != null;
 * else if (option(ARG1) == false) field == null;
 * else nop;
 * ...
 * if (!hasOption(ARG3)) field == null;
 * else if (option(ARG3) == true) field == null;
 * else if (option(ARG3) == false) field != null;
 * else nop;
 * ...
 * else nop;
 * </code>
 * </pre>
 *
 */
@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface If {
    /**
     * Control handling when argument options are set.
     * <br>
     * A statement in the form [!]ARG1[(==|!=)[-]ARG2], ..., [-ARGn]
     * <br>
     * - ARG1 is the argument name to be checked<br>
     * - if given, ARG2..ARGn is the list of values to be matched (as regex)<br>
     * - if ARG2..ARGn are given and !=, then all values mst match<br>
     * - if ARG2..ARGn are given and ==, then one value must match<br>
     * - if ARG2..ARGn are not given then the argument has to be or not to be a boolean TRUE
     *
     * @return Optional arguments
     */
    String value();
}
