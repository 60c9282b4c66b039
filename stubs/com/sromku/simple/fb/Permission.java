// Stand-in for SimpleFacebook 2.x's Permission: the Facebook permissions the app asks for.
package com.sromku.simple.fb;

public enum Permission {
    USER_ABOUT_ME,
    PUBLISH_ACTION,
    EMAIL,
    USER_BIRTHDAY,
    USER_FRIENDS;

    /** Whether a refused permission was a read or a publish one. */
    public enum Type {
        READ,
        PUBLISH
    }
}
