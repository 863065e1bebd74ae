/*
 * Maps a requested zoom stage to the lowest stage that shows the same view value.
 */
package com.torsatra.taczpip.client;

public final class ModelViewRules {
    private ModelViewRules() {
    }

    public static int stage(int requested, boolean model, int[] views, int zoomStages) {
        if (requested < 0) return requested;
        if (!model) return 0;
        // For example, with views [1, 2, 1], stage 2 finds view 1 and returns 0. A view value of
        // zero or less keeps the request unchanged.
        if (views == null || views.length == 0 || zoomStages <= 0) return requested;
        var view = views[requested % views.length];
        if (view <= 0) return requested;
        for (int index = 0; index < views.length; index++) {
            if (views[index % views.length] == view) return index;
        }
        return requested;
    }
}
