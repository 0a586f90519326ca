/*
 * Resolves how deserialization picks the class to instantiate: DEFAULT becomes INSTANCES for
 * interfaces or abstract classes and SAME_CLASS otherwise, while the other constants resolve to
 * themselves.
 */
package com.hcl.test.serialization.spec.annotation;

import java.lang.reflect.Modifier;

public enum SerializationScope {
    DEFAULT {
        @Override
        public SerializationScope getEffective(Class<?> _class) {
            if (_class.isInterface() || Modifier.isAbstract(_class.getModifiers())) {
                return INSTANCES;
            }
            return SAME_CLASS;
        }
    },
    SAME_CLASS,
    INSTANCES;

    public SerializationScope getEffective(Class<?> _class) {
        return this;
    }
}
