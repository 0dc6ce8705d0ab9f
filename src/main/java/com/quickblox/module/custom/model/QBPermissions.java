/*
 * Describes who may read, update and delete one custom object record by pairing the record id with
 * a QBEntityAction that holds the three levels. Each action has three setter forms: one takes an
 * access string, one takes a ready QBPermissionsLevel, and one takes an access string plus a list
 * that becomes either groups or user ids, depending on that string. The getters pass through to
 * the held QBEntityAction, and toString renders all three levels as JSON-like text.
 */
package com.quickblox.module.custom.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class QBPermissions {

    @SerializedName("record_id")
    private String customObjectId;
    @SerializedName("permissions")
    private QBEntityAction permissions;

    /**
     * Creating the holder here means that, on instances built through this constructor, the
     * setters and getters below never dereference a null permissions field.
     */
    public QBPermissions() {
        permissions = new QBEntityAction();
    }

    public String getCustomObjectId() {
        return customObjectId;
    }

    public void setCustomObjectId(String customObjectId) {
        this.customObjectId = customObjectId;
    }

    /**
     * Replaces any earlier read level, together with any lists attached to it, with a new level
     * built from the access string.
     */
    public void setReadPermission(String access) {
        permissions.setReadLevel(new QBPermissionsLevel(access));
    }

    public void setReadPermission(QBPermissionsLevel permissionLevel) {
        permissions.setReadLevel(permissionLevel);
    }

    /**
     * access must not be null, because equals is called on it. With "open_for_groups" the list
     * becomes the level's groups, and with "open_for_users_ids" it becomes the level's user ids;
     * for any other value the list is dropped and only the access is set.
     */
    public void setReadPermission(String access, ArrayList<String> array) {
        // The new level has to be in place first, because the branches below reach it through
        // getReadLevel().
        setReadPermission(access);

        if (access.equals("open_for_groups")) {
            permissions.getReadLevel().setGroups(array);
        } else if (access.equals("open_for_users_ids")) {
            permissions.getReadLevel().setUsersIds(array);
        }
    }

    public void setUpdatePermission(String access) {
        permissions.setUpdateLevel(new QBPermissionsLevel(access));
    }

    public void setUpdatePermission(QBPermissionsLevel permissionLevel) {
        permissions.setUpdateLevel(permissionLevel);
    }

    /**
     * Follows the same rules as setReadPermission(String, ArrayList), applied to the update level.
     */
    public void setUpdatePermission(String access, ArrayList<String> array) {
        setUpdatePermission(access);

        if (access.equals("open_for_groups")) {
            permissions.getUpdateLevel().setGroups(array);
        } else if (access.equals("open_for_users_ids")) {
            permissions.getUpdateLevel().setUsersIds(array);
        }
    }

    public void setDeletePermission(String access) {
        permissions.setDeleteLevel(new QBPermissionsLevel(access));
    }

    public void setDeletePermission(QBPermissionsLevel permissionLevel) {
        permissions.setDeleteLevel(permissionLevel);
    }

    /**
     * Follows the same rules as setReadPermission(String, ArrayList), applied to the delete level.
     */
    public void setDeletePermission(String access, ArrayList<String> array) {
        setDeletePermission(access);

        if (access.equals("open_for_groups")) {
            permissions.getDeleteLevel().setGroups(array);
        } else if (access.equals("open_for_users_ids")) {
            permissions.getDeleteLevel().setUsersIds(array);
        }
    }

    /**
     * Returns null while no read level has been set or parsed.
     */
    public QBPermissionsLevel getReadLevel() {
        return permissions.getReadLevel();
    }

    public QBPermissionsLevel getUpdateLevel() {
        return permissions.getUpdateLevel();
    }

    public QBPermissionsLevel getDeleteLevel() {
        return permissions.getDeleteLevel();
    }


    @Override
    public String toString() {
        // If only read is set and its getAccess returns owner, the result is
        // permissions={customObjectId='abc', "read":{access:owner}, "update":{access:null},
        // "delete":{access:null}}; the id part is left out when the id is null.
        final StringBuilder sb = new StringBuilder();
        sb.append("permissions={");
        sb.append(customObjectId != null ? ("customObjectId='" + customObjectId + "', ") : "");
        sb.append("\"read\":{access:");
        // A missing level prints access:null, and the ternary keeps getAccess from being called on
        // null.
        sb.append(permissions.getReadLevel() != null ? permissions.getReadLevel().getAccess() : null);
        if (permissions.getReadLevel() != null && permissions.getReadLevel().getGroups() != null) {
            sb.append(", \"groups\":");
            // Groups are printed through getGroupsAsString, whereas user ids are printed with the
            // list's own toString through StringBuilder.append(Object).
            sb.append(permissions.getReadLevel().getGroupsAsString());
        }
        if (permissions.getReadLevel() != null && permissions.getReadLevel().getUsersIds() != null) {
            sb.append(", \"usersIds\":");
            sb.append(permissions.getReadLevel().getUsersIds());
        }
        sb.append("}");
        sb.append(", \"update\":{access:");
        sb.append(permissions.getUpdateLevel() != null ? permissions.getUpdateLevel().getAccess() : null);
        if (permissions.getUpdateLevel() != null && permissions.getUpdateLevel().getGroups() != null) {
            sb.append(", \"groups\":");
            sb.append(permissions.getUpdateLevel().getGroupsAsString());
        }
        if (permissions.getUpdateLevel() != null && permissions.getUpdateLevel().getUsersIds() != null) {
            sb.append(", \"usersIds\":");
            sb.append(permissions.getUpdateLevel().getUsersIds());
        }
        sb.append("}");
        sb.append(", \"delete\":{access:");
        sb.append(permissions.getDeleteLevel() != null ? permissions.getDeleteLevel().getAccess() : null);
        if (permissions.getDeleteLevel() != null && permissions.getDeleteLevel().getGroups() != null) {
            sb.append(", \"groups\":");
            sb.append(permissions.getDeleteLevel().getGroupsAsString());
        }
        if (permissions.getDeleteLevel() != null && permissions.getDeleteLevel().getUsersIds() != null) {
            sb.append(", \"usersIds\":");
            sb.append(permissions.getDeleteLevel().getUsersIds());
        }
        sb.append("}");
        sb.append("}");
        return sb.toString();
    }
}
