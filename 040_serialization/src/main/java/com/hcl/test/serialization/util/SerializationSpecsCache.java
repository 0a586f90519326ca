/*
 * Memoizes specs from a wrapped ISpecProvider: single-class and multi-class lookups share one
 * synchronized map, and each distinct option set gets its own nested cache around the builder's
 * withOptions result.
 */
package com.hcl.test.serialization.util;

import com.hcl.test.serialization.ISpecProvider;
import com.hcl.test.serialization.spec.IDuplexSpec;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SerializationSpecsCache implements ISpecProvider {
    private final Map<Object, IDuplexSpec> specs = Collections.synchronizedMap(new HashMap<>());
    private final Map<Set<String>, SerializationSpecsCache> subs = Collections.synchronizedMap(new HashMap<>());
    private final ISpecProvider builder;

    public SerializationSpecsCache(ISpecProvider builder) {
        this.builder = builder;
    }

    @Override
    public IDuplexSpec spec(Class<?> specClass) {
        // The synchronized map holds its lock while building, so each class is built once; a null
        // result is not stored and is rebuilt next call.
        return specs.computeIfAbsent(specClass, c -> builder.spec((Class<?>) c));
    }

    @Override
    public IDuplexSpec spec(Class<?>... specClasses) {
        // arrays compare by identity, so the cache key is a list view with value equality
        Object key = specClasses == null ? null : Arrays.asList(specClasses);
        // A one-element array [X] keys as a List, separate from the single-class entry X.
        return specs.computeIfAbsent(key, cl -> builder.spec(specClasses));
    }

    @Override
    public ISpecProvider withOptions(Set<String> options) {
        // Sets compare by content, so {a,b} and {b,a} share one sub-cache.
        return subs.computeIfAbsent(options, o -> new SerializationSpecsCache(builder.withOptions(o)));
    }

}
