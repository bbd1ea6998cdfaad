// Stand-in for Minecraft's Player: not the game, only what syrevel-relics calls.
// Inventory (the main hand is the selected hotbar slot), abilities, item cooldowns, food,
// experience, open menu, the attack with the held weapon, and damage scaled by difficulty.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.stats.Stat;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.phys.Vec3;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.scores.PlayerTeam;

public abstract class Player extends Avatar {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = createItemCooldowns();
    protected FoodData foodData = new FoodData();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private int containerCounter;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    protected int enchantmentSeed = random.nextInt();
    protected int attackStrengthTicker;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.id());
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        this.containerMenu = inventoryMenu;
    }

    protected Player(Level level) {
        this(level, new GameProfile(UUID.randomUUID(), "Player"));
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED).add(Attributes.LUCK).add(Attributes.BLOCK_INTERACTION_RANGE, 4.5)
                .add(Attributes.ENTITY_INTERACTION_RANGE, 3.0);
    }

    public GameProfile getGameProfile() { return gameProfile; }
    @Override public Component getName() { return Component.literal(gameProfile.name()); }
    @Override public String getScoreboardName() { return gameProfile.name(); }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public ItemCooldowns getCooldowns() { return cooldowns; }
    protected ItemCooldowns createItemCooldowns() { return new ItemCooldowns(); }
    public FoodData getFoodData() { return foodData; }

    @Override public abstract boolean isSpectator();
    public abstract boolean isCreative();
    @Override public boolean hasInfiniteMaterials() { return abilities.instabuild; }
    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }
    public boolean canEat(boolean canAlwaysEat) { return abilities.invulnerable || canAlwaysEat || foodData.needsFood(); }
    /** Tells the client about changed abilities (a server player sends them). */
    public void onUpdateAbilities() {}

    // ---- equipment: the main hand is the selected hotbar slot ----
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot);
    }
    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            inventory.setSelectedItem(stack);
        } else {
            super.setItemSlot(slot, stack);
        }
    }

    // ---- menus ----
    public OptionalInt openMenu(MenuProvider provider) {
        // The game's base Player returns empty here, and only its server player opens the menu
        // with this id counter.
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }
    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    // ---- messages and stats (a server player passes them to its client) ----
    public void sendOverlayMessage(Component message) {}
    public void awardStat(Stat<?> stat) { awardStat(stat, 1); }
    public void awardStat(Stat<?> stat, int amount) {}
    public void awardStat(Identifier stat) {}

    // ---- experience ----
    public int getXpNeededForNextLevel() {
        if (experienceLevel >= 30) return 112 + (experienceLevel - 30) * 9;
        return experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }
    public void giveExperiencePoints(int amount) {
        experienceProgress += (float) amount / getXpNeededForNextLevel();
        totalExperience = Mth.clamp(totalExperience + amount, 0, Integer.MAX_VALUE);
        while (experienceProgress < 0.0F) {
            float points = experienceProgress * getXpNeededForNextLevel();
            if (experienceLevel > 0) {
                giveExperienceLevels(-1);
                experienceProgress = 1.0F + points / getXpNeededForNextLevel();
            } else {
                giveExperienceLevels(-1);
                experienceProgress = 0.0F;
            }
        }
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            giveExperienceLevels(1);
            experienceProgress /= getXpNeededForNextLevel();
        }
    }
    /** The seed of the enchanting table's offers to this player; each enchanting draws a new one. */
    public int getEnchantmentSeed() { return enchantmentSeed; }
    /** An enchanting at the table takes its levels and draws the seed of the next offers. */
    public void onEnchantmentPerformed(ItemStack stack, int levels) {
        giveExperienceLevels(-levels);
        enchantmentSeed = random.nextInt();
    }
    public void giveExperienceLevels(int levels) {
        // The game also plays the level-up sound when a gain lands on a multiple of five levels;
        // this stub plays none.
        experienceLevel = experienceLevel + levels;
        if (experienceLevel < 0) {
            experienceLevel = 0;
            experienceProgress = 0.0F;
            totalExperience = 0;
        }
    }

    // ---- food ----
    public void causeFoodExhaustion(float exhaustion) {
        if (!abilities.invulnerable && !level().isClientSide()) foodData.addExhaustion(exhaustion);
    }

    // ---- mining ----
    /** The held item's speed on the block, a fifth of it off the ground. */
    public float getDestroySpeed(net.minecraft.world.level.block.state.BlockState state) {
        // Only the held item and the ground count here; the game also applies efficiency, haste,
        // mining fatigue, being underwater and the break speed attribute.
        float speed = inventory.getSelectedItem().getDestroySpeed(state);
        return onGround() ? speed : speed / 5.0F;
    }
    /** A block that needs the right tool drops only for the held item that is right for it. */
    public boolean hasCorrectToolForDrops(net.minecraft.world.level.block.state.BlockState state) {
        return !state.requiresCorrectToolForDrops() || inventory.getSelectedItem().isCorrectToolForDrops(state);
    }
    /** Whether the block's cube is within the block interaction range (plus the buffer) of the eyes. */
    public boolean isWithinBlockInteractionRange(net.minecraft.core.BlockPos pos, double buffer) {
        double range = blockInteractionRange() + buffer;
        return new net.minecraft.world.phys.AABB(pos).distanceToSqr(getEyePosition()) < range * range;
    }

    // ---- combat ----
    public boolean canHarmPlayer(Player other) {
        PlayerTeam team = getTeam();
        PlayerTeam otherTeam = other.getTeam();
        return team == null || !team.isAlliedTo(otherTeam) || team.isAllowFriendlyFire();
    }
    public float getCurrentItemAttackStrengthDelay() { return (float) (1.0 / getAttributeValue(Attributes.ATTACK_SPEED) * 20.0); }
    public float getAttackStrengthScale(float adjustTicks) {
        return Mth.clamp((attackStrengthTicker + adjustTicks) / getCurrentItemAttackStrengthDelay(), 0.0F, 1.0F);
    }
    public void resetAttackStrengthTicker() { attackStrengthTicker = 0; }
    public double blockInteractionRange() { return getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE); }
    public double entityInteractionRange() { return getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE); }
    /** Whether the entity's box is within the interaction range (plus the buffer) of the eyes. */
    public boolean isWithinEntityInteractionRange(Entity entity, double buffer) {
        double range = entityInteractionRange() + buffer;
        return entity.getBoundingBox().distanceToSqr(getEyePosition()) < range * range;
    }

    /** A melee hit with the held item's damage source and attack damage, scaled by the attack cooldown. */
    public void attack(Entity target) {
        if (!target.isAttackable() || target.skipAttackInteraction(this)) return;
        ItemStack weapon = getWeaponItem();
        DamageSource source = createAttackSource(weapon);
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        float strength = getAttackStrengthScale(0.5F);
        damage *= 0.2F + strength * strength * 0.8F;
        resetAttackStrengthTicker();
        if (damage <= 0.0F) return;
        // The game also rules out a critical hit while climbing, in water or blinded, and adds
        // enchantment damage and the sweep attack, none of which happen here.
        boolean critical = strength > 0.9F && fallDistance > 0.0 && !onGround() && !isPassenger() && !isSprinting() && target instanceof LivingEntity;
        if (critical) damage *= 1.5F;
        if (!target.hurtOrSimulate(source, damage)) return;
        playServerSideSound(strength > 0.9F ? SoundEvents.PLAYER_ATTACK_STRONG : SoundEvents.PLAYER_ATTACK_WEAK);
        float knockback = (float) getAttributeValue(Attributes.ATTACK_KNOCKBACK) + (isSprinting() && strength > 0.9F ? 1.0F : 0.0F);
        if (knockback > 0.0F && target instanceof LivingEntity living) {
            double yaw = getYRot() * (Math.PI / 180.0);
            living.knockback(knockback * 0.5F, Math.sin(yaw), -Math.cos(yaw));
            setDeltaMovement(getDeltaMovement().multiply(0.6, 1.0, 0.6));
            setSprinting(false);
        }
        if (target instanceof LivingEntity living && !weapon.isEmpty()) {
            weapon.hurtEnemy(living, this);
            weapon.postHurtEnemy(living, this);
        }
        setLastHurtMob(target);
        causeFoodExhaustion(0.1F);
    }

    /** The held item's own damage source, else a plain player attack. */
    private DamageSource createAttackSource(ItemStack weapon) {
        DamageSource source = weapon.isEmpty() ? null : weapon.getItem().getItemDamageSource(this);
        return source != null ? source : damageSources().playerAttack(this);
    }
    /** An attack sound heard by everyone near the player. */
    public void playServerSideSound(SoundEvent sound) {
        level().playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), 1.0F, 1.0F);
    }
    @Override
    protected void doAutoAttackOnTouch(LivingEntity target) { attack(target); }
    /** Opens the wings of a worn glider while falling. */
    public boolean tryToStartFallFlying() {
        if (!isFallFlying() && canGlide() && !isInWater()) {
            setFallFlying(true);
            return true;
        }
        return false;
    }
    /** Each tick the player's inventory ticks its stacks. */
    @Override
    public void aiStep() {
        // The game's aiStep also regenerates health in peaceful and picks up items the player
        // touches; here only the inventory ticks.
        inventory.tick();
        super.aiStep();
    }
    /** Sneaking on the server stops the ride. */
    @Override
    public void rideTick() {
        if (!level().isClientSide() && isShiftKeyDown() && isPassenger()) {
            stopRiding();
            setShiftKeyDown(false);
            return;
        }
        super.rideTick();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source)) return false;
        if (abilities.invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        if (isDeadOrDying()) return false;
        if (source.scalesWithDifficulty()) {
            Difficulty difficulty = level.getDifficulty();
            if (difficulty == Difficulty.PEACEFUL) amount = 0.0F;
            if (difficulty == Difficulty.EASY) amount = Math.min(amount / 2.0F + 1.0F, amount);
            if (difficulty == Difficulty.HARD) amount = amount * 3.0F / 2.0F;
        }
        return amount != 0.0F && super.hurtServer(level, source, amount);
    }
    @Override
    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source)) return;
        causeFoodExhaustion(source.getFoodExhaustion());
        super.actuallyHurt(level, source, amount);
    }

    /** A player that may fly takes no fall damage. */
    @Override
    public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource source) {
        if (abilities.mayfly) return false;
        return super.causeFallDamage(fallDistance, damageMultiplier, source);
    }

    /** Throws the stack from the eyes, forward (or scattered), as an item entity in the level. */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) { return drop(stack, throwRandomly, false); }
    public ItemEntity drop(ItemStack stack, boolean throwRandomly, boolean retainOwnership) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3F, getZ(), stack);
        item.setPickUpDelay(40);
        if (retainOwnership) item.setThrower(this);
        if (throwRandomly) {
            float power = random.nextFloat() * 0.5F;
            float angle = random.nextFloat() * (float) (Math.PI * 2);
            item.setDeltaMovement(-Mth.sin(angle) * power, 0.2F, Mth.cos(angle) * power);
        } else {
            float pitch = getXRot() * (float) (Math.PI / 180.0);
            float yaw = getYRot() * (float) (Math.PI / 180.0);
            // The game adds a small random spread to this forward throw, while here it always goes
            // straight along the look.
            item.setDeltaMovement(-Mth.sin(yaw) * Mth.cos(pitch) * 0.3F, -Mth.sin(pitch) * 0.3F + 0.1F, Mth.cos(yaw) * Mth.cos(pitch) * 0.3F);
        }
        level().addFreshEntity(item);
        return item;
    }

    // ---- pose and flight ----
    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        EntityDimensions standing = getType().getDimensions();
        return switch (pose) {
            case CROUCHING -> new EntityDimensions(0.6F, 1.5F, 1.27F, standing.attachments(), false);
            case FALL_FLYING, SWIMMING, SPIN_ATTACK -> new EntityDimensions(0.6F, 0.6F, 0.4F, standing.attachments(), false);
            // The game keeps a dying player's eye height at the standing 1.62 rather than 0.2.
            case SLEEPING, DYING -> new EntityDimensions(0.2F, 0.2F, 0.2F, standing.attachments(), true);
            default -> standing;
        };
    }
    protected void updatePlayerPose() {
        // There is no space check here; the game falls back to crouching or swimming when the
        // chosen pose does not fit, and also picks swimming and sleeping.
        Pose pose = isFallFlying() ? Pose.FALL_FLYING : isAutoSpinAttack() ? Pose.SPIN_ATTACK
                : isShiftKeyDown() && !abilities.flying ? Pose.CROUCHING : Pose.STANDING;
        if (!isDeadOrDying()) setPose(pose);
    }

    /**
     * The player's own movement: a rider goes where its vehicle takes it; a flying player (or one
     * without physics) moves by its motion without falling; otherwise it walks and falls.
     */
    @Override
    protected void travel(Vec3 input) {
        if (isPassenger()) return;
        // A flier's input is ignored here; in the game a flying player still steers by input at
        // its flying speed, keeping only 0.6 of its vertical motion.
        if ((abilities.flying || noPhysics) && isControlledByLocalInstance()) {
            move(MoverType.SELF, getDeltaMovement());
            Vec3 motion = getDeltaMovement();
            setDeltaMovement(motion.x * 0.91, motion.y * 0.6, motion.z * 0.91);
            fallDistance = 0.0;
            return;
        }
        super.travel(input);
    }

    @Override
    public void tick() {
        super.tick();
        attackStrengthTicker++;
        cooldowns.tick();
        updatePlayerPose();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only experience and the selected slot are saved here; the game also saves the inventory,
        // food, abilities, score and ender chest.
        output.putInt("XpLevel", experienceLevel);
        output.putFloat("XpP", experienceProgress);
        output.putInt("XpTotal", totalExperience);
        output.putInt("XpSeed", enchantmentSeed);
        output.putInt("SelectedItemSlot", inventory.getSelectedSlot());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        experienceLevel = input.getIntOr("XpLevel", 0);
        experienceProgress = input.getFloatOr("XpP", 0.0F);
        totalExperience = input.getIntOr("XpTotal", 0);
        enchantmentSeed = input.getIntOr("XpSeed", 0);
        inventory.setSelectedSlot(input.getIntOr("SelectedItemSlot", 0));
    }
}
