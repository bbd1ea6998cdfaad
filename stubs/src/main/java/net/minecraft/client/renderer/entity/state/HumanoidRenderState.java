// Stand-in for Minecraft's HumanoidRenderState: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

public class HumanoidRenderState extends ArmedEntityRenderState {
    public float swimAmount;
    public float attackTime;
    public float speedValue = 1.0F;
    public float ticksUsingItem;
    public HumanoidArm attackArm = HumanoidArm.RIGHT;
    public InteractionHand useItemHand = InteractionHand.MAIN_HAND;
    public boolean isCrouching;
    public boolean isFallFlying;
    public boolean isVisuallySwimming;
    public boolean isPassenger;
    public boolean isUsingItem;
    public ItemStack headEquipment = ItemStack.EMPTY;
    public ItemStack chestEquipment = ItemStack.EMPTY;
    public ItemStack legsEquipment = ItemStack.EMPTY;
    public ItemStack feetEquipment = ItemStack.EMPTY;

    /** Use ticks for the arm holding the item in use, zero for the other arm. */
    public float ticksUsingItem(HumanoidArm arm) {
        if (!isUsingItem) return 0.0F;
        HumanoidArm usingArm = useItemHand == InteractionHand.MAIN_HAND ? mainArm : mainArm.getOpposite();
        return usingArm == arm ? ticksUsingItem : 0.0F;
    }
}
