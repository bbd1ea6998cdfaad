// Stand-in for Minecraft's EyeOfEnder: not the game, only what syrevel-relics calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/** Flies toward the point it was signalled to (at most 12 blocks ahead, 8 up), then after 80 ticks drops its item (4 in 5) or breaks. */
public class EyeOfEnder extends Entity implements ItemSupplier {
    private static final EntityDataAccessor<ItemStack> DATA_ITEM_STACK = SynchedEntityData.defineId(EyeOfEnder.class, EntityDataSerializers.ITEM_STACK);
    private Vec3 target;
    private int life;
    private boolean surviveAfterDeath;

    public EyeOfEnder(EntityType<? extends EyeOfEnder> type, Level level) {
        super(type, level);
    }

    public EyeOfEnder(Level level, double x, double y, double z) {
        this(EntityType.EYE_OF_ENDER, level);
        setPos(x, y, z);
    }

    public void setItem(ItemStack stack) {
        // In the game an empty stack is replaced by the default eye item; this stub stores the
        // empty stack as given.
        getEntityData().set(DATA_ITEM_STACK, stack.copyWithCount(1));
    }

    @Override
    public ItemStack getItem() {
        return getEntityData().get(DATA_ITEM_STACK);
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ITEM_STACK, ItemStack.EMPTY);
    }

    public void signalTo(Vec3 target) {
        Vec3 offset = target.subtract(position());
        double horizontal = offset.horizontalDistance();
        if (horizontal > 12.0) {
            this.target = position().add(offset.x / horizontal * 12.0, 0.0, offset.z / horizontal * 12.0).add(0.0, 8.0, 0.0);
        } else {
            this.target = target;
        }
        this.life = 0;
        this.surviveAfterDeath = random.nextInt(5) > 0;
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 motion = getDeltaMovement();
        Vec3 next = position().add(motion);
        if (!level().isClientSide() && target != null) setDeltaMovement(steer(motion, next));
        setPos(next);
        // When the eye's life runs out here, it is only discarded and dropped if it survives. The
        // game also plays the eye's death sound and, when the eye breaks, sends the level event
        // for the break effect.
        if (level() instanceof ServerLevel level && ++life > 80) {
            discard();
            if (surviveAfterDeath) spawnAtLocation(level, getItem());
        }
    }

    private Vec3 steer(Vec3 motion, Vec3 position) {
        Vec3 toTarget = new Vec3(target.x - position.x, 0.0, target.z - position.z);
        double horizontal = toTarget.length();
        double speed = motion.horizontalDistance() + (horizontal - motion.horizontalDistance()) * 0.0025;
        double vertical = motion.y;
        if (horizontal < 1.0) {
            speed *= 0.8;
            vertical *= 0.8;
        }
        double up = position.y - motion.y < target.y ? 1.0 : -1.0;
        Vec3 horizontalMotion = horizontal < 1.0E-7 ? Vec3.ZERO : toTarget.scale(speed / horizontal);
        return horizontalMotion.add(0.0, vertical + (up - vertical) * 0.015, 0.0);
    }

    protected void addAdditionalSaveData(ValueOutput output) {
        if (!getItem().isEmpty()) output.store("Item", ItemStack.CODEC, getItem());
    }

    protected void readAdditionalSaveData(ValueInput input) {
        setItem(input.read("Item", ItemStack.CODEC).orElse(ItemStack.EMPTY));
    }
}
