// Stand-in for DataFixerUpper's DataResult: not the library, only what syrevel-relics calls.
// A success holds a value; an error holds a message and maybe a partial value.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * No lifecycle is tracked, unlike DataFixerUpper's DataResult, whose results also carry a
 * Lifecycle.
 */
public final class DataResult<R> {
    private final R value;
    private final boolean hasValue;
    private final Supplier<String> error;

    private DataResult(R value, boolean hasValue, Supplier<String> error) {
        this.value = value;
        this.hasValue = hasValue;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, true, null); }

    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, false, message); }

    public static <R> DataResult<R> error(Supplier<String> message, R partial) { return new DataResult<>(partial, true, message); }

    public boolean isSuccess() { return error == null; }

    public boolean isError() { return error != null; }

    public Optional<R> result() { return isSuccess() ? Optional.ofNullable(value) : Optional.empty(); }

    public Optional<R> partialResult() { return hasValue ? Optional.ofNullable(value) : Optional.empty(); }

    public Optional<Error<R>> error() { return isError() ? Optional.of(new Error<>(error)) : Optional.empty(); }

    public R getOrThrow() { return getOrThrow(IllegalStateException::new); }

    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (isError()) throw exception.apply(error.get());
        return value;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        return new DataResult<>(hasValue ? f.apply(value) : null, hasValue, error);
    }

    public <T> DataResult<T> flatMap(Function<? super R, DataResult<T>> f) {
        if (!hasValue) return new DataResult<>(null, false, error);
        DataResult<T> next = f.apply(value);
        if (error == null) return next;
        Supplier<String> joined = next.error == null ? error : () -> error.get() + "; " + next.error.get();
        return new DataResult<>(next.value, next.hasValue, joined);
    }

    public DataResult<R> mapError(Function<String, String> f) {
        return error == null ? this : new DataResult<>(value, hasValue, () -> f.apply(error.get()));
    }

    public DataResult<R> ifSuccess(Consumer<? super R> action) {
        if (isSuccess()) action.accept(value);
        return this;
    }

    @Override public String toString() {
        return isSuccess() ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + error.get() + "'" + (hasValue ? ": " + value : "") + "]";
    }

    /**
     * This Error keeps only the message supplier, while DataFixerUpper's Error also holds the
     * partial value and the lifecycle, so here the partial value must be read through
     * partialResult on the DataResult itself.
     */
    public record Error<R>(Supplier<String> messageSupplier) {
        public String message() { return messageSupplier.get(); }
    }
}
