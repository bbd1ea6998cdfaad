// Stand-in for Minecraft's PermissionLevel: not the game, only what syrevel-relics calls.
package net.minecraft.server.permissions;

public enum PermissionLevel {
    ALL,
    MODERATORS,
    GAMEMASTERS,
    ADMINS,
    OWNERS;

    public int id() { return ordinal(); }

    public boolean isEqualOrHigherThan(PermissionLevel other) { return compareTo(other) >= 0; }
}
