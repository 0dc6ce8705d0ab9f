package com.quickblox.internal.module.custom.query;

import com.quickblox.internal.core.query.Query;

// A query that updates several custom objects of one class at once
public class QueryUpdateCustomObjects extends Query {

    private final String className;

    public QueryUpdateCustomObjects(String className) {
        super(null);
        this.className = className;
    }

    public String getClassName() {
        return className;
    }
}
