/*
 * A user of the SDK: its id is what chat logins are built from, its password what the video chat
 * logs in with.
 */
package com.quickblox.module.users.model;

public class QBUser {

    private Integer id;
    private String password;

    public QBUser(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
