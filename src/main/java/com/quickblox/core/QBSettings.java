/*
 * Settings of the SDK part: the application id that chat logins and room names carry. It is a
 * setting (system property "qb.applicationId") so runs can choose the id their chat users have.
 */
package com.quickblox.core;

public class QBSettings {

    private static final QBSettings instance = new QBSettings();

    public static QBSettings getInstance() {
        return instance;
    }

    public String getApplicationId() {
        return System.getProperty("qb.applicationId", "456");
    }
}
