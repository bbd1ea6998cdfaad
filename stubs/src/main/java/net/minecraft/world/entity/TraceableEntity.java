// Stand-in for Minecraft's TraceableEntity: not the game, only what syrevel-relics calls.
package net.minecraft.world.entity;

public interface TraceableEntity {
    Entity getOwner();
}
