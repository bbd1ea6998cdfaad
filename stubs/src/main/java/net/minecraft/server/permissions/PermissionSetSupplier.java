// Stand-in for Minecraft's PermissionSetSupplier: not the game, only what syrevel-relics calls.
package net.minecraft.server.permissions;

public interface PermissionSetSupplier {
    PermissionSet permissions();
}
