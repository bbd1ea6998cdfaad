// Stand-in for Minecraft's PermissionCheck: not the game, only what syrevel-relics calls.
package net.minecraft.server.permissions;

@FunctionalInterface
public interface PermissionCheck {
    boolean check(PermissionSet permissions);

    record Require(Permission permission) implements PermissionCheck {
        @Override public boolean check(PermissionSet permissions) {
            return permissions.hasPermission(permission);
        }
    }
}
