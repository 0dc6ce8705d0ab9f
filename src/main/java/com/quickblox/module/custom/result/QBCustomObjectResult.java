/*
 * Parses a single custom object from the raw body and copies its fields into the QBCustomObject
 * returned by getQuery().getOriginalObject(), so that object reflects the response. Both steps run
 * only when isDeserializable() holds.
 */
package com.quickblox.module.custom.result;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quickblox.core.result.Result;
import com.quickblox.internal.core.helper.Lo;
import com.quickblox.internal.module.custom.deserializer.QBCustomObjectDeserializer;
import com.quickblox.internal.module.custom.query.QueryBaseCustomObject;
import com.quickblox.module.custom.model.QBCustomObject;

public class QBCustomObjectResult extends Result {

    private QBCustomObject customObject;

    private Lo lo;

    public QBCustomObjectResult() {
        lo = new Lo(this);
    }

    public QBCustomObject getCustomObject() {
        return customObject;
    }

    @Override
    protected void processResponse() {
        super.processResponse();
        if (isDeserializable()) {
            // extractEntity has to run first, because before it customObject is null and
            // copyFieldsTo would throw NullPointerException.
            extractEntity();
            QBCustomObject returnedObject = (QBCustomObject) getQuery().getOriginalObject();
            customObject.copyFieldsTo(returnedObject);
        }
        // If extraction was skipped, customObject is still null here and the concatenated text
        // reads null.
        lo.g("Object parsed from JSON : \n" + customObject);
    }

    @Override
    protected void extractEntity() {

        // The query must be a QueryBaseCustomObject that holds a custom object; that object's
        // class name configures the deserializer.
        String className = ((QueryBaseCustomObject) getQuery()).getCustomObject().getClassName();

        String json = response.getRawBody();

        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(QBCustomObject.class, new QBCustomObjectDeserializer(className, true));

        Gson gson = builder.create();
        customObject = gson.fromJson(json, QBCustomObject.class);
    }
}
