// Stand-in (stubs/) for Minecraft's Entity: only the members the mod calls; see README.md.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import org.jetbrains.annotations.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity implements SyncedDataHolder, net.minecraft.commands.CommandSource {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private EntityDimensions dimensions;
    private float eyeHeight;
    public int tickCount;
    public boolean hurtMarked;
    public boolean noPhysics;
    public boolean noCulling;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean minorHorizontalCollision;
    protected boolean onGround;
    public float fallDistance;
    public int invulnerableTime;
    protected boolean wasTouchingWater;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean silent;
    private boolean invisible;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private int remainingFireTicks;
    private int ticksFrozen;
    private Pose pose = Pose.STANDING;
    @Nullable private Component customName;
    private boolean customNameVisible;
    private CompoundTag persistentData;
    @Nullable private RemovalReason removalReason;
    @Nullable private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.eyeHeight = this.dimensions.eyeHeight();
        // Only the subclass's entries go into the synced data; Minecraft also registers Entity's
        // own flags, air supply, name, pose and frozen ticks here, which this stub keeps in plain
        // fields.
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
        this.setPos(0.0, 0.0, 0.0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }

    public void onSyncedDataUpdated(List<SynchedEntityData.DataValue<?>> values) {
    }

    // --- identity ---

    public EntityType<?> getType() {
        return this.type;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public SynchedEntityData getEntityData() {
        return this.entityData;
    }

    public UUID getUUID() {
        return this.uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String getStringUUID() {
        return this.uuid.toString();
    }

    public Level level() {
        return this.level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    @Nullable
    public MinecraftServer getServer() {
        return this.level == null ? null : this.level.getServer();
    }

    public RandomSource getRandom() {
        return this.random;
    }

    public DamageSources damageSources() {
        return this.level.damageSources();
    }

    public net.minecraft.core.RegistryAccess registryAccess() {
        return this.level.registryAccess();
    }

    public float getPickRadius() {
        return 0.0F;
    }

    public boolean canBeHitByProjectile() {
        return this.isAlive() && this.isPickable();
    }

    public CompoundTag getPersistentData() {
        if (this.persistentData == null) {
            this.persistentData = new CompoundTag();
        }
        return this.persistentData;
    }

    // --- position, motion, rotation ---

    public Vec3 position() {
        return this.position;
    }

    public double getX() {
        return this.position.x;
    }

    public double getY() {
        return this.position.y;
    }

    public double getZ() {
        return this.position.z;
    }

    public double getX(double scale) {
        return this.position.x + this.getBbWidth() * scale;
    }

    public double getY(double scale) {
        return this.position.y + this.getBbHeight() * scale;
    }

    public double getZ(double scale) {
        return this.position.z + this.getBbWidth() * scale;
    }

    public double getEyeY() {
        return this.position.y + this.eyeHeight;
    }

    public BlockPos blockPosition() {
        return this.blockPosition;
    }

    public int getBlockY() {
        return this.blockPosition.getY();
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, this.xo, this.getX()), Mth.lerp(partialTick, this.yo, this.getY()),
                Mth.lerp(partialTick, this.zo, this.getZ()));
    }

    public void setPos(double x, double y, double z) {
        this.setPosRaw(x, y, z);
        this.setBoundingBox(this.makeBoundingBox());
    }

    public void setPos(Vec3 pos) {
        this.setPos(pos.x, pos.y, pos.z);
    }

    public void setPosRaw(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.blockPosition = BlockPos.containing(x, y, z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        this.setPos(x, y, z);
        this.xo = this.xOld = x;
        this.yo = this.yOld = y;
        this.zo = this.zOld = z;
        this.setYRot(yRot);
        this.setXRot(xRot);
        this.yRotO = this.yRot;
        this.xRotO = this.xRot;
    }

    public void moveTo(double x, double y, double z) {
        this.moveTo(x, y, z, this.yRot, this.xRot);
    }

    public void moveTo(Vec3 pos) {
        this.moveTo(pos.x, pos.y, pos.z);
    }

    public void moveTo(BlockPos pos, float yRot, float xRot) {
        this.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot);
    }

    /** Takes a position and facing the server sent; a living entity eases there over the steps in its own tick. */
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        this.setPos(x, y, z);
        this.setYRot(yRot);
        this.setXRot(xRot);
    }

    public void teleportTo(double x, double y, double z) {
        this.moveTo(x, y, z);
    }

    public Vec3 getDeltaMovement() {
        return this.deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        this.deltaMovement = new Vec3(x, y, z);
    }

    public void addDeltaMovement(Vec3 add) {
        this.deltaMovement = this.deltaMovement.add(add);
    }

    public void push(double x, double y, double z) {
        this.deltaMovement = this.deltaMovement.add(x, y, z);
        this.hasImpulse = true;
    }

    public void push(Vec3 vec) {
        this.push(vec.x, vec.y, vec.z);
    }

    public boolean hasImpulse;

    public void push(Entity other) {
        if (this.isPassengerOfSameVehicle(other) || other.noPhysics || this.noPhysics) {
            return;
        }
        double dx = other.getX() - this.getX();
        double dz = other.getZ() - this.getZ();
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max >= 0.01) {
            max = Math.sqrt(max);
            dx /= max;
            dz /= max;
            double f = Math.min(1.0, 1.0 / max) * 0.05;
            dx *= f;
            dz *= f;
            if (this.isPushable() && !this.isVehicle()) {
                this.push(-dx, 0.0, -dz);
            }
            if (other.isPushable() && !other.isVehicle()) {
                other.push(dx, 0.0, dz);
            }
        }
    }

    public float getYRot() {
        return this.yRot;
    }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) {
            this.yRot = yRot;
        }
    }

    public float getXRot() {
        return this.xRot;
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) {
            this.xRot = Mth.clamp(xRot % 360.0F, -90.0F, 90.0F);
        }
    }

    public float getYHeadRot() {
        return 0.0F;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public void setYBodyRot(float yBodyRot) {
    }

    public float getViewYRot(float partialTick) {
        return partialTick == 1.0F ? this.getYHeadRot() : Mth.lerp(partialTick, this.yRotO, this.getYRot());
    }

    public float getViewXRot(float partialTick) {
        return partialTick == 1.0F ? this.getXRot() : Mth.lerp(partialTick, this.xRotO, this.getXRot());
    }

    public Vec3 getLookAngle() {
        return this.calculateViewVector(this.getXRot(), this.getYRot());
    }

    public Vec3 getViewVector(float partialTick) {
        return this.calculateViewVector(this.getViewXRot(partialTick), this.getViewYRot(partialTick));
    }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * (float) (Math.PI / 180.0);
        float yaw = -yRot * (float) (Math.PI / 180.0);
        float cosYaw = Mth.cos(yaw);
        float sinYaw = Mth.sin(yaw);
        float cosPitch = Mth.cos(pitch);
        float sinPitch = Mth.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    public void lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 eye = anchor == net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES
                ? this.getEyePosition() : this.position();
        double dx = target.x - eye.x;
        double dy = target.y - eye.y;
        double dz = target.z - eye.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        this.setXRot(Mth.wrapDegrees((float) (-(Mth.atan2(dy, horizontal) * 180.0F / (float) Math.PI))));
        this.setYRot(Mth.wrapDegrees((float) (Mth.atan2(dz, dx) * 180.0F / (float) Math.PI) - 90.0F));
        this.setYHeadRot(this.getYRot());
        this.xRotO = this.getXRot();
        this.yRotO = this.getYRot();
    }

    // --- size and box ---

    public final AABB getBoundingBox() {
        return this.bb;
    }

    public final void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    protected AABB makeBoundingBox() {
        return this.dimensions.makeBoundingBox(this.position);
    }

    public AABB getBoundingBoxForCulling() {
        return this.getBoundingBox();
    }

    public boolean shouldRenderAtSqrDistance(double distance) {
        // Ignores the client's view distance scale, and does not do what Minecraft does with a NaN
        // box size, which is replace it by 1.
        double size = this.getBoundingBox().getSize() * 64.0;
        return distance < size * size;
    }

    public boolean shouldRender(double x, double y, double z) {
        return this.shouldRenderAtSqrDistance(this.distanceToSqr(x, y, z));
    }

    public EntityDimensions getDimensions(Pose pose) {
        return this.type.getDimensions();
    }

    public void refreshDimensions() {
        this.dimensions = this.getDimensions(this.getPose());
        this.eyeHeight = this.dimensions.eyeHeight();
        this.setBoundingBox(this.makeBoundingBox());
    }

    public float getBbWidth() {
        return this.dimensions.width();
    }

    public float getBbHeight() {
        return this.dimensions.height();
    }

    public float getEyeHeight() {
        return this.eyeHeight;
    }

    public float getEyeHeight(Pose pose) {
        return this.getDimensions(pose).eyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(this.getX(), this.getEyeY(), this.getZ());
    }

    public Vec3 getEyePosition(float partialTick) {
        double x = Mth.lerp(partialTick, this.xo, this.getX());
        double y = Mth.lerp(partialTick, this.yo, this.getY()) + this.eyeHeight;
        double z = Mth.lerp(partialTick, this.zo, this.getZ());
        return new Vec3(x, y, z);
    }

    public Pose getPose() {
        return this.pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
        this.refreshDimensions();
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(this.distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return this.distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 pos) {
        return this.distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.getX() - x;
        double dy = this.getY() - y;
        double dz = this.getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // --- ticking and movement ---

    public void tick() {
        this.baseTick();
    }

    public void baseTick() {
        this.xOld = this.xo = this.getX();
        this.yOld = this.yo = this.getY();
        this.zOld = this.zo = this.getZ();
        this.yRotO = this.getYRot();
        this.xRotO = this.getXRot();
        this.tickCount++;
        this.wasTouchingWater = this.level != null && !this.level.getFluidState(this.blockPosition()).isEmpty();
        if (this.remainingFireTicks > 0) {
            // Fire immunity puts fire out at once here, where Minecraft burns off 4 ticks each
            // tick; and since wasTouchingWater counts any fluid, standing in lava also puts fire
            // out.
            if (this.fireImmune() || this.wasTouchingWater) {
                this.remainingFireTicks = 0;
            } else {
                if (this.remainingFireTicks % 20 == 0 && !this.level.isClientSide()) {
                    this.hurt(this.damageSources().onFire(), 1.0F);
                }
                this.remainingFireTicks--;
            }
        }
        if (this.getY() < this.level.getMinBuildHeight() - 64) {
            this.onBelowWorld();
        }
    }

    protected void onBelowWorld() {
        this.discard();
    }

    public void move(MoverType type, Vec3 motion) {
        if (this.noPhysics) {
            this.setPos(this.getX() + motion.x, this.getY() + motion.y, this.getZ() + motion.z);
            this.horizontalCollision = false;
            this.verticalCollision = false;
            this.onGround = false;
            return;
        }
        AABB box = this.getBoundingBox();
        double dy = this.clipAxis(box, 1, motion.y);
        box = box.move(0.0, dy, 0.0);
        double dx = this.clipAxis(box, 0, motion.x);
        box = box.move(dx, 0.0, 0.0);
        double dz = this.clipAxis(box, 2, motion.z);
        box = box.move(0.0, 0.0, dz);
        boolean blockedX = dx != motion.x;
        boolean blockedZ = dz != motion.z;
        boolean groundBefore = this.onGround || (dy != motion.y && motion.y < 0.0);
        if ((blockedX || blockedZ) && groundBefore && this.maxUpStep() > 0.0F) {
            AABB lifted = this.getBoundingBox().move(0.0, this.maxUpStep(), 0.0);
            if (this.isFree(lifted.move(motion.x, 0.0, motion.z))) {
                AABB stepped = lifted.move(motion.x, 0.0, motion.z);
                double down = this.clipAxis(stepped, 1, -this.maxUpStep());
                box = stepped.move(0.0, down, 0.0);
                dx = motion.x;
                dz = motion.z;
                dy = box.minY - this.getBoundingBox().minY;
                blockedX = false;
                blockedZ = false;
            }
        }
        this.horizontalCollision = blockedX || blockedZ;
        this.minorHorizontalCollision = false;
        this.verticalCollision = dy != motion.y;
        this.onGround = this.verticalCollision && motion.y < 0.0;
        this.setPos(this.getX() + dx, this.getY() + dy, this.getZ() + dz);
        if (this.onGround) {
            if (this.fallDistance > 0.0F) {
                this.checkFallDamage();
            }
        } else if (dy < 0.0) {
            this.fallDistance -= (float) dy;
        }
        Vec3 now = this.getDeltaMovement();
        this.setDeltaMovement(blockedX ? 0.0 : now.x, this.verticalCollision ? 0.0 : now.y, blockedZ ? 0.0 : now.z);
    }

    private void checkFallDamage() {
        // Damage is applied only on the server and only for falls over 3 blocks, with multiplier
        // 1; Minecraft routes the landing through the block below, so hay bales or slime blocks
        // change the damage.
        float distance = this.fallDistance;
        this.fallDistance = 0.0F;
        if (!this.level.isClientSide() && distance > 3.0F) {
            this.causeFallDamage(distance, 1.0F, this.damageSources().fall());
        }
    }

    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false;
    }

    public float maxUpStep() {
        return 0.0F;
    }

    /** Moves along one axis (0 x, 1 y, 2 z) until the box meets a solid block. */
    private double clipAxis(AABB box, int axis, double amount) {
        if (amount == 0.0 || this.level == null) {
            return amount;
        }
        AABB target = axis == 0 ? box.move(amount, 0, 0) : axis == 1 ? box.move(0, amount, 0) : box.move(0, 0, amount);
        AABB swept = box.minmax(target);
        double result = amount;
        int x0 = Mth.floor(swept.minX + 1.0E-7), x1 = Mth.floor(swept.maxX - 1.0E-7);
        int y0 = Mth.floor(swept.minY + 1.0E-7), y1 = Mth.floor(swept.maxY - 1.0E-7);
        int z0 = Mth.floor(swept.minZ + 1.0E-7), z1 = Mth.floor(swept.maxZ - 1.0E-7);
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    if (!this.isSolidAt(x, y, z)) {
                        continue;
                    }
                    double lo = axis == 0 ? x : axis == 1 ? y : z;
                    double boxLo = axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ;
                    double boxHi = axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
                    if (amount > 0.0 && lo >= boxHi - 1.0E-7) {
                        result = Math.min(result, lo - boxHi);
                    } else if (amount < 0.0 && lo + 1.0 <= boxLo + 1.0E-7) {
                        result = Math.max(result, lo + 1.0 - boxLo);
                    }
                }
            }
        }
        return result;
    }

    private boolean isSolidAt(int x, int y, int z) {
        // Any non-air block without fluid counts as a full solid cube here; Minecraft uses each
        // block's collision shape, so slabs, fences and flowers collide differently, and a
        // waterlogged block is passable here.
        BlockState state = this.level.getBlockState(new BlockPos(x, y, z));
        return !state.isAir() && state.getFluidState().isEmpty();
    }

    protected boolean isFree(AABB box) {
        // Checks blocks only, whereas Minecraft's collision test also counts entities with hard
        // hitboxes and the world border.
        for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX - 1.0E-7); x++) {
            for (int y = Mth.floor(box.minY); y <= Mth.floor(box.maxY - 1.0E-7); y++) {
                for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ - 1.0E-7); z++) {
                    if (this.isSolidAt(x, y, z)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public boolean isInWall() {
        if (this.noPhysics) {
            return false;
        }
        AABB eyes = AABB.ofSize(this.getEyePosition(), this.getBbWidth() * 0.8F, 1.0E-6, this.getBbWidth() * 0.8F);
        return !this.isFree(eyes);
    }

    public net.minecraft.world.level.ChunkPos chunkPosition() {
        return new net.minecraft.world.level.ChunkPos(this.blockPosition);
    }

    public BlockPos getBlockPosBelowThatAffectsMyMovement() {
        return BlockPos.containing(this.position.x, this.getBoundingBox().minY - 0.5000001, this.position.z);
    }

    public boolean onGround() {
        return this.onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isNoGravity() {
        return this.noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    public final double getGravity() {
        return this.isNoGravity() ? 0.0 : this.getDefaultGravity();
    }

    protected void applyGravity() {
        double gravity = this.getGravity();
        if (gravity != 0.0) {
            this.setDeltaMovement(this.getDeltaMovement().add(0.0, -gravity, 0.0));
        }
    }

    public boolean isInWater() {
        return this.wasTouchingWater;
    }

    public boolean isInLava() {
        // Always false, whereas Minecraft reports contact with lava.
        return false;
    }

    // --- flags ---

    public boolean isInvulnerable() {
        return this.invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isInvulnerableTo(DamageSource source) {
        // Unlike Minecraft, this does not refuse fire damage to fire-immune entities or fall
        // damage to entity types immune to falls.
        return this.isRemoved() || this.invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)
                && !source.isCreativePlayer();
    }

    public boolean isSilent() {
        return this.silent;
    }

    public boolean isInvisible() {
        return this.invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isInvisibleTo(net.minecraft.world.entity.player.Player player) {
        // Spectators, and teammates allowed to see friendly invisibles, also get true here,
        // whereas Minecraft lets them see the entity.
        return this.isInvisible();
    }

    public boolean isShiftKeyDown() {
        return this.shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }

    public boolean isSprinting() {
        return this.sprinting;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean fireImmune() {
        return this.type.fireImmune();
    }

    public boolean isOnFire() {
        return this.remainingFireTicks > 0 && !this.fireImmune();
    }

    public void igniteForSeconds(float seconds) {
        this.remainingFireTicks = Math.max(this.remainingFireTicks, Mth.floor(seconds * 20.0F));
    }

    public void clearFire() {
        this.remainingFireTicks = 0;
    }

    public int getTicksFrozen() {
        return this.ticksFrozen;
    }

    public void setTicksFrozen(int ticks) {
        this.ticksFrozen = ticks;
    }

    public int getTicksRequiredToFreeze() {
        return 140;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean canBeCollidedWith() {
        return false;
    }

    public boolean isAlive() {
        return !this.isRemoved();
    }

    public boolean shouldBeSaved() {
        return (this.removalReason == null || this.removalReason.shouldSave()) && !this.isPassenger()
                && (!this.isVehicle() || !this.hasExactlyOnePlayerPassenger()) && this.type.canSerialize();
    }

    private boolean hasExactlyOnePlayerPassenger() {
        return this.passengers.size() == 1 && this.passengers.get(0) instanceof net.minecraft.world.entity.player.Player;
    }

    /** No scoreboard teams in the host: allied only through the overrides. */
    public boolean isAlliedTo(Entity other) {
        return false;
    }

    public String getScoreboardName() {
        return this.getStringUUID();
    }

    // --- damage ---

    public boolean hurt(DamageSource source, float amount) {
        if (this.isInvulnerableTo(source)) {
            return false;
        }
        this.markHurt();
        return false;
    }

    protected void markHurt() {
        this.hurtMarked = true;
    }

    public boolean skipAttackInteraction(Entity attacker) {
        return false;
    }

    public void kill() {
        // Only removes the entity, whereas Minecraft also sends the entity-die game event.
        this.remove(RemovalReason.KILLED);
    }

    // --- removal ---

    public void remove(RemovalReason reason) {
        this.setRemoved(reason);
    }

    public void discard() {
        this.remove(RemovalReason.DISCARDED);
    }

    public void setRemoved(RemovalReason reason) {
        // Passengers are ejected only for KILLED or DISCARDED, judged by this call's reason even
        // when an earlier reason was kept; Minecraft dismounts passengers on every removal and
        // also tells the level to drop the entity.
        if (this.removalReason == null) {
            this.removalReason = reason;
        }
        if (reason.shouldDestroy()) {
            this.ejectPassengers();
            this.stopRiding();
        }
        this.onRemovedFromLevel();
    }

    public void onRemovedFromLevel() {
    }

    public void onAddedToLevel() {
    }

    public boolean isRemoved() {
        return this.removalReason != null;
    }

    // --- riding ---

    @Nullable
    public Entity getVehicle() {
        return this.vehicle;
    }

    public Entity getRootVehicle() {
        Entity root = this;
        while (root.vehicle != null) {
            root = root.vehicle;
        }
        return root;
    }

    public boolean isPassenger() {
        return this.vehicle != null;
    }

    public boolean isVehicle() {
        return !this.passengers.isEmpty();
    }

    public List<Entity> getPassengers() {
        // Returns the live list, whereas Minecraft hands out an immutable one, so a caller that
        // changes it here changes the riders without any riding checks.
        return this.passengers;
    }

    public boolean hasPassenger(Entity entity) {
        return this.passengers.contains(entity);
    }

    public boolean isPassengerOfSameVehicle(Entity other) {
        return this.vehicle != null && this.getRootVehicle() == other.getRootVehicle();
    }

    protected boolean canAddPassenger(Entity passenger) {
        return this.passengers.isEmpty();
    }

    protected void positionRider(Entity passenger, MoveFunction moveFunction) {
        // Puts the rider's feet on top of the vehicle's box; Minecraft uses each type's passenger
        // attachment points.
        moveFunction.accept(passenger, this.getX(), this.getY() + this.getBbHeight(), this.getZ());
    }

    public void positionRider(Entity passenger) {
        this.positionRider(passenger, Entity::setPos);
    }

    protected boolean canRide(Entity vehicle) {
        return !this.isShiftKeyDown();
    }

    public boolean startRiding(Entity vehicle) {
        return this.startRiding(vehicle, false);
    }

    public boolean startRiding(Entity vehicle, boolean force) {
        // Unlike Minecraft, there is no check that the vehicle is not itself riding this entity,
        // directly or further up.
        if (vehicle == this || vehicle == this.vehicle || (!force && !this.canRide(vehicle))) {
            return false;
        }
        if (!vehicle.canAddPassenger(this)) {
            return false;
        }
        if (this.isPassenger()) {
            this.stopRiding();
        }
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void stopRiding() {
        if (this.vehicle != null) {
            Entity old = this.vehicle;
            this.vehicle = null;
            old.passengers.remove(this);
        }
    }

    public void ejectPassengers() {
        for (Entity passenger : new ArrayList<>(this.passengers)) {
            passenger.stopRiding();
        }
    }

    // --- names ---

    @Nullable
    public Component getCustomName() {
        return this.customName;
    }

    public void setCustomName(@Nullable Component name) {
        this.customName = name;
    }

    public boolean hasCustomName() {
        return this.customName != null;
    }

    public boolean isCustomNameVisible() {
        return this.customNameVisible;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public boolean shouldShowName() {
        return this.isCustomNameVisible() && this.hasCustomName();
    }

    public Component getName() {
        return this.customName != null ? this.customName : this.getTypeName();
    }

    protected Component getTypeName() {
        return this.type.getDescription();
    }

    public Component getDisplayName() {
        // Returns the plain name, whereas Minecraft adds team formatting, a hover event and the
        // UUID as insertion text.
        return this.getName();
    }

    // --- commands ---

    public net.minecraft.world.phys.Vec2 getRotationVector() {
        return new net.minecraft.world.phys.Vec2(this.getXRot(), this.getYRot());
    }

    protected int getPermissionLevel() {
        return 0;
    }

    /** A command source standing at this entity, with its permission level. */
    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() {
        return new net.minecraft.commands.CommandSourceStack(this, this.position(), this.getRotationVector(),
                this.level instanceof net.minecraft.server.level.ServerLevel server ? server : null, this.getPermissionLevel(),
                this.getName().getString(), this.getDisplayName(), this.level.getServer(), this);
    }

    @Override
    public void sendSystemMessage(Component message) {
    }

    @Override
    public boolean acceptsSuccess() {
        return this.level != null && this.level.getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_SENDCOMMANDFEEDBACK);
    }

    @Override
    public boolean acceptsFailure() {
        return true;
    }

    @Override
    public boolean shouldInformAdmins() {
        return true;
    }

    // --- sound ---

    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!this.isSilent() && this.level != null) {
            this.level.playSound(null, this.getX(), this.getY(), this.getZ(), sound, this.getSoundSource(), volume, pitch);
        }
    }

    public void playSound(SoundEvent sound) {
        this.playSound(sound, 1.0F, 1.0F);
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    /** Entity events are client effects (hurt flashes, particles): nothing to do on the host. */
    public void handleEntityEvent(byte id) {
    }

    // --- tracking (inert: no clients) ---

    public void startSeenByPlayer(ServerPlayer player) {
    }

    public void stopSeenByPlayer(ServerPlayer player) {
    }

    // --- save and load ---

    public boolean saveAsPassenger(CompoundTag tag) {
        if (this.removalReason != null && !this.removalReason.shouldSave()) {
            return false;
        }
        String id = this.getEncodeId();
        if (id == null) {
            return false;
        }
        tag.putString("id", id);
        this.saveWithoutId(tag);
        return true;
    }

    public boolean save(CompoundTag tag) {
        return !this.isPassenger() && this.saveAsPassenger(tag);
    }

    @Nullable
    public final String getEncodeId() {
        return this.type.canSerialize() ? EntityType.getKey(this.type).toString() : null;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Riders are not saved here; Minecraft writes them under Passengers, along with fields
        // such as Air, PortalCooldown, Glowing and Tags, which are absent here.
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(this.getX()));
        pos.add(DoubleTag.valueOf(this.getY()));
        pos.add(DoubleTag.valueOf(this.getZ()));
        tag.put("Pos", pos);
        ListTag motion = new ListTag();
        motion.add(DoubleTag.valueOf(this.deltaMovement.x));
        motion.add(DoubleTag.valueOf(this.deltaMovement.y));
        motion.add(DoubleTag.valueOf(this.deltaMovement.z));
        tag.put("Motion", motion);
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(this.yRot));
        rotation.add(FloatTag.valueOf(this.xRot));
        tag.put("Rotation", rotation);
        tag.putFloat("FallDistance", this.fallDistance);
        tag.putShort("Fire", (short) this.remainingFireTicks);
        tag.putBoolean("OnGround", this.onGround);
        tag.putBoolean("Invulnerable", this.invulnerable);
        tag.putUUID("UUID", this.uuid);
        if (this.customName != null) {
            // Saves only the plain text, and load reads it back as a literal, so styling is lost;
            // Minecraft stores the component as JSON.
            tag.putString("CustomName", this.customName.getString());
        }
        if (this.customNameVisible) {
            tag.putBoolean("CustomNameVisible", true);
        }
        if (this.silent) {
            tag.putBoolean("Silent", true);
        }
        if (this.noGravity) {
            tag.putBoolean("NoGravity", true);
        }
        if (this.ticksFrozen > 0) {
            tag.putInt("TicksFrozen", this.ticksFrozen);
        }
        if (this.persistentData != null) {
            tag.put("NeoForgeData", this.persistentData.copy());
        }
        this.addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        ListTag motion = tag.getList("Motion", Tag.TAG_DOUBLE);
        ListTag rotation = tag.getList("Rotation", Tag.TAG_FLOAT);
        // Motion is taken as saved, whereas Minecraft zeroes any component whose size is over 10.
        if (motion.size() == 3) {
            this.setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        }
        if (pos.size() == 3) {
            this.setPosRaw(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
            this.xo = this.xOld = this.getX();
            this.yo = this.yOld = this.getY();
            this.zo = this.zOld = this.getZ();
        }
        if (rotation.size() == 2) {
            this.setYRot(rotation.getFloat(0));
            this.setXRot(rotation.getFloat(1));
            this.yRotO = this.getYRot();
            this.xRotO = this.getXRot();
            this.setYHeadRot(this.getYRot());
            this.setYBodyRot(this.getYRot());
        }
        this.fallDistance = tag.getFloat("FallDistance");
        this.remainingFireTicks = tag.getShort("Fire");
        this.onGround = tag.getBoolean("OnGround");
        this.invulnerable = tag.getBoolean("Invulnerable");
        if (tag.hasUUID("UUID")) {
            this.uuid = tag.getUUID("UUID");
        }
        if (tag.contains("CustomName", Tag.TAG_STRING)) {
            this.customName = Component.literal(tag.getString("CustomName"));
        }
        this.customNameVisible = tag.getBoolean("CustomNameVisible");
        this.silent = tag.getBoolean("Silent");
        this.noGravity = tag.getBoolean("NoGravity");
        this.ticksFrozen = tag.getInt("TicksFrozen");
        if (tag.contains("NeoForgeData", Tag.TAG_COMPOUND)) {
            this.persistentData = tag.getCompound("NeoForgeData").copy();
        }
        this.readAdditionalSaveData(tag);
        this.setPos(this.getX(), this.getY(), this.getZ());
    }

    // --- item drops ---

    @Nullable
    public net.minecraft.world.entity.item.ItemEntity spawnAtLocation(net.minecraft.world.item.ItemStack stack) {
        return this.spawnAtLocation(stack, 0.0F);
    }

    @Nullable
    public net.minecraft.world.entity.item.ItemEntity spawnAtLocation(net.minecraft.world.item.ItemStack stack, float yOffset) {
        if (stack.isEmpty() || this.level.isClientSide()) {
            return null;
        }
        net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(
                this.level, this.getX(), this.getY() + yOffset, this.getZ(), stack);
        item.setDefaultPickUpDelay();
        this.level.addFreshEntity(item);
        return item;
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "%s['%s'/%d, x=%.2f, y=%.2f, z=%.2f]", this.getClass().getSimpleName(),
                this.getName().getString(), this.id, this.getX(), this.getY(), this.getZ());
    }

    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player,
            net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() {
            return this.destroy;
        }

        public boolean shouldSave() {
            return this.save;
        }
    }
}
