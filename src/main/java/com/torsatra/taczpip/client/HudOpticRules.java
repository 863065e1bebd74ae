/*
 * Decides whether all geometry in a tree sits under an emissive node, with child lookup and both
 * node tests passed in as functions.
 */
package com.torsatra.taczpip.client;

import java.util.function.Function;
import java.util.function.Predicate;

public final class HudOpticRules {

    private HudOpticRules() {
    }

    public static <T> boolean emissiveOnly(T root, Function<T, ? extends Iterable<T>> children,
                                           Predicate<T> geometry, Predicate<T> emissive) {
        return classify(root, false, children, geometry, emissive) == 1;
    }

    /**
     * Returns a bit mask where 1 means emissive geometry, 2 means plain geometry and 0 means none.
     * emissiveOnly needs exactly 1, so a tree with no geometry (0) or with any plain geometry (3)
     * fails.
     */
    private static <T> int classify(T node, boolean parentEmissive,
                                    Function<T, ? extends Iterable<T>> children,
                                    Predicate<T> geometry, Predicate<T> emissive) {
        var inheritedEmissive = parentEmissive || emissive.test(node);
        int result = geometry.test(node) ? (inheritedEmissive ? 1 : 2) : 0;
        for (var child : children.apply(node)) {
            result |= classify(child, inheritedEmissive, children, geometry, emissive);
        }
        return result;
    }
}
