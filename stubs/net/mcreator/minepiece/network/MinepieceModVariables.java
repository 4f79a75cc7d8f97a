// Stand-in for the MinePiece mod (net.mcreator.minepiece): not served by any registry here; what the mod names only.
package net.mcreator.minepiece.network;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * MinePiece's per-player variables: one object per player UUID while a server runs, stored in the
 * player's persistent data by syncPlayerVariables (so it is saved and read back with the player).
 */
public class MinepieceModVariables {
    public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY =
            new Capability<>("minepiece:player_variables", MinepieceModVariables::variablesOf);

    private static final String TAG = "minepiece_player_variables";
    private static final Map<UUID, PlayerVariables> PLAYERS = new ConcurrentHashMap<>();
    private static MinecraftServer cacheServer;

    private static synchronized PlayerVariables variablesOf(Object owner) {
        if (!(owner instanceof Player player)) {
            return null;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != cacheServer) {
            // Another world: its players' variables come from its own saved player data.
            PLAYERS.clear();
            cacheServer = server;
        }
        return PLAYERS.computeIfAbsent(player.m_20148_(), id -> PlayerVariables.read(player.getPersistentData().m_128469_(TAG)));
    }

    /** The new player object after a respawn keeps the variables saved with the old one. */
    public static void clonePlayer(PlayerEvent.Clone event) {
        CompoundTag old = event.getOriginal().getPersistentData();
        if (old.m_128441_(TAG)) {
            event.getEntity().getPersistentData().m_128365_(TAG, old.m_128469_(TAG).m_6426_());
        }
    }

    public static class PlayerVariables {
        public String pirates_crew_name = "";
        public boolean team_captain = false;
        public String team_captain_name = "";
        public double PlayerBounty = 0;
        public double PlayerBountyOld = 0;
        public double PlayerLevel = 0;
        public double PlayerEnergyChange = 0;
        public double ExpArmament = 0;
        public double ExpObservation = 0;
        public boolean PlayerFlag_A = false;
        public boolean PlayerFlag_B = false;

        /** Stores the variables with the player; MinePiece would also send them to that player's client. */
        public void syncPlayerVariables(Entity entity) {
            if (entity != null) {
                entity.getPersistentData().m_128365_(TAG, write());
            }
        }

        private CompoundTag write() {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("pirates_crew_name", pirates_crew_name);
            tag.m_128379_("team_captain", team_captain);
            tag.m_128359_("team_captain_name", team_captain_name);
            tag.m_128347_("PlayerBounty", PlayerBounty);
            tag.m_128347_("PlayerBountyOld", PlayerBountyOld);
            tag.m_128347_("PlayerLevel", PlayerLevel);
            tag.m_128347_("PlayerEnergyChange", PlayerEnergyChange);
            tag.m_128347_("ExpArmament", ExpArmament);
            tag.m_128347_("ExpObservation", ExpObservation);
            tag.m_128379_("PlayerFlag_A", PlayerFlag_A);
            tag.m_128379_("PlayerFlag_B", PlayerFlag_B);
            return tag;
        }

        private static PlayerVariables read(CompoundTag tag) {
            PlayerVariables vars = new PlayerVariables();
            vars.pirates_crew_name = tag.m_128461_("pirates_crew_name");
            vars.team_captain = tag.m_128471_("team_captain");
            vars.team_captain_name = tag.m_128461_("team_captain_name");
            vars.PlayerBounty = tag.m_128459_("PlayerBounty");
            vars.PlayerBountyOld = tag.m_128459_("PlayerBountyOld");
            vars.PlayerLevel = tag.m_128459_("PlayerLevel");
            vars.PlayerEnergyChange = tag.m_128459_("PlayerEnergyChange");
            vars.ExpArmament = tag.m_128459_("ExpArmament");
            vars.ExpObservation = tag.m_128459_("ExpObservation");
            vars.PlayerFlag_A = tag.m_128471_("PlayerFlag_A");
            vars.PlayerFlag_B = tag.m_128471_("PlayerFlag_B");
            return vars;
        }
    }
}
