/*
 * Gson adapter that converts Guava tables to and from JSON. Deserialization reads the "backingMap"
 * object, whose keys are integer row strings and whose values are objects mapping column names to
 * numbers, and rebuilds a HashBasedTable of Double cells. Serialization hands the table back to
 * the Gson context typed as HashBasedTable.
 */
package com.bellavel.dpg.ota.sc.dal.utils;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * {@link HashBasedTable} to support two-dimensions deserializing and
 * serializing capabilities between json and HashBasedTable .
 */
public class HashBasedTableGsonTypeAdapter implements
		JsonDeserializer<Table<Integer, String, Double>>,
		JsonSerializer<Table<Integer, String, Object>> {

	@Override
	public Table<Integer, String, Double> deserialize(JsonElement json,
			Type typeOfTarget, JsonDeserializationContext context)
			throws JsonParseException {

		// The table starts empty, so a backingMap with no rows yields an empty table.
		HashBasedTable<Integer, String, Double> table = HashBasedTable.create();
		// Any failure is rethrown as one JsonParseException without the original cause: a missing
		// backingMap, a row that is not an object, a non-integer row key or a non-numeric cell.
		try {
			JsonObject tableJsonObject = json.getAsJsonObject();
			// rows are keyed by integer strings, columns by name
			JsonElement backingMapElement = tableJsonObject.get("backingMap");

			for (Map.Entry<String, JsonElement> row : backingMapElement
					.getAsJsonObject().entrySet()) {
				for (Map.Entry<String, JsonElement> column : row.getValue().getAsJsonObject().entrySet()) {
					// Example: {"backingMap":{"3":{"price":1.5}}} puts row 3, column "price",
					// value 1.5.
					table.put(Integer.valueOf(row.getKey()), column.getKey(), column.getValue().getAsDouble());
				}
			}
		} catch (Exception e) {
			throw new JsonParseException(
					"Unable to deserialize json data into com.google.common.collect.HashBasedTable<Integer, String, Double> data structure format. "
							+ "Please check and revise the json string which represents as n-dimensional table matrix data.");
		}
		return table;
	}

	@Override
	public JsonElement serialize(Table<Integer, String, Object> table,
			Type typeOfSrc, JsonSerializationContext context) {
		// Cells keep their runtime types when written, but deserialize always reads them back as
		// Double.
		return context.serialize(table, HashBasedTable.class);
	}
}
