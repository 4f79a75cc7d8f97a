/*
 * Saved data holding every player's log pose journey, with one store per server. Each Journey
 * holds charted and expanded island id sets, a travel cooldown, and per-island Visit records with
 * residence time and quests. journey creates entries lazily and marks the data dirty. load and
 * m_7176_ convert to and from a player list keyed by uuid, and load clamps numbers and drops
 * malformed entries so bad save data cannot produce out-of-range state. Insertion-ordered
 * collections keep the save order stable.
 */
package br.com.zalrerix.opworldlike.logpose;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class LogPoseProgressData extends SavedData
{
	/**
	 * Integer x/z pair attached to a quest. load keeps at most three per quest.
	 */
	public record Point(int x, int z)
	{
	}

	/**
	 * Quest of one kind with a fixed target. Outside this package, progress changes only through
	 * add.
	 */
	public static final class Quest
	{
		final String kind;
		final int target;
		int progress;
		final List<Point> points = new ArrayList<>(3);

		Quest(final String kind, final int target)
		{
			this.kind = kind;
			this.target = target;
		}

		public String kind()
		{
			return this.kind;
		}

		public int target()
		{
			return this.target;
		}

		public int progress()
		{
			return this.progress;
		}

		/**
		 * A quest counts as done once progress reaches the target. load caps progress at the
		 * target.
		 */
		public boolean completed()
		{
			return this.progress >= this.target;
		}

		boolean add(final int amount)
		{
			// Negative amounts count as zero, the sum is computed in long so it cannot overflow
			// int, and the result is capped at the target. Example: with target 5 and progress 3,
			// add(4) sets progress to 5 and returns true, and another add returns false.
			final int next = (int)Math.min(this.target, (long)this.progress + Math.max(0, amount));
			if (next == this.progress)
			{
				return false;
			}
			this.progress = next;
			return true;
		}
	}

	/**
	 * One player's record for a single island.
	 */
	public static final class Visit
	{
		long residenceTicks;
		final List<Quest> quests = new ArrayList<>(3);

		public long residenceTicks()
		{
			return this.residenceTicks;
		}

		public List<Quest> quests()
		{
			// Returns an unmodifiable copy, so callers cannot change the stored quest list.
			return List.copyOf(this.quests);
		}

		public int completedQuests()
		{
			return (int)this.quests.stream().filter(Quest::completed).count();
		}
	}

	/**
	 * Accessors return unmodifiable copies. Set.copyOf and Map.copyOf do not keep insertion order,
	 * so callers that need the saved order must use the package-level fields.
	 */
	public static final class Journey
	{
		final Map<String, Visit> islands = new LinkedHashMap<>();
		final Set<String> charted = new LinkedHashSet<>();
		final Set<String> expanded = new LinkedHashSet<>();
		long cooldownTicks;

		public Set<String> charted()
		{
			return Set.copyOf(this.charted);
		}

		public Set<String> expanded()
		{
			return Set.copyOf(this.expanded);
		}

		public Map<String, Visit> visits()
		{
			return Map.copyOf(this.islands);
		}

		public long cooldownTicks()
		{
			return this.cooldownTicks;
		}
	}

	private static final String DATA_NAME = "opworldlike_log_pose_journeys";
	/**
	 * Keyed by player uuid in insertion order, which is also the order written on save.
	 */
	private final Map<UUID, Journey> journeys = new LinkedHashMap<>();

	public static LogPoseProgressData get(final ServerLevel level)
	{
		// Always resolved through the same fixed level of the server, whatever level is passed, so
		// all dimensions share one store.
		return level.m_7654_().m_129783_().m_8895_().m_164861_(LogPoseProgressData::load, LogPoseProgressData::new, DATA_NAME);
	}

	/**
	 * A missing journey is created, stored and marked dirty, so even an empty journey is saved.
	 */
	public Journey journey(final UUID player)
	{
		Journey result = this.journeys.get(player);
		if (result == null)
		{
			result = new Journey();
			this.journeys.put(player, result);
			this.m_77762_();
		}
		return result;
	}

	// Reads saved journeys, clamping values and skipping malformed entries.
	public static LogPoseProgressData load(final CompoundTag tag)
	{
		final LogPoseProgressData data = new LogPoseProgressData();
		final ListTag players = tag.m_128437_("players", Tag.TAG_COMPOUND);
		for (int index = 0; index < players.size(); index++)
		{
			final CompoundTag player = players.m_128728_(index);
			// Entries without a uuid are skipped entirely.
			if (!player.m_128403_("uuid"))
			{
				continue;
			}
			final Journey journey = new Journey();
			for (final Tag value : player.m_128437_("charted", Tag.TAG_STRING))
			{
				// Blank ids are dropped, and duplicate ids collapse into one set entry.
				if (!value.m_7916_().isBlank())
				{
					journey.charted.add(value.m_7916_());
				}
			}
			for (final Tag value : player.m_128437_("expanded", Tag.TAG_STRING))
			{
				if (!value.m_7916_().isBlank())
				{
					journey.expanded.add(value.m_7916_());
				}
			}
			// Clamped to between 0 and LogPoseTravelPolicy.COOLDOWN_TICKS.
			journey.cooldownTicks = Math.max(0L, Math.min(LogPoseTravelPolicy.COOLDOWN_TICKS, player.m_128454_("cooldownTicks")));
			final ListTag islands = player.m_128437_("islands", Tag.TAG_COMPOUND);
			for (int islandIndex = 0; islandIndex < islands.size(); islandIndex++)
			{
				final CompoundTag entry = islands.m_128728_(islandIndex);
				final String id = entry.m_128461_("id");
				// Blank or repeated island ids are skipped, so the first entry for an id wins.
				if (id.isBlank() || journey.islands.containsKey(id))
				{
					continue;
				}
				final Visit visit = new Visit();
				// Residence time is clamped to between 0 and 72000 ticks.
				visit.residenceTicks = Math.max(0L, Math.min(72000L, entry.m_128454_("residenceTicks")));
				final ListTag quests = entry.m_128437_("quests", Tag.TAG_COMPOUND);
				// Only the first three saved quest entries are examined. An entry with an unknown
				// kind is skipped but still uses up one of those three places.
				for (int questIndex = 0; questIndex < Math.min(3, quests.size()); questIndex++)
				{
					final CompoundTag saved = quests.m_128728_(questIndex);
					final String kind = saved.m_128461_("kind");
					if (!List.of("survey", "fish", "craft", "hunt").contains(kind))
					{
						continue;
					}
					// The target is clamped to 1 to 64, so a zero target cannot make a quest
					// complete. Example: a saved target of 100 with progress 80 loads as target 64
					// with progress 64, which counts as complete.
					final Quest quest = new Quest(kind, Math.max(1, Math.min(64, saved.m_128451_("target"))));
					quest.progress = Math.max(0, Math.min(quest.target, saved.m_128451_("progress")));
					final ListTag points = saved.m_128437_("points", Tag.TAG_COMPOUND);
					// As with quests, only the first three points are read.
					for (int pointIndex = 0; pointIndex < Math.min(3, points.size()); pointIndex++)
					{
						final CompoundTag point = points.m_128728_(pointIndex);
						quest.points.add(new Point(point.m_128451_("x"), point.m_128451_("z")));
					}
					visit.quests.add(quest);
				}
				journey.islands.put(id, visit);
			}
			// A later entry with the same uuid replaces the earlier one.
			data.journeys.put(player.m_128342_("uuid"), journey);
		}
		return data;
	}

	@Override
	public CompoundTag m_7176_(final CompoundTag tag)
	{
		tag.m_128405_("version", 1);
		final ListTag players = new ListTag();
		// Values are written as stored, without clamping; load applies its limits when they are
		// read back.
		this.journeys.forEach((uuid, journey) -> {
			final CompoundTag player = new CompoundTag();
			player.m_128362_("uuid", uuid);
			player.m_128356_("cooldownTicks", journey.cooldownTicks);
			final ListTag charted = new ListTag();
			final ListTag expanded = new ListTag();
			journey.charted.forEach((id) -> charted.add(StringTag.m_129297_(id)));
			journey.expanded.forEach((id) -> expanded.add(StringTag.m_129297_(id)));
			player.m_128365_("charted", charted);
			player.m_128365_("expanded", expanded);
			final ListTag islands = new ListTag();
			journey.islands.forEach((id, visit) -> {
				final CompoundTag entry = new CompoundTag();
				entry.m_128359_("id", id);
				entry.m_128356_("residenceTicks", visit.residenceTicks);
				final ListTag quests = new ListTag();
				// Every quest and point is written, but load reads back at most three of each.
				for (final Quest quest : visit.quests)
				{
					final CompoundTag saved = new CompoundTag();
					saved.m_128359_("kind", quest.kind);
					saved.m_128405_("target", quest.target);
					saved.m_128405_("progress", quest.progress);
					final ListTag points = new ListTag();
					for (final Point point : quest.points)
					{
						final CompoundTag entryPoint = new CompoundTag();
						entryPoint.m_128405_("x", point.x());
						entryPoint.m_128405_("z", point.z());
						points.add(entryPoint);
					}
					saved.m_128365_("points", points);
					quests.add(saved);
				}
				entry.m_128365_("quests", quests);
				islands.add(entry);
			});
			player.m_128365_("islands", islands);
			players.add(player);
		});
		tag.m_128365_("players", players);
		return tag;
	}
}
