/*
 * Picks which islands a log pose reveals next. nearestThree ranks catalog islands by squared
 * distance from the current island, skips the current island and any id in the known set, and
 * returns up to three ids. arrive then records an island as expanded once and adds its nearest ids
 * to the charted set. When WorldOptions enables border wrapping, distance measures the shorter way
 * around, so islands near opposite edges can count as neighbours.
 */
package br.com.zalrerix.opworldlike.logpose;

import br.com.zalrerix.opworldlike.WorldOptions;
import br.com.zalrerix.opworldlike.worldgen.IslandDefinition;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

public final class LogPoseDiscovery
{
	private LogPoseDiscovery()
	{
	}

	public static List<String> nearestThree(final IslandDefinition current, final List<IslandDefinition> catalog, final WorldOptions options)
	{
		return nearestThree(current, catalog, options, Set.of());
	}

	public static List<String> nearestThree(
		final IslandDefinition current,
		final List<IslandDefinition> catalog,
		final WorldOptions options,
		final Set<String> known
	)
	{
		// Equal distances are ordered by id, so a given catalog always yields the same list. Fewer
		// than three ids come back when fewer islands are eligible.
		return catalog.stream()
			.filter((target) -> !target.id().equals(current.id()) && !known.contains(target.id()))
			.sorted(Comparator.comparingDouble((IslandDefinition target) -> distance(current, target, options)).thenComparing(IslandDefinition::id))
			.limit(3L)
			.map(IslandDefinition::id)
			.toList();
	}

	public static boolean arrive(final String current, final List<String> nearest, final Set<String> expanded, final Set<String> charted)
	{
		// Set.add returns false for an id already present, so an island adds to charted only on
		// its first arrival and later calls change nothing.
		if (!expanded.add(current))
		{
			return false;
		}
		nearest.stream().filter((id) -> !id.equals(current)).distinct().limit(3L).forEach(charted::add);
		return true;
	}

	// Squared distance; with border wrapping the shorter way around the world is used.
	private static double distance(final IslandDefinition from, final IslandDefinition to, final WorldOptions options)
	{
		long x = Math.abs((long)from.centerX() - to.centerX());
		long z = Math.abs((long)from.centerZ() - to.centerZ());
		if (options.borderWrapping())
		{
			// Example: radius 1000 gives a span of 2000, so a raw gap of 1900 becomes 100. If the
			// gap exceeds the span, the max with zero makes the axis distance zero rather than
			// negative.
			x = Math.min(x, Math.max(0L, options.worldRadius() * 2L - x));
			z = Math.min(z, Math.max(0L, options.worldHalfHeight() * 2L - z));
		}
		// Widening to double before multiplying keeps large gaps from overflowing long arithmetic.
		return (double)x * x + (double)z * z;
	}
}
