// Stand-in for Minecraft's PermissionProviderCheck: not the game, only what syrevel-relics calls.
package net.minecraft.server.permissions;

import java.util.function.Predicate;

public record PermissionProviderCheck<T extends PermissionSetSupplier>(PermissionCheck test) implements Predicate<T> {
    @Override public boolean test(T source) {
        return test.check(source.permissions());
    }
}
