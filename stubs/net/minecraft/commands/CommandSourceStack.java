// Stand-in for Minecraft 1.20.1 (commands): not served by any registry here; called members only.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Who runs a command: the console (permission level 4, messages printed on System.out) or a player
 * (the player's op level, messages sent to the player).
 */
public class CommandSourceStack implements SharedSuggestionProvider {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final Entity entity;
    private final int permissionLevel;
    private final boolean silent;

    private CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, Entity entity,
            int permissionLevel, boolean silent) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.silent = silent;
    }

    // Host: the server console, placed at the overworld's spawn.
    public static CommandSourceStack console(MinecraftServer server) {
        ServerLevel overworld = server.m_129783_();
        Vec3 position = overworld == null ? Vec3.f_82478_ : Vec3.m_82539_(overworld.m_220360_());
        return new CommandSourceStack(server, overworld, position, null, 4, false);
    }

    // Host: a player running a command, with the player's op level.
    public static CommandSourceStack forPlayer(ServerPlayer player) {
        int permission = 0;
        for (int level = 4; level > 0 && permission == 0; level--) {
            if (player.m_20310_(level)) {
                permission = level;
            }
        }
        return new CommandSourceStack(player.f_8924_, player.m_284548_(), player.m_20182_(), player, permission, false);
    }

    // withPermission
    public CommandSourceStack m_81325_(int level) {
        return level == permissionLevel ? this : new CommandSourceStack(server, this.level, position, entity, level, silent);
    }

    // withSuppressedOutput
    public CommandSourceStack m_81324_() {
        return silent ? this : new CommandSourceStack(server, level, position, entity, permissionLevel, true);
    }

    @Override
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    // getServer
    public MinecraftServer m_81377_() {
        return server;
    }

    // getLevel
    public ServerLevel m_81372_() {
        return level;
    }

    // getPosition
    public Vec3 m_81371_() {
        return position;
    }

    // getEntity: null for the console
    public Entity m_81373_() {
        return entity;
    }

    // getPlayerOrException
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    // sendSuccess
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        if (!silent) {
            send(message.get());
        }
    }

    // sendFailure
    public void m_81352_(Component message) {
        if (!silent) {
            send(message);
        }
    }

    private void send(Component message) {
        if (entity == null) {
            System.out.println(message.getString());
        } else if (entity instanceof ServerPlayer player) {
            player.m_213846_(message);
        }
    }
}
