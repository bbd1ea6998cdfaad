/*
 * Runs once at mod start. It registers the mod's own payload types, calls each part's initialize
 * or register in a fixed order, and then wires the god-punishment packet receiver and its per-tick
 * cooldown hook. It also holds the shared values: the mod id, the id helper that builds
 * identifiers under that namespace, aliases for vanilla effect holders, and the origin_thunder
 * damage key with a factory that turns it into a DamageSource for a given level.
 */
package com.syrevel.relics;

import com.syrevel.relics.block.ModBlocks;
import com.syrevel.relics.enchantment.DivineDeathProtection;
import com.syrevel.relics.entity.CelestialGroundRipple;
import com.syrevel.relics.entity.HisouRitualPreviewCommand;
import com.syrevel.relics.entity.ModEntities;
import com.syrevel.relics.item.HisouSwordConversionRecipe;
import com.syrevel.relics.item.ModItems;
import com.syrevel.relics.item.PocketWatchItem;
import com.syrevel.relics.menu.HakkeroFurnaceMenu;
import com.syrevel.relics.network.BroomFlightPayload;
import com.syrevel.relics.network.BroomRipplePayload;
import com.syrevel.relics.network.CelestialBossBarPayload;
import com.syrevel.relics.network.CelestialSkyPayload;
import com.syrevel.relics.network.CelestialTravelPayload;
import com.syrevel.relics.network.FlightBoostPayload;
import com.syrevel.relics.network.GodPunishmentPayload;
import com.syrevel.relics.network.HisouLaunchPayload;
import com.syrevel.relics.network.HisouQiHitPayload;
import com.syrevel.relics.network.HisouRitualImpulsePayload;
import com.syrevel.relics.network.HisouRitualLandingPayload;
import com.syrevel.relics.network.SanaeEffectPayload;
import com.syrevel.relics.network.SanaeKujiPayload;
import com.syrevel.relics.particle.DivinityParticles;
import com.syrevel.relics.skill.BroomCombat;
import com.syrevel.relics.skill.BroomDash;
import com.syrevel.relics.skill.BroomFortune;
import com.syrevel.relics.skill.BroomMagic;
import com.syrevel.relics.skill.DarkGoheiSpirit;
import com.syrevel.relics.skill.GodPunishmentSkill;
import com.syrevel.relics.skill.GoheiSpirit;
import com.syrevel.relics.skill.HakkeroBeam;
import com.syrevel.relics.skill.HisouEarthquake;
import com.syrevel.relics.skill.HisouScarletCast;
import com.syrevel.relics.skill.HisouTargetDamage;
import com.syrevel.relics.skill.HisouTemperament;
import com.syrevel.relics.skill.MobAggroDebug;
import com.syrevel.relics.skill.PhantomEyeEvent;
import com.syrevel.relics.skill.SanaeFaith;
import com.syrevel.relics.skill.SeekingSpikeCharge;
import com.syrevel.relics.sound.DivinitySounds;
import com.syrevel.relics.worldgen.CelestialSkyCycle;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;

/** The mod's main entrypoint: ids, shared effect holders and damage, and the start of every part. */
public class SyrevelRelics implements ModInitializer {
    /**
     * The namespace of every identifier that id() builds; ModStartTest keeps registry keys by the
     * "syrevel-relics:" prefix, so changing it changes what those tests see.
     */
    public static final String MOD_ID = "syrevel-relics";

    /**
     * These fields point at the same holders as MobEffects, so no new effect is registered here.
     */
    public static final Holder<MobEffect> FIRE_RESISTANCE_EFFECT = MobEffects.FIRE_RESISTANCE;
    public static final Holder<MobEffect> NIGHT_VISION_EFFECT = MobEffects.NIGHT_VISION;
    public static final Holder<MobEffect> SATURATION_EFFECT = MobEffects.SATURATION;
    public static final Holder<MobEffect> ABSORPTION_EFFECT = MobEffects.ABSORPTION;
    public static final Holder<MobEffect> REGENERATION_EFFECT = MobEffects.REGENERATION;
    public static final Holder<MobEffect> RESISTANCE_EFFECT = MobEffects.RESISTANCE;
    public static final Holder<MobEffect> INSTANT_HEALTH_EFFECT = MobEffects.INSTANT_HEALTH;
    public static final Holder<MobEffect> HEALTH_BOOST_EFFECT = MobEffects.HEALTH_BOOST;
    public static final Holder<MobEffect> LUCK_EFFECT = MobEffects.LUCK;
    public static final Holder<MobEffect> SPEED_EFFECT = MobEffects.SPEED;
    public static final Holder<MobEffect> HASTE_EFFECT = MobEffects.HASTE;

    /**
     * The key only names syrevel-relics:origin_thunder in the damage-type registry; damage types
     * come from registry data, which is why originThunder resolves the key against a level each
     * time.
     */
    public static final ResourceKey<DamageType> ORIGIN_THUNDER = ResourceKey.create(Registries.DAMAGE_TYPE, id("origin_thunder"));

    /**
     * For example, id("origin_thunder") gives syrevel-relics:origin_thunder; a path with
     * characters Identifier does not allow makes creation throw.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    /** Origin-thunder damage (attacker may be null); fails if the damage type is missing from the level's registries. */
    public static DamageSource originThunder(ServerLevel level, Entity direct, Entity attacker) {
        // direct is the entity that delivers the hit and attacker the one credited with it;
        // DamageSource keeps the two separately.
        return new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(ORIGIN_THUNDER), direct, attacker);
    }

    @Override
    public void onInitialize() {
        // Payload types are registered before anything else, so the GodPunishment receiver at the
        // end of this method, and any part that registers a receiver, finds its type already
        // present.
        registerPayloadTypes();
        DivinitySounds.initialize();
        DivinityParticles.initialize();
        ModEntities.initialize();
        ModBlocks.initialize();
        ModItems.initialize();
        HisouSwordConversionRecipe.register();
        HakkeroFurnaceMenu.initialize();
        PocketWatchItem.initialize();
        DivineDeathProtection.initialize();
        CelestialSkyCycle.initialize();
        CelestialGroundRipple.initialize();
        HisouRitualPreviewCommand.register();
        BroomMagic.initialize();
        BroomCombat.initialize();
        BroomDash.initialize();
        BroomFortune.initialize();
        GoheiSpirit.initialize();
        DarkGoheiSpirit.initialize();
        SeekingSpikeCharge.initialize();
        HakkeroBeam.initialize();
        HisouTemperament.initialize();
        HisouScarletCast.initialize();
        HisouEarthquake.initialize();
        HisouTargetDamage.initialize();
        SanaeFaith.initialize();
        MobAggroDebug.initialize();
        PhantomEyeEvent.initialize();

        // The R key: the skill starts on the server thread, and its cooldowns count down each tick.
        ServerPlayNetworking.registerGlobalReceiver(GodPunishmentPayload.ID,
                (payload, context) -> context.server().execute(() -> GodPunishmentSkill.start(context.player())));
        // tickCooldowns takes no player or level, and END_SERVER_TICK calls it once per server
        // tick, so whatever it counts down is shared across the whole server.
        ServerTickEvents.END_SERVER_TICK.register(server -> GodPunishmentSkill.tickCooldowns());
    }

    /** The payload types that no part registers itself; each before any receiver of it. */
    private static void registerPayloadTypes() {
        // Each codec is registered for the direction its payload travels; Fabric throws if one id
        // is registered twice in the same direction, and ModStartTest checks that each type sits
        // in exactly one.
        var clientbound = PayloadTypeRegistry.clientboundPlay();
        clientbound.register(BroomFlightPayload.ID, BroomFlightPayload.CODEC);
        clientbound.register(BroomRipplePayload.ID, BroomRipplePayload.CODEC);
        clientbound.register(CelestialBossBarPayload.ID, CelestialBossBarPayload.CODEC);
        clientbound.register(CelestialSkyPayload.ID, CelestialSkyPayload.CODEC);
        clientbound.register(CelestialTravelPayload.ID, CelestialTravelPayload.CODEC);
        clientbound.register(HisouLaunchPayload.ID, HisouLaunchPayload.CODEC);
        clientbound.register(HisouQiHitPayload.ID, HisouQiHitPayload.CODEC);
        clientbound.register(HisouRitualImpulsePayload.ID, HisouRitualImpulsePayload.CODEC);
        clientbound.register(HisouRitualLandingPayload.ID, HisouRitualLandingPayload.CODEC);
        clientbound.register(SanaeEffectPayload.ID, SanaeEffectPayload.CODEC);
        clientbound.register(SanaeKujiPayload.ID, SanaeKujiPayload.CODEC);
        // These two are sent by the client; GodPunishmentPayload's receiver is set up in
        // onInitialize.
        var serverbound = PayloadTypeRegistry.serverboundPlay();
        serverbound.register(FlightBoostPayload.ID, FlightBoostPayload.CODEC);
        serverbound.register(GodPunishmentPayload.ID, GodPunishmentPayload.CODEC);
    }
}
