// Small working replacement for DataFixerUpper's RecordCodecBuilder, written from this project's callers.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * One field of a record codec: how to read it from the map and how to get it from the object.
 * {@code create(instance -> instance.group(fields...).apply(instance, constructor))} joins the
 * fields, in order, into a codec for the whole object.
 */
public final class RecordCodecBuilder<O, F> {
	private final Function<O, F> getter;
	private final MapCodec<F> codec;

	private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
		this.getter = getter;
		this.codec = codec;
	}

	public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
		return new RecordCodecBuilder<>(getter, codec);
	}

	public static <O> Codec<O> create(Function<Instance<O>, MapCodec<O>> builder) {
		return builder.apply(new Instance<>()).codec();
	}

	/** Reads every field in order, then builds the object; the first field that fails fails it. */
	private static <O> MapCodec<O> build(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> constructor) {
		return new MapCodec<>() {
			@Override
			public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
				// Stops at the first field that fails and reports only that field's message,
				// whereas DataFixerUpper's record codec goes on through the other fields and joins
				// the messages of every field that fails.
				DataResult<Object[]> all = DataResult.success(new Object[fields.size()]);
				for (int i = 0; i < fields.size(); i++) {
					int index = i;
					all = all.flatMap(values -> fields.get(index).codec.decode(ops, input).map(value -> {
						values[index] = value;
						return values;
					}));
				}
				return all.map(constructor);
			}

			@Override
			public <T> DataResult<Map<String, T>> encode(O input, DynamicOps<T> ops, Map<String, T> prefix) {
				DataResult<Map<String, T>> all = DataResult.success(prefix);
				for (RecordCodecBuilder<O, ?> field : fields) {
					all = all.flatMap(map -> field.encodeField(input, ops, map));
				}
				return all;
			}
		};
	}

	private <T> DataResult<Map<String, T>> encodeField(O input, DynamicOps<T> ops, Map<String, T> prefix) {
		return codec.encode(getter.apply(input), ops, prefix);
	}

	/** Handed to the function given to {@link #create}; groups the fields. */
	public static final class Instance<O> {
		/**
		 * Only one to eight fields can be grouped in this stub; DataFixerUpper's Instance accepts
		 * up to sixteen.
		 */
		public <F1> P1<O, F1> group(RecordCodecBuilder<O, F1> f1) {
			return new P1<>(f1);
		}

		public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
			return new P2<>(f1, f2);
		}

		public <F1, F2, F3> P3<O, F1, F2, F3> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
				RecordCodecBuilder<O, F3> f3) {
			return new P3<>(f1, f2, f3);
		}

		public <F1, F2, F3, F4> P4<O, F1, F2, F3, F4> group(RecordCodecBuilder<O, F1> f1,
				RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4) {
			return new P4<>(f1, f2, f3, f4);
		}

		public <F1, F2, F3, F4, F5> P5<O, F1, F2, F3, F4, F5> group(RecordCodecBuilder<O, F1> f1,
				RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4,
				RecordCodecBuilder<O, F5> f5) {
			return new P5<>(f1, f2, f3, f4, f5);
		}

		public <F1, F2, F3, F4, F5, F6> P6<O, F1, F2, F3, F4, F5, F6> group(RecordCodecBuilder<O, F1> f1,
				RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4,
				RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6) {
			return new P6<>(f1, f2, f3, f4, f5, f6);
		}

		public <F1, F2, F3, F4, F5, F6, F7> P7<O, F1, F2, F3, F4, F5, F6, F7> group(RecordCodecBuilder<O, F1> f1,
				RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4,
				RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6, RecordCodecBuilder<O, F7> f7) {
			return new P7<>(f1, f2, f3, f4, f5, f6, f7);
		}

		public <F1, F2, F3, F4, F5, F6, F7, F8> P8<O, F1, F2, F3, F4, F5, F6, F7, F8> group(RecordCodecBuilder<O, F1> f1,
				RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4,
				RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6, RecordCodecBuilder<O, F7> f7,
				RecordCodecBuilder<O, F8> f8) {
			return new P8<>(f1, f2, f3, f4, f5, f6, f7, f8);
		}
	}

	public record P1<O, F1>(RecordCodecBuilder<O, F1> f1) {
		@SuppressWarnings("unchecked")
		public MapCodec<O> apply(Instance<O> instance, Function<F1, O> function) {
			return build(List.of(f1), v -> function.apply((F1) v[0]));
		}
	}

	public record P2<O, F1, F2>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
		@SuppressWarnings("unchecked")
		public MapCodec<O> apply(Instance<O> instance, BiFunction<F1, F2, O> function) {
			return build(List.of(f1, f2), v -> function.apply((F1) v[0], (F2) v[1]));
		}
	}

	public record P3<O, F1, F2, F3>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
			RecordCodecBuilder<O, F3> f3) {
		@SuppressWarnings("unchecked")
		public MapCodec<O> apply(Instance<O> instance, Function3<F1, F2, F3, O> function) {
			return build(List.of(f1, f2, f3), v -> function.apply((F1) v[0], (F2) v[1], (F3) v[2]));
		}
	}

	public record P4<O, F1, F2, F3, F4>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
			RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4) {
		@SuppressWarnings("unchecked")
		public MapCodec<O> apply(Instance<O> instance, Function4<F1, F2, F3, F4, O> function) {
			return build(List.of(f1, f2, f3, f4),
					v -> function.apply((F1) v[0], (F2) v[1], (F3) v[2], (F4) v[3]));
		}
	}

	public record P5<O, F1, F2, F3, F4, F5>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
			RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5) {
		@SuppressWarnings("unchecked")
		public MapCodec<O> apply(Instance<O> instance, Function5<F1, F2, F3, F4, F5, O> function) {
			return build(List.of(f1, f2, f3, f4, f5),
					v -> function.apply((F1) v[0], (F2) v[1], (F3) v[2], (F4) v[3], (F5) v[4]));
		}
	}

	public record P6<O, F1, F2, F3, F4, F5, F6>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
			RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5,
			RecordCodecBuilder<O, F6> f6) {
		@SuppressWarnings("unchecked")
		public MapCodec<O> apply(Instance<O> instance, Function6<F1, F2, F3, F4, F5, F6, O> function) {
			return build(List.of(f1, f2, f3, f4, f5, f6),
					v -> function.apply((F1) v[0], (F2) v[1], (F3) v[2], (F4) v[3], (F5) v[4], (F6) v[5]));
		}
	}

	public record P7<O, F1, F2, F3, F4, F5, F6, F7>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
			RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5,
			RecordCodecBuilder<O, F6> f6, RecordCodecBuilder<O, F7> f7) {
		@SuppressWarnings("unchecked")
		public MapCodec<O> apply(Instance<O> instance, Function7<F1, F2, F3, F4, F5, F6, F7, O> function) {
			return build(List.of(f1, f2, f3, f4, f5, f6, f7),
					v -> function.apply((F1) v[0], (F2) v[1], (F3) v[2], (F4) v[3], (F5) v[4], (F6) v[5],
							(F7) v[6]));
		}
	}

	public record P8<O, F1, F2, F3, F4, F5, F6, F7, F8>(RecordCodecBuilder<O, F1> f1,
			RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4,
			RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6, RecordCodecBuilder<O, F7> f7,
			RecordCodecBuilder<O, F8> f8) {
		@SuppressWarnings("unchecked")
		public MapCodec<O> apply(Instance<O> instance, Function8<F1, F2, F3, F4, F5, F6, F7, F8, O> function) {
			return build(List.of(f1, f2, f3, f4, f5, f6, f7, f8),
					v -> function.apply((F1) v[0], (F2) v[1], (F3) v[2], (F4) v[3], (F5) v[4], (F6) v[5],
							(F7) v[6], (F8) v[7]));
		}
	}

	@FunctionalInterface
	public interface Function3<F1, F2, F3, R> {
		R apply(F1 f1, F2 f2, F3 f3);
	}

	@FunctionalInterface
	public interface Function4<F1, F2, F3, F4, R> {
		R apply(F1 f1, F2 f2, F3 f3, F4 f4);
	}

	@FunctionalInterface
	public interface Function5<F1, F2, F3, F4, F5, R> {
		R apply(F1 f1, F2 f2, F3 f3, F4 f4, F5 f5);
	}

	@FunctionalInterface
	public interface Function6<F1, F2, F3, F4, F5, F6, R> {
		R apply(F1 f1, F2 f2, F3 f3, F4 f4, F5 f5, F6 f6);
	}

	@FunctionalInterface
	public interface Function7<F1, F2, F3, F4, F5, F6, F7, R> {
		R apply(F1 f1, F2 f2, F3 f3, F4 f4, F5 f5, F6 f6, F7 f7);
	}

	@FunctionalInterface
	public interface Function8<F1, F2, F3, F4, F5, F6, F7, F8, R> {
		R apply(F1 f1, F2 f2, F3 f3, F4 f4, F5 f5, F6 f6, F7 f7, F8 f8);
	}
}
