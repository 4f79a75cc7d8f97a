// Stand-in for Minecraft 1.20.1 (entities): not served by any registry here; called members only.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private final int id = NEXT_ID.getAndIncrement();
    private final SynchedEntityData entityData;
    protected Level level;
    protected UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private boolean removed;
    private boolean onGround;
    private boolean invulnerable;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private CompoundTag persistentData = new CompoundTag();
    private Component customName;
    public int f_19797_;
    public float f_19789_;
    public boolean f_19864_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.entityData = new SynchedEntityData(this);
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public int m_19879_() {
        return id;
    }

    public UUID m_20148_() {
        return uuid;
    }


    public Level m_9236_() {
        return level;
    }

    public SynchedEntityData m_20088_() {
        return entityData;
    }

    public MinecraftServer m_20194_() {
        return level instanceof ServerLevel serverLevel ? serverLevel.m_7654_() : null;
    }

    public DamageSources m_269291_() {
        return DamageSources.INSTANCE;
    }

    // Position and rotation

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public int m_146903_() {
        return (int) Math.floor(x);
    }

    public int m_146904_() {
        return (int) Math.floor(y);
    }

    public int m_146907_() {
        return (int) Math.floor(z);
    }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public BlockPos m_20183_() {
        return new BlockPos(m_146903_(), m_146904_(), m_146907_());
    }

    public float m_20206_() {
        return type.height();
    }

    public AABB m_20191_() {
        double half = type.width() / 2.0D;
        return new AABB(x - half, y, z - half, x + half, y + m_20206_(), z + half);
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        // Riders move here at once, to 0.75 of this entity's height above its y; Minecraft places
        // them during its tick.
        for (Entity passenger : passengers) {
            passenger.m_6034_(x, y + m_20206_() * 0.75D, z);
        }
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_146922_(yRot);
        m_146926_(xRot);
        m_6034_(x, y, z);
    }

    public void m_6021_(double x, double y, double z) {
        m_7678_(x, y, z, yRot, xRot);
    }

    // Moves the entity to the given level (removing it from its old level's lists) and position.
    public boolean m_264318_(ServerLevel target, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        if (target != level) {
            // Across levels Minecraft unrides, passengers too, and moves a new copy; this only
            // leaves the vehicle and moves the same object.
            if (vehicle != null) {
                m_8127_();
            }
            if (level != null) {
                level.removeEntity(this);
            }
            level = target;
            m_7678_(x, y, z, yRot, xRot);
            target.m_7967_(this);
        } else {
            m_7678_(x, y, z, yRot, xRot);
        }
        return true;
    }

    // Portal travel: refused when EntityTravelToDimensionEvent is canceled; keeps the position.
    public Entity m_5489_(ServerLevel target) {
        if (removed || target == level || MinecraftForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this, target.m_46472_()))) {
            return null;
        }
        // Minecraft returns a newly made copy placed by the portal logic; this returns the same
        // entity at its unchanged coordinates.
        m_264318_(target, x, y, z, Set.of(), yRot, xRot);
        return this;
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146922_(float yRot) {
        // Minecraft's setYRot stores the angle as given; this keeps the remainder modulo 360, so
        // 370 becomes 10.
        this.yRot = yRot % 360.0F;
    }

    public void m_146926_(float xRot) {
        // Minecraft's setXRot does not clamp; this limits pitch to -90..90, so 120 becomes 90.
        this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot));
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 movement) {
        this.deltaMovement = movement;
    }

    public void m_20334_(double dx, double dy, double dz) {
        m_20256_(new Vec3(dx, dy, dz));
    }

    // push: adds to the current motion. As in the host, this does not mark the motion for sending
    // (f_19864_, hurtMarked), so a player's own client learns of it only when the caller marks it.
    public void m_5997_(double dx, double dy, double dz) {
        m_20334_(deltaMovement.f_82479_ + dx, deltaMovement.f_82480_ + dy, deltaMovement.f_82481_ + dz);
    }

    public boolean m_20096_() {
        return onGround;
    }

    public void m_6853_(boolean onGround) {
        this.onGround = onGround;
    }

    public double m_20280_(Entity other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }


    // Fluids, asked from the level at the entity's block position

    public boolean m_20069_() {
        // Minecraft answers from a flag its tick updates by fluid collision; this reads the fluid
        // at the entity's block position on each call.
        return level != null && level.m_6425_(m_20183_()).m_205070_(FluidTags.f_13131_);
    }

    public boolean m_20072_() {
        return m_20069_();
    }


    // Removal

    public boolean m_213877_() {
        return removed;
    }

    public boolean m_6084_() {
        return !removed;
    }

    public void m_142687_(RemovalReason reason) {
        if (removed) {
            return;
        }
        m_20153_();
        if (vehicle != null) {
            m_8127_();
        }
        removed = true;
        if (level != null) {
            level.removeEntity(this);
        }
    }

    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean m_20147_() {
        return invulnerable;
    }

    // Fire is not simulated by the host, so there is nothing burning to put out.
    public void m_20095_() {
    }

    // Riding

    public Entity m_20202_() {
        return vehicle;
    }

    public boolean m_20159_() {
        return vehicle != null;
    }

    public boolean m_20160_() {
        return !passengers.isEmpty();
    }


    public Entity m_20201_() {
        Entity root = this;
        while (root.vehicle != null) {
            root = root.vehicle;
        }
        return root;
    }

    public boolean m_20329_(Entity target) {
        if (target == this || target.m_20201_() == this || removed || target.removed) {
            return false;
        }
        if (vehicle != null) {
            m_8127_();
        }
        vehicle = target;
        target.passengers.add(this);
        target.m_6034_(target.x, target.y, target.z);
        return true;
    }

    public void m_8127_() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.passengers.remove(this);
        }
    }

    public void m_20153_() {
        for (Entity passenger : List.copyOf(passengers)) {
            passenger.m_8127_();
        }
    }

    // Names, tags and data

    // Forge capabilities: each capability looks its value up for this owner.
    public <T> LazyOptional<T> getCapability(Capability<T> capability) {
        return capability.host(this);
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }



    public boolean m_8077_() {
        return customName != null;
    }

    // Host: names the entity (a named mob is kept by the mod's spawn balancing).
    public void m_6593_(Component name) {
        this.customName = name;
    }

    public boolean m_20310_(int level) {
        return false;
    }

    // Host: one server tick.
    public void m_8119_() {
        f_19797_++;
        if (level != null && vehicle == null) {
            BlockState below = level.m_8055_(new BlockPos(m_146903_(), (int) Math.floor(y - 0.01D), m_146907_()));
            // Minecraft sets onGround from collisions in move; here it is true when the block just
            // below the feet is not air and holds no fluid.
            onGround = !below.m_60795_() && below.m_60819_().m_76178_();
        }
    }

    // Host NBT: the entity's own state (used by F for player files).
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Minecraft writes position and rotation as Pos and Rotation lists; these flat keys don't
        // match its format.
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.m_128350_("YRot", yRot);
        tag.m_128350_("XRot", xRot);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128362_("UUID", uuid);
        tag.m_128365_("ForgeData", persistentData.m_6426_());
        return tag;
    }

    public void load(CompoundTag tag) {
        m_7678_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"), tag.m_128457_("YRot"), tag.m_128457_("XRot"));
        f_19789_ = tag.m_128457_("FallDistance");
        onGround = tag.m_128471_("OnGround");
        invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128403_("UUID")) {
            uuid = tag.m_128342_("UUID");
        }
        persistentData = tag.m_128469_("ForgeData").m_6426_();
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK,
        CHANGED_DIMENSION
    }
}
