/*
 * Chooses which views get a lens stencil value, and which reference value a reticle uses, keeping
 * every value within one byte.
 */
package com.torsatra.taczpip.client;

import java.util.List;
import java.util.stream.IntStream;

public final class LensStencilRules {
    private LensStencilRules() {
    }

    /**
     * Only views 0 to 126 count. When valid is false all of them do; otherwise only list entries
     * that are exactly TRUE.
     */
    public static boolean optical(boolean valid, List<Boolean> opticalViews, int view) {
        return view >= 0 && view < 127 && (!valid || view < opticalViews.size() && Boolean.TRUE.equals(opticalViews.get(view)));
    }

    public static int[] indices(boolean valid, List<Boolean> opticalViews, int count) {
        return IntStream.range(0, Math.min(127, Math.max(0, count)))
                .filter(index -> optical(valid, opticalViews, index))
                .map(index -> index + 1)
                .toArray();
    }

    public static int reticleReference(boolean active, int listIndex) {
        // Inactive references run from 1 to 127 and active ones are 255 minus that, so list index
        // 0 gives 254 and the two ranges never overlap.
        return active ? (~(listIndex + 1)) & 0xFF : listIndex + 1;
    }
}
