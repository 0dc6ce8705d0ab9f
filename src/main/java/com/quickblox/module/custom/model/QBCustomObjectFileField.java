/*
 * Typed access to a file field's values, each read by key from the map returned by getFields() and
 * cast to String or parsed to int.
 */
package com.quickblox.module.custom.model;

public class QBCustomObjectFileField extends QBCustomObjectField {

    public String getFileName() {
        return (String) getFields().get("name");
    }

    public String getFileId() {
        return (String) getFields().get("file_id");
    }

    public int getSize() {
        int size = 0;
        try {
            // For example "1024" gives 1024, while a missing or non-numeric value raises
            // NumberFormatException, which is printed and leaves the result at 0.
            size = Integer.parseInt((String) getFields().get("size"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return size;
    }

    public String getContentType() {
        return (String) getFields().get("content_type");
    }
}
