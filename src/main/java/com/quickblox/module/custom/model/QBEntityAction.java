/*
 * Holds the read, update and delete permission levels of one record, which Gson fills from the
 * JSON keys "read", "update" and "delete"; each stays null until it is set or parsed.
 */
package com.quickblox.module.custom.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class QBEntityAction {

    @SerializedName("read")
    private QBPermissionsLevel readLevel;
    @SerializedName("update")
    private QBPermissionsLevel updateLevel;
    @SerializedName("delete")
    private QBPermissionsLevel deleteLevel;

    /**
     * Gson can use this no-argument constructor to create the object before it fills the fields.
     */
    public QBEntityAction() {
    }

    public QBPermissionsLevel getReadLevel() {
        return readLevel;
    }

    public void setReadLevel(QBPermissionsLevel readLevel) {
        this.readLevel = readLevel;
    }

    public QBPermissionsLevel getUpdateLevel() {
        return updateLevel;
    }

    public void setUpdateLevel(QBPermissionsLevel updateLevel) {
        this.updateLevel = updateLevel;
    }

    public QBPermissionsLevel getDeleteLevel() {
        return deleteLevel;
    }

    public void setDeleteLevel(QBPermissionsLevel deleteLevel) {
        this.deleteLevel = deleteLevel;
    }

    private void serialize() {
    }

}
