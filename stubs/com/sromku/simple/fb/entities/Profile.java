// Stand-in for SimpleFacebook 2.x's entities.Profile: a Facebook user as the Graph API returns it,
// holding only the properties that were asked for.
package com.sromku.simple.fb.entities;

import com.sromku.simple.fb.utils.Attributes;

import java.util.HashSet;
import java.util.Set;

public class Profile {
    private final String mId;
    private final String mFirstName;
    private final String mName;
    private final String mEmail;
    private final String mBirthday;
    private final String mPicture;

    /** birthday is "MM/dd/yyyy"; picture is an image URL. */
    public Profile(String id, String firstName, String name, String email, String birthday, String picture) {
        mId = id;
        mFirstName = firstName;
        mName = name;
        mEmail = email;
        mBirthday = birthday;
        mPicture = picture;
    }

    public String getId() {
        return mId;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getName() {
        return mName;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getBirthday() {
        return mBirthday;
    }

    public String getPicture() {
        return mPicture;
    }

    /** A copy with only the given properties, the others null. */
    public Profile select(Properties properties) {
        Set<String> names = properties.mNames;
        return new Profile(names.contains(Properties.ID) ? mId : null,
                names.contains(Properties.FIRST_NAME) ? mFirstName : null,
                names.contains(Properties.NAME) ? mName : null,
                names.contains(Properties.EMAIL) ? mEmail : null,
                names.contains(Properties.BIRTHDAY) ? mBirthday : null,
                names.contains(Properties.PICTURE) ? mPicture : null);
    }

    public static class Properties {
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String FIRST_NAME = "first_name";
        public static final String EMAIL = "email";
        public static final String BIRTHDAY = "birthday";
        public static final String PICTURE = "picture";

        private final Set<String> mNames;

        private Properties(Set<String> names) {
            mNames = names;
        }

        public static class Builder {
            private final Set<String> mNames = new HashSet<String>();

            public Builder add(String property) {
                mNames.add(property);
                return this;
            }

            /** The attributes (e.g. the picture size) do not change the stored answer. */
            public Builder add(String property, Attributes attributes) {
                return add(property);
            }

            public Properties build() {
                return new Properties(mNames);
            }
        }
    }
}
