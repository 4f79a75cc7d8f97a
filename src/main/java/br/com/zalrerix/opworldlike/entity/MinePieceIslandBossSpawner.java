/*
 * Spawns each boss from a fixed id list plus optional extra ids onto islands, and announces each
 * spawn to every online player. tick runs a game-time countdown whose length comes from a game
 * rule. When the countdown expires, spawnNextNearPlayers picks an active overworld player in
 * rotation and finds the island they stand on or the nearest one. It then tries unspawned bosses
 * that prefer that island before the others. spawnMissing instead places every unspawned boss at
 * once, on its preferred island or on a catalog island chosen by list index. Both paths skip ids
 * already in MinePieceBossSpawnData and record each successful spawn there.
 */
package br.com.zalrerix.opworldlike.entity;

import br.com.zalrerix.opworldlike.OmpWorld;
import br.com.zalrerix.opworldlike.OmpWorldGameRules;
import br.com.zalrerix.opworldlike.compat.MinePieceAddonCompat;
import br.com.zalrerix.opworldlike.worldgen.IslandDefinition;
import br.com.zalrerix.opworldlike.worldgen.OnePieceGeography;
import br.com.zalrerix.opworldlike.worldgen.UniqueIslandCatalog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.registries.ForgeRegistries;

public final class MinePieceIslandBossSpawner {
    /**
     * Key of the boolean tag written into each spawned entity's persistent data.
     */
    private static final ResourceLocation ISLAND_BOSS_MARKER = new ResourceLocation("opworldlike", "minepiece_island_boss");
    /**
     * tick does nothing until the server has run at least this many ticks.
     */
    private static final int MIN_SERVER_TICKS = 200;
    private static final int TICKS_PER_MINUTE = 1200;
    /**
     * Half-width in blocks of the square searched for an island when the player is not on one.
     */
    private static final int NEARBY_ISLAND_RANGE = 768;
    /**
     * Order matters: a boss's index here feeds its spawn angle and, in spawnMissing, its fallback
     * island.
     */
    private static final List<String> BOSS_PATHS = List.of(
            "akainu", "alvida", "alvida_2", "aokiji", "arlong", "atmos",
            "bandit", "benn_beckman", "biscuit_warrrior", "bluegrass", "blueno_cp_9", "bon_clay",
            "bonk_punch", "buchi", "buggy", "building_snake", "cabaji", "charlotte_cracker",
            "charlotte_katakuri", "charlotte_perospero", "charlotte_snack", "chu", "coby", "crocodile",
            "doberman", "doll", "edward_newgate_heyday", "entity_abyss", "fossa", "fujitora",
            "gab", "gecko_moria", "gin", "girl_icecream", "gol_d_roger", "hatchan",
            "helmeppo", "higuma", "hody_jones", "hongo", "jabra_cp_9", "jack",
            "jango", "jesus_burgess", "jozu", "kaidou", "kaku_cp_0", "kaku_cp_9",
            "kalifa_cp_9", "king", "kingdew", "kizaru", "kouzuki_oden", "krieg",
            "kuma", "kuro", "kuroobi", "lime_juice", "lucci_cp_0", "lucci_cp_9",
            "lucky_roux", "marco", "marine", "marshall_d_teach", "mihawk", "momonga",
            "monkey_d_garp", "monster_1", "morgan", "mr_1", "mr_13", "mr_5",
            "mr_9", "ms_goldenweek", "ms_valentine", "nero", "note_warrior_1", "note_warrior_2",
            "oars", "pacifista", "page_one", "pirate", "queen", "rakuyo",
            "red_king", "richie", "ryuma", "s_bear", "s_hawk", "s_shark",
            "s_snake", "scopper_gaban", "scratchmen_apoo", "sengoku", "sentomaru", "sham",
            "shanks", "shiryu", "silvers_rayleigh", "smoker", "stainless", "stussy",
            "tashigi", "tot_musica", "ulti", "urouge_san", "uta", "van_augur",
            "vergo", "vista", "whos_who", "x_drake", "yasopp");

    /**
     * Countdown state lives only in this instance. -1 means not armed, so a new instance always
     * waits a full interval before its first spawn.
     */
    private long nextSpawnTick = -1L;
    private long configuredIntervalTicks = -1L;
    /**
     * Incremented on every attempt to rotate which player is tried first.
     */
    private int playerCursor;

    public void tick(MinecraftServer server) {
        if (server.m_129921_() < MIN_SERVER_TICKS || server.m_6846_().m_11309_() <= 0) {
            return;
        }
        ServerLevel level = server.m_129783_();
        int minutes = OmpWorldGameRules.minePieceBossSpawnMinutes(level);
        // A zero or negative game rule value disables spawning and clears the countdown, so
        // re-enabling it starts a fresh interval.
        if (minutes <= 0) {
            nextSpawnTick = -1L;
            configuredIntervalTicks = -1L;
            return;
        }

        // For example, 30 minutes gives 30 * 1200 = 36000 ticks.
        long intervalTicks = Math.max(1L, minutes) * TICKS_PER_MINUTE;
        long now = level.m_46467_();
        // A changed interval restarts the countdown instead of spawning immediately
        if (intervalTicks != configuredIntervalTicks || nextSpawnTick < 0L) {
            configuredIntervalTicks = intervalTicks;
            nextSpawnTick = now + intervalTicks;
            return;
        }
        if (now < nextSpawnTick) {
            return;
        }

        // The next deadline is set before spawning, so a failed attempt still waits a full
        // interval.
        nextSpawnTick = now + intervalTicks;
        spawnNextNearPlayers(level);
    }

    public boolean spawnNextNearPlayers(ServerLevel level) {
        // Only the overworld is handled; any other level returns false at once.
        if (level.m_46472_() != Level.f_46428_) {
            return false;
        }
        MinePieceBossSpawnData data = MinePieceBossSpawnData.get(level);
        List<String> bossIds = bossIds();
        // The count comparison is a cheap first test. allMatch is still needed because stored
        // records can hold ids that are not in the current list.
        if (data.count() >= bossIds.size() && bossIds.stream().allMatch(data::hasSpawned)) {
            return false;
        }

        List<ServerPlayer> players = activePlayers(level);
        if (players.isEmpty()) {
            return false;
        }

        // Rotate the starting player so spawns are spread across players over time
        int start = Math.floorMod(playerCursor++, players.size());
        // With a cursor of 5 and three players, start is 2 and players are tried in the order 2,
        // 0, 1. floorMod keeps start in range even after the cursor overflows to a negative value.
        for (int offset = 0; offset < players.size(); offset++) {
            ServerPlayer player = players.get((start + offset) % players.size());
            Optional<IslandDefinition> island = activeIslandFor(player);
            if (island.isEmpty()) {
                continue;
            }
            // The first successful spawn returns, so at most one boss spawns per call. A boss that
            // fails is tried again next interval.
            for (int bossIndex : bossOrderForIsland(data, island.get(), bossIds)) {
                String bossId = bossIds.get(bossIndex);
                BlockPos pos = findSpawnPos(level, island.get(), bossId, bossIndex, player);
                if (pos != null && spawn(level, data, bossId, island.get(), pos)) {
                    return true;
                }
            }
        }
        OmpWorld.LOGGER.debug("No Mine Piece boss could spawn this interval near active overworld players.");
        return false;
    }

    /**
     * Places every unspawned boss in one pass without needing any player. A passed null player
     * makes findSpawnPos skip its near-player search.
     */
    public void spawnMissing(ServerLevel level) {
        if (level.m_46472_() != Level.f_46428_) {
            return;
        }
        MinePieceBossSpawnData data = MinePieceBossSpawnData.get(level);
        List<String> bossIds = bossIds();
        if (data.count() >= bossIds.size() && bossIds.stream().allMatch(data::hasSpawned)) {
            return;
        }
        List<IslandDefinition> islands = spawnIslands();
        int spawned = 0;
        for (int i = 0; i < bossIds.size(); i++) {
            String bossId = bossIds.get(i);
            if (data.hasSpawned(bossId)) {
                continue;
            }

            // A boss with no preferred island, or one the catalog does not know, goes to the
            // island at its index modulo the catalog size. For example, index 13 with 10 islands
            // uses island 3.
            IslandDefinition island = preferredIsland(bossId).orElse(islands.get(Math.floorMod(i, islands.size())));
            BlockPos pos = findSpawnPos(level, island, bossId, i, null);
            if (pos != null && spawn(level, data, bossId, island, pos)) {
                spawned++;
            }
        }
        OmpWorld.LOGGER.info("Spawned {} Mine Piece island bosses across the One Piece map.", spawned);
    }

    /**
     * Creates the registered entity, tags and places it, adds it to the level, then records and
     * announces it. Returns false without recording on any failure, so that boss stays eligible
     * later.
     */
    private boolean spawn(ServerLevel level, MinePieceBossSpawnData data, String bossId, IslandDefinition island, BlockPos pos) {
        ResourceLocation id = bossResource(bossId);
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        if (type == null) {
            OmpWorld.LOGGER.warn("Mine Piece boss entity is not registered: {}", id);
            return false;
        }
        Entity entity = type.m_20615_(level);
        if (entity == null) {
            OmpWorld.LOGGER.warn("Could not create Mine Piece boss entity: {}", id);
            return false;
        }
        // Stores the marker flag and the island id in the entity's persistent data.
        entity.getPersistentData().m_128379_(ISLAND_BOSS_MARKER.toString(), true);
        entity.getPersistentData().m_128359_("opworldlike_island", island.id());
        // Centres the entity on the block. Its facing is fixed for a given world seed, boss and
        // island.
        entity.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, deterministicYaw(level.m_7328_(), bossId, island), 0.0F);
        // Mobs are finalized as summoned, with the local difficulty at the spawn position, before
        // they are added to the level.
        if (entity instanceof Mob mob) {
            mob.m_21530_();
            mob.m_6518_(level, level.m_6436_(pos), MobSpawnType.MOB_SUMMONED, null, null);
        }
        if (!level.m_7967_(entity)) {
            OmpWorld.LOGGER.warn("Could not add Mine Piece boss entity {} at {}.", id, pos);
            return false;
        }
        // The record is written only after the level accepts the entity, and it stores that
        // entity's UUID.
        data.record(bossId, island.id(), pos, entity.m_20148_());
        announce(level, displayName(id.m_135815_()), island, pos);
        return true;
    }

    /**
     * Tries a spot near the player first, when a player is given. Otherwise it walks a seeded
     * spiral around the island centre for 40 attempts, then falls back to the geography's safe
     * spawn.
     */
    private BlockPos findSpawnPos(ServerLevel level, IslandDefinition island, String bossId, int bossIndex, ServerPlayer player) {
        BlockPos nearPlayer = player == null ? null : findSpawnPosNearPlayer(level, island, bossId, player);
        if (nearPlayer != null) {
            return nearPlayer;
        }

        // Deterministic per boss and island; the golden angle spreads bosses around the island
        RandomSource random = RandomSource.m_216335_(mix(level.m_7328_(), bossId.hashCode(), island.id().hashCode()));
        for (int attempt = 0; attempt < 40; attempt++) {
            // The golden-angle step separates bosses by index. The seeded jitter below 0.9 radians
            // and the 0.47-radian step per attempt move later attempts to new bearings.
            double angle = bossIndex * 2.399963229728653D + random.m_188500_() * 0.9D + attempt * 0.47D;
            // With an island radius of 200, candidates fall between 32 and 136 blocks from the
            // centre.
            double radius = island.radius() * (0.16D + random.m_188500_() * 0.52D);
            int x = island.centerX() + (int) Math.round(Math.cos(angle) * radius);
            int z = island.centerZ() + (int) Math.round(Math.sin(angle) * radius);
            // Points outside the island, or beyond 82% of the way to its edge, are rejected before
            // any terrain lookup.
            if (!island.contains(x, z) || island.distanceRatio(x, z) > 0.82D) {
                continue;
            }
            BlockPos pos = surface(level, x, z);
            if (canSpawnAt(level, pos)) {
                return pos;
            }
        }
        // The chunk at the fallback is requested so its blocks can be checked. If the check fails,
        // the block above is returned without being checked again.
        BlockPos fallback = OnePieceGeography.safeSpawnFor(level.m_7328_(), island);
        level.m_46865_(fallback);
        return canSpawnAt(level, fallback) ? fallback : fallback.m_7494_();
    }

    private BlockPos findSpawnPosNearPlayer(ServerLevel level, IslandDefinition island, String bossId, ServerPlayer player) {
        // Mixing in the game time changes the candidates on every tick, unlike the fixed sequence
        // in findSpawnPos.
        RandomSource random = RandomSource.m_216335_(mix(level.m_7328_() ^ level.m_46467_(), bossId.hashCode(), player.m_20148_().hashCode()));
        for (int attempt = 0; attempt < 36; attempt++) {
            double angle = random.m_188500_() * Math.PI * 2.0D;
            // Candidates lie between 36 and 120 blocks from the player.
            double radius = 36.0D + random.m_188500_() * 84.0D;
            int x = player.m_146903_() + (int) Math.round(Math.cos(angle) * radius);
            int z = player.m_146907_() + (int) Math.round(Math.sin(angle) * radius);
            // This allows points a little nearer the edge (88%) than the island-centred search
            // does.
            if (!island.contains(x, z) || island.distanceRatio(x, z) > 0.88D) {
                continue;
            }
            BlockPos pos = surface(level, x, z);
            if (canSpawnAt(level, pos)) {
                return pos;
            }
        }
        // Null makes findSpawnPos continue with the island-centred search.
        return null;
    }

    /**
     * The y of 63 only serves to request the chunk. The result comes from the heightmap that
     * ignores leaves, so it sits on top of the highest motion-blocking non-leaf block.
     */
    private BlockPos surface(ServerLevel level, int x, int z) {
        BlockPos loadingPos = new BlockPos(x, 63, z);
        level.m_46865_(loadingPos);
        return level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, loadingPos);
    }

    private boolean canSpawnAt(ServerLevel level, BlockPos pos) {
        // Positions at y 64 or lower, and unloaded positions, are refused.
        if (pos.m_123342_() <= 64 || !level.m_46749_(pos)) {
            return false;
        }
        BlockState below = level.m_8055_(pos.m_7495_());
        BlockState at = level.m_8055_(pos);
        BlockState above = level.m_8055_(pos.m_7494_());
        // Requires a sturdy top face below, an empty collision shape at the position and the block
        // above, and no fluid at the position or below it.
        return below.m_60783_(level, pos.m_7495_(), Direction.UP)
                && at.m_60812_(level, pos).m_83281_()
                && above.m_60812_(level, pos.m_7494_()).m_83281_()
                && level.m_6425_(pos).m_76178_()
                && level.m_6425_(pos.m_7495_()).m_76178_();
    }

    private List<IslandDefinition> spawnIslands() {
        List<IslandDefinition> islands = new ArrayList<>(UniqueIslandCatalog.all());
        // Sorting by region, then by id, makes the index-to-island mapping in spawnMissing
        // independent of catalog order.
        islands.sort(Comparator.comparing(IslandDefinition::region).thenComparing(IslandDefinition::id));
        return islands;
    }

    /**
     * Keeps only non-spectator players who are in the overworld.
     */
    private List<ServerPlayer> activePlayers(ServerLevel level) {
        return level.m_7654_().m_6846_().m_11314_().stream()
                .filter(player -> player.m_9236_().m_46472_() == Level.f_46428_)
                .filter(player -> !player.m_5833_())
                .toList();
    }

    /**
     * Returns the island under the player if there is one. Otherwise it returns the island with
     * the nearest centre among those the geography reports within the 768-block box, or empty when
     * there are none.
     */
    private Optional<IslandDefinition> activeIslandFor(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        int x = player.m_146903_();
        int z = player.m_146907_();
        Optional<IslandDefinition> current = OnePieceGeography.islandAt(level.m_7328_(), x, z);
        if (current.isPresent()) {
            return current;
        }
        return OnePieceGeography.islandsNear(level.m_7328_(), x - NEARBY_ISLAND_RANGE, z - NEARBY_ISLAND_RANGE,
                        x + NEARBY_ISLAND_RANGE, z + NEARBY_ISLAND_RANGE)
                .stream()
                .min(Comparator.comparingLong(island -> distanceSquared(island, x, z)));
    }

    /**
     * Extra ids are appended as full namespace:path strings after the built-in ones, so built-in
     * indices stay unchanged.
     */
    private List<String> bossIds() {
        List<String> ids = new ArrayList<>(BOSS_PATHS);
        ids.addAll(MinePieceAddonCompat.optionalBossEntityIds().stream().map(ResourceLocation::toString).toList());
        return ids;
    }

    private ResourceLocation bossResource(String bossId) {
        // An id with a colon is used as is; a bare path gets the default namespace.
        return bossId.indexOf(':') >= 0 ? new ResourceLocation(bossId) : new ResourceLocation("minepiece", bossId);
    }

    private String bossPath(String bossId) {
        return bossResource(bossId).m_135815_();
    }

    /**
     * Returns the indices of unspawned bosses, with those preferring this island first and the
     * rest after. Each group keeps its list order.
     */
    private List<Integer> bossOrderForIsland(MinePieceBossSpawnData data, IslandDefinition island, List<String> bossIds) {
        List<Integer> preferred = new ArrayList<>();
        List<Integer> fallback = new ArrayList<>();
        for (int i = 0; i < bossIds.size(); i++) {
            String bossId = bossIds.get(i);
            if (data.hasSpawned(bossId)) {
                continue;
            }
            String preferredIsland = preferredIslandId(bossId);
            if (island.id().equals(preferredIsland)) {
                preferred.add(i);
            } else {
                fallback.add(i);
            }
        }
        preferred.addAll(fallback);
        return preferred;
    }

    /**
     * Longs keep the squared distance from overflowing int for far-apart coordinates.
     */
    private long distanceSquared(IslandDefinition island, int x, int z) {
        long dx = (long) island.centerX() - x;
        long dz = (long) island.centerZ() - z;
        return dx * dx + dz * dz;
    }

    private Optional<IslandDefinition> preferredIsland(String bossId) {
        String islandId = preferredIslandId(bossId);
        return islandId == null ? Optional.empty() : UniqueIslandCatalog.byId(islandId);
    }

    /**
     * Matches substrings of the id's path, branch by branch, and the first match wins. For
     * example, "mr_1" reaches the alabasta branch and "kaku_cp_9" reaches enies_lobby.
     */
    private String preferredIslandId(String bossId) {
        bossId = bossPath(bossId);
        // "king" is matched whole, so "kingdew" and "red_king" reach their later branches.
        if (bossId.equals("king") || containsAny(bossId, "kaidou", "queen", "jack", "yamato", "oden", "ryuma", "ulti", "page_one", "scratchmen", "whos_who", "x_drake")) {
            return "wano";
        }
        if (containsAny(bossId, "charlotte", "linlin", "katakuri", "cracker", "perospero", "snack", "biscuit")) {
            // Ids in this group go to whole_cake unless the path also contains "wano_country".
            return bossId.contains("wano_country") ? "wano" : "whole_cake";
        }
        if (containsAny(bossId, "crocodile", "mr_", "ms_", "bon_clay", "bananawani", "dorry", "brogy")) {
            return "alabasta";
        }
        if (containsAny(bossId, "enel", "kalgara", "mont_blanc", "urouge")) {
            return "skypiea";
        }
        if (containsAny(bossId, "lucci", "kaku", "jabra", "kalifa", "blueno", "stussy", "imu", "gunko", "red_king", "ethanbaron", "shamrock")) {
            // For example, "kaku_cp_0" contains "cp_0" and goes to mariejois, while "kaku_cp_9"
            // goes to enies_lobby.
            return containsAny(bossId, "cp_0", "stussy", "imu", "gunko", "red_king", "ethanbaron", "shamrock")
                    ? "mariejois" : "enies_lobby";
        }
        if (containsAny(bossId, "akainu", "aokiji", "kizaru", "fujitora", "ryokugyu", "sengoku", "garp", "marine", "coby", "helmeppo", "smoker", "tashigi", "momonga", "doberman", "doll", "stainless", "zephyr", "bluegrass", "vergo")) {
            return "marineford";
        }
        if (containsAny(bossId, "edward_newgate", "marco", "jozu", "vista", "atmos", "fossa", "kingdew", "rakuyo", "ace")) {
            return "marineford";
        }
        if (containsAny(bossId, "marshall", "shiryu", "jesus", "van_augur", "vasco")) {
            return "hachinosu";
        }
        if (containsAny(bossId, "roger", "rayleigh", "scopper", "shanks", "benn", "yasopp", "lucky_roux", "lime_juice", "bonk_punch", "hongo", "gab", "monster_", "building_snake")) {
            return "end_gateway";
        }
        if (containsAny(bossId, "mihawk", "perona")) {
            return "kuraigana";
        }
        if (containsAny(bossId, "moria", "oars", "kumacy")) {
            return "thriller_bark";
        }
        if (containsAny(bossId, "sabo", "koala", "hack")) {
            return "baltigo";
        }
        if (containsAny(bossId, "arlong", "kuroobi", "hatchan", "chu")) {
            return "conomi_islands";
        }
        if (containsAny(bossId, "hody", "jinbe")) {
            return "sabaody";
        }
        if (containsAny(bossId, "waporu")) {
            return "drum";
        }
        if (containsAny(bossId, "s_bear", "s_hawk", "s_shark", "s_snake")) {
            return "egghead";
        }
        if (containsAny(bossId, "boa_hancock")) {
            return "amazon_lily";
        }
        if (containsAny(bossId, "bellamy")) {
            return "notice";
        }
        if (containsAny(bossId, "sentomaru", "pacifista", "kuma", "foxy", "trafalgar")) {
            return "sabaody";
        }
        if (containsAny(bossId, "krieg", "gin")) {
            return "baratie";
        }
        if (containsAny(bossId, "buggy", "cabaji", "richie")) {
            return "organ_islands";
        }
        if (containsAny(bossId, "kuro", "buchi", "sham", "jango")) {
            return "gecko_islands";
        }
        if (containsAny(bossId, "morgan", "helmeppo", "coby")) {
            return "shells_town";
        }
        if (containsAny(bossId, "alvida")) {
            return "goat_island";
        }
        if (containsAny(bossId, "luffy", "zoro", "sanji", "higuma")) {
            return "starter_east_blue";
        }
        // Null means no preference: the boss is a fallback candidate on every island in the
        // near-player path.
        return null;
    }

    /**
     * Sends the message to every online player in any dimension and also writes it to the log.
     */
    private void announce(ServerLevel level, String bossName, IslandDefinition island, BlockPos pos) {
        Component message = Component.m_237113_("[Boss Spawn] ")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD)
                .m_7220_(Component.m_237113_(bossName + " spawned on " + island.displayName()
                        + " at X " + pos.m_123341_() + ", Y " + pos.m_123342_() + ", Z " + pos.m_123343_() + ".")
                        .m_130940_(ChatFormatting.YELLOW));
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            player.m_213846_(message);
        }
        OmpWorld.LOGGER.info("{} spawned on {} at {}, {}, {}.", bossName, island.displayName(), pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    /**
     * Turns a path into a readable name. For example, "kaku_cp_9" becomes "kaku_CP9" and then
     * "Kaku CP9", and "ms_goldenweek" becomes "Ms goldenweek", since only underscores split words.
     */
    private String displayName(String bossId) {
        String[] parts = bossId.replace("cp_", "CP")
                .replace("mr_", "Mr ")
                .replace("ms_", "Ms ")
                .split("_");
        StringBuilder name = new StringBuilder();
        for (String part : parts) {
            if (part.isBlank()) {
                continue;
            }
            if (!name.isEmpty()) {
                name.append(' ');
            }
            // All-uppercase parts such as "CP9" and purely numeric parts are kept as they are;
            // other parts get an uppercase first letter.
            if (part.equals(part.toUpperCase(Locale.ROOT)) || part.matches("[0-9]+")) {
                name.append(part);
            } else {
                name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        return name.toString();
    }

    private float deterministicYaw(long seed, String bossId, IslandDefinition island) {
        // floorMod maps the mixed long into 0..359 degrees.
        return Math.floorMod(mix(seed, bossId.hashCode(), island.id().hashCode()), 360);
    }

    private static boolean containsAny(String value, String... needles) {
        for (String needle : needles) {
            if (value.contains(needle)) {
                return true;
            }
        }
        return false;
    }

    // SplitMix64-style hash combining the seed with two hash codes
    private static long mix(long seed, int left, int right) {
        // The same seed and hash codes always give the same result, and String hash codes are
        // fixed by the language, so derived seeds repeat across runs of one world.
        long h = seed ^ 0x9E3779B97F4A7C15L;
        h ^= left * 0xBF58476D1CE4E5B9L;
        h = Long.rotateLeft(h, 31);
        h ^= right * 0x94D049BB133111EBL;
        h ^= (h >>> 30);
        h *= 0xBF58476D1CE4E5B9L;
        h ^= (h >>> 27);
        h *= 0x94D049BB133111EBL;
        h ^= (h >>> 31);
        return h;
    }
}
