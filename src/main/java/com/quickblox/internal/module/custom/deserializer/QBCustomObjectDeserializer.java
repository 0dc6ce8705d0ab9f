/*
 * Gson deserializer that builds a QBCustomObject under the class name given at construction and
 * copies each JSON member into its fields map. With valuesAsStrings, values are flattened to text.
 * Otherwise Gson's context turns them into plain Java objects.
 */
package com.quickblox.internal.module.custom.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.quickblox.module.custom.model.QBCustomObject;

import java.lang.reflect.Type;
import java.util.Map;

// Turns one object of an answer into a QBCustomObject of the given class (answers don't name it)
public class QBCustomObjectDeserializer implements JsonDeserializer<QBCustomObject> {

    private final String className;
    private final boolean valuesAsStrings;

    public QBCustomObjectDeserializer(String className, boolean valuesAsStrings) {
        this.className = className;
        this.valuesAsStrings = valuesAsStrings;
    }

    @Override
    public QBCustomObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        QBCustomObject customObject = new QBCustomObject(className);
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
            JsonElement value = entry.getValue();
            Object field;
            // A JSON null is kept as a null entry under its key rather than being dropped.
            if (value.isJsonNull()) {
                field = null;
            } else if (valuesAsStrings) {
                // For example, 3 becomes "3" and {"a":1} becomes the text {"a":1}.
                field = value.isJsonPrimitive() ? value.getAsString() : value.toString();
            } else {
                // Gson's Object mapping gives Double for numbers, plus String, Boolean, List or a
                // map, so 3 arrives as 3.0.
                field = context.deserialize(value, Object.class);
            }
            customObject.getFields().put(entry.getKey(), field);
        }
        return customObject;
    }
}
