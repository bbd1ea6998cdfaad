// Stand-in for Minecraft's ItemEntity: not the game, only what syrevel-relics calls.
package net.minecraft.world.entity.item;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * A dropped stack: falls, slides to rest, goes into the inventory of a player within reach once its pickup
 * delay ran out (the game's player tick does the touching; here the item looks for players), despawns after 6000 ticks.
 */
public class ItemEntity extends Entity implements TraceableEntity {
    private static final EntityDataAccessor<ItemStack> DATA_ITEM = SynchedEntityData.defineId(ItemEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final int LIFETIME = 6000;
    private int age;
    private int pickupDelay;
    private Entity thrower;
    private float health = 5.0F;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.getRandom().nextDouble() * 0.2 - 0.1, 0.2, level.getRandom().nextDouble() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(dx, dy, dz);
        setItem(stack);
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ITEM, ItemStack.EMPTY);
    }

    public ItemStack getItem() { return getEntityData().get(DATA_ITEM); }

    public void setItem(ItemStack stack) { getEntityData().set(DATA_ITEM, stack); }

    @Override
    public Entity getOwner() { return thrower; }

    public void setThrower(Entity thrower) { this.thrower = thrower; }

    public void setDefaultPickUpDelay() { pickupDelay = 10; }

    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }

    @Override
    public void tick() {
        if (getItem().isEmpty()) {
            discard();
            return;
        }
        super.tick();
        // The game never counts down a pickup delay of 32767, so such items never become pickable;
        // this stub has no such value.
        if (pickupDelay > 0) pickupDelay--;
        if (!isNoGravity()) setDeltaMovement(getDeltaMovement().add(0.0, -0.04, 0.0));
        move(MoverType.SELF, getDeltaMovement());
        // The game takes ground friction from the block below (ice and slime slide further); this
        // stub always uses the default 0.6.
        double friction = onGround() ? 0.6 * 0.98 : 0.98;
        Vec3 motion = getDeltaMovement().multiply(friction, 0.98, friction);
        if (onGround() && motion.y < 0.0) motion = motion.multiply(1.0, -0.5, 1.0);
        setDeltaMovement(motion);
        if (level().isClientSide()) return;
        for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(1.0, 0.5, 1.0), p -> !p.isSpectator())) {
            if (isRemoved()) return;
            playerTouch(player);
        }
        // The game skips ageing at age -32768 so such items never despawn; here every item
        // despawns after 6000 ticks.
        if (!isRemoved() && ++age >= LIFETIME) discard();
    }

    public void playerTouch(Player player) {
        if (level().isClientSide() || pickupDelay > 0) return;
        ItemStack stack = getItem();
        int before = stack.getCount();
        if (player.getInventory().add(stack)) {
            if (stack.isEmpty()) discard();
        } else if (stack.getCount() < before) {
            setItem(stack);
        }
    }

    /**
     * The game makes some stacks immune to some damage (nether stars to explosions, netherite to
     * fire); this stub lets every hit count.
     */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        health -= amount;
        if (health <= 0.0F) discard();
        return true;
    }

    /**
     * Health and thrower are not saved or loaded here, unlike the game, so a reloaded item gets
     * full health back.
     */
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Age", age);
        output.putInt("PickupDelay", pickupDelay);
        if (!getItem().isEmpty()) output.store("Item", ItemStack.CODEC, getItem());
    }

    protected void readAdditionalSaveData(ValueInput input) {
        age = input.getIntOr("Age", 0);
        pickupDelay = input.getIntOr("PickupDelay", 0);
        setItem(input.read("Item", ItemStack.CODEC).orElse(ItemStack.EMPTY));
        if (getItem().isEmpty()) discard();
    }
}
