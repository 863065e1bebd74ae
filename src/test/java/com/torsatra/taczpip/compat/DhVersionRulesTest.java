/*
 * Tests the version strings DhVersionRules accepts. legacy is true only for the 2.2.1-a build, and
 * modern needs a three-part release of at least 3.3.0.
 */
package com.torsatra.taczpip.compat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DhVersionRulesTest {
    @Test
    void legacyIsOnlyTheAlphaBuild() {
        assertTrue(DhVersionRules.legacy("2.2.1-a"));
        assertFalse(DhVersionRules.legacy("2.2.1"));
        assertFalse(DhVersionRules.legacy("2.2.1-b"));
    }

    @Test
    void modernNeedsAReleaseFrom330() {
        // Parts are compared as numbers, so 3.10.2 passes. Build metadata after "+" is allowed,
        // but a "-" suffix or a two-part version fails.
        assertTrue(DhVersionRules.modern("3.3.0"));
        assertTrue(DhVersionRules.modern("3.10.2"));
        assertTrue(DhVersionRules.modern("4.0.0+1.20.1"));
        assertFalse(DhVersionRules.modern("3.2.9"));
        assertFalse(DhVersionRules.modern("3.3.0-b"));
        assertFalse(DhVersionRules.modern("2.2.1-a"));
        assertFalse(DhVersionRules.modern("3.3"));
    }
}
