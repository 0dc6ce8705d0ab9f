/*
 * Extends Result's parsing so that extractEntity runs only when the body was a JSON object or
 * array. Otherwise getCustomObjects returns the empty list it starts with.
 */
package com.quickblox.module.custom.result;

import com.quickblox.core.result.Result;
import com.quickblox.module.custom.model.QBCustomObject;

import java.util.ArrayList;

// A result holding a list of custom objects; subclasses fill it in extractEntity()
public abstract class QBCustomObjectLimitedResult extends Result {

    protected ArrayList<QBCustomObject> items = new ArrayList<QBCustomObject>();

    public QBCustomObjectLimitedResult() {
        super();
    }

    @Override
    protected void processResponse() {
        // Must come first, because it sets the flag checked next.
        super.processResponse();
        if (isDeserializable()) {
            extractEntity();
        }
    }

    public ArrayList<QBCustomObject> getCustomObjects() {
        return items;
    }
}
