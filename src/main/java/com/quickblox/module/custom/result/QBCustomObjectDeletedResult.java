/*
 * Parses the raw body of a delete response into a QBCustomObjectDeleted and exposes its three id
 * lists: not found, wrong permissions and deleted.
 */
package com.quickblox.module.custom.result;

import com.google.gson.Gson;
import com.quickblox.core.result.Result;
import com.quickblox.module.custom.model.QBCustomObjectDeleted;

import java.util.ArrayList;

public class QBCustomObjectDeletedResult extends Result {

    private QBCustomObjectDeleted customObjectsDeleted;

    public QBCustomObjectDeletedResult() {
        super();
    }

    @Override
    protected void processResponse() {
        // Extraction runs only after the base processing and only when isDeserializable() is true.
        super.processResponse();
        if (isDeserializable()) {
            extractEntity();
        }
    }

    @Override
    protected void extractEntity() {
        String json = response.getRawBody();
        customObjectsDeleted = new Gson().fromJson(json, QBCustomObjectDeleted.class);
    }

    /**
     * If extraction never ran, customObjectsDeleted is null and all three getters throw
     * NullPointerException.
     */
    public ArrayList<String> getNotFound() {
        return customObjectsDeleted.getNotFound();
    }

    public ArrayList<String> getWrongPermissions() {
        return customObjectsDeleted.getWrongPermissions();
    }

    public ArrayList<String> getDeleted() {
        return customObjectsDeleted.getDeleted();
    }
}
