package com.quickblox.internal.module.custom.query;

import com.quickblox.internal.core.query.Query;
import com.quickblox.module.custom.model.QBCustomObject;

// A query on one custom object; the answer's fields go back into that object
public class QueryBaseCustomObject extends Query {

    public QueryBaseCustomObject(QBCustomObject customObject) {
        super(customObject);
    }

    public QBCustomObject getCustomObject() {
        return (QBCustomObject) getOriginalObject();
    }
}
