/*
 * Holds the app's custom permission name for receiving ADM messages as a constant.
 */
package com.lanlerel.FamilyGuyPinball;

public final class Manifest {
    public static final class permission {
        public static final String RECEIVE_ADM_MESSAGE="com.lanlerel.FamilyGuyPinball.permission.RECEIVE_ADM_MESSAGE";
    }
}
