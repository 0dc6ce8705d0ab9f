/*
 * After the base result handling, and only when isDeserializable() holds, turns the raw response
 * body into one QBCustomObjectFileField. The getter returns null if that parsing never ran.
 */
package com.quickblox.module.custom.result;

import com.google.gson.GsonBuilder;
import com.quickblox.core.result.Result;
import com.quickblox.internal.module.custom.deserializer.QBCOFieldDeserializer;
import com.quickblox.module.custom.model.QBCustomObjectFileField;

public class QBCOFileUploadResult extends Result {

    private QBCustomObjectFileField customObjectFileField;

    @Override
    protected void processResponse() {
        super.processResponse();
        if (isDeserializable()) {
            extractEntity();
        }
    }

    @Override
    protected void extractEntity() {
        String json = response.getRawBody();

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Registering QBCOFieldDeserializer makes Gson pass this type to that deserializer instead
        // of mapping its fields by reflection.
        gsonBuilder.registerTypeAdapter(QBCustomObjectFileField.class, new QBCOFieldDeserializer<QBCustomObjectFileField>(QBCustomObjectFileField.class));
        customObjectFileField = gsonBuilder.create().fromJson(json, QBCustomObjectFileField.class);
    }

    public QBCustomObjectFileField getCustomObjectFileField() {
        return customObjectFileField;
    }
}
