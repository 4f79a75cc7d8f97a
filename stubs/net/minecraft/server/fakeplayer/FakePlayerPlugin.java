// Stand-in for the server's fake-player plugin (a Bukkit plugin on the server): not served by any registry here; what the mod drives only.
package net.minecraft.server.fakeplayer;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

/**
 * The plugin's commands, registered on the server's dispatcher: "fakeplayer spawn NAME DIMENSION X Y Z"
 * makes a player that joins the server like a connecting client, and "fakeplayer kill NAME" makes one
 * of its players leave. Its players' Bukkit entity carries the "fakeplayer:spawned_at" metadata.
 */
public final class FakePlayerPlugin {
    public static final String SPAWNED_AT = "fakeplayer:spawned_at";

    private FakePlayerPlugin() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("fakeplayer")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("spawn")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .then(Commands.m_82129_("where", StringArgumentType.greedyString())
                                        .executes(FakePlayerPlugin::spawn))))
                .then(Commands.m_82127_("kill")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .executes(FakePlayerPlugin::kill))));
    }

    private static int spawn(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        MinecraftServer server = context.getSource().m_81377_();
        String name = StringArgumentType.getString(context, "name");
        String[] where = StringArgumentType.getString(context, "where").trim().split("\\s+");
        if (where.length != 4) {
            throw new CommandSyntaxException("Usage: fakeplayer spawn <name> <dimension> <x> <y> <z>");
        }
        if (server.m_6846_().m_11255_(name) != null) {
            throw new CommandSyntaxException(name + " is already online");
        }
        ServerLevel level = null;
        for (ServerLevel candidate : server.levels().values()) {
            if (candidate.m_46472_().m_135782_().toString().equals(where[0])) {
                level = candidate;
            }
        }
        if (level == null) {
            throw new CommandSyntaxException("Unknown dimension " + where[0]);
        }
        double x;
        double y;
        double z;
        try {
            x = Double.parseDouble(where[1]);
            y = Double.parseDouble(where[2]);
            z = Double.parseDouble(where[3]);
        } catch (NumberFormatException exception) {
            throw new CommandSyntaxException("Invalid position " + String.join(" ", where));
        }
        Player player = new Player(server, level, new GameProfile(PlayerList.offlineUuid(name), name));
        player.m_7678_(x + 0.5D, y, z + 0.5D, 0.0F, 0.0F);
        player.bukkit.metadata.put(SPAWNED_AT, System.currentTimeMillis());
        server.m_6846_().placeNewPlayer(player);
        context.getSource().m_288197_(() -> Component.m_237113_("Spawned fake player " + name), true);
        return 1;
    }

    private static int kill(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        String name = StringArgumentType.getString(context, "name");
        PlayerList players = context.getSource().m_81377_().m_6846_();
        if (!(players.m_11255_(name) instanceof Player player)) {
            throw new CommandSyntaxException("No fake player named " + name);
        }
        players.remove(player);
        context.getSource().m_288197_(() -> Component.m_237113_("Removed fake player " + name), true);
        return 1;
    }

    /** A player made by the plugin: a server player whose Bukkit entity is reachable as on the server. */
    public static final class Player extends ServerPlayer {
        private final BukkitPlayer bukkit = new BukkitPlayer();

        private Player(MinecraftServer server, ServerLevel level, GameProfile profile) {
            super(server, level, profile);
        }

        public BukkitPlayer getBukkitEntity() {
            return bukkit;
        }
    }

    /** The Bukkit side of a player: the metadata plugins attach to it. */
    public static final class BukkitPlayer {
        private final Map<String, Object> metadata = new HashMap<>();

        public boolean hasMetadata(String key) {
            return metadata.containsKey(key);
        }
    }
}
