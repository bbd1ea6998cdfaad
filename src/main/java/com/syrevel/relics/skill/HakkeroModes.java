/*
 * Tracks which spell modes a hakkero stack has unlocked and which one is selected, storing a bit
 * mask, a selected mode and an upgrade seed in the stack's custom data component. Mode 0 is always
 * available. Modes 1 and 2 are unlocked only through the upgrade preview, whose outcome is drawn
 * from the stored seed. Toggling, the overlay label and furnace speed all read that same unlock
 * mask.
 */
package com.syrevel.relics.skill;

import com.syrevel.relics.item.LamentOfPurgatoryItem;

import java.util.Random;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

public final class HakkeroModes {
    /**
     * Bit n of the mask marks mode n as unlocked. Bit 0 is never consulted, because unlocked()
     * treats mode 0 as always open.
     */
    private static final String MASK="hakkero_spells",MODE="hakkero_mode",SEED="hakkero_upgrade_seed";
    // Selected mode, falling back to 0 when that mode is not unlocked in the spell mask.
    public static int mode(ItemStack stack){CompoundTag tag=stack.getOrDefault(DataComponents.CUSTOM_DATA,CustomData.EMPTY).copyTag();int mode=tag.getIntOr(MODE,0);return mode>=1&&mode<=2&&(tag.getIntOr(MASK,0)&1<<mode)!=0?mode:0;}
    /**
     * Mode 0 needs no bit. For other modes a mask of 4 unlocks only mode 2 and a mask of 6 unlocks
     * both 1 and 2.
     */
    public static boolean unlocked(ItemStack stack,int mode){return mode==0||(stack.getOrDefault(DataComponents.CUSTOM_DATA,CustomData.EMPTY).copyTag().getIntOr(MASK,0)&1<<mode)!=0;}
    /**
     * Checks the highest unlock first, so a stack with mode 2 returns 32 whether or not mode 1 is
     * unlocked. A stack with only mode 1 returns 8, and a stack with neither returns 3.
     */
    public static int furnaceSpeed(ItemStack stack){return unlocked(stack,2)?32:unlocked(stack,1)?8:3;}
    /**
     * Any mode outside 1 and 2 falls through to the default label and colour. The insertion text
     * carries the raw mode number.
     */
    public static Component label(int mode){String s=switch(mode){case 1->"\u7a76\u6781\u706b\u82b1\u300cFinal Spark\u300d";case 2->"\u8d85\u7a76\u6781\u706b\u82b1\u300cFinal Master Spark\u300d";default->"\u604b\u7b26\u300cMaster Spark\u300d";};return Component.literal(s).withStyle(x->x.withColor(mode==0?0xFF93C9:mode==1?0xEDE5FF:0xDCD0FF).withInsertion("syrevel-relics:hakkero_spell_"+mode));}
    // Cycles to the next unlocked mode of the held hakkero.
    public static void toggle(ServerPlayer player){if(player.isSpectator()||player.isUsingItem())return;ItemStack stack=HakkeroBeam.isHakkero(player.getMainHandItem())?player.getMainHandItem():player.getOffhandItem();if(!HakkeroBeam.isHakkero(stack))return;int next=mode(stack);do next=(next+1)%3;while(!unlocked(stack,next));int selected=next;CustomData.update(DataComponents.CUSTOM_DATA,stack,t->t.putInt(MODE,selected));player.sendOverlayMessage(label(next));player.containerMenu.broadcastChanges();}
    /**
     * Only these two items are accepted. Preview maps the nether star to mode 1, at a 0.125
     * chance, and the other item to mode 2, at a 0.5 chance.
     */
    public static boolean material(ItemStack stack){return stack.is(Items.NETHER_STAR)||stack.is(LamentOfPurgatoryItem.ITEM);}
    // The upgrade outcome is derived from a seed stored on the base item, so the preview is stable until the seed advances.
    public static ItemStack preview(ItemStack base,ItemStack material,ServerPlayer player){if(!HakkeroBeam.isHakkero(base)||!material(material))return ItemStack.EMPTY;int upgradeMode=material.is(Items.NETHER_STAR)?1:2;if(unlocked(base,upgradeMode))return ItemStack.EMPTY;CompoundTag data=base.getOrDefault(DataComponents.CUSTOM_DATA,CustomData.EMPTY).copyTag();if(!data.contains(SEED)){data.putLong(SEED,player.getRandom().nextLong());base.set(DataComponents.CUSTOM_DATA,CustomData.of(data));}Random random=new Random(data.getLongOr(SEED,0L));double chance=upgradeMode==1?0.125:0.5;boolean success=random.nextDouble()<chance;long next=random.nextLong();ItemStack output=base.copyWithCount(1);CustomData.update(DataComponents.CUSTOM_DATA,output,t->{t.putLong(SEED,next);if(success){t.putInt(MASK,t.getIntOr(MASK,0)|1<<upgradeMode);t.putInt(MODE,upgradeMode);}});return output;}
}
