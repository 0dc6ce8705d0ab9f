/*
 * Holds the raw body of a server answer, fixed when constructed; Result treats a null body as no
 * answer.
 */
package com.quickblox.core.rest;

public class RestResponse {

    private final String rawBody;

    public RestResponse(String rawBody) {
        this.rawBody = rawBody;
    }

    public String getRawBody() {
        return rawBody;
    }
}
