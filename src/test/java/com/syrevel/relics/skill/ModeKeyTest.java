package com.syrevel.relics.skill;

import com.syrevel.relics.Overlay;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.item.ModItems;

import java.util.List;
import java.util.Set;

import com.mojang.blaze3d.platform.InputConstants;
import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.client.KeyMapping;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.core.component.DataComponents;
import org.junit.jupiter.api.Test;

/** The G key sends one payload; whichever mode item the player holds switches its own mode. */
class ModeKeyTest {
    private final StandInLauncher game = StandInLauncher.boot(false);
    private final ServerPlayer player = game.player();

    /** Holds the stack, presses G on the client, and returns the overlay lines it caused. */
    private List<String> pressG(ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        for (int i = 0; i < 6; i++) game.tick(); // past every toggle's 5-tick debounce
        int before = player.connection.sentPackets().size();
        KeyMapping.click(InputConstants.Type.KEYSYM, InputConstants.KEY_G);
        game.tick(); // the client sends the key's payload at the end of its tick
        game.tick();
        return Overlay.since(player, before);
    }

    private static ItemStack stack(Item item) {
        return new ItemStack(item);
    }

    @Test
    void eachModeItemSwitchesOnlyItsOwnMode() {
        boolean broomMagic = BroomMagic.magic(player);

        var sanae = stack(ModItems.SANAE_GOHEI);
        assertEquals(1, pressG(sanae).size());
        assertTrue(SanaeGoheiModes.isDaystar(sanae));

        var hisou = stack(ModItems.HISOU_SWORD);
        pressG(hisou);
        assertEquals(HisouModes.EARTH, HisouModes.mode(hisou), "G turns a new sword from the scarlet mode to earth");

        var hakkero = stack(ModItems.MINI_HAKKERO);
        CustomData.update(DataComponents.CUSTOM_DATA, hakkero, tag -> tag.putInt("hakkero_spells", 0b110));
        assertEquals(1, pressG(hakkero).size());
        assertEquals(1, HakkeroModes.mode(hakkero));

        // The dark gohei flips its spike mode on each press, whichever mode it starts in.
        var gohei = stack(ModItems.DARK_HAKUREI_GOHEI);
        assertEquals(Set.of("Spike mode: Charged", "Spike mode: Continuous"),
                Set.of(pressG(gohei).getFirst(), pressG(gohei).getFirst()));
        assertEquals(1, pressG(stack(ModItems.MOB_AGGRO_DEBUG_STICK)).size());
        assertEquals(broomMagic, BroomMagic.magic(player), "no other item touched the broom's mode");

        assertEquals(1, pressG(stack(ModItems.MAGIC_BROOM)).size());
        assertEquals(!broomMagic, BroomMagic.magic(player));
        // The other stacks kept the modes they were switched to.
        assertTrue(SanaeGoheiModes.isDaystar(sanae));
        assertEquals(1, HakkeroModes.mode(hakkero));
        assertEquals(List.of(), pressG(ItemStack.EMPTY), "an empty hand has no mode to switch");
        player.removeAllEffects(); // the dark gohei's upkeep withers its holder
        player.setHealth(player.getMaxHealth());
    }
}
