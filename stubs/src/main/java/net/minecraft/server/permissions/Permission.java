// Stand-in for Minecraft's Permission: not the game, only what syrevel-relics calls.
package net.minecraft.server.permissions;

public interface Permission {
    record HasCommandLevel(PermissionLevel level) implements Permission {
    }
}
