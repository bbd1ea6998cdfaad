/*
 * Summons a Celestial Phantom whether the item is used in the air or on a block. Both use paths
 * pass a target point to release. On the server, release builds the entity and places it up to 14
 * blocks above that point, but never higher than 12 below the level's maximum Y. It then starts
 * the entity's release sequence and adds it to the world. The item is spent only after the spawn
 * succeeds, and only when there is no player or the player is not in creative mode.
 */
package com.syrevel.relics.item;

import com.syrevel.relics.entity.CelestialPhantomEntity;
import com.syrevel.relics.entity.ModEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Manual summon: spawns the Celestial Phantom above the chosen position, consumed outside creative mode. */
public final class CelestialReleaseItem extends Item {
    public CelestialReleaseItem(Item.Properties settings) {
        super(settings);
    }

    @Override
    public InteractionResult use(Level world, Player user, InteractionHand hand) {
        // Used in the air, the target point is the player's own position.
        return release(world, user, user.getItemInHand(hand), user.position());
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Used on a block, the target is the centre of the block touching the clicked face.
        // Clicking the top of a block at y=64 gives y=65.5.
        return release(context.getLevel(), context.getPlayer(), context.getItemInHand(),
                Vec3.atCenterOf(context.getClickedPos().relative(context.getClickedFace())));
    }

    private InteractionResult release(Level world, Player player, ItemStack stack, Vec3 position) {
        if (world instanceof ServerLevel server) {
            CelestialPhantomEntity boss = new CelestialPhantomEntity(ModEntities.CELESTIAL_PHANTOM, server);
            // Worked example: a target at y=65.5 gives 79.5. If the maximum Y were 85, the cap of
            // 73 would apply instead.
            boss.setPos(position.x, Math.min(server.getMaxY() - 12, position.y + 14.0), position.z);
            // The release state is set before the entity is added to the world.
            boss.startRelease();
            // If the world rejects the entity, the result is FAIL and the stack keeps its count.
            if (!server.addFreshEntity(boss)) return InteractionResult.FAIL;
            // A use context may carry no player; in that case the item is still consumed.
            if (player == null || !player.isCreative()) stack.shrink(1);
        }
        // The client always reports success and spawns nothing.
        return InteractionResult.SUCCESS;
    }
}
