// Small working replacement for DataFixerUpper's DynamicOps, written from this project's callers.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

/** A data format the codecs write into and read from (NBT tags here): its primitives, lists and maps. */
public interface DynamicOps<T> {
	T createString(String value);

	DataResult<String> getStringValue(T input);

	T createInt(int value);

	T createLong(long value);

	DataResult<Number> getNumberValue(T input);

	T createBoolean(boolean value);

	DataResult<Boolean> getBooleanValue(T input);

	T createList(List<T> elements);

	DataResult<List<T>> getList(T input);

	T createMap(Map<String, T> entries);

	DataResult<Map<String, T>> getMap(T input);
}
