package com.torsatra.taczpip.client;

/** Pure predicate deciding whether the FOV change is bypassed. */
public final class FovRules {
    private FovRules() {}

    public static boolean bypass(boolean configured, boolean worldPass,
                                 boolean firstPerson, boolean localCamera) {
        // Bypass requires all four conditions; any false keeps the FOV change.
        return configured && worldPass && firstPerson && localCamera;
    }
}
