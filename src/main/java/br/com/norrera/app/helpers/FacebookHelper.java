/*
 * Configures the Simple Facebook library. setupFacebookSettings installs a global configuration
 * and must run before any Simple Facebook login or request. The two property builders list the
 * profile fields to fetch for the signed-in user and for friends. Both builders use the same
 * square 200 by 200 picture settings.
 */
package br.com.norrera.app.helpers;

import br.com.norrera.app.DBuyApplication;

import com.facebook.SessionDefaultAudience;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.utils.Attributes;
import com.sromku.simple.fb.utils.Logger;
import com.sromku.simple.fb.utils.PictureAttributes;

public class FacebookHelper {
    /**
     * Builds a new attributes object on every call, so one caller's changes never reach another.
     */
    public static PictureAttributes getDefaultPictureAttributes() {
        PictureAttributes pictureAttributes = Attributes.createPictureAttributes();
        pictureAttributes.setType(PictureAttributes.PictureType.SQUARE);
        pictureAttributes.setHeight(200);
        pictureAttributes.setWidth(200);
        return pictureAttributes;
    }

    public static void setupFacebookSettings() {
        // Whether library log entries include full stack traces follows the app's DEBUG flag.
        Logger.DEBUG_WITH_STACKTRACE = DBuyApplication.DEBUG;

        // Read permissions are mixed with PUBLISH_ACTION. EMAIL and USER_BIRTHDAY cover the email
        // and birthday fields requested in getUserProperties.
        Permission[] permissions = new Permission[]{
                Permission.USER_ABOUT_ME,
                Permission.PUBLISH_ACTION,
                Permission.EMAIL,
                Permission.USER_BIRTHDAY,
                Permission.USER_FRIENDS
        };

        SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
                .setAppId("YOUR_FACEBOOK_APP_ID")
                .setNamespace("dbuyapp")
                .setPermissions(permissions)
                .setDefaultAudience(SessionDefaultAudience.FRIENDS)
                .setAskForAllPermissionsAtOnce(false)
                .build();

        SimpleFacebook.setConfiguration(configuration);
    }

    /**
     * Friends only need a first name, an id and a picture. Email and birthday are requested only
     * for the signed-in user.
     */
    public static Profile.Properties getFriendProperties() {
        return new Profile.Properties.Builder()
                .add(Profile.Properties.FIRST_NAME)
                .add(Profile.Properties.ID)
                .add(Profile.Properties.PICTURE, getDefaultPictureAttributes())
                .build();
    }

    public static Profile.Properties getUserProperties() {
        return new Profile.Properties.Builder()
                .add(Profile.Properties.NAME)
                .add(Profile.Properties.EMAIL)
                .add(Profile.Properties.PICTURE, getDefaultPictureAttributes())
                .add(Profile.Properties.BIRTHDAY)
                .build();
    }
}
