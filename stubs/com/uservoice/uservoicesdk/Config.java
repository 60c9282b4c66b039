// Stand-in for the UserVoice Android SDK's Config: the support site, the user and the custom
// fields a contact form is sent with.
package com.uservoice.uservoicesdk;

import java.util.Map;

public class Config {
    private final String mSite;
    private String mUserId;
    private String mUserName;
    private String mEmail;
    private Map<String, String> mCustomFields;

    public Config(String site) {
        mSite = site;
    }

    public void identifyUser(String id, String name, String email) {
        mUserId = id;
        mUserName = name;
        mEmail = email;
    }

    public void setCustomFields(Map<String, String> customFields) {
        mCustomFields = customFields;
    }

    public String getEmail() {
        return mEmail;
    }

    public Map<String, String> getCustomFields() {
        return mCustomFields;
    }
}
