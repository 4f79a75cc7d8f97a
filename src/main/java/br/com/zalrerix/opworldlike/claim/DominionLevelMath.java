/*
 * Converts accumulated dominion doriki into fractional levels that are added on top of a native
 * level.
 */
package br.com.zalrerix.opworldlike.claim;

public final class DominionLevelMath {
	public static final double DORIKI_PER_LEVEL = 1000.0;

	private DominionLevelMath() {
	}

	public static double effectiveLevel(double nativeLevel, int dominionDoriki) {
		// Negative doriki is clamped to zero, so it never lowers the level. For example, native
		// level 3.0 with 2500 doriki gives 3.0 + 2.5 = 5.5.
		return nativeLevel + Math.max(0, dominionDoriki) / DORIKI_PER_LEVEL;
	}
}
