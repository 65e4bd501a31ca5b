package com.bellavel.dpg.ota.sc.dal.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes a value of an interface type together with the name of its concrete class, e.g.
 * {"type": "...NormalDensity", "data": {...}}, so that it is read back as that class.
 */
public class InterfaceGsonTypeAdapter<T> implements JsonSerializer<T>, JsonDeserializer<T> {

	private static final String TYPE = "type";
	private static final String DATA = "data";

	@Override
	public JsonElement serialize(T object, Type interfaceType, JsonSerializationContext context) {
		JsonObject wrapper = new JsonObject();
		wrapper.addProperty(TYPE, object.getClass().getName());
		wrapper.add(DATA, context.serialize(object));
		return wrapper;
	}

	@Override
	public T deserialize(JsonElement json, Type interfaceType, JsonDeserializationContext context)
			throws JsonParseException {
		JsonObject wrapper = json.getAsJsonObject();
		try {
			Class<?> concreteClass = Class.forName(wrapper.get(TYPE).getAsString());
			return context.deserialize(wrapper.get(DATA), concreteClass);
		} catch (ClassNotFoundException | NullPointerException e) {
			throw new JsonParseException("unable to read interface typed value: " + json, e);
		}
	}
}
