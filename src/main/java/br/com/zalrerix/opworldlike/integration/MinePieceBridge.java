/*
 * Connects this mod's persisted crew store with the minepiece capability variables and attributes
 * held by each player. Every crew change follows the same steps: copy
 * CrewPersistenceStore.snapshots() into a new list, edit that copy, save the whole list with a
 * reason label, then push the crew name, captain flag and captain name into online players through
 * applyCrewVariables or clearCrewVariables. Lookups compare names through normalizeCrew, so names
 * that differ only in case or in spaces versus underscores count as the same crew. The power
 * helpers read PlayerLevel and the haki attributes, and add island dominion bonuses only when
 * claims are enabled.
 */
package br.com.zalrerix.opworldlike.integration;

import br.com.zalrerix.opworldlike.OmpWorld;
import br.com.zalrerix.opworldlike.claim.DominionLevelMath;
import br.com.zalrerix.opworldlike.claim.IslandAccess;
import br.com.zalrerix.opworldlike.claim.IslandDominionBonusData;
import br.com.zalrerix.opworldlike.crew.CrewMemberSnapshot;
import br.com.zalrerix.opworldlike.crew.CrewPersistenceStore;
import br.com.zalrerix.opworldlike.crew.CrewSnapshot;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.UpdateBountyProcedure;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class MinePieceBridge {
    /**
     * Doriki ceiling before any island dominion bonus; effectiveDorikiLimit adds that bonus on
     * top.
     */
    public static final int BASE_DORIKI_LIMIT = 100_000;
    /**
     * Doriki per PlayerLevel unit: level 2.5 reads as 2,500 doriki, and a delta of 500 doriki
     * raises the level by 0.5.
     */
    private static final double POWER_PER_LEVEL = 1_000.0D;
    /**
     * Armament attribute threshold for hasAdeptBusoshoku; MAX_HAKI_LEVEL is the threshold used by
     * both max checks.
     */
    private static final double ADEPT_HAKI_LEVEL = 8.0D;
    private static final double MAX_HAKI_LEVEL = 10.0D;

    private MinePieceBridge() {
    }

    /**
     * A crew in the persisted store wins. Only when the store lists no crew for the player does
     * this fall back to the capability's pirates_crew_name, and a blank name there means no crew.
     */
    public static Optional<CrewInfo> crewOf(ServerPlayer player) {
        if (player == null) {
            return Optional.empty();
        }
        Optional<CrewSnapshot> persisted = CrewPersistenceStore.crewForMember(player.m_20148_());
        if (persisted.isPresent()) {
            return Optional.of(crewInfo(persisted.get()));
        }
        // The fallback CrewInfo has a null captain and one member, because the variables hold a
        // captain name but no captain uuid.
        return variables(player)
                .map(vars -> vars.pirates_crew_name)
                .filter(name -> !name.isBlank())
                .map(name -> new CrewInfo(name, null, 1));
    }

    /**
     * Returns true unconditionally.
     */
    public static boolean crewApiAvailable() {
        return true;
    }

    public static Optional<CrewInfo> crewByName(String name) {
        return snapshotByName(name).map(MinePieceBridge::crewInfo);
    }

    /**
     * Built from the stored snapshots and sorted by name, ignoring case; member counts and
     * captains come from crewInfo.
     */
    public static List<CrewInfo> crews() {
        return CrewPersistenceStore.snapshots().stream()
                .map(MinePieceBridge::crewInfo)
                .sorted(Comparator.comparing(CrewInfo::name, String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    public static List<CrewSnapshot> crewSnapshots() {
        return CrewPersistenceStore.snapshots();
    }

    /**
     * Adds only those input crews whose normalized name is not already stored, so an existing crew
     * is never overwritten. Input with a null or blank name or no members is skipped, and a later
     * input whose key was already added is dropped. The store is saved once, and only if something
     * was added. Example: stored {Red Hair} and input {red_hair, Blue} adds only Blue and returns
     * 1.
     */
    public static int restoreMissingCrews(List<CrewSnapshot> snapshots) {
        if (snapshots == null || snapshots.isEmpty()) {
            return 0;
        }
        // LinkedHashMap keyed by normalized name keeps the stored crews in their order and appends
        // restored ones after them.
        Map<String, CrewSnapshot> merged = snapshotsByName(CrewPersistenceStore.snapshots());
        int changed = 0;
        for (CrewSnapshot snapshot : snapshots) {
            if (snapshot.name() == null || snapshot.name().isBlank() || snapshot.members().isEmpty()) {
                continue;
            }
            String key = normalizeCrew(snapshot.name());
            if (!merged.containsKey(key)) {
                merged.put(key, snapshot);
                changed++;
            }
        }
        if (changed > 0) {
            CrewPersistenceStore.saveSnapshots(new ArrayList<>(merged.values()), "Mine Piece crew restore");
        }
        return changed;
    }

    public static boolean createCrew(ServerPlayer captain, String name) {
        // Refuses a captain already in a crew, checked through crewOf so crew names held only in
        // the variables also count, and refuses a trimmed name that normalizes to an existing
        // crew's key; for example, 'Straw Hat' is refused while 'straw_hat' exists.
        if (captain == null || name == null || name.isBlank() || crewOf(captain).isPresent() || snapshotByName(name.trim()).isPresent()) {
            return false;
        }
        // The new crew stores the trimmed name, a creation time in epoch seconds and the captain
        // as its only member, flagged captain.
        CrewSnapshot crew = new CrewSnapshot(
                name.trim(),
                System.currentTimeMillis() / 1000L,
                List.of(member(captain, true))
        );
        List<CrewSnapshot> crews = new ArrayList<>(CrewPersistenceStore.snapshots());
        crews.add(crew);
        CrewPersistenceStore.saveSnapshots(crews, "Mine Piece crew created");
        // Variables are written only after the save, so a player never shows a crew that the store
        // lacks.
        applyCrewVariables(captain, crew.name(), captain.m_36316_().getName(), true);
        return true;
    }

    /**
     * Refuses a target already in any crew and a crew name that matches nothing. The target is
     * appended as a non-captain, and only the target's variables change, receiving the current
     * captain's username.
     */
    public static boolean addPlayerToCrew(ServerPlayer target, String crewName) {
        if (target == null || crewName == null || crewOf(target).isPresent()) {
            return false;
        }
        List<CrewSnapshot> crews = new ArrayList<>(CrewPersistenceStore.snapshots());
        int index = indexByName(crews, crewName);
        if (index < 0) {
            return false;
        }
        CrewSnapshot crew = crews.get(index);
        List<CrewMemberSnapshot> members = new ArrayList<>(crew.members());
        members.add(member(target, false));
        CrewSnapshot updated = new CrewSnapshot(crew.name(), crew.creationDate(), members);
        crews.set(index, updated);
        CrewPersistenceStore.saveSnapshots(crews, "Mine Piece crew member added");
        applyCrewVariables(target, updated.name(), captainName(updated), false);
        return true;
    }

    /**
     * Uses the first crew whose member uuids include target.m_20148_(), removes every entry for
     * that uuid, and returns false if no crew lists it. The kicked flag changes only the label
     * used for the save.
     */
    public static boolean removePlayerFromCrew(ServerPlayer target, boolean kicked) {
        if (target == null) {
            return false;
        }
        List<CrewSnapshot> crews = new ArrayList<>(CrewPersistenceStore.snapshots());
        for (int i = 0; i < crews.size(); i++) {
            CrewSnapshot crew = crews.get(i);
            if (crew.members().stream().noneMatch(member -> target.m_20148_().equals(member.uuid()))) {
                continue;
            }
            List<CrewMemberSnapshot> members = crew.members().stream()
                    .filter(member -> !target.m_20148_().equals(member.uuid()))
                    .collect(ArrayList::new, ArrayList::add, ArrayList::addAll);
            // Cleared here because the later syncOnlineCrewMembers pass visits only members still
            // listed, and the leaver is no longer among them.
            clearCrewVariables(target);
            // A crew emptied by this removal is deleted outright rather than kept with no members.
            if (members.isEmpty()) {
                crews.remove(i);
            } else {
                // If the captain left and the members are now [A, B], A becomes captain and keeps
                // A's uuid and username.
                if (members.stream().noneMatch(CrewMemberSnapshot::captain)) {
                    CrewMemberSnapshot first = members.get(0);
                    members.set(0, new CrewMemberSnapshot(first.uuid(), first.username(), true));
                }
                crews.set(i, new CrewSnapshot(crew.name(), crew.creationDate(), members));
            }
            CrewPersistenceStore.saveSnapshots(crews, kicked ? "Mine Piece crew member kicked" : "Mine Piece crew member left");
            // Re-sends variables to every online member of every crew, so a promoted captain and
            // the new captain name reach the remaining members.
            syncOnlineCrewMembers(crews);
            return true;
        }
        return false;
    }

    /**
     * A new name whose normalized form matches any crew, including the crew being renamed, is
     * refused, so 'Red Hair' to 'red_hair' fails. The creation date and members are kept, and
     * online members are resynced to show the new name.
     */
    public static boolean renameCrew(String oldName, String newName) {
        if (oldName == null || newName == null || newName.isBlank() || snapshotByName(newName.trim()).isPresent()) {
            return false;
        }
        List<CrewSnapshot> crews = new ArrayList<>(CrewPersistenceStore.snapshots());
        int index = indexByName(crews, oldName);
        if (index < 0) {
            return false;
        }
        CrewSnapshot crew = crews.get(index);
        crews.set(index, new CrewSnapshot(newName.trim(), crew.creationDate(), crew.members()));
        CrewPersistenceStore.saveSnapshots(crews, "Mine Piece crew renamed");
        syncOnlineCrewMembers(crews);
        return true;
    }

    /**
     * Removes the matching crew and clears the variables of its members who are online. Offline
     * members keep theirs until resyncCharacterData runs for them, which clears them because the
     * store no longer lists the crew.
     */
    public static boolean disbandCrew(String crewName) {
        List<CrewSnapshot> crews = new ArrayList<>(CrewPersistenceStore.snapshots());
        int index = indexByName(crews, crewName);
        if (index < 0) {
            return false;
        }
        CrewSnapshot removed = crews.remove(index);
        for (CrewMemberSnapshot member : removed.members()) {
            onlinePlayer(member.uuid()).ifPresent(MinePieceBridge::clearCrewVariables);
        }
        CrewPersistenceStore.saveSnapshots(crews, "Mine Piece crew disbanded");
        return true;
    }

    /**
     * Sums bounty/1,000,000, level/25 and the larger haki experience/1,000, clamped to [0, 3].
     * Example: bounty 500,000, level 10 and armament experience 300 give 0.5 + 0.4 + 0.3 = 1.2.
     * Missing variables give 0.
     */
    public static double reputationBonus(ServerPlayer player) {
        MinepieceModVariables.PlayerVariables vars = variables(player).orElse(null);
        if (vars == null) {
            return 0.0D;
        }
        double bountyScore = vars.PlayerBounty / 1_000_000.0D;
        double levelScore = vars.PlayerLevel / 25.0D;
        double hakiScore = Math.max(vars.ExpArmament, vars.ExpObservation) / 1_000.0D;
        return Math.min(3.0D, Math.max(0.0D, bountyScore + levelScore + hakiScore));
    }

    public static boolean hasAdeptBusoshoku(ServerPlayer player) {
        return armamentLevel(player) >= ADEPT_HAKI_LEVEL;
    }

    /**
     * Share of the effective limit reached, clamped to [0, 1]: level 30 gives 30,000 doriki, which
     * is 0.3 of a 100,000 limit. A limit of 0 or less returns 0 instead of dividing.
     */
    public static double dorikiProgress(ServerPlayer player) {
        double limit = effectiveDorikiLimit(player);
        return limit <= 0.0D ? 0.0D : Math.max(0.0D, Math.min(1.0D, currentDoriki(player) / limit));
    }

    public static int baseDorikiLimit() {
        return BASE_DORIKI_LIMIT;
    }

    /**
     * Adds IslandDominionBonusData's doriki bonus only when IslandAccess.claimsEnabled holds for
     * player.m_284548_(); a null player or disabled claims get only the base.
     */
    public static int effectiveDorikiLimit(ServerPlayer player) {
        int base = baseDorikiLimit();
        if (player == null || !IslandAccess.claimsEnabled(player.m_284548_())) {
            return base;
        }
        return base + IslandDominionBonusData.get(player.m_284548_())
                .dorikiLimitBonus(player.m_284548_(), player.m_20148_());
    }

    /**
     * Doriki is not stored but derived as PlayerLevel times POWER_PER_LEVEL, floored at 0; a null
     * player or missing capability gives 0.
     */
    public static double currentDoriki(ServerPlayer player) {
        return variables(player)
                .map(vars -> Math.max(0.0D, vars.PlayerLevel * POWER_PER_LEVEL))
                .orElse(0.0D);
    }

    /**
     * Converts the doriki delta into PlayerLevel units and syncs the variables. The level never
     * goes below 0: level 1.2 with a delta of -2,000 ends at 0. A null player or zero delta
     * returns true without changing anything, and false means the capability is absent.
     */
    public static boolean applyDorikiDelta(ServerPlayer player, double delta) {
        if (player == null || delta == 0.0D) {
            return true;
        }
        MinepieceModVariables.PlayerVariables vars = variables(player).orElse(null);
        if (vars == null) {
            return false;
        }
        vars.PlayerLevel = Math.max(0.0D, vars.PlayerLevel + (delta / POWER_PER_LEVEL));
        vars.syncPlayerVariables(player);
        return true;
    }

    /**
     * Non-player entities and players with claims disabled keep nativeLevel. Otherwise
     * DominionLevelMath.effectiveLevel combines it with the same bonus that effectiveDorikiLimit
     * adds.
     */
    public static double withDominionLevel(Entity entity, double nativeLevel) {
        if (entity instanceof ServerPlayer player && IslandAccess.claimsEnabled(player.m_284548_())) {
            int bonus = IslandDominionBonusData.get(player.m_284548_())
                    .dorikiLimitBonus(player.m_284548_(), player.m_20148_());
            return DominionLevelMath.effectiveLevel(nativeLevel, bonus);
        }
        return nativeLevel;
    }

    /**
     * Sets PlayerBountyOld to -1 and then runs UpdateBountyProcedure for the player. Does nothing
     * outside a world where IslandAccess.isOnePieceWorld holds, or when the capability is absent.
     */
    public static void refreshDominionLevel(ServerPlayer player) {
        if (player == null || !IslandAccess.isOnePieceWorld(player.m_284548_())) {
            return;
        }
        variables(player).ifPresent(vars -> {
            // A player counts as initialized when PlayerFlag_B is set and PlayerFlag_A is not;
            // only those players get their energy change restored.
            boolean initialized = vars.PlayerFlag_B && !vars.PlayerFlag_A;
            double previousEnergyChange = vars.PlayerEnergyChange;
            // The restore sits in finally so it runs even if the procedure throws; the exception
            // still propagates afterwards.
            try {
                vars.PlayerBountyOld = -1;
                UpdateBountyProcedure.execute(player.m_284548_(), player);
            } finally {
                // Keep the energy change of an already initialized player untouched by the bounty update
                if (initialized && Double.compare(vars.PlayerEnergyChange, previousEnergyChange) != 0) {
                    vars.PlayerEnergyChange = previousEnergyChange;
                    // Synced again because the field changed after the procedure ran.
                    vars.syncPlayerVariables(player);
                }
            }
        });
    }

    /**
     * Both max checks compare an attribute value with MAX_HAKI_LEVEL; a null player or a missing
     * attribute reads as 0, so the check is false.
     */
    public static boolean hasMaxBusoshoku(ServerPlayer player) {
        return armamentLevel(player) >= MAX_HAKI_LEVEL;
    }

    public static boolean hasMaxKenbunshoku(ServerPlayer player) {
        return observationLevel(player) >= MAX_HAKI_LEVEL;
    }

    /**
     * Makes the variables match the persisted store: cleared when the store lists no crew for the
     * player, which also wipes crew names held only in the variables. Otherwise they are set to
     * the crew name, the first captain's username and whether this player's own entry is flagged
     * captain.
     */
    public static void resyncCharacterData(ServerPlayer player) {
        if (player == null) {
            return;
        }
        Optional<CrewSnapshot> crew = CrewPersistenceStore.crewForMember(player.m_20148_());
        if (crew.isEmpty()) {
            clearCrewVariables(player);
            return;
        }
        boolean captain = crew.get().members().stream()
                .anyMatch(member -> player.m_20148_().equals(member.uuid()) && member.captain());
        applyCrewVariables(player, crew.get().name(), captainName(crew.get()), captain);
    }

    /**
     * Logs the minepiece-namespace entity type ids and item ids whose path contains any marker.
     * Each list is sorted, capped at 80 and joined with commas, with a fixed placeholder when
     * nothing matches. Matching is by substring, so 'ice' also matches a path such as 'slice'.
     */
    public static void logPotentialGriefSources() {
        List<String> markers = List.of("fire", "flame", "lava", "magma", "explosion", "bomb", "meteor", "ice", "poison", "gas", "room", "dark", "dyna");
        String entities = ForgeRegistries.ENTITY_TYPES.getKeys().stream()
                .filter(id -> "minepiece".equals(id.m_135827_()))
                .filter(id -> containsAny(id, markers))
                .map(ResourceLocation::toString)
                .sorted()
                .limit(80)
                .reduce((left, right) -> left + ", " + right)
                .orElse("nenhuma entidade suspeita registrada");
        String items = ForgeRegistries.ITEMS.getKeys().stream()
                .filter(id -> "minepiece".equals(id.m_135827_()))
                .filter(id -> containsAny(id, markers))
                .map(ResourceLocation::toString)
                .sorted()
                .limit(80)
                .reduce((left, right) -> left + ", " + right)
                .orElse("nenhum item suspeito registrado");
        OmpWorld.LOGGER.info("Mine Piece grief scan - entidades: {}", entities);
        OmpWorld.LOGGER.info("Mine Piece grief scan - itens: {}", items);
    }

    /**
     * The username stored here is the one captainName reports later; this class never refreshes it
     * afterwards.
     */
    private static CrewMemberSnapshot member(ServerPlayer player, boolean captain) {
        return new CrewMemberSnapshot(player.m_20148_(), player.m_36316_().getName(), captain);
    }

    /**
     * Counts only members with a non-null uuid. The captain is the last flagged member, or the
     * first member's uuid when none is flagged, and that uuid may be null. Example: [A with null
     * uuid, B, C flagged captain] gives 2 members and captain C. Note that captainName takes the
     * first flagged member instead.
     */
    private static CrewInfo crewInfo(CrewSnapshot snapshot) {
        UUID captain = null;
        int members = 0;
        for (CrewMemberSnapshot member : snapshot.members()) {
            if (member.uuid() == null) {
                continue;
            }
            members++;
            if (member.captain()) {
                captain = member.uuid();
            }
        }
        if (captain == null && !snapshot.members().isEmpty()) {
            captain = snapshot.members().get(0).uuid();
        }
        return new CrewInfo(snapshot.name(), captain, members);
    }

    /**
     * Linear scan of the stored snapshots that returns the first crew whose normalized name
     * matches.
     */
    private static Optional<CrewSnapshot> snapshotByName(String name) {
        String normalized = normalizeCrew(name);
        return CrewPersistenceStore.snapshots().stream()
                .filter(crew -> normalizeCrew(crew.name()).equals(normalized))
                .findFirst();
    }

    /**
     * Uses the same matching as snapshotByName, but over the caller's working list, so the index
     * is valid for set and remove on that list; returns -1 when no crew matches.
     */
    private static int indexByName(List<CrewSnapshot> crews, String name) {
        String normalized = normalizeCrew(name);
        for (int i = 0; i < crews.size(); i++) {
            if (normalizeCrew(crews.get(i).name()).equals(normalized)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Null or blank names are left out, and a later snapshot with the same normalized name
     * replaces an earlier one.
     */
    private static Map<String, CrewSnapshot> snapshotsByName(List<CrewSnapshot> snapshots) {
        Map<String, CrewSnapshot> result = new LinkedHashMap<>();
        for (CrewSnapshot snapshot : snapshots) {
            if (snapshot.name() != null && !snapshot.name().isBlank()) {
                result.put(normalizeCrew(snapshot.name()), snapshot);
            }
        }
        return result;
    }

    /**
     * Resolves the Forge capability. It is empty for a null player or a player without the
     * capability, and callers then do nothing or return a default.
     */
    private static Optional<MinepieceModVariables.PlayerVariables> variables(ServerPlayer player) {
        if (player == null) {
            return Optional.empty();
        }
        return player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).resolve();
    }

    /**
     * Null names become empty strings; syncPlayerVariables runs once, after all three fields are
     * set.
     */
    private static void applyCrewVariables(ServerPlayer player, String crewName, String captainName, boolean captain) {
        variables(player).ifPresent(vars -> {
            vars.pirates_crew_name = crewName == null ? "" : crewName;
            vars.team_captain = captain;
            vars.team_captain_name = captainName == null ? "" : captainName;
            vars.syncPlayerVariables(player);
        });
    }

    /**
     * Resets the same three fields that applyCrewVariables sets, so the player shows no crew.
     */
    private static void clearCrewVariables(ServerPlayer player) {
        variables(player).ifPresent(vars -> {
            vars.pirates_crew_name = "";
            vars.team_captain = false;
            vars.team_captain_name = "";
            vars.syncPlayerVariables(player);
        });
    }

    /**
     * Username of the first member flagged captain, or empty when no member is flagged.
     */
    private static String captainName(CrewSnapshot crew) {
        return crew.members().stream()
                .filter(CrewMemberSnapshot::captain)
                .findFirst()
                .map(CrewMemberSnapshot::username)
                .orElse("");
    }

    /**
     * Walks every crew, not only the changed one; onlinePlayer filters out members who are not
     * online.
     */
    private static void syncOnlineCrewMembers(List<CrewSnapshot> crews) {
        for (CrewSnapshot crew : crews) {
            String captainName = captainName(crew);
            for (CrewMemberSnapshot member : crew.members()) {
                onlinePlayer(member.uuid()).ifPresent(player -> applyCrewVariables(player, crew.name(), captainName, member.captain()));
            }
        }
    }

    /**
     * Empty for a null uuid or when ServerLifecycleHooks reports no running server; otherwise
     * looks the uuid up through m_6846_().m_11259_.
     */
    private static Optional<ServerPlayer> onlinePlayer(UUID uuid) {
        if (uuid == null || ServerLifecycleHooks.getCurrentServer() == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(ServerLifecycleHooks.getCurrentServer().m_6846_().m_11259_(uuid));
    }

    /**
     * Reads the attribute value with m_22135_(); a null player or a missing attribute instance
     * gives 0.
     */
    private static double armamentLevel(ServerPlayer player) {
        AttributeInstance attribute = player == null ? null : player.m_21051_(MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get());
        return attribute == null ? 0.0D : attribute.m_22135_();
    }

    private static double observationLevel(ServerPlayer player) {
        AttributeInstance attribute = player == null ? null : player.m_21051_(MinepieceModAttributes.OBSERVATION_HAKI_LEVEL.get());
        return attribute == null ? 0.0D : attribute.m_22135_();
    }

    /**
     * Substring test against the id's m_135815_() path, returning true on the first marker found.
     */
    private static boolean containsAny(ResourceLocation id, List<String> markers) {
        String path = id.m_135815_();
        for (String marker : markers) {
            if (path.contains(marker)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lowercases in Locale.ROOT and replaces spaces with underscores, so 'Red Hair' and 'red_hair'
     * share the key 'red_hair'; null maps to empty. Unlike CrewInfo.key, the locale here is fixed.
     */
    private static String normalizeCrew(String crew) {
        return crew == null ? "" : crew.toLowerCase(Locale.ROOT).replace(' ', '_');
    }
}
