package com.hcl.test.rm.model.tools;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Tooling to manage tags.
 */
public final class RMTagsTools {
    /** Recognizes standalone commas in a string, ignoring double ones */
    private static final Pattern commaSplitter = Pattern.compile("(?<!,),(?!,)");

    /**
     * Empty private constructor.
     */
    private RMTagsTools() {
        // nothing apart from avoiding instantiation
    }

    /**
     * Set the tags extracted from the raw string.
     * @param rawTags The raw expression containing tags, for instance "foo , bar"
     * @return The set of tags in their order of appearance, without dupe, turning each double comma
     * into a single one
     */
    public static Set<String> decodeTags(String rawTags) {
        // tags to populate, preserving the order with their arrival
        final Set<String> tags = new LinkedHashSet<>();

        // A null input yields an empty set, never null.
        if (rawTags == null) {
            return tags;
        }

        // split at standalone commas only, holding doubled ones
        final String[] items = commaSplitter.split(rawTags);

        // handle each tag extracted
        for (final String item : items) {
            // clean of outside spacing, a possible " , " being tolerated
            String string = item;
            // Trimming lets the " , " separator from encodeTags split cleanly. It also drops any
            // leading or trailing spaces belonging to a tag itself.
            string = string.trim();

            // ignore empty result
            if (string.length() <= 0) {
                // Blank items, e.g. from "a , , b" or a trailing comma, are skipped.
                continue;
            }

            // decode embedded comma
            string = string.replace(",,", ",");

            // add preserving order
            tags.add(string);
        }

        // A repeated tag keeps the position of its first appearance.
        return tags;
    }

    /**
     * @param tags For instance "foo", "foo,bar"
     * @return A comma-separated rendering without any "labels=" prefix. For instance: "foo , bar" or "foo , foo,,bar" or
     * null if tags are null or empty
     */
    public static String encodeTags(Collection<String> tags) {
        return encodeTags(tags, false);
    }

    /**
     * @param tags For instance "foo", "foo,bar"
     * @param withPrefix If true, prefix with "labels="
     * @return Encoded tags or null if tags are null or empty
     */
    public static String encodeTags(Collection<String> tags, boolean withPrefix) {
        // The spaced separator keeps a tag ending in a comma apart. For example, ["a,", "b"] gives
        // "a,, , b", and decodeTags splits only at the lone comma. Empty input gives null, not "".
        return tags == null || tags.isEmpty() ? null
                        : (withPrefix ? "labels=": "") + String.join(" , ", // join labels with spaced commas
                        // a standalone comma must be embedded into double
                        tags.stream().map(t -> t.replace(",", ",,")).collect(Collectors.toList()));
    }
}
