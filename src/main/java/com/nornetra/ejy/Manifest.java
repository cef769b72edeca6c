/*
 * Holds custom permission name strings as constants in the nested permission class, each prefixed
 * with the package name.
 */
package com.nornetra.ejy;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.nornetra.ejy.permission.JPUSH_MESSAGE";
        public static final String RECEIVE_MSG="com.nornetra.ejy.permission.RECEIVE_MSG";
        public static final String INCOMING_CALL="com.nornetra.ejy.permission.INCOMING_CALL";
    }
}
