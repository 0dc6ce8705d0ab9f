/*
 * A custom object's class name plus a mutable map of its field values. getFields hands out the
 * live map, so callers and deserializers edit it in place.
 */
package com.quickblox.module.custom.model;

import java.util.HashMap;

public class QBCustomObject {

    private final String className;
    private final HashMap<String, Object> fields = new HashMap<String, Object>();

    public QBCustomObject(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public HashMap<String, Object> getFields() {
        return fields;
    }

    public void copyFieldsTo(QBCustomObject customObject) {
        // Overwrites the other object's values for the same keys and keeps its other keys.
        customObject.fields.putAll(fields);
    }

    @Override
    public String toString() {
        // Prints, for example, Note{title=x}.
        return className + fields;
    }
}
