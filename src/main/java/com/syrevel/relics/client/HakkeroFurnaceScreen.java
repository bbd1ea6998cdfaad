/*
 * Draws the Hakkero furnace container screen and provides a static hook that asks the server to
 * open it. openFromSlot checks that a right-click pickup landed on a usable Mini Hakkero slot,
 * then sends an open payload with the container id and slot index, returning true only when it
 * sent one. Every frame, extractBackground redraws the whole custom panel from the menu's
 * progress, heat and mana values: clipped bagua art, rimmed slot backgrounds, a cooking arrow,
 * fuel and flame gauges, and the mana bar. The flame gauge uses a dedicated pipeline that is built
 * once, when the class loads.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.item.ModItems;
import com.syrevel.relics.menu.HakkeroFurnaceMenu;
import com.syrevel.relics.mixin.SupernovaPipelineInvoker;
import com.syrevel.relics.network.HakkeroFurnaceOpenPayload;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.shaders.UniformType;

import java.util.Optional;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

public final class HakkeroFurnaceScreen extends AbstractContainerScreen<HakkeroFurnaceMenu> {
    private static final Component MANA = Component.translatable("screen.syrevel-relics.hakkero_furnace.mana");
    private static final int MANA_BAR_Y = 169;
    private static final Identifier FLAME = Identifier.withDefaultNamespace("container/furnace/lit_progress");
    /**
     * Built in the static initializer, so it is registered once per class load. It keeps
     * GUI_TEXTURED's vertex format, colour target and depth state, but swaps in its own fragment
     * shader and turns culling off.
     */
    private static final RenderPipeline FLAME_PIPELINE = createFlamePipeline();
    private final ManaBar manaBar;

    public HakkeroFurnaceScreen(HakkeroFurnaceMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 176, 186);
        // Seeded with the menu's current mana; extractBackground calls update before each render.
        this.manaBar = new ManaBar(menu.manaTenths());
    }

    private static RenderPipeline createFlamePipeline() {
        RenderPipeline vanilla = RenderPipelines.GUI_TEXTURED;
        return SupernovaPipelineInvoker.registerCosmos(RenderPipeline.builder()
                .withLocation(SyrevelRelics.id("pipeline/hakkero_furnace_flame"))
                .withVertexShader(Identifier.withDefaultNamespace("core/position_tex_color"))
                .withFragmentShader(SyrevelRelics.id("core/hakkero_furnace_flame"))
                .withUniform("DynamicTransforms", UniformType.UNIFORM_BUFFER)
                .withUniform("Projection", UniformType.UNIFORM_BUFFER)
                .withSampler("Sampler0")
                .withVertexFormat(vanilla.getVertexFormat(), vanilla.getVertexFormatMode())
                .withColorTargetState(vanilla.getColorTargetState())
                .withDepthStencilState(Optional.ofNullable(vanilla.getDepthStencilState()))
                .withCull(false)
                .build());
    }

    public static boolean openFromSlot(AbstractContainerScreen<?> screen, Slot slot, int button,
            ContainerInput input) {
        LocalPlayer player = Minecraft.getInstance().player;
        AbstractContainerMenu menu = screen.getMenu();
        // Rejects anything but a plain right-click pickup with an empty cursor by a non-spectator,
        // outside an already open furnace menu, on a real active slot that holds a Mini Hakkero
        // the player may both take and put back, and only when the payload channel can be sent on.
        if (input != ContainerInput.PICKUP || button != 1 || slot == null || player == null
                || player.isSpectator() || menu instanceof HakkeroFurnaceMenu || !menu.getCarried().isEmpty()
                || slot.isFake() || !slot.isActive()
                || !slot.getItem().is(ModItems.MINI_HAKKERO) || !slot.mayPickup(player) || !slot.mayPlace(slot.getItem())
                || !ClientPlayNetworking.canSend(HakkeroFurnaceOpenPayload.ID)) {
            return false;
        }
        // In the creative screen the slot is mapped onto the player's inventoryMenu. A match needs
        // the very same stack object (identity, not equality) in a player-inventory slot, and then
        // inventoryMenu's id and that slot's index are sent; with no match nothing is sent.
        if (screen instanceof CreativeModeInventoryScreen) {
            if (!player.inventoryMenu.getCarried().isEmpty() || slot.container != player.getInventory()) return false;
            for (Slot real : player.inventoryMenu.slots) {
                if (real.container == player.getInventory() && real.getItem() == slot.getItem()) {
                    ClientPlayNetworking.send(new HakkeroFurnaceOpenPayload(
                            player.inventoryMenu.containerId, real.index));
                    return true;
                }
            }
            return false;
        }

        // In any other screen, the open menu's id and the slot's index within that menu go
        // straight to the server.
        ClientPlayNetworking.send(new HakkeroFurnaceOpenPayload(
                menu.containerId, slot.index));
        return true;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        super.extractBackground(g, mouseX, mouseY, delta);
        int x = leftPos, y = topPos;
        panel(g, x, y);
        // Animation time in seconds, from game ticks plus the partial tick divided by 20; with no
        // level it stays at 0.
        double time = minecraft.level == null ? 0.0 : (minecraft.level.getGameTime() + delta) / 20.0;
        // Clips the bagua art to the upper art area inset 4px from the sides; the finally block
        // always pops the scissor, even if drawing throws.
        g.enableScissor(x + 4, y + 18, x + imageWidth - 4, y + 73);
        try {
            HakkeroTooltipArt.bagua(g, x + imageWidth - 20, y + 44, 49.0, time, 0.38);
        } finally {
            g.disableScissor();
        }
        g.nextStratum();
        Slot input = menu.getSlot(0), output = menu.getSlot(1);
        for (Slot slot : menu.slots) {
            // Rim colour marks the role of each slot: input, output, or any other slot.
            int rim = slot == input ? 0xFF8A76AC : slot == output ? 0xFFC39B7B : 0xFF645475;
            slotBackground(g, x + slot.x, y + slot.y, rim);
        }
        indicators(g, x, y, input, output);
        manaBar.update(menu.manaTenths());
        manaBar.render(g, x + 53, y + MANA_BAR_Y, 112);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        g.text(font, title, 10, 7, 0xFFF0E4FA, false);
        g.text(font, MANA, 10, MANA_BAR_Y, 0xFFDFD0EE, false);
        g.text(font, playerInventoryTitle, inventoryLabelX, 73, 0xFFCEBCD9, false);
    }

    private void panel(GuiGraphicsExtractor g, int x, int y) {
        int right = x + imageWidth, bottom = y + imageHeight;
        g.fill(x - 2, y - 2, right + 2, bottom + 2, 0xA70F0A19);
        g.fillGradient(x, y, right, bottom, 0xFFA58ABB, 0xFF634879);
        g.fillGradient(x + 1, y + 1, right - 1, bottom - 1, 0xFF342641, 0xFF201828);
        g.fill(x + 5, y + 4, right - 5, y + 17, 0xFF251A31);
        g.fill(x + 5, y + 17, right - 5, y + 18, 0xFF6F557F);
        g.fillGradient(x + 5, y + 18, right - 5, y + 72, 0xFF211831, 0xFF3C294A);
        g.fillGradient(x + 5, y + 82, right - 5, y + 161, 0xFF190F22, 0xFF2C2036);
        g.fill(x + 7, y + 139, right - 7, y + 140, 0xFF614D70);
        g.fill(x + 5, y + 164, right - 5, bottom - 5, 0xFF251A31);
        g.fill(x + 5, y + 163, right - 5, y + 164, 0xFF6F557F);
        g.fill(x + 5, bottom - 4, right - 5, bottom - 3, 0xFF4A3657);
        g.fill(x + 6, y + 17, x + 28, y + 18, 0xFFCCAB84);
        g.fill(right - 28, y + 17, right - 6, y + 18, 0xFFCCAB84);
        g.fill(right - 17, y + 8, right - 12, y + 9, 0xFFB98D74);
        g.fill(right - 16, y + 7, right - 13, y + 10, 0xFFE6C4A0);
    }

    /**
     * Frames a 16x16 slot: the 18x18 rim is mostly covered by a dark 17x17 square at the same
     * corner, so the rim shows only on the right and bottom; the inner gradient then leaves a dark
     * line on the top and left.
     */
    private static void slotBackground(GuiGraphicsExtractor g, int x, int y, int rim) {
        g.fill(x - 1, y - 1, x + 17, y + 17, rim);
        g.fill(x - 1, y - 1, x + 16, y + 16, 0xFF100D1A);
        g.fillGradient(x, y, x + 16, y + 16, 0xFF30243C, 0xFF453353);
    }

    private void indicators(GuiGraphicsExtractor g, int x, int y, Slot input, Slot output) {
        int arrowWidth = 24, arrowX = x + 79, arrowY = y + output.y + 7;
        // Clamping stops out-of-range progress from overdrawing; progress 0.5 fills 12 of 24
        // columns.
        int cooked = Math.clamp(Math.round(menu.progress() * arrowWidth), 0, arrowWidth);
        for (int column = 0; column < arrowWidth; column++) {
            // Columns 0–13 form a shaft 5px tall; from column 14 the head tapers from half-height
            // 7 (15px tall) down to 0 at column 23 (1px).
            int halfHeight = column < 14 ? 2 : 7 * (arrowWidth - 1 - column) / 9;
            int color = column < cooked ? 0xFFEAC19A : 0xFF806899;
            g.fill(arrowX + column, arrowY - halfHeight, arrowX + column + 1, arrowY + halfHeight + 1,
                    color);
        }

        int fuelX = x + input.x, fuelY = y + input.y + 36, heatX = fuelX, heatY = y + input.y + 19;
        float remainingHeat = menu.heatProgress();
        slotBackground(g, fuelX, fuelY, 0xFFB694DB);
        // Ceil makes any positive heat show at least one row, e.g. 0.05 × 16 = 0.8 becomes 1. The
        // scissor keeps only the bottom fuelFill rows of the sky texture, so the gauge drains from
        // the top.
        int fuelFill = Mth.ceil(remainingHeat * 16.0f);
        if (fuelFill > 0) {
            int fillTop = fuelY + 16 - fuelFill;
            g.nextStratum();
            g.enableScissor(fuelX, fillTop, fuelX + 16, fuelY + 16);
            try {
                ManaBarSky.draw(g, fuelX, fuelY, 16, 16);
            } finally {
                g.disableScissor();
            }
            g.fill(fuelX, fillTop, fuelX + 16, fillTop + 1, 0x99D7ACFD);
        }

        // A dim, tinted full flame is always drawn as the empty gauge behind the lit part.
        g.blitSprite(FLAME_PIPELINE, FLAME, heatX, heatY, 14, 14, 0x66584969);
        if (remainingHeat > 0.0f) {
            // For positive heat, heat is 2..14 rows; the sprite's bottom rows are drawn at the
            // matching screen offset, so 0.5 gives ceil(6.5)+1 = 8 rows starting at offset 6.
            int heat = Mth.ceil(remainingHeat * 13.0f) + 1, offset = 14 - heat;
            g.blitSprite(FLAME_PIPELINE, FLAME, 14, 14, 0, offset, heatX, heatY + offset, 14, heat);
        }
    }
}
