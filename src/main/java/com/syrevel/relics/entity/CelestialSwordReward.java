/*
 * Holds a player's weapon in escrow during a boss ritual and turns it into a
 * HisouSwordRitualEntity near the boss. reserve() takes the stack out of the player's main hand
 * and starts the clock. The boss then calls advance() each tick, which spawns the sword entity
 * with a preset UUID once the spawn chunk is entity ticking, and afterwards follows that entity to
 * push the ritual clock forward. Chunk tickets keep the boss, hand and sword areas loaded. write()
 * and read() persist the escrow so a reload neither loses the item nor spawns it twice.
 */
package com.syrevel.relics.entity;

import com.syrevel.relics.item.HisouSwordOwnership;
import com.syrevel.relics.item.ModTools;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.server.level.ChunkLevel;
import net.minecraft.server.level.FullChunkStatus;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

final class CelestialSwordReward {
  /**
   * The level gap between full and entity-ticking chunks; a ticket with this radius raises the
   * centre chunk to entity ticking.
   */
  private static final int TICKING_RADIUS =
      ChunkLevel.byStatus(FullChunkStatus.FULL)
          - ChunkLevel.byStatus(FullChunkStatus.ENTITY_TICKING);

  private ItemStack original = ItemStack.EMPTY;
  private HisouSwordOwnership.Owner owner;
  private Vec3 lastHand;
  private Vec3 lastSwordPosition;
  private UUID entity;
  private boolean launched;
  /**
   * -1 means no ritual; advance() returns it to the boss as ritual progress.
   */
  private int clock = -1;
  /**
   * Counts ticks in which the sword entity could not be found while its last spot was loaded.
   */
  private int missingTicks;

  void reserve(ServerPlayer player, ItemStack weapon) {
    // Only the first reservation is kept.
    if (clock >= 0 || weapon.isEmpty() || weapon != player.getMainHandItem()) return;
    // Only one item is escrowed, and it is removed from the hand before the clock starts.
    original = weapon.copyWithCount(1);
    owner = new HisouSwordOwnership.Owner(player.getUUID(), player.getGameProfile().name());
    lastHand = handPosition(player);
    // Generated up front so the spawned sword can be found again by UUID, including after a
    // reload.
    entity = UUID.randomUUID();
    player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    // Pushes the emptied hand slot to the client right away.
    player.containerMenu.broadcastChanges();
    clock = 0;
  }

  int clock() {
    return clock;
  }

  int advance(ServerLevel world, CelestialPhantomEntity boss) {
    if (clock < 0) return clock;
    keepTicking(world, boss.position());
    if (!launched) {
      // An entity already present under the reserved UUID means a spawn happened before (for
      // example before a reload), so it is adopted rather than spawned again.
      if (world.getEntity(entity) instanceof HisouSwordRitualEntity) {
        launched = true;
        original = ItemStack.EMPTY;
      } else if (!original.isEmpty() && owner != null) {
        ServerPlayer player = world.getServer().getPlayerList().getPlayer(owner.id());
        Vec3 hand =
            player != null && player.level() == world ? handPosition(player) : lastHand;
        Vec3 anchor = boss.position().add(0, HisouSwordRitualEntity.LIFT, 0);
        // Fall back to a spot beside the boss when the hand is unknown, too far away or unloaded.
        if (hand == null
            || anchor.distanceToSqr(hand) > 64 * 64
            || !world.hasChunkAt(BlockPos.containing(hand))) hand = boss.position().add(1.7, 1.6, 0.5);
        // Waits, without spawning, until the chunk at the spawn point is actually ticking
        // entities.
        if (!keepTicking(world, hand)) return clock;
        HisouSwordRitualEntity sword = new HisouSwordRitualEntity(ModEntities.HISOU_RITUAL_SWORD, world);
        sword.setUUID(entity);
        sword.prepare(original, owner, hand, anchor);
        // The escrow is cleared only if the world accepts the entity, so a failed add is retried
        // on the next tick.
        if (world.addFreshEntity(sword)) {
          launched = true;
          lastSwordPosition = hand;
          original = ItemStack.EMPTY;
        }
      }
    }
    if (launched) {
      if (world.getEntity(entity) instanceof HisouSwordRitualEntity sword) {
        boss.linkRitualSword(sword);
        lastSwordPosition = sword.position();
        missingTicks = 0;
        // The clock never goes backwards; it follows the sword's dissolve age upward.
        clock = Math.max(clock, sword.dissolveAge());
      } else {
        Vec3 last = lastSwordPosition != null ? lastSwordPosition : lastHand;
        // The sword counts as missing only where it could be seen: its last spot is loaded and
        // ticking, or more than 72 blocks from the boss, or unknown.
        boolean loaded = last == null || last.distanceToSqr(boss.position()) > 72 * 72 || keepTicking(world, last);
        // After more than 240 such ticks, the clock is set to 100.
        if (loaded && ++missingTicks > 240) clock = 100;
      }
    }
    return clock;
  }

  static boolean keepTicking(ServerLevel world, Vec3 position) {
    ChunkPos chunk = ChunkPos.containing(BlockPos.containing(position));
    // Reuses the ender pearl ticket type to keep the chunk around this position loaded.
    world.getChunkSource().addTicketWithRadius(TicketType.ENDER_PEARL, chunk, TICKING_RADIUS);
    return world.areEntitiesActuallyLoadedAndTicking(chunk);
  }

  static boolean sameChunk(Vec3 a, Vec3 b) {
    return ChunkPos.pack(BlockPos.containing(a)) == ChunkPos.pack(BlockPos.containing(b));
  }

  static Vec3 handPosition(ServerPlayer player) {
    double yaw = Math.toRadians(player.getYRot());
    // The hand is offset 0.38 blocks to the side of the main arm, 0.38 below eye height and 0.39
    // along the look direction.
    double side = player.getMainArm() == HumanoidArm.RIGHT ? -0.38 : 0.38;
    return player
        .position()
        .add(Math.cos(yaw) * side, player.getEyeHeight() - 0.38, Math.sin(yaw) * side)
        .add(player.getLookAngle().scale(0.39));
  }

  void write(ValueOutput output) {
    // Nothing is written while no ritual is running, so read() then restores the -1 clock default.
    if (clock < 0) return;
    output.putInt("hisou_ritual_clock", clock);
    output.storeNullable("hisou_ritual_owner", HisouSwordOwnership.Owner.CODEC, owner);
    output.storeNullable("hisou_ritual_hand", Vec3.CODEC, lastHand);
    output.storeNullable("hisou_ritual_sword_position", Vec3.CODEC, lastSwordPosition);
    output.storeNullable("hisou_ritual_entity", UUIDUtil.CODEC, entity);
    output.putBoolean("hisou_ritual_launched", launched);
    if (!original.isEmpty()) output.store("hisou_ritual_escrow", ItemStack.CODEC, original);
  }

  void read(ValueInput input) {
    clock = input.getIntOr("hisou_ritual_clock", -1);
    owner = input.read("hisou_ritual_owner", HisouSwordOwnership.Owner.CODEC).orElse(null);
    lastHand = input.read("hisou_ritual_hand", Vec3.CODEC).orElse(null);
    lastSwordPosition = input.read("hisou_ritual_sword_position", Vec3.CODEC).orElse(null);
    entity = input.read("hisou_ritual_entity", UUIDUtil.CODEC).orElse(null);
    launched = input.getBooleanOr("hisou_ritual_launched", false);
    original =
        input.read("hisou_ritual_escrow", ItemStack.CODEC)
            .filter(stack -> stack.is(ModTools.ORIGIN_GOLDEN_SWORD))
            .orElse(ItemStack.EMPTY);
    // Drop the ritual when neither a launched sword nor a complete escrow can be restored.
    if (entity == null || !launched && (original.isEmpty() || owner == null)) clock = -1;
  }
}
