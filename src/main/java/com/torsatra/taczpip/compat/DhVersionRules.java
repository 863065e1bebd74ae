package com.torsatra.taczpip.compat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Distant Horizons versions the scope pass supports: the legacy 2.2.1-a build, and any 3.3.0 or
 * later release (a plain major.minor.patch, optionally with +build metadata, no pre-release tag).
 */
public final class DhVersionRules {
    private static final Pattern RELEASE = Pattern.compile("(\\d{1,9})\\.(\\d{1,9})\\.\\d{1,9}(\\+.*)?");

    private DhVersionRules() {}

    public static boolean legacy(String version) {
        return "2.2.1-a".equals(version);
    }

    public static boolean modern(String version) {
        Matcher matcher = RELEASE.matcher(version);
        if (!matcher.matches()) return false;
        int major = Integer.parseInt(matcher.group(1));
        return major > 3 || major == 3 && Integer.parseInt(matcher.group(2)) >= 3;
    }
}
