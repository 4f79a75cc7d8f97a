// Stand-in for Minecraft 1.20.1 (server): the online players and their saved data; called members only.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.simple.SimpleChannel;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private UUID localPlayer;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> m_11314_() {
        return players;
    }

    public ServerPlayer m_11259_(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer player : players) {
            if (player.m_36316_().getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public int m_11309_() {
        return players.size();
    }

    // Host: the UUID an offline server gives a name.
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    // Host: a client connecting. Builds the player from its saved data (or at the world spawn),
    // generates the chunks around it and posts the login event.
    public ServerPlayer join(String name) {
        GameProfile profile = new GameProfile(offlineUuid(name), name);
        CompoundTag saved = readPlayerData(profile.getId());
        ServerLevel level = server.m_129783_();
        if (saved != null && saved.m_128441_(DIMENSION)) {
            ServerLevel savedLevel = levelById(saved.m_128461_(DIMENSION));
            if (savedLevel != null) {
                level = savedLevel;
            }
        }
        ServerPlayer player = new ServerPlayer(server, level, profile);
        if (saved != null) {
            player.load(saved);
        } else {
            BlockPos spawn = level.m_220360_();
            // The player is placed exactly at the world spawn; the game spreads new survival
            // players around it by the spawnRadius rule.
            player.m_7678_(spawn.m_123341_() + 0.5D, spawn.m_123342_(), spawn.m_123343_() + 0.5D, 0.0F, 0.0F);
        }
        loadChunksAround(level, player);
        placeNewPlayer(player);
        return player;
    }

    private ServerLevel levelById(String id) {
        ResourceLocation location = new ResourceLocation(id);
        for (ServerLevel level : server.levels().values()) {
            if (level.m_46472_().m_135782_().equals(location)) {
                return level;
            }
        }
        return null;
    }

    private static void loadChunksAround(ServerLevel level, ServerPlayer player) {
        int chunkX = (int) Math.floor(player.m_20185_()) >> 4;
        int chunkZ = (int) Math.floor(player.m_20189_()) >> 4;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                level.m_46865_(new BlockPos((chunkX + dx) << 4, 0, (chunkZ + dz) << 4));
            }
        }
    }

    // Host: adds the player to its level and the list and posts the login event.
    public void placeNewPlayer(ServerPlayer player) {
        server.m_129927_().add(player.m_36316_());
        player.m_284548_().addNewPlayer(player);
        players.add(player);
        if (localPlayer == null) {
            // The single-player owner (cheats on) is an operator.
            localPlayer = player.m_20148_();
            player.setPermissionLevel(4);
            setLocal(player);
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    // Host: a client leaving: logout event, save, removal from its level and the list.
    public void remove(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.disconnect();
        save(player);
        player.m_284548_().removePlayerImmediately(player);
        players.remove(player);
        if (player.m_20148_().equals(localPlayer)) {
            localPlayer = null;
            setLocal(null);
        }
    }

    // The local client's player: the client stand-in and the network's client side follow it.
    private static void setLocal(ServerPlayer player) {
        Minecraft.m_91087_().setLocalPlayer(player);
        SimpleChannel.setLocalPlayer(player == null ? null : () -> player);
    }

    // Host: every player leaves (server stop).
    public void removeAll() {
        for (ServerPlayer player : new ArrayList<>(players)) {
            remove(player);
        }
    }

    // Host: the respawn a client asks for after death (or on leaving the End). A new player
    // object replaces the old one, as the game does.
    // A player with a respawn point (a bed) comes back there, others at the world spawn.
    public ServerPlayer respawn(ServerPlayer old, boolean endConquered) {
        ServerLevel level = server.m_129783_();
        BlockPos spawn = level.m_220360_();
        // The bed or anchor block is not checked; the game falls back to the world spawn when it
        // is gone or blocked, and spends an anchor charge.
        if (old.m_8961_() != null && server.m_129880_(old.m_8963_()) != null) {
            level = server.m_129880_(old.m_8963_());
            spawn = old.m_8961_();
        }
        old.m_284548_().removePlayerImmediately(old);
        players.remove(old);
        ServerPlayer player = new ServerPlayer(server, level, old.m_36316_());
        player.restoreFrom(old, endConquered);
        player.m_7678_(spawn.m_123341_() + 0.5D, spawn.m_123342_(), spawn.m_123343_() + 0.5D, 0.0F, 0.0F);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old, !endConquered));
        loadChunksAround(level, player);
        level.addNewPlayer(player);
        players.add(player);
        if (player.m_20148_().equals(localPlayer)) {
            setLocal(player);
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, endConquered));
        return player;
    }

    public void saveAll() {
        for (ServerPlayer player : players) {
            save(player);
        }
    }

    private static final String DIMENSION = "Dimension";

    private Path dataFile(UUID uuid) {
        return server.getWorldFolder().resolve("playerdata").resolve(uuid + ".dat");
    }

    private void save(ServerPlayer player) {
        CompoundTag tag = player.saveWithoutId(new CompoundTag());
        tag.m_128359_(DIMENSION, player.m_284548_().m_46472_().m_135782_().toString());
        MinecraftServer.writeNbt(tag, dataFile(player.m_20148_()));
    }

    private CompoundTag readPlayerData(UUID uuid) {
        return MinecraftServer.readNbt(dataFile(uuid));
    }
}
