/*
 * Holds one field's values in a live map; QBCOFieldDeserializer creates it through the no-argument
 * constructor.
 */
package com.quickblox.module.custom.model;

import java.util.HashMap;

public class QBCustomObjectField {

    private final HashMap<String, Object> fields = new HashMap<String, Object>();

    public QBCustomObjectField() {
    }

    public HashMap<String, Object> getFields() {
        return fields;
    }
}
