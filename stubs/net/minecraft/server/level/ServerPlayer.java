// Stand-in for Minecraft 1.20.1 (server players): not served by any registry here; called members only.
package net.minecraft.server.level;

import java.util.List;
import java.util.Set;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl();
    private GameType gameMode = GameType.SURVIVAL;
    private int permissionLevel;
    private boolean disconnected;
    private ResourceKey<Level> respawnDimension = Level.f_46428_;
    private BlockPos respawnPosition;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    // Messages are printed where the person would see them: the console.
    public void m_213846_(Component message) {
        System.out.println("[" + m_36316_().getName() + "] " + message.getString());
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        System.out.println("[" + m_36316_().getName() + (actionBar ? " action bar] " : "] ") + message.getString());
    }

    // Operator level (0-4), set by the server from its op list.
    public void setPermissionLevel(int level) {
        this.permissionLevel = level;
    }

    // Host: the source for commands this player runs.
    public CommandSourceStack m_20203_() {
        return CommandSourceStack.forPlayer(this);
    }

    @Override
    public boolean m_20310_(int level) {
        return permissionLevel >= level;
    }

    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
    }

    @Override
    public boolean m_7500_() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean m_5833_() {
        return gameMode == GameType.SPECTATOR;
    }

    public boolean m_9232_() {
        return disconnected;
    }

    // Host: the player's client left (the server then removes it from the level and player list).
    public void disconnect() {
        disconnected = true;
    }

    public BlockPos m_8961_() {
        return respawnPosition;
    }

    public ResourceKey<Level> m_8963_() {
        return respawnDimension;
    }

    // setRespawnPosition (a bed or respawn anchor); a null position clears it.
    public void m_9158_(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        // The angle, forced and sendMessage arguments are ignored in this stub; the game keeps the
        // angle and the forced flag and can tell the player the spawn point was set.
        respawnDimension = pos == null ? Level.f_46428_ : dimension;
        respawnPosition = pos;
    }

    // Moving to another level asks EntityTravelToDimensionEvent first and posts PlayerChangedDimensionEvent after.
    @Override
    public boolean m_264318_(ServerLevel target, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        ServerLevel from = m_284548_();
        if (target == from) {
            return super.m_264318_(target, x, y, z, relative, yRot, xRot);
        }
        if (MinecraftForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this, target.m_46472_()))) {
            return false;
        }
        super.m_264318_(target, x, y, z, relative, yRot, xRot);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), target.m_46472_()));
        return true;
    }

    // Portal travel to another level, keeping the position. The End's exit portal is no dimension
    // change: the player leaves the End, the client shows the credits and then asks for the respawn
    // that leaving the End gives (PlayerList.respawn with endConquered), here at once.
    @Override
    public Entity m_5489_(ServerLevel target) {
        if (m_213877_() || target == m_9236_()) {
            return null;
        }
        if (m_9236_().m_46472_() == Level.f_46430_ && target.m_46472_() == Level.f_46428_) {
            if (MinecraftForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this, target.m_46472_()))) {
                return null;
            }
            m_8127_();
            m_284548_().removePlayerImmediately(this);
            f_8924_.m_6846_().respawn(this, true);
            return this;
        }
        return m_264318_(target, m_20185_(), m_20186_(), m_20189_(), Set.of(), m_146908_(), m_146909_()) ? this : null;
    }

    // Host: right-click with the item in the hand, as the client's use-item packet does.
    public InteractionResult useItem(InteractionHand hand) {
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(this, hand);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return event.getCancellationResult();
        }
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_()) {
            return InteractionResult.PASS;
        }
        InteractionResultHolder<ItemStack> result = stack.m_41720_().m_7203_(m_9236_(), this, hand);
        m_21008_(hand, result.m_19095_());
        return result.m_19089_();
    }

    // Host: the player breaks the block at pos (left click, then Forge's BreakEvent); true if it broke.
    public boolean breakBlock(BlockPos pos) {
        ServerLevel level = m_284548_();
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_() || MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(this, pos))
                || MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, this))) {
            return false;
        }
        // The block becomes air with no drops, tool wear or experience; the game's block breaking
        // gives these in survival.
        return level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    // Host: the player places state at pos against the block below. As in Forge, EntityPlaceEvent comes
    // after the block is set, and a cancel puts the old block back.
    public boolean placeBlock(BlockPos pos, BlockState state) {
        ServerLevel level = m_284548_();
        BlockPos against = pos.m_7495_();
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(this, InteractionHand.MAIN_HAND, against))) {
            return false;
        }
        BlockState old = level.m_8055_(pos);
        level.m_7731_(pos, state, 3);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, level.m_8055_(against), this))) {
            level.m_7731_(pos, old, 3);
            return false;
        }
        return true;
    }

    // Host: right-click on a block; the host's blocks have no use action of their own.
    public InteractionResult interactBlock(InteractionHand hand, BlockPos pos) {
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(this, hand, pos);
        return MinecraftForge.EVENT_BUS.post(event) ? event.getCancellationResult() : InteractionResult.PASS;
    }

    // Host: right-click on an entity; the host's entities have no interaction of their own.
    public InteractionResult interactEntity(InteractionHand hand, Entity target) {
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(this, hand, target, target.m_20183_());
        return MinecraftForge.EVENT_BUS.post(event) ? event.getCancellationResult() : InteractionResult.PASS;
    }

    // Host: the player takes a crafted stack out of a crafting grid.
    public void craft(ItemStack result) {
        // The crafting grid argument is null in this stub, where the game passes the container the
        // item came from.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(this, result, null));
        if (!m_150109_().m_36054_(result)) {
            m_36176_(result, false);
        }
    }

    // Host: the player reels in a catch; a canceled ItemFishedEvent loses it.
    public void fish(List<ItemStack> catches) {
        if (MinecraftForge.EVENT_BUS.post(new ItemFishedEvent(catches, 1, this))) {
            return;
        }
        for (ItemStack stack : catches) {
            if (!m_150109_().m_36054_(stack)) {
                m_36176_(stack, false);
            }
        }
    }

    // Host: one server tick, framed by PlayerTickEvent START and END: effects count down and a
    // living, non-spectator player picks up the items it touches.
    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        if (m_6084_() && !m_5833_()) {
            for (ItemEntity item : m_284548_().m_6443_(ItemEntity.class, m_20191_().m_82377_(1.0D, 0.5D, 1.0D), ItemEntity::m_6084_)) {
                item.m_6123_(this);
            }
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    // Host: respawn copy (PlayerList.respawn). As with Forge, only the "PlayerPersisted" part of the
    // persistent data survives; inventory and experience too after a non-death respawn or with keepInventory.
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        boolean keep = keepEverything || old.m_284548_().m_46469_().m_46207_(GameRules.f_46133_);
        if (keep) {
            m_150109_().load(old.m_150109_().save());
            f_36078_ = old.f_36078_;
            f_36079_ = old.f_36079_;
            f_36080_ = old.f_36080_;
        }
        if (keepEverything) {
            m_21153_(old.m_21223_());
        }
        if (old.getPersistentData().m_128441_("PlayerPersisted")) {
            getPersistentData().m_128365_("PlayerPersisted", old.getPersistentData().m_128469_("PlayerPersisted").m_6426_());
        }
        gameMode = old.gameMode;
        permissionLevel = old.permissionLevel;
        respawnDimension = old.respawnDimension;
        respawnPosition = old.respawnPosition;
    }

    // Host NBT for <world>/playerdata/<uuid>.dat.
    @Override
    public CompoundTag saveWithoutId(CompoundTag tag) {
        super.saveWithoutId(tag);
        tag.m_128365_("Inventory", m_150109_().save());
        tag.m_128405_("SelectedItemSlot", m_150109_().f_35977_);
        tag.m_128405_("playerGameType", gameMode.ordinal());
        tag.m_128405_("XpLevel", f_36078_);
        tag.m_128405_("XpTotal", f_36079_);
        tag.m_128350_("XpP", f_36080_);
        if (respawnPosition != null) {
            tag.m_128405_("SpawnX", respawnPosition.m_123341_());
            tag.m_128405_("SpawnY", respawnPosition.m_123342_());
            tag.m_128405_("SpawnZ", respawnPosition.m_123343_());
            tag.m_128359_("SpawnDimension", respawnDimension.m_135782_().toString());
        }
        return tag;
    }

    // Reads what saveWithoutId wrote; the server picks the level (its "Dimension") before constructing the player.
    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        m_150109_().load(tag.m_128437_("Inventory", 10));
        m_150109_().f_35977_ = tag.m_128451_("SelectedItemSlot");
        gameMode = GameType.values()[Math.max(0, Math.min(GameType.values().length - 1, tag.m_128451_("playerGameType")))];
        f_36078_ = tag.m_128451_("XpLevel");
        f_36079_ = tag.m_128451_("XpTotal");
        f_36080_ = tag.m_128457_("XpP");
        if (tag.m_128441_("SpawnX")) {
            respawnPosition = new BlockPos(tag.m_128451_("SpawnX"), tag.m_128451_("SpawnY"), tag.m_128451_("SpawnZ"));
            respawnDimension = ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_,
                    new ResourceLocation(tag.m_128461_("SpawnDimension")));
        }
    }
}
