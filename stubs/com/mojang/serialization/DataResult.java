// Small working replacement for DataFixerUpper's DataResult, written from this project's callers.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/** A value, or the message saying why there is none. */
public final class DataResult<R> {
	private final R result;
	private final Supplier<String> message;

	private DataResult(R result, Supplier<String> message) {
		this.result = result;
		this.message = message;
	}

	public static <R> DataResult<R> success(R result) {
		return new DataResult<>(result, null);
	}

	/**
	 * Unlike DataFixerUpper's DataResult, an error here carries no partial result, so result() and
	 * map give nothing back from a failed read.
	 */
	public static <R> DataResult<R> error(Supplier<String> message) {
		return new DataResult<>(null, message);
	}

	public boolean isSuccess() {
		return message == null;
	}

	public Optional<R> result() {
		return isSuccess() ? Optional.ofNullable(result) : Optional.empty();
	}

	public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
		return isSuccess() ? success(function.apply(result)) : error(message);
	}

	public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
		return isSuccess() ? function.apply(result) : error(message);
	}

	@Override
	public String toString() {
		return isSuccess() ? "DataResult.Success[" + result + "]" : "DataResult.Error[" + message.get() + "]";
	}
}
