/*
 * Replaces smithing-table output for brooms and the hakkero whenever the template slot (0) is
 * empty. The base (1) and addition (2) slot predicates are widened, and quick-move is allowed for
 * the same items. createResult builds the output itself for two cases: a hakkero with a mode
 * material goes to HakkeroModes.preview, and a broom with an enchantment or fortune material gets
 * a seeded upgrade roll. The broom$result flag links createResult to onTake. It is true only while
 * the result slot holds an output built here, and then onTake consumes the inputs itself instead
 * of running vanilla.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.enchantment.BroomEnchantments;
import com.syrevel.relics.item.MagicBroomItem;
import com.syrevel.relics.skill.BroomFortune;
import com.syrevel.relics.skill.HakkeroBeam;
import com.syrevel.relics.skill.HakkeroModes;

import java.util.Random;
import java.util.function.Predicate;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.ItemCombinerMenu;
import net.minecraft.world.inventory.ItemCombinerMenuSlotDefinition;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Smithing-table upgrades for brooms and the hakkero: with the template
 *  slot empty, a broom or hakkero as base and an upgrade material as
 *  addition, the result is built here instead of by a recipe. */
@Mixin(SmithingMenu.class)
public abstract class BroomSmithingMixin extends ItemCombinerMenu {
    /**
     * This is cleared to 0 on every path this class handles, so the menu shows no recipe error for
     * these combinations.
     */
    @Shadow @Final private DataSlot hasRecipeError;
    /**
     * This is reset at the start of each createResult, so a stale true cannot make onTake consume
     * inputs for a vanilla result.
     */
    @Unique private boolean broom$result;

    protected BroomSmithingMixin(MenuType<?> type, int id, Inventory inventory,
                                 ContainerLevelAccess access,
                                 ItemCombinerMenuSlotDefinition slots) {
        super(type, id, inventory, access, slots);
    }

    /** Base slot also accepts brooms and the hakkero. */
    @ModifyArg(method = "createInputSlotDefinitions",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/inventory/ItemCombinerMenuSlotDefinition$Builder;"
                            + "withSlot(IIILjava/util/function/Predicate;)"
                            + "Lnet/minecraft/world/inventory/ItemCombinerMenuSlotDefinition$Builder;",
                    ordinal = 1),
            index = 3)
    private static Predicate<ItemStack> broom$base(Predicate<ItemStack> original) {
        // Vanilla's accepted items are kept, and brooms and the hakkero are added through or.
        return original.or(MagicBroomItem::isBroom).or(HakkeroBeam::isHakkero);
    }

    /** Addition slot also accepts broom enchantment, fortune and hakkero mode materials. */
    @ModifyArg(method = "createInputSlotDefinitions",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/inventory/ItemCombinerMenuSlotDefinition$Builder;"
                            + "withSlot(IIILjava/util/function/Predicate;)"
                            + "Lnet/minecraft/world/inventory/ItemCombinerMenuSlotDefinition$Builder;",
                    ordinal = 2),
            index = 3)
    private static Predicate<ItemStack> broom$material(Predicate<ItemStack> original) {
        // Vanilla materials stay accepted, and any stack one of the three material tests accepts
        // is also allowed.
        return original.or(stack -> BroomEnchantments.material(stack)
                || BroomFortune.material(stack) || HakkeroModes.material(stack));
    }

    /** Lets quick-move put these items into the input slots. */
    @Inject(method = "canMoveIntoInputSlots", at = @At("HEAD"),
            cancellable = true)
    private void broom$quickInput(ItemStack stack,
                                  CallbackInfoReturnable<Boolean> cir) {
        // Returning true short-circuits vanilla's check. Other stacks fall through to it
        // unchanged.
        if (MagicBroomItem.isBroom(stack)
                || BroomEnchantments.material(stack)
                || BroomFortune.material(stack)
                || HakkeroBeam.isHakkero(stack) || HakkeroModes.material(stack))
            cir.setReturnValue(true);
    }

    /** Build the result preview here, bypassing vanilla's recipe lookup. */
    @Inject(method = "createResult", at = @At("HEAD"), cancellable = true)
    private void broom$preview(CallbackInfo ci) {
        // The reset comes before any return, so each early exit leaves the flag false.
        broom$result = false;
        ItemStack base = inputSlots.getItem(1);
        ItemStack material = inputSlots.getItem(2);
        // hakkero with a mode material
        if (inputSlots.getItem(0).isEmpty() && HakkeroBeam.isHakkero(base)
                && HakkeroModes.material(material)) {
            ci.cancel();
            this.hasRecipeError.set(0);
            // Only a server-side player builds the output. On the client, the result slot is left
            // as it is.
            if (this.player instanceof ServerPlayer serverPlayer) {
                ItemStack output = HakkeroModes.preview(base, material, serverPlayer);
                // An empty preview leaves the flag false, so onTake will not consume anything.
                broom$result = !output.isEmpty();
                this.resultSlots.setItem(0, output);
                this.broadcastChanges();
            }
            return;
        }
        // Any other combination returns without cancelling, so vanilla's recipe lookup runs.
        if (!inputSlots.getItem(0).isEmpty() || !MagicBroomItem.isBroom(base)
                || !(BroomEnchantments.material(material) || BroomFortune.material(material))) return;
        ci.cancel();
        this.hasRecipeError.set(0);
        if (!(this.player instanceof ServerPlayer)) return;

        BroomEnchantments.migrate(this.player.registryAccess(), base);
        boolean fortune = BroomFortune.material(material);
        // Fortune materials read and raise the fortune level, while the others use the enchantment
        // level.
        int current = fortune ? BroomFortune.level(base) : BroomEnchantments.level(base);
        // Level 10 is the ceiling. The result is emptied and the flag stays false.
        if (current >= 10) {
            this.resultSlots.setItem(0, ItemStack.EMPTY);
            this.broadcastChanges();
            return;
        }
        // Roll from a seed stored on the base, so the preview stays the same
        // until it is taken; the result carries the next seed.
        var data = base.getOrDefault(DataComponents.CUSTOM_DATA,
                CustomData.EMPTY).copyTag();
        // The seed is created once and written back onto the base in the slot. Repeated
        // createResult calls then roll the same outcome until the result is taken.
        if (!data.contains("syrevel_relics_density_seed")) {
            data.putLong("syrevel_relics_density_seed",
                    this.player.getRandom().nextLong());
            base.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        }
        // The first nextDouble decides success and the following nextLong becomes the next seed.
        // For example, with chance 0.3 and a draw of 0.42, the upgrade fails: the level stays the
        // same but the seed still advances.
        var rng = new Random(data.getLongOr("syrevel_relics_density_seed", 0L));
        double chance = fortune
                ? BroomFortune.chance(current, material)
                : BroomEnchantments.chance(current, material);
        boolean success = rng.nextDouble() < chance;
        long nextSeed = rng.nextLong();
        // The result is a one-item copy of the base. The base itself stays in its slot until
        // onTake removes it.
        var result = base.copyWithCount(1);
        // A failed roll still produces a result at the unchanged level, so taking it consumes the
        // material.
        if (fortune) BroomFortune.setLevel(result, current + (success ? 1 : 0));
        else BroomEnchantments.setLevel(result, current + (success ? 1 : 0));
        // The result stores nextSeed, so a later upgrade from it rolls differently from this one.
        CustomData.update(DataComponents.CUSTOM_DATA, result,
                t -> t.putLong("syrevel_relics_density_seed", nextSeed));
        broom$result = true;

        this.resultSlots.setItem(0, result);
        this.broadcastChanges();
    }

    /** Taking a result built above: consume one base and one material,
     *  play the smithing sound and rebuild the preview. */
    @Inject(method = "onTake", at = @At("HEAD"), cancellable = true)
    private void broom$take(Player player, ItemStack stack, CallbackInfo ci) {
        // Results this class did not build go through vanilla onTake.
        if (!broom$result) return;
        ci.cancel();
        broom$result = false;
        // One item is removed from the base slot and one from the addition slot. The template slot
        // is not touched.
        this.inputSlots.removeItem(1, 1);
        this.inputSlots.removeItem(2, 1);
        // The level event fires at the menu's position only when the access has a level.
        this.access.execute((level, pos) -> level.levelEvent(1044, pos, 0));
        // The preview is rebuilt from whatever remains in the input slots.
        this.createResult();
    }
}
