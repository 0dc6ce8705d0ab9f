/*
 * Base of the queries; keeps the object the query was made for, which may be null, so that its
 * result can read it.
 */
package com.quickblox.internal.core.query;

public abstract class Query {

    private final Object originalObject;

    protected Query(Object originalObject) {
        this.originalObject = originalObject;
    }

    public Object getOriginalObject() {
        return originalObject;
    }
}
