// Stand-in for Minecraft's MenuScreens: not the game, only what syrevel-relics calls.
// The screen to open for each menu type (the game's own first); a type takes one constructor.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.client.gui.screens.inventory.EnchantmentScreen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.client.gui.screens.inventory.SmithingScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/**
 * Maps menu types to screen constructors, but the static block here registers only four. The game
 * registers a screen for each of its menu types. For any other type, create returns false, where
 * the game's void create logs a warning.
 */
public final class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    static {
        register(MenuType.ANVIL, AnvilScreen::new);
        register(MenuType.SMITHING, SmithingScreen::new);
        register(MenuType.ENCHANTMENT, EnchantmentScreen::new);
        register(MenuType.MERCHANT, MerchantScreen::new);
    }

    private MenuScreens() {}

    public static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(MenuType<? extends M> type,
            ScreenConstructor<M, U> constructor) {
        if (SCREENS.putIfAbsent(type, constructor) != null) {
            throw new IllegalStateException("Duplicate registration for " + type);
        }
    }

    /** Opens the type's screen on a menu the client made; false when the type has no screen. */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> boolean create(MenuType<T> type, Minecraft minecraft, int containerId, Component title) {
        var constructor = (ScreenConstructor<T, ?>) SCREENS.get(type);
        if (constructor == null) return false;
        constructor.fromPacket(title, type, minecraft, containerId);
        return true;
    }

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen & MenuAccess<T>> {
        default void fromPacket(Component title, MenuType<T> type, Minecraft minecraft, int containerId) {
            U screen = create(type.create(containerId, minecraft.player.getInventory()), minecraft.player.getInventory(), title);
            minecraft.player.containerMenu = screen.getMenu();
            minecraft.setScreen(screen);
        }

        U create(T menu, Inventory inventory, Component title);
    }
}
