/*
 * Reads a StringifyArrayList from either form an answer uses. A JSON array gives each element's
 * string value. A single string is split on commas, with each part trimmed and blank parts
 * dropped. A JSON object gives an empty list.
 */
package com.quickblox.internal.module.users.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.quickblox.internal.core.helper.StringifyArrayList;

import java.lang.reflect.Type;

public class QBStringifyArrayListDeserializer implements JsonDeserializer<StringifyArrayList> {

    @Override
    public StringifyArrayList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        StringifyArrayList list = new StringifyArrayList();
        if (json.isJsonArray()) {
            for (JsonElement item : json.getAsJsonArray()) {
                // Array items must be primitives; getAsString throws on a nested object or array.
                list.add(item.getAsString());
            }
        } else if (json.isJsonPrimitive()) {
            // For example, " 3, ,5" splits into " 3", " " and "5", which gives ["3", "5"].
            for (String item : json.getAsString().split(",")) {
                if (!item.trim().isEmpty()) {
                    list.add(item.trim());
                }
            }
        }
        return list;
    }
}
