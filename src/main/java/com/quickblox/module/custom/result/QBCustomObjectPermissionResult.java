/*
 * Parses a permissions response into QBPermissions and then sets the record id from the raw body
 * text. processResponse extracts only when isDeserializable() holds, but it passes the result's
 * text to lo.g in either case; if extraction was skipped, permissions is null and the
 * concatenation yields "null".
 */
package com.quickblox.module.custom.result;

import com.google.gson.GsonBuilder;
import com.quickblox.core.result.Result;
import com.quickblox.internal.core.helper.Lo;
import com.quickblox.internal.core.helper.StringifyArrayList;
import com.quickblox.internal.module.users.deserializer.QBStringifyArrayListDeserializer;
import com.quickblox.module.custom.model.QBPermissions;

public class QBCustomObjectPermissionResult extends Result {

    private QBPermissions permissions;

    private Lo lo;

    public QBCustomObjectPermissionResult() {
        lo = new Lo(this);
    }

    public QBPermissions getPermissions() {
        return permissions;
    }

    @Override
    protected void processResponse() {
        super.processResponse();
        if (isDeserializable()) {
            extractEntity();
        }
        lo.g("Object parsed from JSON : \n" + permissions);
    }

    @Override
    protected void extractEntity() {

        String json = response.getRawBody();

        GsonBuilder gsonBuilder = new GsonBuilder();
        // QBStringifyArrayListDeserializer handles any StringifyArrayList values that Gson meets
        // while mapping the body onto QBPermissions.
        gsonBuilder.registerTypeAdapter(StringifyArrayList.class, new QBStringifyArrayListDeserializer());

        // For a body ending in "record_id":"abc"}}, the split keeps ":"abc"}}, and removing
        // quotes, }} and colons leaves abc, which replaces any id Gson set through the record_id
        // mapping. A body without record_id splits into a single element, so [1] throws
        // ArrayIndexOutOfBoundsException.
        permissions = gsonBuilder.create().fromJson(json, QBPermissions.class);
        // The record id is cut out of the raw body text that follows the "record_id" key
        permissions.setCustomObjectId(json.split("record_id")[1].replace("\"", "").replace("}}", "").replace(":", ""));
    }

    @Override
    public String toString() {
        return permissions.toString();
    }
}
