// Stand-in for Minecraft's StructurePieceSerializationContext: not the game, only what syrevel-relics calls.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.core.RegistryAccess;

public record StructurePieceSerializationContext(RegistryAccess registryAccess) {
}
