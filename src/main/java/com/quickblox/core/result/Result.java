/*
 * Base for parsed answers. The public processResponse stores the query and the response, then
 * calls the protected processResponse, which subclasses extend. The base step only decides whether
 * the raw body is a JSON object or array. A missing body, bad JSON or a bare value leaves
 * isDeserializable false.
 */
package com.quickblox.core.result;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.quickblox.core.rest.RestResponse;
import com.quickblox.internal.core.query.Query;

public abstract class Result {

    protected RestResponse response;
    private Query query;
    private boolean deserializable;

    public Result() {
    }

    // The one way a caller hands a result the query that asked and the raw answer to it
    public final void processResponse(Query query, RestResponse response) {
        this.query = query;
        this.response = response;
        processResponse();
    }

    protected void processResponse() {
        // Cleared first, so a result processed a second time doesn't keep an earlier true.
        deserializable = false;
        if (response == null || response.getRawBody() == null) {
            return;
        }
        try {
            JsonElement body = JsonParser.parseString(response.getRawBody());
            deserializable = body.isJsonObject() || body.isJsonArray();
        } catch (JsonParseException e) {
            deserializable = false;
        }
    }

    /**
     * Empty hook for subclasses; this base class never calls it.
     */
    protected void extractEntity() {
    }

    protected boolean isDeserializable() {
        return deserializable;
    }

    public Query getQuery() {
        return query;
    }
}
