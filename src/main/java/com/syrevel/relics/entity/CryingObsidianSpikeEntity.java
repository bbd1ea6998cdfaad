/*
 * Runs a ground spike whose synced phase counts up by one each server tick from a negative start
 * delay. At set phases it plays a sound and sends dust particles, and it discards itself once the
 * phase reaches WeepingSpikeRules.DURATION. While active, it damages and debuffs living entities
 * inside the part that has emerged. Clients only read the phase and advance a smoothed copy that
 * renderPhase interpolates between frames. configure sets the owner and delay, setMalice sets
 * damage scaling, and one static map throttles hits on a target across all spikes.
 */
package com.syrevel.relics.entity;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.enchantment.GoheiEnchantments;
import com.syrevel.relics.skill.WeepingSpikeRules;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

public final class CryingObsidianSpikeEntity extends Entity implements TraceableEntity {
    public static final ResourceKey<DamageType> DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE,
            SyrevelRelics.id("weeping_spike"));
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.defineId(CryingObsidianSpikeEntity.class, EntityDataSerializers.INT);
    /**
     * Static and shared by every spike, so a target hit by one spike is throttled against all the
     * others. Weak keys let dead or unloaded entities drop out without explicit removal.
     */
    private static final Map<LivingEntity, Long> LAST_HIT = new WeakHashMap<>();

    private int malice;
    private EntityReference<LivingEntity> owner;
    private float previousVisualPhase;
    private float visualPhase;
    private boolean visualInitialized;

    public void setMalice(int level) {
        // Clamped to 0..10 before it reaches GoheiEnchantments.cluster; it is also saved and
        // loaded under "Malice".
        malice = Math.clamp(level, 0, 10);
    }
    /**
     * Blends the previous and current smoothed phase by the frame fraction delta. Until the first
     * client tick has seeded them, it falls back to the raw synced phase.
     */
    public float renderPhase(float delta) {
        return visualInitialized
                ? previousVisualPhase + (visualPhase - previousVisualPhase) * delta
                : phase();
    }

    public CryingObsidianSpikeEntity(EntityType<? extends CryingObsidianSpikeEntity> type, Level world) {
        super(type, world);
    }

    public void configure(LivingEntity caster, int delay) {
        owner = EntityReference.of(caster);
        // Storing the phase as -delay makes tick count up through non-positive values first. For
        // example, with delay 4 the phase goes -4, -3, …, 0 and reaches 1 on the fifth server
        // tick, which is when the sound and first burst fire.
        entityData.set(PHASE, -delay);
    }

    @Override
    public LivingEntity getOwner() {
        return EntityReference.getLivingEntity(owner, level());
    }

    public int phase() {
        return entityData.get(PHASE);
    }

    public static float emergence(float phase) {
        return WeepingSpikeRules.emergence(phase);
    }
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(PHASE, 0);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput view) {
        malice = view.getIntOr("Malice", 0);
        entityData.set(PHASE, view.getIntOr("Phase", 0));
        owner = EntityReference.read(view, "Owner");
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput view) {
        view.putInt("Malice", malice);
        view.putInt("Phase", phase());
        EntityReference.store(owner, view, "Owner");
    }

    @Override
    public boolean hurtServer(ServerLevel world, DamageSource source, float amount) {
        // Refusing all damage keeps the spike from being destroyed before its timer ends.
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        if (level() instanceof ServerLevel world) {
            // The phase is incremented only here on the server. Clients learn it through the
            // synced PHASE value.
            int phase = phase() + 1;
            entityData.set(PHASE, phase);
            if (phase == 1) {
                world.playSound(null, getX(), getY(), getZ(), SoundEvents.EVOKER_FANGS_ATTACK,
                        SoundSource.PLAYERS, 0.4f, 0.8f);
            }
            if (phase >= WeepingSpikeRules.DURATION) {
                discard();
                return;
            }
            if (phase == 1 || phase == 3 || phase == 25) {
                // Bursts fire at phases 1, 3 and 25. Phase 25 sends 5 bright and 3 dark particles,
                // and the other two send 9 and 5, since count / 2 + 1 gives 5 for 9.
                int count = phase == 25 ? 5 : 9;
                world.sendParticles(new DustParticleOptions(0xA63DFF, 0.85f), getX(), getY() + 0.12,
                        getZ(), count, 0.45, 0.12, 0.45, 0.03);
                world.sendParticles(new DustParticleOptions(0x160C20, 0.7f), getX(), getY() + 0.08,
                        getZ(), count / 2 + 1, 0.40, 0.08, 0.40, 0.02);
            } else if (phase > 4 && phase < 24 && phase % 6 == 0) {
                double h = WeepingSpikeRules.visibleHeight(phase);
                world.sendParticles(new DustParticleOptions(0xA63DFF, 0.7f), getX(), getY() + h * 0.5, getZ(),
                        2, 0.4, h * 0.3, 0.4, 0.01);
                world.sendParticles(new DustParticleOptions(0x160C20, 0.6f), getX(), getY() + h * 0.3, getZ(),
                        1, 0.35, h * 0.2, 0.35, 0.01);
            }
            if (!WeepingSpikeRules.active(phase)) return;
            LivingEntity caster = getOwner();
            // The damage source and effect credit go to the caster, so a missing or dead caster
            // stops all contact damage.
            if (caster == null || !caster.isAlive()) return;

            double exposed = WeepingSpikeRules.contactHeight(phase);
            if (exposed <= 0) return;

            // Only the part of the spike above ground deals contact damage.
            AABB box = getBoundingBox();
            AABB contact = new AABB(box.minX, getY(), box.minZ, box.maxX, getY() + exposed, box.maxZ);
            for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, contact)) {
                if (target == caster || !target.isAlive() || caster.isAlliedTo(target)) continue;
                if (target instanceof Player p && (p.isCreative() || p.isSpectator())) continue;
                if (caster instanceof Player p && target instanceof Player q && !p.canHarmPlayer(q)) continue;
                long now = world.getGameTime();
                // A target with no recorded hit uses a very old timestamp as its last hit. The
                // time is recorded only after canHit passes.
                if (!WeepingSpikeRules.canHit(now, LAST_HIT.getOrDefault(target, Long.MIN_VALUE / 2))) continue;
                LAST_HIT.put(target, now);
                // The anonymous subclass reports the NO_KNOCKBACK tag on top of the registered
                // type's own tags, so hits do not push the target.
                DamageSource source = new DamageSource(world.registryAccess()
                        .lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(DAMAGE), this, caster) {
                    @Override
                    public boolean is(TagKey<DamageType> tag) {
                        return tag.equals(DamageTypeTags.NO_KNOCKBACK) || super.is(tag);
                    }
                };
                // Wither and slowness are applied only when hurtServer reports that damage landed,
                // for 160 and 60 ticks at amplifiers 1 and 3.
                if (target.hurtServer(world, source, GoheiEnchantments.cluster(malice, target.getMaxHealth()))) {
                    target.addEffect(new MobEffectInstance(MobEffects.WITHER, 160, 1), caster);
                    target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 3), caster);
                }
            }
			return;
        }

        // Client side: advance a smoothed phase that converges on the synced value.
        if (!visualInitialized) {
            // The first client tick snaps the visual phase to the synced value, so a spike that
            // loads mid-cycle does not sweep up from zero.
            previousVisualPhase = visualPhase = phase();
            visualInitialized = true;
			return;
        }
		previousVisualPhase = visualPhase;
		float error = phase() - visualPhase;
		// Each step is 1 plus a fifth of the lag, clamped to 0.5..1.5. For example, if the synced
		// phase is 10 and the visual phase is 7, then 1 + 3 * 0.2 = 1.6, clamped to 1.5. If the
		// visual phase is 5 ahead, the step is 1 - 1 = 0, raised to 0.5.
		visualPhase += Math.max(0.5f, Math.min(1.5f, 1.0f + error * 0.2f));
    }
}
