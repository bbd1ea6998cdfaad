/*
 * Carries a sword along a scripted ritual and ends as a pickup the player can collect. The sword
 * arcs from a hand position to an anchor, bobs there, and is swapped for an owned Hisou sword with
 * a flash, sounds, particles and a network payload. It then falls until a block stops it, and a
 * player with an empty main hand can take it. Phase, phase age, the shown stack and flash data
 * live in synced entity data, so clients only interpolate while the server drives every
 * transition. prepare must run before the first server tick, or the entity discards itself.
 * Preview copies skip ownership and saving, and are discarded after 100 ticks of falling or being
 * planted.
 */
package com.syrevel.relics.entity;

import com.syrevel.relics.item.HisouSwordOwnership;
import com.syrevel.relics.item.ModItems;
import com.syrevel.relics.item.ModTools;
import com.syrevel.relics.network.HisouRitualImpulsePayload;
import com.syrevel.relics.network.HisouRitualLandingPayload;
import com.syrevel.relics.particle.DivinityParticles;
import com.syrevel.relics.sound.DivinitySounds;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * A server-driven ritual entity: the sword drifts to the anchor, is reforged,
 * then falls until it is planted in the ground.
 */
public final class HisouSwordRitualEntity extends Entity {
    /**
     * Phase order matters: readAdditionalSaveData clamps loaded phases to APPROACH..PLANTED and
     * treats anything from FALL on as already revealed.
     */
    public static final int APPROACH = 0;
    public static final int GATHER = 1;
    public static final int REFORGE = 2;
    public static final int FALL = 3;
    public static final int PLANTED = 4;
    /**
     * Durations, counted in the per-phase AGE value; the approach ends at age 28, which
     * CORPSE_POSE_TICK mirrors.
     */
    public static final int APPROACH_TICKS = 28;
    public static final int GATHER_TICKS = 100;
    public static final int REFORGE_TICKS = 26;
    public static final int FLASH_TICKS = 23;
    public static final int LANDING_OUTLINE_TICKS = 16;
    public static final int CORPSE_POSE_TICK = APPROACH_TICKS;
    /**
     * Distance below the anchor at which the entity is placed when the sword is revealed, and the
     * last-resort reset point after falling into the void.
     */
    public static final double HISOU_TIP = 1.48514375d;
    public static final double LIFT = 4.8D;

    /**
     * Holds the original sword until reveal, then the Hisou sword, and is emptied on pickup.
     */
    private static final EntityDataAccessor<ItemStack> STACK = SynchedEntityData.defineId(
            HisouSwordRitualEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.defineId(
            HisouSwordRitualEntity.class, EntityDataSerializers.INT);
    /**
     * Ticks spent in the current phase; advance resets it to 0.
     */
    private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.defineId(
            HisouSwordRitualEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> PREVIEW = SynchedEntityData.defineId(
            HisouSwordRitualEntity.class, EntityDataSerializers.BOOLEAN);
    /** Negative until the flash has started. */
    private static final EntityDataAccessor<Long> FLASH_TIME = SynchedEntityData.defineId(
            HisouSwordRitualEntity.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<BlockPos> FLASH_BLOCK = SynchedEntityData.defineId(
            HisouSwordRitualEntity.class, EntityDataSerializers.BLOCK_POS);
    /**
     * The flash point is split into a whole block and a small float remainder so a Vector3f keeps
     * sub-block precision at large coordinates, e.g. x 100000.37 becomes block 100000 plus offset
     * 0.37.
     */
    private static final EntityDataAccessor<Vector3fc> FLASH_OFFSET = SynchedEntityData.defineId(
            HisouSwordRitualEntity.class, EntityDataSerializers.VECTOR3);

    private final InterpolationHandler interpolation = new InterpolationHandler(this, 2);
    /**
     * Server-only state, not synced; it is restored from save data, and tick discards the entity
     * while hand or anchor is null.
     */
    private Vec3 hand;
    private Vec3 anchor;
    private HisouSwordOwnership.Owner owner;
    /**
     * Downward speed in blocks per tick, capped at 2.4 in fall and on load.
     */
    private double fallSpeed;

    public HisouSwordRitualEntity(EntityType<? extends HisouSwordRitualEntity> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    /**
     * Must be called before the first server tick; a null owner is tolerated only when PREVIEW is
     * already set.
     */
    public void prepare(ItemStack sword, HisouSwordOwnership.Owner owner, Vec3 hand, Vec3 anchor) {
        this.owner = owner;
        this.hand = hand;
        this.anchor = anchor;
        entityData.set(STACK, sword);
        setPos(hand);
    }

    /** Preview copy: it has no owner and is never saved. */
    void preparePreview(ItemStack sword, Vec3 hand, Vec3 anchor) {
        entityData.set(PREVIEW, true);
        prepare(sword, null, hand, anchor);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        // FLASH_TIME starts at -1, which flashAge reads as "no flash yet".
        b.define(STACK, ItemStack.EMPTY).define(PHASE, APPROACH).define(AGE, 0)
                .define(PREVIEW, false);
        b.define(FLASH_TIME, -1L).define(FLASH_BLOCK, BlockPos.ZERO)
                .define(FLASH_OFFSET, new Vector3f());
    }

    public ItemStack sword() {
        return entityData.get(STACK);
    }

    public int phase() {
        return entityData.get(PHASE);
    }

    public int phaseAge() {
        return entityData.get(AGE);
    }

    /** Ticks since the flash started, or -1 if it has not started. */
    public float flashAge(float partialTicks) {
        long ignition = entityData.get(FLASH_TIME);
        // Example: ignition at 1000, game time 1005, partial 0.5 gives 5.5; the max keeps a client
        // clock that lags the ignition tick from going negative.
        return ignition < 0L ? -1F : Math.max(0F, level().getGameTime() - ignition + partialTicks);
    }

    public Vec3 flashCenter() {
        Vector3fc offset = entityData.get(FLASH_OFFSET);
        return Vec3.atLowerCornerOf(entityData.get(FLASH_BLOCK)).add(
                offset.x(), offset.y(), offset.z());
    }

    boolean isPreview() {
        return entityData.get(PREVIEW);
    }

    @Override
    public boolean shouldBeSaved() {
        return !isPreview() && super.shouldBeSaved();
    }

    public int dissolveAge() {
        // Returns 0 before GATHER, counts up during GATHER, and stays at 100 for REFORGE and every
        // later phase.
        return phase() < GATHER ? 0 : phase() == GATHER ? phaseAge() : GATHER_TICKS;
    }

    /** Continuous elapsed time through APPROACH, GATHER and REFORGE. */
    public static double elapsed(int phase, float partialTicks) {
        // Callers in this class pass the phase age as partialTicks, so this adds the lengths of
        // earlier phases; REFORGE at age 10 gives 28 + 100 + 10 = 138.
        double age = partialTicks;
        return switch (phase) {
            case GATHER -> APPROACH_TICKS + age;
            case REFORGE -> APPROACH_TICKS + GATHER_TICKS + age;
            default -> age;
        };
    }

    /**
     * Vertical bob of 0.2·sin((t-18)·0.16), faded in smoothly over ritual time.
     * During REFORGE it fades back out so the sword settles on the anchor.
     */
    public static double floatingOffset(int phase, float partialTicks) {
        double elapsed = elapsed(phase, partialTicks);
        // The bob fades in between elapsed 17 and 30. At approach age 28: smooth(0.846) ≈ 0.936
        // and sin(1.6) ≈ 1.0, giving about 0.187 blocks.
        double introduction = smooth((elapsed - 17D) / 13D);
        // The fade-out reaches zero at REFORGE age 20, before reveal at age 26, so the sword rests
        // exactly on the anchor when revealed.
        if (phase == REFORGE) introduction *= 1D - smooth(partialTicks / 20D);
        return 0.2D * Math.sin((elapsed - 18D) * 0.16D) * introduction;
    }

    private static double smooth(double value) {
        // Smoothstep; the clamp keeps the curve flat at 0 or 1 outside the ramp.
        value = Math.clamp(value, 0D, 1D);
        return value * value * (3D - 2D * value);
    }

    @Override
    public InterpolationHandler getInterpolation() {
        return interpolation;
    }

    @Override
    public void tick() {
        super.tick();
        // Clients only smooth the synced position; all phase logic runs on the server.
        if (!(level() instanceof ServerLevel world)) {
            interpolation.interpolate();
            return;
        }
        // Catches an entity that was never prepared, or whose loaded sword was filtered out as the
        // wrong item.
        if (sword().isEmpty() || (!isPreview() && owner == null) || anchor == null || hand == null) {
            discard();
            return;
        }
        int phase = phase();
        // Planted non-previews count up only to LANDING_OUTLINE_TICKS and then stop; previews keep
        // counting until discarded at 100.
        if (phase == PLANTED) {
            if (isPreview() && phaseAge() >= 100) discard();
            else if (isPreview() || phaseAge() < LANDING_OUTLINE_TICKS) {
                entityData.set(AGE, phaseAge() + 1);
            }
            return;
        }
        if (!isPreview()) CelestialSwordReward.keepTicking(world, position());
        int age = phaseAge() + 1;
        // APPROACH stores the new age only after its move succeeds, so a blocked step is retried
        // from the same age next tick.
        if (phase != APPROACH) entityData.set(AGE, age);

        switch (phase) {
            case APPROACH -> {
                double raw = Math.clamp(age / (double) APPROACH_TICKS, 0D, 1D);
                // Quintic ease (6r⁵ − 15r⁴ + 10r³) with a squared sine arc; at age 14, r = 0.5
                // gives the midpoint between hand and anchor, raised by the full 1.3 blocks.
                double eased = raw * raw * raw * (raw * (raw * 6D - 15D) + 10D);
                double arc = Math.sin(Math.PI * raw);
                Vec3 soul = hand.lerp(anchor, eased)
                        .add(0D, 1.3D * arc * arc, 0D);
                Vec3 target = soul.add(0D, floatingOffset(APPROACH, age), 0D);
                // A non-preview moving into another chunk waits here unless keepTicking succeeds
                // for the target.
                if (!isPreview() && !CelestialSwordReward.sameChunk(position(), target)
                        && !CelestialSwordReward.keepTicking(world, target)) {
                    return;
                }
                entityData.set(AGE, age);
                setPos(target);
                if (age >= APPROACH_TICKS) advance(GATHER);
            }
            case GATHER -> {
                setPos(anchor.add(0D, floatingOffset(GATHER, age), 0D));
                if (age >= GATHER_TICKS) advance(REFORGE);
            }
            case REFORGE -> {
                // Bobs until age 26, then reveals on that same tick.
                if (age >= REFORGE_TICKS) {
                    reveal(world);
                } else {
                    setPos(anchor.add(0D, floatingOffset(REFORGE, age), 0D));
                }
            }
            case FALL -> fall(world);
            default -> {
            }
        }
    }

    private void advance(int next) {
        entityData.set(PHASE, next);
        entityData.set(AGE, 0);
    }

    private void reveal(ServerLevel world) {
        // A fresh default Hisou sword replaces the shown stack; previews have no owner, so none is
        // assigned.
        ItemStack hidden = ModItems.HISOU_SWORD.getDefaultInstance();
        if (owner != null) HisouSwordOwnership.assign(hidden, owner);
        entityData.set(STACK, hidden);
        // One game time is used both for the synced flash and the payload, so client-side timings
        // line up.
        long flashTime = world.getGameTime();
        startFlash(flashTime);
        // The fall starts below the anchor with whatever fallSpeed holds, which is 0 unless it was
        // loaded from save data.
        setPos(anchor.add(0D, -HISOU_TIP, 0D));
        advance(FALL);

        var payload = new HisouRitualImpulsePayload(anchor, flashTime);
        // Only players within 48 blocks whose client can receive the payload get it.
        for (ServerPlayer player : PlayerLookup.around(world, anchor, 48D)) {
            if (ServerPlayNetworking.canSend(player, HisouRitualImpulsePayload.ID)) {
                ServerPlayNetworking.send(player, payload);
            }
        }

        double x = anchor.x;
        double y = anchor.y;
        double z = anchor.z;
        world.playSound(null, x, y, z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS,
                3.2F, 0.72F);
        world.playSound(null, x, y, z, SoundEvents.FIREWORK_ROCKET_BLAST, SoundSource.PLAYERS,
                1.4F, 0.91F);
        world.sendParticles(DivinityParticles.SKY_STAR, x, y, z, 58, 0.25D, 0.25D, 0.25D, 0.47D);
        world.sendParticles(DivinityParticles.YELLOW_STAR, x, y, z, 45, 0.25D, 0.25D, 0.25D, 0.43D);
    }

    private void startFlash(long start) {
        // BlockPos.containing floors each coordinate, so every offset component lies in [0, 1).
        BlockPos block = BlockPos.containing(anchor);
        entityData.set(FLASH_BLOCK, block);
        entityData.set(FLASH_OFFSET, new Vector3f(
                (float) (anchor.x - block.getX()),
                (float) (anchor.y - block.getY()),
                (float) (anchor.z - block.getZ())));
        entityData.set(FLASH_TIME, start);
    }

    private void fall(ServerLevel world) {
        if (isPreview() && phaseAge() >= 100) {
            discard();
            return;
        }
        // Speed grows as (v + 0.08) · 0.98: 0.0784, then 0.1552. Left alone it would approach
        // 3.92, but the 2.4 cap stops it first.
        fallSpeed = Math.min(2.4D, (fallSpeed + 0.08D) * 0.98D);
        Vec3 from = position();
        Vec3 to = from.add(0D, -fallSpeed, 0D);
        // Casts this tick's step against block collision shapes, ignoring fluids.
        BlockHitResult hit = world.clip(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() == HitResult.Type.BLOCK && hit.isInside()) {
            // Started inside a block: step up and try again next tick.
            setPos(from.add(0D, 0.5D, 0D));
            fallSpeed = 0D;
            return;
        }
        // The entity stops at the hit point and is planted, so the next ticks take the PLANTED
        // branch instead of falling.
        if (hit.getType() == HitResult.Type.BLOCK) {
            setPos(hit.getLocation());
            advance(PLANTED);
            world.playSound(null, getX(), getY(), getZ(), DivinitySounds.HISOU_FISSURE_OPEN,
                    SoundSource.PLAYERS, 2.8F, 0.87F);
            world.playSound(null, getX(), getY(), getZ(), SoundEvents.MACE_SMASH_GROUND_HEAVY,
                    SoundSource.PLAYERS, 1.3F, 0.82F);
            showLandingEffect(world, hit);
            return;
        }
        // Keeps falling freely until the next step would pass one block below the world's minimum
        // height.
        if (to.y > world.getMinY() - 1D) {
            setPos(to);
            return;
        }
        if (isPreview()) {
            discard();
            return;
        }
        // Fell into the void: look for ground near the hand, then the anchor,
        // and finally at the overworld spawn.
        Vec3 landing = findLanding(world, hand);
        if (landing == null) landing = findLanding(world, anchor);
        if (landing != null) {
            if (!CelestialSwordReward.keepTicking(world, landing)) return;
            // Placed 3 blocks above the ground with zero speed, so it falls again and is planted
            // through the normal hit path.
            setPos(landing.add(0D, 3D, 0D));
            fallSpeed = 0D;
        } else {
            ServerLevel overworld = world.getServer().overworld();
            BlockPos spawn = overworld.getRespawnData().pos();
            // Loading the spawn chunk lets findLanding's hasChunkAt check pass at the ring centre;
            // the search starts just under the overworld's top.
            overworld.getChunkAt(spawn);
            landing = findLanding(overworld, new Vec3(spawn.getX() + 0.5D,
                    overworld.getMaxY() - 0.5D, spawn.getZ() + 0.5D));
            fallSpeed = 0D;
            if (landing != null && !CelestialSwordReward.keepTicking(overworld, landing)) return;
            // A teleport is needed only when crossing dimensions. If nothing is found, the entity
            // resets below the anchor in its current world and falls again.
            if (landing != null && overworld != world) {
                teleport(new TeleportTransition(overworld, landing.add(0D, 3D, 0D),
                        Vec3.ZERO, 0f, 0f, TeleportTransition.DO_NOTHING));
            } else {
                setPos(landing == null ? anchor.add(0D, -HISOU_TIP, 0D)
                        : landing.add(0D, 3D, 0D));
            }
        }
    }

    private void showLandingEffect(ServerLevel world, BlockHitResult hit) {
        Vec3 center = hit.getLocation();
        // The landing payload goes to players within 48 blocks, stamped with the current game
        // time.
        var payload = new HisouRitualLandingPayload(center, world.getGameTime());
        for (ServerPlayer player : PlayerLookup.around(world, center, 48D)) {
            if (ServerPlayNetworking.canSend(player, HisouRitualLandingPayload.ID)) {
                ServerPlayNetworking.send(player, payload);
            }
        }
        // Debris particles from the block that was struck.
        BlockState state = world.getBlockState(hit.getBlockPos());
        // Blocks with an invisible render shape get no debris particles.
        if (state.getRenderShape() != RenderShape.INVISIBLE) {
            var blockDust = new BlockParticleOption(ParticleTypes.BLOCK, state);
            world.sendParticles(blockDust, center.x, center.y + 0.12D, center.z,
                    30, 0.26D, 0.05D, 0.26D, 0.19D);
            var fracture = new BlockParticleOption(ParticleTypes.DUST_PILLAR, state);
            world.sendParticles(fracture, center.x, center.y + 0.08D, center.z,
                    10, 0.32D, 0.04D, 0.32D, 0.075D);
        }
    }

    private Vec3 findLanding(ServerLevel world, Vec3 center) {
        // Tries rings of radius 0, 3, 6, 9 and 12: one sample at the centre and 8 at 45° steps on
        // each ring, 33 in all. For example, ring 3 with i = 2 samples at offset (0, 0, 3).
        for (int ring = 0; ring <= 12; ring += 3) {
            int samples = ring == 0 ? 1 : 8;
            for (int i = 0; i < samples; i++) {
                double angle = i * Math.PI / 4D;
                Vec3 start = center.add(
                        Math.cos(angle) * ring, 0D, Math.sin(angle) * ring);
                // Samples in unloaded chunks are skipped.
                if (!world.hasChunkAt(BlockPos.containing(start))) continue;
                // Each sample casts straight down to one block below the minimum height. The first
                // hit that does not start inside a block is returned, and null means none was
                // found.
                BlockHitResult test = world.clip(new ClipContext(start,
                        new Vec3(start.x, world.getMinY() - 1D, start.z),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
                if (test.getType() == HitResult.Type.BLOCK && !test.isInside()) {
                    return test.getLocation();
                }
            }
        }
        return null;
    }

    @Override
    public boolean isPickable() {
        // Only a planted, live, non-preview sword can be targeted, which also gates interact.
        return phase() == PLANTED && !isRemoved() && !isPreview();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Damage is always refused.
        return false;
    }

    public InteractionResult interact(Player player, InteractionHand hand, Vec3 at) {
        // Requires an empty main hand used with the main hand, and a player who is not a
        // spectator.
        if (!isPickable() || hand != InteractionHand.MAIN_HAND
                || !player.getMainHandItem().isEmpty() || player.isSpectator()) {
            return InteractionResult.PASS;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            int slot = serverPlayer.getInventory().getFreeSlot();
            // Fails if the inventory is full or the stack is not a Hisou sword, so an unrevealed
            // sword can never be taken.
            if (slot < 0 || !sword().is(ModItems.HISOU_SWORD)) return InteractionResult.FAIL;
            serverPlayer.getInventory().setItem(slot, sword().copy());
            // The stack is emptied before discard, so a second interaction in the same tick finds
            // nothing to copy.
            entityData.set(STACK, ItemStack.EMPTY);
            discard();
        }
        // The client reports success without touching the inventory; the server performs the
        // transfer.
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // An empty sword is not written; on load the missing key then becomes EMPTY, and tick
        // discards the entity.
        if (!sword().isEmpty()) output.store("sword", ItemStack.CODEC, sword());
        output.storeNullable("owner", HisouSwordOwnership.Owner.CODEC, owner);
        output.storeNullable("hand", Vec3.CODEC, hand);
        output.storeNullable("anchor", Vec3.CODEC, anchor);
        output.putInt("phase", phase());
        output.putInt("age", phaseAge());
        output.putDouble("fall_speed", fallSpeed);
        output.putLong("flash_time", entityData.get(FLASH_TIME));
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        int loadedPhase = Math.clamp(input.getIntOr("phase", APPROACH), APPROACH, PLANTED);
        entityData.set(PHASE, loadedPhase);
        entityData.set(AGE, Math.max(0, input.getIntOr("age", 0)));
        // Phases from FALL on must hold the Hisou sword, and earlier ones the origin golden sword;
        // any other item loads as empty.
        entityData.set(STACK, input.read("sword", ItemStack.CODEC)
                .filter(stack -> stack.is(loadedPhase >= FALL
                        ? ModItems.HISOU_SWORD : ModTools.ORIGIN_GOLDEN_SWORD))
                .orElse(ItemStack.EMPTY));
        owner = input.read("owner", HisouSwordOwnership.Owner.CODEC).orElse(null);
        hand = input.read("hand", Vec3.CODEC).orElse(null);
        anchor = input.read("anchor", Vec3.CODEC).orElse(null);
        long flashTime = input.getLongOr("flash_time", -1L);
        // The flash is restored only with a known anchor and a non-negative time, because
        // startFlash derives its block and offset from the anchor.
        if (anchor != null && flashTime >= 0L) startFlash(flashTime);
        // Clamped to the same 0–2.4 range that fall enforces.
        fallSpeed = Math.clamp(input.getDoubleOr("fall_speed", 0D), 0D, 2.4D);
    }
}
