/*
 * Gson adapter pair that turns joda DateTime values into text and back through one shared
 * formatter.
 */
package com.bellavel.dpg.ota.sc.dal.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Writes and reads a joda {@link DateTime} as ISO-8601 text with milliseconds in UTC, e.g.
 * "2014-01-01T00:00:00.001Z".
 */
public class CustomISO8601DateTypeAdapter implements JsonSerializer<DateTime>, JsonDeserializer<DateTime> {

	/**
	 * dateTime() prints milliseconds and an offset; withZoneUTC prints every value in UTC and
	 * gives parsed values the UTC zone, while still honouring any offset the text carries. Joda
	 * formatters are immutable, so one static instance serves every call.
	 */
	private static final DateTimeFormatter dateTimeFormatter = ISODateTimeFormat.dateTime().withZoneUTC();

	@Override
	public JsonElement serialize(DateTime dateTime, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(dateTimeFormatter.print(dateTime));
	}

	@Override
	public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		try {
			return dateTimeFormatter.parseDateTime(json.getAsString());
		} catch (IllegalArgumentException e) {
			// Joda signals malformed text with IllegalArgumentException; it is rethrown as
			// JsonParseException with the offending element in the message.
			throw new JsonParseException("invalid ISO-8601 date time: " + json, e);
		}
	}
}
