/*
 * Parses a multi-update response into custom objects, which are appended to the inherited items
 * list, and into the ids that the response lists as not found.
 */
package com.quickblox.module.custom.result;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quickblox.internal.module.custom.deserializer.QBCustomObjectDeserializer;
import com.quickblox.internal.module.custom.query.QueryUpdateCustomObjects;
import com.quickblox.module.custom.model.QBCustomObject;
import com.quickblox.module.custom.model.QBCustomObjectMultiUpdated;

import java.util.ArrayList;

public class QBCustomObjectMultiUpdatedResult extends QBCustomObjectLimitedResult {

    private ArrayList<String> notFoundIds;

    public QBCustomObjectMultiUpdatedResult() {
        super();
    }

    @Override
    protected void extractEntity() {

        // The query must be a QueryUpdateCustomObjects, or this cast throws ClassCastException;
        // its class name configures the deserializer used for each QBCustomObject in the body.
        String className = ((QueryUpdateCustomObjects) getQuery()).getClassName();

        String json = response.getRawBody();

        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(QBCustomObject.class, new QBCustomObjectDeserializer(className, true));

        Gson gson = builder.create();
        QBCustomObjectMultiUpdated multiUpdated = gson.fromJson(json, QBCustomObjectMultiUpdated.class);
        // addAll appends, so any objects already in items stay ahead of the parsed ones.
        items.addAll(multiUpdated.getItems());
        notFoundIds = multiUpdated.getNotFound();
    }

    /**
     * Stays null until extractEntity has run.
     */
    public ArrayList<String> getNotFoundIds() {
        return notFoundIds;
    }
}
