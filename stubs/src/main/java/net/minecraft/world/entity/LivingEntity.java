// Stand-in for Minecraft's LivingEntity: not the game, only what syrevel-relics calls.
// Health (synched), attributes from the type's defaults (plus held items' and effects'
// modifiers), effects that tick down, equipment per slot, item use, swing, damage through armor
// and resistance, death with Fabric's events, and the last attacker bookkeeping.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.item.component.AttackRange;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity implements ItemOwner {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Byte> DATA_LIVING_ENTITY_FLAGS = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.BYTE);
    protected static final int LIVING_ENTITY_FLAG_IS_USING = 1;
    protected static final int LIVING_ENTITY_FLAG_OFF_HAND = 2;
    protected static final int LIVING_ENTITY_FLAG_SPIN_ATTACK = 4;

    private final AttributeMap attributes;
    private final CombatTracker combatTracker = new CombatTracker(this);
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    protected Brain<?> brain;

    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public boolean swinging;
    public InteractionHand swingingArm;
    public int swingTime;
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    protected float lastHurt;
    protected boolean dead;
    protected boolean jumping;
    private static final AttributeModifier SPEED_MODIFIER_SPRINTING = new AttributeModifier(
            Identifier.withDefaultNamespace("sprinting"), 0.3, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    public float xxa;
    public float yya;
    public float zza;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    protected int autoSpinAttackTicks;
    private float absorptionAmount;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private EntityReference<Player> lastHurtByPlayer;
    protected int lastHurtByPlayerMemoryTime;
    private float lastDamageTaken;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.attributes.setOnChange(instance -> onAttributeUpdated(instance.getAttribute()));
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            equipment.put(slot, ItemStack.EMPTY);
            lastEquipment.put(slot, ItemStack.EMPTY);
        }
        setHealth(getMaxHealth());
        refreshDimensions();
        this.brain = makeBrain();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.MAX_ABSORPTION).add(Attributes.SCALE).add(Attributes.GRAVITY).add(Attributes.ATTACK_KNOCKBACK);
    }

    protected Brain<?> makeBrain() { return new Brain<>(List.of()); }
    public Brain<?> getBrain() { return brain; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HEALTH_ID, 1.0F);
        builder.define(DATA_LIVING_ENTITY_FLAGS, (byte) 0);
    }

    // ---- attributes ----
    public AttributeMap getAttributes() { return attributes; }
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }
    public double getAttributeBaseValue(Holder<Attribute> attribute) { return attributes.getBaseValue(attribute); }
    protected void onAttributeUpdated(Holder<Attribute> attribute) {
        if (attribute.is(Attributes.MAX_HEALTH)) {
            float max = getMaxHealth();
            if (getHealth() > max) setHealth(max);
        } else if (attribute.is(Attributes.MAX_ABSORPTION)) {
            float max = getMaxAbsorption();
            if (getAbsorptionAmount() > max) setAbsorptionAmount(max);
        } else if (attribute.is(Attributes.SCALE)) {
            refreshDimensions();
        }
    }
    public final float getScale() { return attributes.hasAttribute(Attributes.SCALE) ? (float) getAttributeValue(Attributes.SCALE) : 1.0F; }
    @Override
    public EntityDimensions getDimensions(Pose pose) { return getDefaultDimensions(pose).scale(getScale()); }
    protected EntityDimensions getDefaultDimensions(Pose pose) { return getType().getDimensions(); }
    public int getArmorValue() { return Mth.floor(getAttributeValue(Attributes.ARMOR)); }
    @Override
    protected double getDefaultGravity() { return getAttributeValue(Attributes.GRAVITY); }
    public float getSpeed() { return (float) getAttributeValue(Attributes.MOVEMENT_SPEED); }

    // ---- health ----
    public float getHealth() { return entityData.get(DATA_HEALTH_ID); }
    public void setHealth(float health) { entityData.set(DATA_HEALTH_ID, Mth.clamp(health, 0.0F, getMaxHealth())); }
    public final float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public void heal(float amount) {
        float health = getHealth();
        if (health > 0.0F) setHealth(health + amount);
    }
    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }
    @Override
    public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }
    public float getAbsorptionAmount() { return absorptionAmount; }
    public void setAbsorptionAmount(float amount) { absorptionAmount = Mth.clamp(amount, 0.0F, getMaxAbsorption()); }
    public float getMaxAbsorption() { return (float) getAttributeValue(Attributes.MAX_ABSORPTION); }

    // ---- effects ----
    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }
    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }
    /**
     * Always true here; the game refuses some effects to entity types that are tagged as immune to
     * them.
     */
    public boolean canBeAffected(MobEffectInstance effect) { return true; }
    public final boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }
    /** A new effect starts (an instantaneous one too, acting on each tick of its duration); an active one of the same kind takes the stronger or longer values. */
    public boolean addEffect(MobEffectInstance effect, Entity source) {
        if (!canBeAffected(effect)) return false;
        MobEffectInstance existing = activeEffects.get(effect.getEffect());
        if (existing == null) {
            activeEffects.put(effect.getEffect(), effect);
            onEffectAdded(effect, source);
            return true;
        }
        MobEffectInstance before = new MobEffectInstance(existing);
        if (existing.update(effect)) {
            onEffectUpdated(before, existing);
            return true;
        }
        return false;
    }
    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed == null) return false;
        onEffectsRemoved(List.of(removed));
        return true;
    }
    public boolean removeAllEffects() {
        if (activeEffects.isEmpty()) return false;
        List<MobEffectInstance> removed = new ArrayList<>(activeEffects.values());
        activeEffects.clear();
        onEffectsRemoved(removed);
        return true;
    }
    protected void onEffectAdded(MobEffectInstance effect, Entity source) {
        if (!level().isClientSide()) {
            effect.getEffect().value().addAttributeModifiers(attributes, effect.getAmplifier());
            effect.onEffectStarted(this);
        }
    }
    protected void onEffectUpdated(MobEffectInstance before, MobEffectInstance after) {
        if (!level().isClientSide()) {
            before.getEffect().value().removeAttributeModifiers(attributes);
            after.getEffect().value().addAttributeModifiers(attributes, after.getAmplifier());
        }
    }
    protected void onEffectsRemoved(Collection<MobEffectInstance> effects) {
        if (!level().isClientSide()) {
            for (MobEffectInstance effect : effects) effect.getEffect().value().removeAttributeModifiers(attributes);
        }
    }
    protected void tickEffects() {
        if (!(level() instanceof ServerLevel serverLevel)) return;
        List<MobEffectInstance> ended = new ArrayList<>();
        Iterator<MobEffectInstance> it = new ArrayList<>(activeEffects.values()).iterator();
        while (it.hasNext()) {
            MobEffectInstance effect = it.next();
            if (activeEffects.get(effect.getEffect()) != effect) continue;
            // The update callback does nothing here; in the game it reapplies attribute modifiers
            // when a hidden, weaker instance of the effect takes over.
            if (!effect.tickServer(serverLevel, this, () -> {})) {
                activeEffects.remove(effect.getEffect());
                ended.add(effect);
            }
        }
        if (!ended.isEmpty()) onEffectsRemoved(ended);
    }

    // ---- equipment and hands ----
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.get(slot); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getItemBySlot(EquipmentSlot.MAINHAND) : getItemBySlot(EquipmentSlot.OFFHAND);
    }
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }
    public boolean hasInfiniteMaterials() { return false; }
    /**
     * Always the right arm here; in the game a mob can be left-handed and a player picks a main
     * hand.
     */
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
    @Override
    public ItemStack getWeaponItem() { return getMainHandItem(); }

    /** Moves the attribute modifiers of items that left or entered a slot since the last tick. */
    protected void detectEquipmentUpdates() {
        // Modifiers change without notice here; the game also sends the new equipment to watching
        // clients and runs enchantment effects tied to equipment slots.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack old = lastEquipment.get(slot);
            ItemStack now = getItemBySlot(slot);
            if (old == now && (now.isEmpty() || ItemStack.matches(old, now))) continue;
            if (!old.isEmpty()) {
                old.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).forEach(slot, (attribute, modifier) -> {
                    AttributeInstance instance = attributes.getInstance(attribute);
                    if (instance != null) instance.removeModifier(modifier.id());
                });
            }
            if (!now.isEmpty()) {
                now.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).forEach(slot, (attribute, modifier) -> {
                    AttributeInstance instance = attributes.getInstance(attribute);
                    if (instance != null) instance.addOrUpdateTransientModifier(modifier);
                });
            }
            lastEquipment.put(slot, now.isEmpty() ? ItemStack.EMPTY : now.copy());
        }
    }

    // ---- using items ----
    public boolean isUsingItem() { return (entityData.get(DATA_LIVING_ENTITY_FLAGS) & LIVING_ENTITY_FLAG_IS_USING) != 0; }
    public InteractionHand getUsedItemHand() {
        return (entityData.get(DATA_LIVING_ENTITY_FLAGS) & LIVING_ENTITY_FLAG_OFF_HAND) != 0 ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
    }
    public ItemStack getUseItem() { return useItem; }
    public int getUseItemRemainingTicks() { return useItemRemaining; }
    public boolean isSleeping() { return getPose() == Pose.SLEEPING; }
    public float getPreciseBodyRotation(float partialTick) { return Mth.lerp(partialTick, yBodyRotO, yBodyRot); }
    public int getTicksUsingItem() { return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0; }
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        useItemRemaining = stack.getUseDuration(this);
        if (!level().isClientSide()) setLivingEntityFlag(LIVING_ENTITY_FLAG_IS_USING, true);
        setLivingEntityFlag(LIVING_ENTITY_FLAG_OFF_HAND, hand == InteractionHand.OFF_HAND);
    }
    public void releaseUsingItem() {
        ItemStack using = getItemInHand(getUsedItemHand());
        if (!useItem.isEmpty() && ItemStack.isSameItem(using, useItem)) {
            useItem = using;
            useItem.releaseUsing(level(), this, useItemRemaining);
        }
        stopUsingItem();
    }
    public void stopUsingItem() {
        if (!level().isClientSide()) setLivingEntityFlag(LIVING_ENTITY_FLAG_IS_USING, false);
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }
    protected void updatingUsingItem() {
        if (!isUsingItem()) return;
        ItemStack held = getItemInHand(getUsedItemHand());
        if (!ItemStack.isSameItem(held, useItem)) {
            stopUsingItem();
            return;
        }
        useItem = held;
        useItem.onUseTick(level(), this, useItemRemaining);
        if (--useItemRemaining == 0 && !level().isClientSide()) completeUsingItem();
    }
    protected void completeUsingItem() {
        InteractionHand hand = getUsedItemHand();
        ItemStack result = useItem.finishUsingItem(level(), this);
        if (result != useItem) setItemInHand(hand, result);
        stopUsingItem();
    }
    private void setLivingEntityFlag(int flag, boolean value) {
        byte flags = entityData.get(DATA_LIVING_ENTITY_FLAGS);
        entityData.set(DATA_LIVING_ENTITY_FLAGS, (byte) (value ? flags | flag : flags & ~flag));
    }
    public boolean isAutoSpinAttack() { return (entityData.get(DATA_LIVING_ENTITY_FLAGS) & LIVING_ENTITY_FLAG_SPIN_ATTACK) != 0; }
    /**
     * The damage and item are not kept here; the game stores both so it can strike the entities
     * touched during the spin.
     */
    public void startAutoSpinAttack(int ticks, float damage, ItemStack item) {
        autoSpinAttackTicks = ticks;
        if (!level().isClientSide()) setLivingEntityFlag(LIVING_ENTITY_FLAG_SPIN_ATTACK, true);
    }

    // ---- swing and flight ----
    public void swing(InteractionHand hand) { swing(hand, false); }
    /**
     * A swing here always lasts six ticks and updateSelf is ignored; the game lengthens or
     * shortens the swing with haste and mining fatigue and sends it to watching players.
     */
    public void swing(InteractionHand hand, boolean updateSelf) {
        if (!swinging || swingTime >= 3 || swingTime < 0) {
            swingTime = -1;
            swinging = true;
            swingingArm = hand;
        }
    }
    protected void updateSwingTime() {
        if (swinging) {
            if (++swingTime >= 6) {
                swingTime = 0;
                swinging = false;
            }
        } else {
            swingTime = 0;
        }
    }
    public boolean isFallFlying() { return getSharedFlag(FLAG_FALL_FLYING); }
    public void setFallFlying(boolean fallFlying) { setSharedFlag(FLAG_FALL_FLYING, fallFlying); }
    public void stopFallFlying() { setFallFlying(false); }

    @Override public float getYHeadRot() { return yHeadRot; }
    @Override public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }
    @Override public void setYBodyRot(float yBodyRot) { this.yBodyRot = yBodyRot; }
    @Override public float getVisualRotationYInDegrees() { return yBodyRot; }
    @Override public LivingEntity asLivingEntity() { return this; }

    // ---- attackers ----
    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public void setLastHurtByMob(LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = tickCount;
    }
    public Player getLastHurtByPlayer() {
        return lastHurtByPlayer == null ? null : lastHurtByPlayer.getEntity(level(), Player.class);
    }
    public void setLastHurtByPlayer(Player player, int memoryTime) {
        lastHurtByPlayer = EntityReference.of(player);
        lastHurtByPlayerMemoryTime = memoryTime;
    }
    /** The mob this one last hurt: nothing in the stand-in asks for it, so it is not kept. */
    public void setLastHurtMob(Entity entity) {}
    public CombatTracker getCombatTracker() { return combatTracker; }
    public LivingEntity getKillCredit() {
        Player player = getLastHurtByPlayer();
        if (player != null) return player;
        return lastHurtByMob;
    }
    public boolean canAttack(LivingEntity target) {
        return !(target instanceof Player player && level().getDifficulty() == net.minecraft.world.Difficulty.PEACEFUL) && target.canBeSeenAsEnemy();
    }
    public boolean canBeSeenAsEnemy() { return !isInvulnerable() && canBeSeenByAnyone(); }
    public boolean canBeSeenByAnyone() { return !isSpectator() && isAlive(); }
    @Override public boolean isPickable() { return !isRemoved(); }
    @Override public boolean isPushable() { return isAlive() && !isSpectator(); }
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = new Vec3(getX(), getEyeY(), getZ());
        Vec3 to = new Vec3(other.getX(), other.getEyeY(), other.getZ());
        if (to.distanceTo(from) > 128.0) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    // ---- damage ----
    /** Armor and toughness, resistance, then absorption come off the amount; Fabric's events fire around it. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source) || isDeadOrDying()) return false;
        if (source.is(DamageTypeTags.IS_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        if (amount < 0.0F) amount = 0.0F;
        float base = amount;
        lastDamageTaken = 0.0F;
        amount -= applyItemBlocking(level, source, amount);
        boolean fresh = true;
        if (invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_COOLDOWN)) {
            if (amount <= lastHurt) return false;
            actuallyHurt(level, source, amount - lastHurt);
            lastHurt = amount;
            fresh = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(level, source, amount);
            hurtDuration = 10;
            hurtTime = hurtDuration;
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living && !source.is(DamageTypeTags.NO_ANGER)) setLastHurtByMob(living);
        if (attacker instanceof Player player) setLastHurtByPlayer(player, 100);
        if (fresh) {
            Entity direct = source.getDirectEntity();
            if (direct != null && !source.is(DamageTypeTags.NO_KNOCKBACK)) {
                double dx = direct.getX() - getX();
                double dz = direct.getZ() - getZ();
                knockback(0.4, dx, dz);
            }
        }
        if (isDeadOrDying() && !checkTotemDeathProtection(source)) {
            if (ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) {
                die(source);
            }
        }
        // Blocked is always passed as false here, even when a shield took the whole hit; the game
        // passes true in that case.
        ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(this, source, base, lastDamageTaken, false);
        return true;
    }
    /** A raised shield blocks the whole hit when the hit comes from in front; returns the amount blocked. */
    protected float applyItemBlocking(ServerLevel level, DamageSource source, float amount) {
        // The whole hit is blocked and the shield takes no wear; the game scales the block by the
        // component's damage reductions, damages the item and can disable it.
        if (amount <= 0.0F || !isUsingItem()) return 0.0F;
        BlocksAttacks blocks = useItem.get(DataComponents.BLOCKS_ATTACKS);
        Vec3 from = source.getSourcePosition();
        if (blocks == null || getTicksUsingItem() < blocks.blockDelayTicks() || from == null) return 0.0F;
        Vec3 toSource = from.subtract(position()).multiply(1.0, 0.0, 1.0);
        return toSource.dot(calculateViewVector(0.0F, getYRot())) > 0.0 ? amount : 0.0F;
    }
    /** The stand-in has no totem (no item protects from death), so nothing saves a dying entity. */
    protected boolean checkTotemDeathProtection(DamageSource source) { return false; }
    /** Landing: every block fallen past the safe three hurts one point, scaled by the multiplier. */
    @Override
    public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource source) {
        // The safe distance of three and the multiplier are fixed here; the game reads the safe
        // fall distance and fall damage multiplier attributes.
        int damage = Mth.ceil((fallDistance - 3.0) * damageMultiplier);
        if (damage <= 0) return false;
        if (level() instanceof ServerLevel serverLevel) hurtServer(serverLevel, source, damage);
        return true;
    }
    /**
     * The stand-in's items carry no attack range of their own: an attack reaches as far as the
     * holder interacts with entities (its held item's modifiers included; a creative player 2
     * blocks more), a mob without that attribute 3 blocks.
     */
    public AttackRange getAttackRangeWith(ItemStack stack) {
        AttributeInstance range = getAttribute(Attributes.ENTITY_INTERACTION_RANGE);
        float reach = range == null ? 3.0F : (float) range.getValue();
        return new AttackRange(0.0F, reach, 0.0F, reach + 2.0F, 0.3F, 1.0F);
    }
    /** A rider that stops riding is set where its vehicle lets it off (on the server). */
    @Override
    public void stopRiding() {
        Entity vehicle = getVehicle();
        super.stopRiding();
        if (vehicle != null && getVehicle() != vehicle && !level().isClientSide()) dismountVehicle(vehicle);
    }
    public void dismountVehicle(Entity vehicle) {
        Vec3 at = vehicle.isRemoved() ? position() : vehicle.getDismountLocationForPassenger(this);
        setPos(at.x, at.y, at.z);
    }
    /** A riptide spin that touches an entity hits it; only a player's spin attacks. */
    protected void doAutoAttackOnTouch(LivingEntity target) {}
    /** Gliding needs a glider worn on the chest, in the air, not riding and not levitating. */
    protected boolean canGlide() {
        return !onGround() && !isPassenger() && !hasEffect(MobEffects.LEVITATION) && getItemBySlot(EquipmentSlot.CHEST).has(DataComponents.GLIDER);
    }
    /**
     * Gliding: lift from a level look slows the fall, and the motion turns toward the look. A glide
     * coming down slower than half a block a tick keeps the fall distance at one block, so landing
     * from it does not hurt.
     */
    protected Vec3 updateFallFlyingMovement(Vec3 movement) {
        double lift = Math.cos(getXRot() * (Math.PI / 180.0));
        Vec3 steered = movement.scale(0.9).add(getLookAngle().scale(movement.length() * 0.1));
        Vec3 result = steered.add(0.0, -getGravity() * (1.0 - 0.75 * lift * lift), 0.0).multiply(0.99, 0.98, 0.99);
        if (result.y > -0.5) fallDistance = 1.0;
        return result;
    }
    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source)) return;
        amount = getDamageAfterArmorAbsorb(source, amount);
        amount = getDamageAfterMagicAbsorb(source, amount);
        float afterAbsorption = Math.max(amount - getAbsorptionAmount(), 0.0F);
        setAbsorptionAmount(getAbsorptionAmount() - (amount - afterAbsorption));
        if (afterAbsorption != 0.0F) {
            combatTracker.recordDamage(source, afterAbsorption);
            setHealth(getHealth() - afterAbsorption);
        }
        lastDamageTaken = amount;
    }
    /**
     * Armor pieces lose no durability here; the game also damages worn armor when armor reduces a
     * hit.
     */
    protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
        if (source.is(DamageTypeTags.BYPASSES_ARMOR)) return amount;
        float armor = getArmorValue();
        float toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        float divisor = 2.0F + toughness / 4.0F;
        float effective = Mth.clamp(armor - amount / divisor, armor * 0.2F, 20.0F);
        return amount * (1.0F - effective / 25.0F);
    }
    /**
     * No enchantment protection applies here; the game also lowers the damage by the protection on
     * the entity's enchanted gear.
     */
    protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
        if (source.is(DamageTypeTags.BYPASSES_EFFECTS)) return amount;
        MobEffectInstance resistance = getEffect(MobEffects.RESISTANCE);
        if (resistance != null && !source.is(DamageTypeTags.BYPASSES_RESISTANCE)) {
            int level = (resistance.getAmplifier() + 1) * 5;
            amount = Math.max(amount * (25 - level) / 25.0F, 0.0F);
        }
        return amount <= 0.0F ? 0.0F : amount;
    }
    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) return;
        hasImpulse = true;
        Vec3 motion = getDeltaMovement();
        while (x * x + z * z < 1.0E-5) {
            x = (Math.random() - Math.random()) * 0.01;
            z = (Math.random() - Math.random()) * 0.01;
        }
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(motion.x / 2.0 - push.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y, motion.z / 2.0 - push.z);
    }
    @Override
    public void kill(ServerLevel level) {
        hurtServer(level, damageSources().genericKill(), Float.MAX_VALUE);
    }

    /** Death: marks dead, drops its loot (and experience for a player kill), fires Fabric's AFTER_DEATH. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        dead = true;
        setPose(Pose.DYING);
        if (level() instanceof ServerLevel serverLevel) {
            Entity killer = source.getEntity();
            LivingEntity credit = getKillCredit();
            // No kill score is awarded and no death event is sent to clients here, unlike the
            // game.
            if (killer != null) killer.killedEntity(serverLevel, this, source);
            dropAllDeathLoot(serverLevel, source, credit);
        }
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
    }
    /**
     * Loot drops whatever the mob loot game rule says, and held or worn equipment is not dropped,
     * unlike the game.
     */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source, LivingEntity credit) {
        boolean byPlayer = lastHurtByPlayerMemoryTime > 0;
        dropFromLootTable(level, source, byPlayer);
        dropCustomDeathLoot(level, source, byPlayer);
        dropExperience(level, source.getEntity());
    }
    /** The type's loot table, rolled with the killer as the attacking entity (its looting adds to the counts). */
    protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean killedByPlayer) {
        getType().getDefaultLootTable().ifPresent(key -> level.getServer().reloadableRegistries().getLootTable(key)
                .getRandomItems(new LootParams(level, source.getEntity()), stack -> spawnAtLocation(level, stack)));
    }
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean killedByPlayer) {}
    protected void dropExperience(ServerLevel level, Entity killer) {
        if (isAlwaysExperienceDropper() || lastHurtByPlayerMemoryTime > 0 && shouldDropExperience()) {
            int amount = getExperienceReward(level, killer);
            if (amount > 0) ExperienceOrb.award(level, position(), amount);
        }
    }
    /**
     * The killer is ignored; the game lets enchantments on the killer's weapon change the reward.
     */
    public final int getExperienceReward(ServerLevel level, Entity killer) { return getBaseExperienceReward(level); }
    protected int getBaseExperienceReward(ServerLevel level) { return 0; }
    protected boolean isAlwaysExperienceDropper() { return false; }
    protected boolean shouldDropExperience() { return true; }
    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
    }
    /**
     * No sound here; the game plays the generic hurt and death sounds by default.
     */
    protected SoundEvent getHurtSound(DamageSource source) { return null; }
    protected SoundEvent getDeathSound() { return null; }

    // ---- ticking ----
    @Override
    public void baseTick() {
        yHeadRotO = yHeadRot;
        yBodyRotO = yBodyRot;
        super.baseTick();
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0 && !(this instanceof net.minecraft.server.level.ServerPlayer)) invulnerableTime--;
        if (isDeadOrDying()) tickDeath();
        if (lastHurtByPlayerMemoryTime > 0) {
            lastHurtByPlayerMemoryTime--;
        } else {
            lastHurtByPlayer = null;
        }
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) setLastHurtByMob(null);
        tickEffects();
    }

    @Override
    public void tick() {
        super.tick();
        updatingUsingItem();
        updateSwingTime();
        if (!level().isClientSide()) detectEquipmentUpdates();
        if (autoSpinAttackTicks > 0 && !level().isClientSide()) {
            for (LivingEntity touched : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox(), e -> e != this)) {
                doAutoAttackOnTouch(touched);
                autoSpinAttackTicks = 1;
                setDeltaMovement(getDeltaMovement().scale(-0.2));
                break;
            }
        }
        if (autoSpinAttackTicks > 0 && --autoSpinAttackTicks == 0 && !level().isClientSide()) {
            setLivingEntityFlag(LIVING_ENTITY_FLAG_SPIN_ATTACK, false);
        }
        aiStep();
        if (isFallFlying() && onGround()) stopFallFlying();
    }

    /** Applies this tick's motion: gravity, drag and the move through the level. */
    public void aiStep() {
        // Only jumping and travel are handled; the game's step also covers jump delay, water and
        // lava, pushing other entities and freezing.
        if (isImmobile()) {
            jumping = false;
            xxa = 0.0F;
            zza = 0.0F;
        } else if (!level().isClientSide()) {
            serverAiStep();
        }
        if (jumping && onGround()) jumpFromGround();
        travel(new Vec3(xxa, yya, zza));
    }
    /** A jump: the upward motion of the jump power (0.42). */
    protected void jumpFromGround() {
        // Ignores the jump strength attribute, jump boost, the block's jump factor and the
        // sprint-jump push, all of which the game applies.
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x, 0.42, motion.z);
        hasImpulse = true;
    }
    /** Sprinting adds 30% to the movement speed (the sprinting modifier). */
    @Override
    public void setSprinting(boolean sprinting) {
        super.setSprinting(sprinting);
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        speed.removeModifier(SPEED_MODIFIER_SPRINTING.id());
        if (sprinting) speed.addTransientModifier(SPEED_MODIFIER_SPRINTING);
    }
    protected boolean isImmobile() { return isDeadOrDying(); }
    protected void serverAiStep() {}
    protected void travel(Vec3 input) {
        Vec3 motion = getDeltaMovement();
        if (isControlledByLocalInstance() && isFallFlying()) {
            setDeltaMovement(updateFallFlyingMovement(motion));
            move(MoverType.SELF, getDeltaMovement());
        } else if (isControlledByLocalInstance()) {
            // Ground friction is fixed at the default 0.6 (times 0.91 gives 0.546); the game reads
            // each block's friction, so ice is slippery, and it moves entities differently in
            // water and lava.
            float friction = onGround() ? 0.546F : 0.91F;
            if (input.lengthSqr() > 1.0E-7) {
                float speed = onGround() ? getSpeed() * (0.21600002F / (0.6F * 0.6F * 0.6F)) : 0.02F; // 0.6: the ground's friction
                Vec3 rel = (input.lengthSqr() > 1.0 ? input.normalize() : input).scale(speed);
                double sin = Math.sin(getYRot() * Math.PI / 180.0), cos = Math.cos(getYRot() * Math.PI / 180.0);
                motion = motion.add(rel.x * cos - rel.z * sin, 0.0, rel.z * cos + rel.x * sin);
            }
            MobEffectInstance levitation = getEffect(MobEffects.LEVITATION);
            double dy = motion.y;
            if (levitation != null) {
                dy += (0.05 * (levitation.getAmplifier() + 1) - dy) * 0.2;
            } else if (!isNoGravity()) {
                // Gravity is added before the move here; the game moves first and takes gravity
                // off the motion afterwards, for the next tick.
                dy -= getGravity();
            }
            setDeltaMovement(motion.x, dy, motion.z);
            move(MoverType.SELF, getDeltaMovement());
            Vec3 after = getDeltaMovement();
            setDeltaMovement(after.x * friction, after.y * 0.98F, after.z * friction);
        }
    }
    protected boolean isControlledByLocalInstance() { return !level().isClientSide(); }

    // ---- save ----
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Active effects and attribute modifiers are not saved here; the game stores both.
        output.putFloat("Health", getHealth());
        output.putFloat("AbsorptionAmount", absorptionAmount);
        output.putInt("DeathTime", deathTime);
        output.putInt("HurtTime", hurtTime);
        output.putBoolean("FallFlying", isFallFlying());
    }
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        setHealth(input.getFloatOr("Health", getMaxHealth()));
        setAbsorptionAmount(input.getFloatOr("AbsorptionAmount", 0.0F));
        deathTime = input.getIntOr("DeathTime", 0);
        hurtTime = input.getIntOr("HurtTime", 0);
        setFallFlying(input.getBooleanOr("FallFlying", false));
    }
}
