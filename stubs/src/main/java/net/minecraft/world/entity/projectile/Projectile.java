// Stand-in for Minecraft's Projectile: not the game, only what syrevel-relics calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** An entity with an owner that is shot with a motion and reacts to what it hits. */
public abstract class Projectile extends Entity implements TraceableEntity {
    protected EntityReference<Entity> owner;
    private boolean leftOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(Entity owner) {
        this.owner = owner == null ? null : EntityReference.of(owner);
    }

    protected void setOwner(EntityReference<Entity> owner) {
        this.owner = owner;
    }

    @Override
    public Entity getOwner() {
        return owner == null ? null : owner.getEntity(level(), Entity.class);
    }

    public boolean ownedBy(Entity entity) {
        return owner != null && owner.matches(entity);
    }

    @Override
    public void tick() {
        if (!leftOwner) leftOwner = checkLeftOwner();
        super.tick();
    }

    /**
     * The game counts the projectile as still near its owner while any pickable, non-spectator
     * entity on the owner's root vehicle overlaps this box; this stub tests only the owner's own
     * box.
     */
    private boolean checkLeftOwner() {
        Entity shooter = getOwner();
        return shooter == null || !shooter.getBoundingBox().intersects(getBoundingBox().expandTowards(getDeltaMovement()).inflate(1.0));
    }

    public Vec3 getMovementToShoot(double x, double y, double z, float velocity, float inaccuracy) {
        double spread = 0.0075 * inaccuracy;
        return new Vec3(x, y, z).normalize()
                .add(random.nextGaussian() * spread, random.nextGaussian() * spread, random.nextGaussian() * spread)
                .scale(velocity);
    }

    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        setDeltaMovement(getMovementToShoot(x, y, z, velocity, inaccuracy));
        updateRotation();
    }

    /** Faces along the motion: yaw from x/z, pitch from the climb. */
    protected void updateRotation() {
        // The game eases yaw and pitch toward these angles from the previous tick's; this stub
        // snaps straight to them.
        Vec3 motion = getDeltaMovement();
        if (motion.lengthSqr() < 1.0E-12) return;
        setYRot((float) Math.toDegrees(Math.atan2(motion.x, motion.z)));
        setXRot((float) Math.toDegrees(Math.atan2(motion.y, motion.horizontalDistance())));
    }

    public void shootFromRotation(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        float x = -(float) Math.sin(Math.toRadians(yRot)) * (float) Math.cos(Math.toRadians(xRot));
        float y = -(float) Math.sin(Math.toRadians(xRot + roll));
        float z = (float) Math.cos(Math.toRadians(yRot)) * (float) Math.cos(Math.toRadians(xRot));
        shoot(x, y, z, velocity, inaccuracy);
        Vec3 shooterMotion = shooter.getDeltaMovement();
        setDeltaMovement(getDeltaMovement().add(shooterMotion.x, shooter.onGround() ? 0.0 : shooterMotion.y, shooterMotion.z));
    }

    /** Moves by the motion and hands what it reached to onHit; returns the hit (MISS when nothing). */
    protected HitResult moveAndHit() {
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        Vec3 next = hit.getType() == HitResult.Type.MISS ? position().add(getDeltaMovement()) : hit.getLocation();
        setPos(next);
        if (hit.getType() != HitResult.Type.MISS && !isRemoved()) hitTargetOrDeflectSelf(hit);
        return hit;
    }

    /**
     * The game first asks a hit entity for its deflection and deflects, instead of calling onHit,
     * when that is not NONE; this stub always calls onHit and returns NONE.
     */
    protected ProjectileDeflection hitTargetOrDeflectSelf(HitResult hit) {
        onHit(hit);
        return ProjectileDeflection.NONE;
    }

    public boolean deflect(ProjectileDeflection deflection, Entity deflector, EntityReference<Entity> newOwner, boolean byAttack) {
        deflection.deflect(this, deflector, random);
        if (newOwner != null) setOwner(newOwner);
        onDeflection(byAttack);
        return true;
    }

    protected void onDeflection(boolean byAttack) {}

    protected void onHit(HitResult hit) {
        if (hit.getType() == HitResult.Type.ENTITY) onHitEntity((EntityHitResult) hit);
        else if (hit.getType() == HitResult.Type.BLOCK) onHitBlock((BlockHitResult) hit);
    }

    protected void onHitEntity(EntityHitResult hit) {}

    /**
     * Empty here; in the game the hit block state is told of the projectile through
     * onProjectileHit, and some blocks react to it.
     */
    protected void onHitBlock(BlockHitResult hit) {}

    protected boolean canHitEntity(Entity target) {
        if (!target.canBeHitByProjectile() || !target.isAlive() || target.isSpectator()) return false;
        Entity owner = getOwner();
        // Nor the mount its owner rides (or anyone riding with it).
        if (owner != null && owner.isPassenger() && owner.isPassengerOfSameVehicle(target)) return false;
        return leftOwner || owner == null || target != owner;
    }

    protected void addAdditionalSaveData(ValueOutput output) {
        EntityReference.store(owner, output, "Owner");
        output.putBoolean("LeftOwner", leftOwner);
    }

    protected void readAdditionalSaveData(ValueInput input) {
        setOwner(EntityReference.<Entity>read(input, "Owner"));
        leftOwner = input.getBooleanOr("LeftOwner", false);
    }
}
