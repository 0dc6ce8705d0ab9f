/*
 * Gson deserializer that creates the field class through its no-argument constructor and copies
 * every member of the JSON object into its map. JSON null stays null and primitives become their
 * string form. Nested objects or arrays are kept as their JSON text.
 */
package com.quickblox.internal.module.custom.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.quickblox.module.custom.model.QBCustomObjectField;

import java.lang.reflect.Type;
import java.util.Map;

// Turns a field answer (such as a file upload) into a field object whose values are all strings
public class QBCOFieldDeserializer<T extends QBCustomObjectField> implements JsonDeserializer<T> {

    private final Class<T> fieldClass;

    public QBCOFieldDeserializer(Class<T> fieldClass) {
        this.fieldClass = fieldClass;
    }

    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        T field;
        try {
            // Needs an accessible no-argument constructor; any reflection failure is rethrown as a
            // JsonParseException.
            field = fieldClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new JsonParseException(e);
        }
        // getAsJsonObject throws if the answer is not a JSON object.
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
            JsonElement value = entry.getValue();
            field.getFields().put(entry.getKey(),
                    value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return field;
    }
}
