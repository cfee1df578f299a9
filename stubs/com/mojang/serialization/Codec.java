// Small working replacement for DataFixerUpper's Codec, written from this project's callers.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/** Turns a value into a format's data ({@link #encodeStart}) and back ({@link #parse}). */
public interface Codec<A> {
	Codec<String> STRING = new Codec<>() {
		@Override
		public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String input) {
			return DataResult.success(ops.createString(input));
		}

		@Override
		public <T> DataResult<String> parse(DynamicOps<T> ops, T input) {
			return ops.getStringValue(input);
		}
	};

	Codec<Integer> INT = new Codec<>() {
		@Override
		public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Integer input) {
			return DataResult.success(ops.createInt(input));
		}

		@Override
		public <T> DataResult<Integer> parse(DynamicOps<T> ops, T input) {
			return ops.getNumberValue(input).map(Number::intValue);
		}
	};

	Codec<Long> LONG = new Codec<>() {
		@Override
		public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Long input) {
			return DataResult.success(ops.createLong(input));
		}

		@Override
		public <T> DataResult<Long> parse(DynamicOps<T> ops, T input) {
			return ops.getNumberValue(input).map(Number::longValue);
		}
	};

	Codec<Boolean> BOOL = new Codec<>() {
		@Override
		public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Boolean input) {
			return DataResult.success(ops.createBoolean(input));
		}

		@Override
		public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T input) {
			return ops.getBooleanValue(input);
		}
	};

	<T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

	<T> DataResult<A> parse(DynamicOps<T> ops, T input);

	default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
		return comapFlatMap(value -> DataResult.success(to.apply(value)), from);
	}

	/** Like {@link #xmap}, but reading may fail. */
	default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<S>> to,
			Function<? super S, ? extends A> from) {
		Codec<A> self = this;
		return new Codec<>() {
			@Override
			public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) {
				return self.encodeStart(ops, from.apply(input));
			}

			@Override
			public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
				return self.parse(ops, input).flatMap(to);
			}
		};
	}

	/** A list of values; one element that fails fails the whole list. */
	default Codec<List<A>> listOf() {
		Codec<A> self = this;
		return new Codec<>() {
			@Override
			public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> input) {
				DataResult<List<T>> all = DataResult.success(new ArrayList<>());
				for (A element : input) {
					all = all.flatMap(list -> self.encodeStart(ops, element).map(value -> {
						list.add(value);
						return list;
					}));
				}
				return all.map(ops::createList);
			}

			@Override
			public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
				// An element that fails turns the whole result into an error with no list kept,
				// where DataFixerUpper's list codec also fails but keeps the readable elements as
				// a partial result.
				return ops.getList(input).flatMap(elements -> {
					DataResult<List<A>> all = DataResult.success(new ArrayList<>());
					for (T element : elements) {
						all = all.flatMap(list -> self.parse(ops, element).map(value -> {
							list.add(value);
							return list;
						}));
					}
					return all;
				});
			}
		};
	}

	/** The value under a key of a map; a missing key fails. */
	default MapCodec<A> fieldOf(String name) {
		Codec<A> self = this;
		return new MapCodec<>() {
			@Override
			public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
				T value = input.get(name);
				return value == null ? DataResult.error(() -> "No key " + name + " in " + input.keySet())
						: self.parse(ops, value);
			}

			@Override
			public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix) {
				return self.encodeStart(ops, input).map(value -> put(prefix, name, value));
			}
		};
	}

	/** The value under a key that may be missing; a present value that cannot be read fails. */
	default MapCodec<Optional<A>> optionalFieldOf(String name) {
		Codec<A> self = this;
		return new MapCodec<>() {
			@Override
			public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
				T value = input.get(name);
				return value == null ? DataResult.success(Optional.empty()) : self.parse(ops, value).map(Optional::of);
			}

			@Override
			public <T> DataResult<Map<String, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> prefix) {
				return input.isEmpty() ? DataResult.success(prefix)
						: self.encodeStart(ops, input.get()).map(value -> put(prefix, name, value));
			}
		};
	}

	/** A missing key reads as the default, and the default is left out when writing. */
	default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
		return optionalFieldOf(name).xmap(found -> found.orElse(defaultValue),
				value -> Objects.equals(value, defaultValue) ? Optional.empty() : Optional.of(value));
	}

	private static <T> Map<String, T> put(Map<String, T> map, String name, T value) {
		Map<String, T> result = new LinkedHashMap<>(map);
		result.put(name, value);
		return result;
	}
}
