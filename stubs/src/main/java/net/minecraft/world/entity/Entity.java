// Stand-in for Minecraft's Entity: not the game, only what syrevel-relics calls.
// Keeps the plain state the mod reads back: level, id/UUID, position (and last tick's), motion,
// rotation, box, ground/collision flags, removal, tags, passengers/vehicle, fire, synched data,
// attachments. move() walks the box through the level's collisions axis by axis.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Team;

public abstract class Entity implements SyncedDataHolder, AttachmentTarget {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    protected static final int FLAG_ONFIRE = 0;
    protected static final int FLAG_SHIFT_KEY_DOWN = 1;
    protected static final int FLAG_SPRINTING = 3;
    protected static final int FLAG_SWIMMING = 4;
    protected static final int FLAG_INVISIBLE = 5;
    protected static final int FLAG_FALL_FLYING = 7;
    protected static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS_ID = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Boolean> DATA_NO_GRAVITY = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_SILENT = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_AIR_SUPPLY_ID = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.INT);

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected String stringUUID = uuid.toString();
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
    private AABB bb;
    private EntityDimensions dimensions;
    private Pose pose = Pose.STANDING;
    private float eyeHeight;

    private boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean verticalCollisionBelow;
    public boolean hasImpulse;
    public boolean hurtMarked;
    public boolean needsSync;
    public boolean noPhysics;
    public double fallDistance;
    public int tickCount;
    public int invulnerableTime;
    protected boolean firstTick = true;
    protected boolean wasTouchingWater;

    private RemovalReason removalReason;
    private final Set<String> tags = new HashSet<>();
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    protected int boardingCooldown;
    private int remainingFireTicks;
    private boolean invulnerable;
    private int portalCooldown;
    private Component customName;
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        builder.define(DATA_SHARED_FLAGS_ID, (byte) 0);
        builder.define(DATA_NO_GRAVITY, false);
        builder.define(DATA_SILENT, false);
        builder.define(DATA_AIR_SUPPLY_ID, getMaxAirSupply());
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0.0, 0.0, 0.0);
        this.eyeHeight = dimensions.eyeHeight();
    }

    // ---- identity ----
    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public RegistryAccess registryAccess() { return level.registryAccess(); }
    public DamageSources damageSources() { return level.damageSources(); }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public String getStringUUID() { return stringUUID; }
    public void setUUID(UUID uuid) {
        this.uuid = uuid;
        this.stringUUID = uuid.toString();
    }
    public RandomSource getRandom() { return random; }
    public SynchedEntityData getEntityData() { return entityData; }
    public boolean is(Entity entity) { return this == entity; }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {}

    // ---- position and rotation ----
    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public double getX(double scale) { return position.x + getBbWidth() * scale; }
    public double getY(double scale) { return position.y + getBbHeight() * scale; }
    public double getZ(double scale) { return position.z + getBbWidth() * scale; }
    public BlockPos blockPosition() { return blockPosition; }
    public int getBlockX() { return blockPosition.getX(); }
    public int getBlockY() { return blockPosition.getY(); }
    public int getBlockZ() { return blockPosition.getZ(); }
    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, position.x), Mth.lerp(partialTick, yo, position.y), Mth.lerp(partialTick, zo, position.z));
    }

    public final void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
    public void setPos(double x, double y, double z) {
        setPosRaw(x, y, z);
        setBoundingBox(makeBoundingBox());
    }
    /**
     * Minecraft also tells the level that the entity moved, so it is filed under its new chunk
     * section; this stub only changes the fields.
     */
    public final void setPosRaw(double x, double y, double z) {
        if (position.x != x || position.y != y || position.z != z) {
            position = new Vec3(x, y, z);
            blockPosition = BlockPos.containing(x, y, z);
        }
    }
    public void snapTo(Vec3 pos) { snapTo(pos.x, pos.y, pos.z); }
    public void snapTo(double x, double y, double z) { snapTo(x, y, z, getYRot(), getXRot()); }
    public void snapTo(Vec3 pos, float yRot, float xRot) { snapTo(pos.x, pos.y, pos.z, yRot, xRot); }
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPosRaw(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
        setBoundingBox(makeBoundingBox());
    }
    public void setOldPosAndRot() {
        setOldPos();
        setOldRot();
    }
    public void setOldPos() {
        xo = xOld = position.x;
        yo = yOld = position.y;
        zo = zOld = position.z;
    }
    public void setOldRot() {
        yRotO = yRot;
        xRotO = xRot;
    }

    public float getYRot() { return yRot; }
    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) this.yRot = yRot;
    }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) this.xRot = Math.clamp(xRot % 360.0F, -90.0F, 90.0F);
    }
    public float getYHeadRot() { return 0.0F; }
    public void setYHeadRot(float yHeadRot) {}
    public float getVisualRotationYInDegrees() { return getYRot(); }
    public void setYBodyRot(float yBodyRot) {}
    public float getViewYRot(float partialTick) { return partialTick == 1.0F ? yRot : Mth.rotLerp(partialTick, yRotO, yRot); }
    public float getViewXRot(float partialTick) { return partialTick == 1.0F ? xRot : Mth.lerp(partialTick, xRotO, xRot); }
    public float getYRot(float partialTick) { return getViewYRot(partialTick); }
    public float getXRot(float partialTick) { return getViewXRot(partialTick); }
    public Vec3 getLookAngle() { return calculateViewVector(getXRot(), getYRot()); }
    public Vec3 getViewVector(float partialTick) { return calculateViewVector(getViewXRot(partialTick), getViewYRot(partialTick)); }
    public Direction getDirection() { return Direction.fromYRot(getYRot()); }
    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * (float) (Math.PI / 180.0);
        float yaw = -yRot * (float) (Math.PI / 180.0);
        float cy = Mth.cos(yaw);
        float sy = Mth.sin(yaw);
        float cp = Mth.cos(pitch);
        float sp = Mth.sin(pitch);
        return new Vec3(sy * cp, -sp, cy * cp);
    }

    // ---- eyes, box and size ----
    public final float getEyeHeight() { return eyeHeight; }
    public final float getEyeHeight(Pose pose) { return getDimensions(pose).eyeHeight(); }
    public final double getEyeY() { return position.y + eyeHeight; }
    public final Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
    public final Vec3 getEyePosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, getX()), Mth.lerp(partialTick, yo, getY()) + eyeHeight, Mth.lerp(partialTick, zo, getZ()));
    }
    public final AABB getBoundingBox() { return bb; }
    public final void setBoundingBox(AABB bb) { this.bb = bb; }
    protected final AABB makeBoundingBox() { return makeBoundingBox(position); }
    protected AABB makeBoundingBox(Vec3 position) { return dimensions.makeBoundingBox(position); }
    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }
    public final float getBbWidth() { return dimensions.width(); }
    public final float getBbHeight() { return dimensions.height(); }
    public void refreshDimensions() {
        EntityDimensions next = getDimensions(getPose());
        this.dimensions = next;
        this.eyeHeight = next.eyeHeight();
        setBoundingBox(makeBoundingBox());
    }
    public Pose getPose() { return pose; }
    public void setPose(Pose pose) {
        if (this.pose != pose) {
            this.pose = pose;
            refreshDimensions();
        }
    }
    public boolean hasPose(Pose pose) { return getPose() == pose; }
    public float maxUpStep() { return 0.0F; }
    public Vec3 getVehicleAttachmentPoint(Entity vehicle) {
        return dimensions.attachments().get(EntityAttachment.VEHICLE, 0, yRot);
    }

    // ---- distances ----
    public float distanceTo(Entity other) {
        float dx = (float) (getX() - other.getX()), dy = (float) (getY() - other.getY()), dz = (float) (getZ() - other.getZ());
        return Mth.sqrt(dx * dx + dy * dy + dz * dz);
    }
    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }
    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }
    public boolean closerThan(Entity other, double distance) { return distanceToSqr(other) < distance * distance; }
    /** Mouse look: 0.15 degrees a unit, the pitch kept between straight up and straight down. */
    public void turn(double yaw, double pitch) {
        float dx = (float) pitch * 0.15F;
        float dy = (float) yaw * 0.15F;
        setXRot(Mth.clamp(getXRot() + dx, -90.0F, 90.0F));
        setYRot(getYRot() + dy);
        xRotO = Mth.clamp(xRotO + dx, -90.0F, 90.0F);
        yRotO += dy;
    }

    // ---- motion ----
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) {
        if (motion.isFinite()) deltaMovement = motion;
    }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    /**
     * This stub ignores the movement; Minecraft uses it to find the block the entity stands on.
     */
    public void setOnGroundWithMovement(boolean onGround, boolean horizontalCollision, Vec3 movement) {
        this.onGround = onGround;
        this.horizontalCollision = horizontalCollision;
    }
    public boolean isNoGravity() { return entityData.get(DATA_NO_GRAVITY); }
    public void setNoGravity(boolean noGravity) { entityData.set(DATA_NO_GRAVITY, noGravity); }
    protected double getDefaultGravity() { return 0.0; }
    public final double getGravity() { return isNoGravity() ? 0.0 : getDefaultGravity(); }
    public boolean isInWater() { return wasTouchingWater; }
    /**
     * This stub counts any fluid at eye level, lava included; Minecraft's check is for water.
     */
    public boolean isUnderWater() { return !level.getFluidState(BlockPos.containing(getEyePosition())).isEmpty(); }
    public boolean isSwimming() { return getSharedFlag(FLAG_SWIMMING); }
    public int getMaxAirSupply() { return 300; }
    public int getAirSupply() { return entityData.get(DATA_AIR_SUPPLY_ID); }
    public void setAirSupply(int air) { entityData.set(DATA_AIR_SUPPLY_ID, air); }

    /** Moves by the given amount, stopped by the level's collisions along each axis. */
    public void move(MoverType moverType, Vec3 movement) {
        // Unlike Minecraft, this stub never steps up onto blocks (Minecraft does when maxUpStep is
        // above 0), ignores the world border, and applies no block speed factor to the motion.
        if (noPhysics) {
            setPos(getX() + movement.x, getY() + movement.y, getZ() + movement.z);
            horizontalCollision = verticalCollision = verticalCollisionBelow = false;
            return;
        }
        Vec3 allowed = collide(movement);
        if (allowed.lengthSqr() > 1.0E-7) setPos(getX() + allowed.x, getY() + allowed.y, getZ() + allowed.z);
        boolean blockedX = !Mth.equal(movement.x, allowed.x);
        boolean blockedZ = !Mth.equal(movement.z, allowed.z);
        horizontalCollision = blockedX || blockedZ;
        verticalCollision = movement.y != allowed.y;
        verticalCollisionBelow = verticalCollision && movement.y < 0.0;
        setOnGroundWithMovement(verticalCollisionBelow, horizontalCollision, allowed);
        // Minecraft hands the landing to the block below (fallOn), which can scale the damage or
        // cancel it, as hay, beds and slime do; this stub always passes it straight to
        // causeFallDamage with a multiplier of 1.0.
        if (onGround) {
            // The landing: what was fallen turns into fall damage, then the count starts over.
            if (fallDistance > 0.0) causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            fallDistance = 0.0;
        } else if (allowed.y < 0.0) {
            fallDistance -= allowed.y;
        }
        if (horizontalCollision || verticalCollision) {
            Vec3 m = deltaMovement;
            setDeltaMovement(blockedX ? 0.0 : m.x, verticalCollision ? 0.0 : m.y, blockedZ ? 0.0 : m.z);
        }
    }

    /** The part of the movement the level lets through: Y first, then the larger horizontal axis. */
    protected Vec3 collide(Vec3 movement) {
        if (movement.lengthSqr() == 0.0) return movement;
        AABB box = getBoundingBox();
        List<VoxelShape> shapes = collectAllColliders(this, level, box.expandTowards(movement));
        if (shapes.isEmpty()) return movement;
        double dy = Shapes.collide(Direction.Axis.Y, box, shapes, movement.y);
        box = box.move(0.0, dy, 0.0);
        double dx, dz;
        if (Math.abs(movement.x) >= Math.abs(movement.z)) {
            dx = Shapes.collide(Direction.Axis.X, box, shapes, movement.x);
            box = box.move(dx, 0.0, 0.0);
            dz = Shapes.collide(Direction.Axis.Z, box, shapes, movement.z);
        } else {
            dz = Shapes.collide(Direction.Axis.Z, box, shapes, movement.z);
            box = box.move(0.0, 0.0, dz);
            dx = Shapes.collide(Direction.Axis.X, box, shapes, movement.x);
        }
        return new Vec3(dx, dy, dz);
    }

    /** The block shapes and the boxes of entities this one collides with, within the box. */
    public static List<VoxelShape> collectAllColliders(Entity entity, Level level, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        for (Entity other : level.getEntities(entity, box.inflate(1.0E-7))) {
            if (entity != null && other.canBeCollidedWith(entity) && !entity.isPassengerOfSameVehicle(other)) {
                shapes.add(Shapes.create(other.getBoundingBox()));
            }
        }
        shapes.addAll(level.getBlockCollisions(entity, box));
        return shapes;
    }

    // ---- ticking ----
    public void tick() {
        baseTick();
    }

    public void baseTick() {
        // In this stub any liquid in the box sets this flag, lava included, and it neither puts
        // out fire nor resets fallDistance; Minecraft counts water only, does both, and lets the
        // current push the entity.
        wasTouchingWater = level.containsAnyLiquid(getBoundingBox().deflate(0.001));
        if (isPassenger() && getVehicle().isRemoved()) stopRiding();
        if (boardingCooldown > 0) boardingCooldown--;
        if (portalCooldown > 0) portalCooldown--;
        if (level instanceof ServerLevel serverLevel) {
            if (remainingFireTicks > 0) {
                if (fireImmune()) {
                    setRemainingFireTicks(remainingFireTicks - 4);
                } else {
                    if (remainingFireTicks % 20 == 0) hurtServer(serverLevel, damageSources().onFire(), 1.0F);
                    setRemainingFireTicks(remainingFireTicks - 1);
                }
            }
        }
        if (invulnerableTime > 0 && !(this instanceof LivingEntity)) invulnerableTime--;
        if (!level.isClientSide()) setSharedFlagOnFire(remainingFireTicks > 0);
        firstTick = false;
    }

    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (isPassenger()) getVehicle().positionRider(this);
    }

    public void checkDespawn() {}

    // ---- removal ----
    public final boolean isRemoved() { return removalReason != null; }
    public boolean isAlive() { return !isRemoved(); }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill(ServerLevel level) {
        remove(RemovalReason.KILLED);
    }
    public void remove(RemovalReason reason) { setRemoved(reason); }
    /** An entity that was loaded into a server level (ENTITY_LOAD) leaves it: ENTITY_UNLOAD. */
    protected final void setRemoved(RemovalReason reason) {
        if (removalReason != null) return;
        boolean loaded = level instanceof ServerLevel serverLevel && serverLevel.getEntity(uuid) == this;
        removalReason = reason;
        if (reason.shouldDestroy()) {
            ejectPassengers();
            if (isPassenger()) stopRiding();
        }
        onRemoval(reason);
        if (loaded) ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(this, (ServerLevel) level);
    }
    public void onRemoval(RemovalReason reason) {}
    public void unsetRemoved() { removalReason = null; }
    public boolean shouldBeSaved() { return (removalReason == null || removalReason.shouldSave()) && !isPassenger() && (!isVehicle() || !hasExactlyOnePlayerPassenger()); }
    public boolean hasExactlyOnePlayerPassenger() { return passengers.size() == 1 && passengers.get(0) instanceof Player; }

    // ---- damage ----
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }
    public boolean hurtClient(DamageSource source) { return false; }
    /** Whether the fall hurt; a plain entity takes no fall damage. */
    public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource source) { return false; }
    public final boolean hurtOrSimulate(DamageSource source, float amount) {
        return level instanceof ServerLevel serverLevel ? hurtServer(serverLevel, source, amount) : hurtClient(source);
    }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public final boolean isInvulnerableToBase(DamageSource source) {
        // Minecraft also treats fall damage as blocked when the entity type is tagged immune to
        // it; this stub has no such check.
        return isRemoved()
                || invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY) && !source.isCreativePlayer()
                || source.is(net.minecraft.tags.DamageTypeTags.IS_FIRE) && fireImmune();
    }
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) { return isInvulnerableToBase(source); }
    public boolean fireImmune() { return type.fireImmune(); }
    public boolean isAttackable() { return true; }
    public boolean killedEntity(ServerLevel level, LivingEntity killed, DamageSource source) { return true; }
    public ItemStack getWeaponItem() { return null; }
    public boolean skipAttackInteraction(Entity attacker) { return false; }
    public boolean canBeHitByProjectile() { return isAlive() && isPickable(); }
    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    public boolean canBeCollidedWith(Entity other) { return false; }
    public boolean isSpectator() { return false; }
    public boolean isAlliedTo(Entity other) { return isAlliedTo(other.getTeam()); }
    public boolean isAlliedTo(Team team) { return getTeam() != null && getTeam().isAlliedTo(team); }
    public PlayerTeam getTeam() { return level.getScoreboard().getPlayersTeam(getScoreboardName()); }
    public String getScoreboardName() { return stringUUID; }
    public void thunderHit(ServerLevel level, LightningBolt lightning) {
        // Minecraft first adds one fire tick and lights the entity for 8 seconds only when the
        // count then stands at 0; this stub always sets at least 8 seconds of fire.
        igniteForSeconds(8.0F);
        hurtServer(level, damageSources().lightningBolt(), 5.0F);
    }

    // ---- fire and freezing ----
    public int getRemainingFireTicks() { return remainingFireTicks; }
    public void setRemainingFireTicks(int ticks) { remainingFireTicks = ticks; }
    public void igniteForSeconds(float seconds) { igniteForTicks(Mth.floor(seconds * 20.0F)); }
    public void igniteForTicks(int ticks) {
        if (remainingFireTicks < ticks) setRemainingFireTicks(ticks);
    }
    public void clearFire() { setRemainingFireTicks(Math.min(0, remainingFireTicks)); }
    public void setSharedFlagOnFire(boolean onFire) { setSharedFlag(FLAG_ONFIRE, onFire); }

    // ---- shared flags ----
    protected boolean getSharedFlag(int flag) { return (entityData.get(DATA_SHARED_FLAGS_ID) & 1 << flag) != 0; }
    protected void setSharedFlag(int flag, boolean value) {
        byte flags = entityData.get(DATA_SHARED_FLAGS_ID);
        entityData.set(DATA_SHARED_FLAGS_ID, (byte) (value ? flags | 1 << flag : flags & ~(1 << flag)));
    }
    public boolean isShiftKeyDown() { return getSharedFlag(FLAG_SHIFT_KEY_DOWN); }
    public void setShiftKeyDown(boolean down) { setSharedFlag(FLAG_SHIFT_KEY_DOWN, down); }
    public boolean isCrouching() { return hasPose(Pose.CROUCHING); }
    public boolean isSprinting() { return getSharedFlag(FLAG_SPRINTING); }
    public void setSprinting(boolean sprinting) { setSharedFlag(FLAG_SPRINTING, sprinting); }
    public boolean isInvisible() { return getSharedFlag(FLAG_INVISIBLE); }
    public void setInvisible(boolean invisible) { setSharedFlag(FLAG_INVISIBLE, invisible); }
    public boolean isSilent() { return entityData.get(DATA_SILENT); }
    public void setSilent(boolean silent) { entityData.set(DATA_SILENT, silent); }

    // ---- names ----
    public Component getName() {
        Component custom = getCustomName();
        return custom != null ? custom : getTypeName();
    }
    protected Component getTypeName() { return type.getDescription(); }
    public Component getDisplayName() { return getName(); }
    public Component getCustomName() { return customName; }
    public boolean hasCustomName() { return customName != null; }
    public void setCustomName(Component name) { customName = name; }
    public void sendSystemMessage(Component message) {}

    // ---- tags ----
    public Set<String> entityTags() { return tags; }
    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }
    public boolean removeTag(String tag) { return tags.remove(tag); }

    // ---- portals ----
    public void setPortalCooldown(int ticks) { portalCooldown = ticks; }
    public boolean isOnPortalCooldown() { return portalCooldown > 0; }

    /** Same level: moves in place. Another level: a copy joins the new level and this one is removed. */
    public Entity teleport(TeleportTransition transition) {
        if (!(level instanceof ServerLevel from) || isRemoved()) return null;
        ServerLevel to = transition.newLevel();
        Vec3 pos = transition.position();
        if (to == from) {
            snapTo(pos.x, pos.y, pos.z, transition.yRot(), transition.xRot());
            setDeltaMovement(transition.deltaMovement());
            transition.postTeleportTransition().onTransition(this);
            return this;
        }
        // Minecraft teleports the passengers too and seats them on the copy; this stub leaves them
        // behind, dismounted.
        ejectPassengers();
        if (isPassenger()) stopRiding();
        Entity copy = type.create(to, EntitySpawnReason.DIMENSION_TRAVEL);
        if (copy == null) return null;
        copy.restoreFrom(this);
        copy.snapTo(pos.x, pos.y, pos.z, transition.yRot(), transition.xRot());
        copy.setDeltaMovement(transition.deltaMovement());
        setRemoved(RemovalReason.CHANGED_DIMENSION);
        to.addFreshEntity(copy);
        ServerEntityLevelChangeEvents.AFTER_ENTITY_CHANGE_LEVEL.invoker().afterChangeLevel(this, copy, from, to);
        transition.postTeleportTransition().onTransition(copy);
        return copy;
    }
    /** Takes over the saved state of an entity that moved here from another level. */
    public void restoreFrom(Entity old) {
        net.minecraft.world.level.storage.TagValueOutput saved = new net.minecraft.world.level.storage.TagValueOutput();
        old.saveWithoutId(saved);
        load(saved.asInput());
        portalCooldown = old.portalCooldown;
        copyAttachmentsFrom(old, false);
    }

    // ---- passengers and vehicle ----
    public boolean startRiding(Entity vehicle) { return startRiding(vehicle, false, true); }
    public boolean startRiding(Entity vehicle, boolean force) { return startRiding(vehicle, force, true); }
    public boolean startRiding(Entity vehicle, boolean force, boolean sendEvent) {
        if (vehicle == this.vehicle) return false;
        if (!vehicle.couldAcceptPassenger()) return false;
        for (Entity e = vehicle; e.vehicle != null; e = e.vehicle) {
            if (e.vehicle == this) return false;
        }
        if (!force && (!canRide(vehicle) || !vehicle.canAddPassenger(this))) return false;
        if (isPassenger()) stopRiding();
        setPose(Pose.STANDING);
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        return true;
    }
    protected boolean canRide(Entity vehicle) { return !isShiftKeyDown() && boardingCooldown <= 0; }
    protected boolean couldAcceptPassenger() { return true; }
    protected boolean canAddPassenger(Entity passenger) { return passengers.isEmpty(); }
    protected void addPassenger(Entity passenger) {
        if (passenger.getVehicle() != this) throw new IllegalStateException("Use x.startRiding(y), not y.addPassenger(x)");
        passengers.add(passenger);
    }
    protected void removePassenger(Entity passenger) {
        if (passenger.getVehicle() == this) throw new IllegalStateException("Use x.stopRiding(y), not y.removePassenger(x)");
        passengers.remove(passenger);
        passenger.boardingCooldown = 60;
    }
    public void removeVehicle() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.removePassenger(this);
        }
    }
    public void stopRiding() { removeVehicle(); }
    /** Where a rider gets off: on top of this vehicle's box. */
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) { return new Vec3(getX(), getBoundingBox().maxY, getZ()); }
    public void ejectPassengers() {
        for (int i = passengers.size() - 1; i >= 0; i--) passengers.get(i).stopRiding();
    }
    public List<Entity> getPassengers() { return Collections.unmodifiableList(new ArrayList<>(passengers)); }
    public Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }
    public boolean hasPassenger(Entity entity) { return passengers.contains(entity); }
    public boolean hasPassenger(java.util.function.Predicate<Entity> test) {
        for (Entity p : passengers) if (test.test(p)) return true;
        return false;
    }
    public boolean isPassenger() { return vehicle != null; }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public Entity getVehicle() { return vehicle; }
    public Entity getRootVehicle() {
        Entity root = this;
        while (root.isPassenger()) root = root.getVehicle();
        return root;
    }
    public boolean isPassengerOfSameVehicle(Entity other) { return getRootVehicle() == other.getRootVehicle(); }
    public LivingEntity getControllingPassenger() { return null; }
    public final void positionRider(Entity passenger) {
        if (hasPassenger(passenger)) positionRider(passenger, Entity::setPos);
    }
    protected void positionRider(Entity passenger, MoveFunction moveFunction) {
        Vec3 seat = getPassengerRidingPosition(passenger);
        Vec3 offset = passenger.getVehicleAttachmentPoint(this);
        moveFunction.accept(passenger, seat.x - offset.x, seat.y - offset.y, seat.z - offset.z);
    }
    public Vec3 getPassengerRidingPosition(Entity passenger) {
        return position().add(getPassengerAttachmentPoint(passenger, dimensions, 1.0F));
    }
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        int index = Math.max(passengers.indexOf(passenger), 0);
        return dimensions.attachments().getClamped(EntityAttachment.PASSENGER, index, yRot);
    }

    // ---- sounds and drops ----
    public void playSound(SoundEvent sound) { playSound(sound, 1.0F, 1.0F); }
    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!isSilent()) level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }
    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) { return spawnAtLocation(level, stack, 0.0F); }
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack, float yOffset) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }

    // ---- interaction and rendering hooks (no rendering in the stand-in) ----
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 hitPos) { return InteractionResult.PASS; }
    public boolean shouldRenderAtSqrDistance(double distanceSqr) {
        // This stub leaves out getViewScale; Minecraft also multiplies the distance by it and uses
        // 1 in place of a NaN box size.
        double size = getBoundingBox().getSize() * 64.0;
        return distanceSqr < size * size;
    }
    public boolean shouldRender(double x, double y, double z) { return shouldRenderAtSqrDistance(distanceToSqr(x, y, z)); }
    public void startSeenByPlayer(ServerPlayer player) {}
    public void stopSeenByPlayer(ServerPlayer player) {}
    public InterpolationHandler getInterpolation() { return null; }
    public double getViewScale() { return 1.0; }

    // ---- save and load ----
    public void saveWithoutId(ValueOutput output) {
        output.store("Pos", Vec3.CODEC, position);
        output.store("Motion", Vec3.CODEC, deltaMovement);
        output.putFloat("Yaw", yRot);
        output.putFloat("Pitch", xRot);
        output.putDouble("fall_distance", fallDistance);
        output.putInt("Fire", remainingFireTicks);
        output.putBoolean("OnGround", onGround);
        output.putBoolean("Invulnerable", invulnerable);
        output.putInt("PortalCooldown", portalCooldown);
        // This stub writes both as plain strings, with the tags joined by newlines; Minecraft
        // saves UUID as four ints and Tags as a list, so the two save formats differ.
        output.putString("UUID", stringUUID);
        if (isNoGravity()) output.putBoolean("NoGravity", true);
        if (isSilent()) output.putBoolean("Silent", true);
        if (!tags.isEmpty()) output.putString("Tags", String.join("\n", tags));
        addAdditionalSaveData(output);
    }
    public void load(ValueInput input) {
        Vec3 pos = input.read("Pos", Vec3.CODEC).orElse(Vec3.ZERO);
        setDeltaMovement(input.read("Motion", Vec3.CODEC).orElse(Vec3.ZERO));
        setYRot(input.getFloatOr("Yaw", 0.0F));
        setXRot(input.getFloatOr("Pitch", 0.0F));
        snapTo(pos.x, pos.y, pos.z, getYRot(), getXRot());
        fallDistance = input.getDoubleOr("fall_distance", 0.0);
        remainingFireTicks = input.getIntOr("Fire", 0);
        onGround = input.getBooleanOr("OnGround", false);
        invulnerable = input.getBooleanOr("Invulnerable", false);
        portalCooldown = input.getIntOr("PortalCooldown", 0);
        String id = input.getStringOr("UUID", "");
        if (!id.isEmpty()) setUUID(UUID.fromString(id));
        setNoGravity(input.getBooleanOr("NoGravity", false));
        setSilent(input.getBooleanOr("Silent", false));
        tags.clear();
        String saved = input.getStringOr("Tags", "");
        if (!saved.isEmpty()) tags.addAll(List.of(saved.split("\n")));
        readAdditionalSaveData(input);
    }
    protected abstract void readAdditionalSaveData(ValueInput input);
    protected abstract void addAdditionalSaveData(ValueOutput output);

    // ---- attachments (Fabric's interface injection) ----
    @SuppressWarnings("unchecked")
    @Override
    public <A> A getAttached(AttachmentType<A> type) { return (A) attachments.get(type); }
    @SuppressWarnings("unchecked")
    @Override
    public <A> A setAttached(AttachmentType<A> type, A value) {
        return (A) (value == null ? attachments.remove(type) : attachments.put(type, value));
    }
    @Override
    public boolean hasAttached(AttachmentType<?> type) { return attachments.containsKey(type); }
    /** Copies the attachments a respawn keeps (copyOnDeath) or all of them (a level change). */
    public void copyAttachmentsFrom(Entity old, boolean death) {
        for (Map.Entry<AttachmentType<?>, Object> entry : old.attachments.entrySet()) {
            if (!death || entry.getKey().copyOnDeath()) attachments.put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", l='" + (level == null ? "~NULL~" : level.dimension().identifier()) + "', x=" + getX() + ", y=" + getY() + ", z=" + getZ() + "]";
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

        public boolean shouldDestroy() { return destroy; }
        public boolean shouldSave() { return save; }
    }
}
