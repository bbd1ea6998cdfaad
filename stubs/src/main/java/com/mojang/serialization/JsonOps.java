// Stand-in for DataFixerUpper's JsonOps: not the library, only what syrevel-relics calls.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {}

    @Override public JsonElement empty() { return JsonNull.INSTANCE; }

    @Override public JsonElement createNumeric(Number value) { return new JsonPrimitive(value); }

    @Override public JsonElement createBoolean(boolean value) { return new JsonPrimitive(value); }

    @Override public JsonElement createString(String value) { return new JsonPrimitive(value); }

    @Override public JsonElement createList(Stream<JsonElement> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    @Override public JsonElement createMap(Stream<Pair<JsonElement, JsonElement>> entries) {
        JsonObject object = new JsonObject();
        entries.forEach(p -> object.add(p.getFirst().getAsString(), p.getSecond()));
        return object;
    }

    @Override public DataResult<Number> getNumberValue(JsonElement input) {
        if (input instanceof JsonPrimitive p) {
            if (p.isNumber()) return DataResult.success(p.getAsNumber());
            if (p.isBoolean()) return DataResult.success(p.getAsBoolean() ? 1 : 0);
        }
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override public DataResult<Boolean> getBooleanValue(JsonElement input) {
        if (input instanceof JsonPrimitive p) {
            if (p.isBoolean()) return DataResult.success(p.getAsBoolean());
            if (p.isNumber()) return DataResult.success(p.getAsNumber().byteValue() != 0);
        }
        return DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override public DataResult<String> getStringValue(JsonElement input) {
        // The library's JsonOps also accepts a JSON number here, returning its text; this stub
        // fails on it.
        if (input instanceof JsonPrimitive p && p.isString()) return DataResult.success(p.getAsString());
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
        if (input instanceof JsonArray array) return DataResult.success(StreamSupport.stream(array.spliterator(), false));
        return DataResult.error(() -> "Not a json array: " + input);
    }

    @Override public DataResult<Stream<Pair<JsonElement, JsonElement>>> getMapValues(JsonElement input) {
        if (input instanceof JsonObject object) {
            return DataResult.success(object.entrySet().stream().map(e -> Pair.of((JsonElement) new JsonPrimitive(e.getKey()), e.getValue())));
        }
        return DataResult.error(() -> "Not a JSON object: " + input);
    }

    @Override public <U> U convertTo(DynamicOps<U> out, JsonElement input) {
        if (input instanceof JsonPrimitive p && p.isBoolean()) return out.createBoolean(p.getAsBoolean());
        if (input instanceof JsonPrimitive p && p.isNumber() && !(p.getAsNumber() instanceof Integer || p.getAsNumber() instanceof Long
                || p.getAsNumber() instanceof Float || p.getAsNumber() instanceof Double || p.getAsNumber() instanceof Byte || p.getAsNumber() instanceof Short)) {
            // a number parsed from text: whole numbers as int or long, the rest as double
            var n = p.getAsBigDecimal();
            // The library narrows each JSON number further, to byte or short when it fits and to
            // float when exact; this stub stops at int and double, and boxed numbers keep their
            // type.
            try {
                long l = n.longValueExact();
                return l == (int) l ? out.createInt((int) l) : out.createLong(l);
            } catch (ArithmeticException e) {
                return out.createDouble(n.doubleValue());
            }
        }
        if (input instanceof JsonNull) return out.empty();
        return DynamicOps.super.convertTo(out, input);
    }

    @Override public String toString() { return "JSON"; }
}
