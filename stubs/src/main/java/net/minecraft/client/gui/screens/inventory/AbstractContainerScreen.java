// Stand-in for Minecraft's AbstractContainerScreen: not the game, only what syrevel-relics calls.
// A screen over a menu: the panel's size and place, its labels, the hovered slot's tooltip, and
// clicks on its slots.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected int imageWidth;
    protected int imageHeight;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected final Component playerInventoryTitle;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY;
    protected final T menu;
    protected int leftPos;
    protected int topPos;

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        this(menu, inventory, title, 176, 166);
    }

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title, int imageWidth, int imageHeight) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override public T getMenu() { return menu; }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.pose().pushMatrix();
        graphics.pose().translate(leftPos, topPos);
        extractLabels(graphics, mouseX, mouseY);
        graphics.pose().popMatrix();
        extractTooltip(graphics, mouseX, mouseY);
    }

    /** With nothing carried, the hovered slot's item shows its tooltip lines and image, in its tooltip style. */
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        Slot hovered = getHoveredSlot(mouseX, mouseY);
        if (hovered == null || !hovered.hasItem() || !menu.getCarried().isEmpty()) return;
        ItemStack stack = hovered.getItem();
        graphics.setTooltipForNextFrame(font, stack.getTooltipLines(Item.TooltipContext.EMPTY, minecraft.player, TooltipFlag.NORMAL),
                stack.getTooltipImage(), mouseX, mouseY, stack.get(DataComponents.TOOLTIP_STYLE));
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040, false);
    }

    /** A click on a slot: its button picks up there, or with shift held moves the stack across. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        Slot slot = getHoveredSlot(event.x(), event.y());
        if (slot == null) return false;
        slotClicked(slot, slot.index, event.button(), event.hasShiftDown() ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP);
        return true;
    }

    /** The active slot under the mouse, if any. */
    private Slot getHoveredSlot(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            double x = mouseX - leftPos - slot.x;
            double y = mouseY - topPos - slot.y;
            if (slot.isActive() && x >= -1 && x < 17 && y >= -1 && y < 17) return slot;
        }
        return null;
    }

    /** A click on a slot (or outside, with a null slot): the server's menu takes it and sends back what changed. */
    protected void slotClicked(Slot slot, int slotId, int button, ContainerInput input) {
        handleInventoryMouseClick(menu.containerId, slot == null ? slotId : slot.index, button, input);
    }

    /** The click packet: run on the server thread by the player's connection. */
    void handleInventoryMouseClick(int containerId, int slotId, int button, ContainerInput input) {
        ServerPlayer server = minecraft.player.connection.serverPlayer();
        server.getServer().execute(() -> server.connection.handleContainerClick(containerId, slotId, button, input));
    }

    @Override public boolean isPauseScreen() { return false; }

    @Override
    public void onClose() {
        minecraft.player.closeContainer();
        super.onClose();
    }
}
