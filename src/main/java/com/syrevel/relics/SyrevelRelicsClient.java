/*
 * Client-side startup for the mod: when onInitializeClient runs, it registers entity and block
 * entity renderers, item model codecs, a menu screen, a model layer and two key mappings, and
 * calls the initialize hooks of the client effect classes. The two key mappings are kept in static
 * fields and polled by a handler that runs at the end of every client tick, which turns presses
 * into payloads sent to the server. The keys are assigned before the tick handler is registered,
 * so the handler never runs while they are still null.
 */
package com.syrevel.relics;

import com.syrevel.relics.block.SkyAltarBlocks;
import com.syrevel.relics.client.BroomCombatClient;
import com.syrevel.relics.client.BroomFlightSounds;
import com.syrevel.relics.client.BroomLocalLighting;
import com.syrevel.relics.client.BroomManaHud;
import com.syrevel.relics.client.BroomRipples;
import com.syrevel.relics.client.CelestialBossPresentation;
import com.syrevel.relics.client.CelestialProjectileSounds;
import com.syrevel.relics.client.CelestialTravelPresentation;
import com.syrevel.relics.client.DivinityParticleFactories;
import com.syrevel.relics.client.GoheiBarrierEffects;
import com.syrevel.relics.client.HakkeroEffects;
import com.syrevel.relics.client.HakkeroFlowPalette;
import com.syrevel.relics.client.HakkeroFurnaceScreen;
import com.syrevel.relics.client.HakkeroHitEffects;
import com.syrevel.relics.client.HakkeroSmoke;
import com.syrevel.relics.client.HakkeroSounds;
import com.syrevel.relics.client.HakkeroTooltipUnlocks;
import com.syrevel.relics.client.HakkeroUseInput;
import com.syrevel.relics.client.HisouCosmicText;
import com.syrevel.relics.client.HisouFlameMaterial;
import com.syrevel.relics.client.HisouGroundCracks;
import com.syrevel.relics.client.HisouLaunchArcs;
import com.syrevel.relics.client.HisouQiHitEffects;
import com.syrevel.relics.client.HisouRitualShake;
import com.syrevel.relics.client.HisouScarletOrb;
import com.syrevel.relics.client.HisouScarletSounds;
import com.syrevel.relics.client.HisouSlamClient;
import com.syrevel.relics.client.HisouSwordHud;
import com.syrevel.relics.client.HisouTooltipMaterial;
import com.syrevel.relics.client.PocketWatchAura;
import com.syrevel.relics.client.PocketWatchClock;
import com.syrevel.relics.client.SanaeGoheiAura;
import com.syrevel.relics.client.SanaeGoheiTooltip;
import com.syrevel.relics.client.SanaeKujiEffects;
import com.syrevel.relics.client.SanaeSkillEffects;
import com.syrevel.relics.client.WorldEffectTransparency;
import com.syrevel.relics.client.model.GungnirEntityModel;
import com.syrevel.relics.client.model.ModModelLayers;
import com.syrevel.relics.client.render.block.CelestialBellRenderer;
import com.syrevel.relics.client.render.block.CelestialPortalRenderer;
import com.syrevel.relics.client.render.entity.B2PhantomRenderer;
import com.syrevel.relics.client.render.entity.CelestialBarrageRenderer;
import com.syrevel.relics.client.render.entity.CelestialPhantomRenderer;
import com.syrevel.relics.client.render.entity.CelestialStormOrbRenderer;
import com.syrevel.relics.client.render.entity.ChargingPhantomRenderer;
import com.syrevel.relics.client.render.entity.CloudCrystalRenderer;
import com.syrevel.relics.client.render.entity.CloudCrystalTargetRenderer;
import com.syrevel.relics.client.render.entity.CryingObsidianSpikeRenderer;
import com.syrevel.relics.client.render.entity.FamiliarCoreGlow;
import com.syrevel.relics.client.render.entity.GungnirEntityRenderer;
import com.syrevel.relics.client.render.entity.HakkeroFamiliarRenderer;
import com.syrevel.relics.client.render.entity.HakkeroStarWaveRenderer;
import com.syrevel.relics.client.render.entity.HisouRitualLandingEffect;
import com.syrevel.relics.client.render.entity.HisouScarletWaveRenderer;
import com.syrevel.relics.client.render.entity.HisouSwordQiRenderer;
import com.syrevel.relics.client.render.entity.HisouSwordRitualRenderer;
import com.syrevel.relics.client.render.entity.PocketWatchWaistLayer;
import com.syrevel.relics.client.render.entity.RideableBroomRenderer;
import com.syrevel.relics.client.render.entity.SanaeBulletRenderer;
import com.syrevel.relics.client.render.entity.SanaeDaystarRenderer;
import com.syrevel.relics.client.render.entity.SeekingSpikeRenderer;
import com.syrevel.relics.client.render.entity.StrayPhantomRenderer;
import com.syrevel.relics.client.render.item.CelestialReleaseItemModel;
import com.syrevel.relics.client.render.item.DarkGoheiItemModel;
import com.syrevel.relics.client.render.item.GoheiItemModel;
import com.syrevel.relics.client.render.item.HakkeroInventoryCoreModel;
import com.syrevel.relics.client.render.item.PocketWatchModel;
import com.syrevel.relics.compat.BroomBarrelCompat;
import com.syrevel.relics.entity.ModEntities;
import com.syrevel.relics.item.HisouSwordOwnership;
import com.syrevel.relics.item.ModItems;
import com.syrevel.relics.menu.HakkeroFurnaceMenu;
import com.syrevel.relics.network.GodPunishmentPayload;
import com.syrevel.relics.network.SpikeModePayload;
import com.syrevel.relics.skill.BroomMagic;
import com.syrevel.relics.skill.HakkeroBeam;
import com.syrevel.relics.skill.HisouModes;
import com.syrevel.relics.skill.MobAggroDebug;
import com.syrevel.relics.skill.SanaeFaith;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.item.ItemModels;
import net.minecraft.resources.Identifier;

/**
 * Implements Fabric's ClientModInitializer, so the loader calls onInitializeClient on the client
 * side; the class keeps no state apart from the two key fields.
 */
public class SyrevelRelicsClient implements ClientModInitializer {

    /**
     * Static so the tick lambda can read it; it stays null until onInitializeClient assigns the
     * registered mapping, with G as the default key.
     */
    private static KeyMapping spikeModeKey;
    /**
     * Same lifecycle as spikeModeKey, with R as the default key; its presses are forwarded under
     * looser conditions than spike mode presses.
     */
    private static KeyMapping godPunishmentKey;

    /**
     * Everything here is one-time registration. The X.initialize() calls hand setup to their own
     * classes, and this method only sequences them among the registry calls.
     */
    @Override
    public void onInitializeClient() {
        HisouSwordOwnership.initializeClient();
        // Each entity type is bound to one renderer factory; this one sits apart from the block of
        // entity registrations further down, but it uses the same registry.
        EntityRendererRegistry.register(ModEntities.HISOU_RITUAL_SWORD, HisouSwordRitualRenderer::new);
        WorldEffectTransparency.initialize();
        HakkeroTooltipUnlocks.initialize();
        // Binds the menu type to its screen constructor, so when the server opens a
        // HakkeroFurnaceMenu for this player, the client builds a HakkeroFurnaceScreen to display
        // it.
        MenuScreens.register(HakkeroFurnaceMenu.TYPE, HakkeroFurnaceScreen::new);
        HisouCosmicText.initialize();
        PocketWatchClock.initialize();
        PocketWatchAura.initialize();
        PocketWatchWaistLayer.initialize();
        // Item model definitions whose type names this id are decoded through
        // PocketWatchModel.Unbaked.CODEC. The mapping has to exist before resources load the item
        // models, or that type would not resolve.
        ItemModels.ID_MAPPER.put(SyrevelRelics.id("pocket_watch"), PocketWatchModel.Unbaked.CODEC);
        HisouTooltipMaterial.initialize();
        SanaeGoheiTooltip.initialize();
        SanaeGoheiAura.initialize();
        HisouFlameMaterial.initialize();
        HisouScarletOrb.initialize();
        // Same mechanism as the pocket watch entry, registering the codec for the hakkero
        // inventory core model type.
        ItemModels.ID_MAPPER.put(SyrevelRelics.id("hakkero_inventory_core"), HakkeroInventoryCoreModel.Unbaked.CODEC);
        HakkeroUseInput.initialize();
        HakkeroEffects.initialize();
        GoheiBarrierEffects.initialize();
        HakkeroFlowPalette.initialize();
        FamiliarCoreGlow.initialize();
        HakkeroHitEffects.initialize();
        HakkeroSounds.initialize();
        HakkeroSmoke.initialize();
        BroomLocalLighting.initialize();
        BroomBarrelCompat.initialize();
        BroomManaHud.initialize();
        HisouSwordHud.initialize();
        HisouSlamClient.initialize();
        HisouScarletSounds.initialize();
        HisouRitualShake.initialize();
        HisouRitualLandingEffect.initialize();
        HisouGroundCracks.initialize();
        BroomCombatClient.initialize();
        CelestialBossPresentation.initialize();
        CelestialProjectileSounds.initialize();
        CelestialTravelPresentation.initialize();
        // The provider ignores the context it is given and constructs a fresh
        // CelestialBellRenderer each time the game asks for one; the portal entry below works the
        // same way.
        BlockEntityRenderers.register(SkyAltarBlocks.BELL_ENTITY, context -> new CelestialBellRenderer());
        BlockEntityRenderers.register(SkyAltarBlocks.PORTAL_ENTITY, context -> new CelestialPortalRenderer());
        // Three more item model types are registered together here: the two animated gohei
        // variants and the celestial release, each with its own Unbaked codec.
        ItemModels.ID_MAPPER.put(SyrevelRelics.id("animated_gohei"), GoheiItemModel.Unbaked.CODEC);
        ItemModels.ID_MAPPER.put(SyrevelRelics.id("animated_dark_gohei"), DarkGoheiItemModel.Unbaked.CODEC);
        ItemModels.ID_MAPPER.put(SyrevelRelics.id("celestial_release"), CelestialReleaseItemModel.Unbaked.CODEC);
        DivinityParticleFactories.initialize();
        BroomRipples.initialize();
        BroomFlightSounds.initialize();

        // Registers the layer definition from GungnirEntityModel.getTexturedModelData under
        // ModModelLayers.GUNGNIR, so the layer can be baked when entity models load.
        ModelLayerRegistry.registerModelLayer(ModModelLayers.GUNGNIR, GungnirEntityModel::getTexturedModelData);

        EntityRendererRegistry.register(ModEntities.B2_PHANTOM, B2PhantomRenderer::new);
        EntityRendererRegistry.register(ModEntities.STRAY_PHANTOM, StrayPhantomRenderer::new);
        // Part entities of the celestial phantom get NoopRenderer, so they draw nothing
        // themselves.
        EntityRendererRegistry.register(ModEntities.CELESTIAL_PHANTOM_PART, NoopRenderer::new);
        EntityRendererRegistry.register(ModEntities.CELESTIAL_PHANTOM, CelestialPhantomRenderer::new);
        EntityRendererRegistry.register(ModEntities.CHARGING_PHANTOM, ChargingPhantomRenderer::new);
        EntityRendererRegistry.register(ModEntities.CELESTIAL_STORM_ORB, CelestialStormOrbRenderer::new);
        EntityRendererRegistry.register(ModEntities.CLOUD_CRYSTAL_TARGET, CloudCrystalTargetRenderer::new);
        EntityRendererRegistry.register(ModEntities.CELESTIAL_BARRAGE, CelestialBarrageRenderer::new);
        EntityRendererRegistry.register(ModEntities.HAKKERO_STAR_WAVE, HakkeroStarWaveRenderer::new);
        EntityRendererRegistry.register(ModEntities.HAKKERO_FAMILIARS, HakkeroFamiliarRenderer::new);
        EntityRendererRegistry.register(ModEntities.CLOUD_CRYSTAL, CloudCrystalRenderer::new);
        EntityRendererRegistry.register(ModEntities.RIDEABLE_BROOM, RideableBroomRenderer::new);
        EntityRendererRegistry.register(ModEntities.GUNGNIR, GungnirEntityRenderer::new);
        EntityRendererRegistry.register(ModEntities.CRYING_OBSIDIAN_SPIKE, CryingObsidianSpikeRenderer::new);
        // The shadow variant reuses GungnirEntityRenderer, so both GUNGNIR and GUNGNIR_SHADOW go
        // through the same renderer class.
        EntityRendererRegistry.register(ModEntities.GUNGNIR_SHADOW, GungnirEntityRenderer::new);
        EntityRendererRegistry.register(ModEntities.SEEKING_SPIKE, SeekingSpikeRenderer::new);
        EntityRendererRegistry.register(ModEntities.HISOU_SWORD_QI, HisouSwordQiRenderer::new);
        EntityRendererRegistry.register(ModEntities.SANAE_DAYSTAR, SanaeDaystarRenderer::new);
        EntityRendererRegistry.register(ModEntities.SANAE_BULLET, SanaeBulletRenderer::new);
        SanaeSkillEffects.initialize();
        SanaeKujiEffects.initialize();
        EntityRendererRegistry.register(ModEntities.HISOU_SCARLET_WAVE, HisouScarletWaveRenderer::new);
        HisouLaunchArcs.initialize();
        HisouQiHitEffects.initialize();

        // Registers a rebindable keyboard mapping (KEYSYM, default G) under the translation key
        // shown. It shares its category with the god punishment key, so both appear together in
        // the controls screen.
        spikeModeKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.syrevel-relics.spike_mode",
                InputConstants.Type.KEYSYM,
                InputConstants.KEY_G,
                new KeyMapping.Category(Identifier.fromNamespaceAndPath("syrevel-relics", "category"))));
        // Built the same way as spikeModeKey, but with R as the default key; the returned mapping
        // is stored for polling in the tick handler.
        godPunishmentKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.syrevel-relics.god_punishment",
                InputConstants.Type.KEYSYM,
                InputConstants.KEY_R,
                new KeyMapping.Category(Identifier.fromNamespaceAndPath("syrevel-relics", "category"))));
        // Runs after each client tick. Both keys are read here rather than in an input callback,
        // so sends always happen on the client thread, once the tick's own logic has finished.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Mode switches are only sent while holding an item that has modes.
            while (spikeModeKey.consumeClick()) {
                // The press needs a player, no open screen, and either hand holding
                // DARK_HAKUREI_GOHEI, or one of the holding checks on BroomMagic, HakkeroBeam,
                // SanaeFaith, HisouModes or MobAggroDebug passing. Presses that fail the check are
                // still consumed, so they are dropped rather than replayed once the player picks
                // up such an item.
                if (client.player != null && client.screen == null
                        && (client.player.getMainHandItem().is(ModItems.DARK_HAKUREI_GOHEI)
                        || client.player.getOffhandItem().is(ModItems.DARK_HAKUREI_GOHEI)
                        || BroomMagic.holding(client.player)
                        || HakkeroBeam.holding(client.player)
                        || SanaeFaith.holding(client.player)
                        || HisouModes.holding(client.player)
                        || MobAggroDebug.holding(client.player))) {
                    // The payload is built with no arguments, so it carries no indication of which
                    // held item triggered it.
                    ClientPlayNetworking.send(new SpikeModePayload());
                }
            }
            // Unlike spike mode, this checks only for a player, not for an open screen or a held
            // item. Because it is an if rather than a loop, at most one payload goes out per tick,
            // and extra queued presses are consumed on later ticks. consumeClick runs before the
            // null check, so a press with no player is spent without sending anything.
            if (godPunishmentKey.consumeClick() && client.player != null) {
                ClientPlayNetworking.send(new GodPunishmentPayload());
            }
        });
    }
}
