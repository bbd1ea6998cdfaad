// Stand-in for Minecraft's ChunkResult: not the game, only what syrevel-relics calls.
package net.minecraft.server.level;

import java.util.function.Consumer;

/**
 * Holds either a chunk value or an error message; ifSuccess passes the value to the action only on
 * success.
 */
public interface ChunkResult<T> {
    static <T> ChunkResult<T> of(T value) { return new Success<>(value); }

    static <T> ChunkResult<T> error(String error) { return new Fail<>(error); }

    boolean isSuccess();

    T orElse(T fallback);

    String getError();

    default ChunkResult<T> ifSuccess(Consumer<T> action) {
        if (isSuccess()) action.accept(orElse(null));
        return this;
    }

    record Success<T>(T value) implements ChunkResult<T> {
        @Override public boolean isSuccess() { return true; }
        @Override public T orElse(T fallback) { return value; }
        @Override public String getError() { return null; }
    }

    record Fail<T>(String error) implements ChunkResult<T> {
        @Override public boolean isSuccess() { return false; }
        @Override public T orElse(T fallback) { return fallback; }
        @Override public String getError() { return error; }
    }
}
