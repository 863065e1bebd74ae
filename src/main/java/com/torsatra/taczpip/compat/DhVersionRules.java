package com.torsatra.taczpip.compat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Distant Horizons versions the scope pass supports: the legacy 2.2.1-a build, and any 3.3.0 or
 * later release (a plain major.minor.patch, optionally with +build metadata, no pre-release tag).
 */
public final class DhVersionRules {
    private static final Pattern RELEASE = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)(\\+.*)?");

    private DhVersionRules() {}

    public static boolean legacy(String version) {
        return "2.2.1-a".equals(version);
    }

    public static boolean modern(String version) {
        Matcher matcher = version == null ? null : RELEASE.matcher(version);
        if (matcher == null || !matcher.matches()) return false;
        try {
            int major = Integer.parseInt(matcher.group(1));
            int minor = Integer.parseInt(matcher.group(2));
            return major > 3 || major == 3 && minor >= 3;
        } catch (NumberFormatException tooLong) {
            return false;
        }
    }
}
