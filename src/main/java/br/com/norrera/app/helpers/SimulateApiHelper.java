/*
 * Builds a User from the signed-in Google+ or Facebook profile and passes it to an OnUserListener.
 * Both paths set authToken to the same fixed string constant. The Google+ path runs synchronously
 * and calls nothing when the client is not connected. The Facebook path requests the profile
 * asynchronously and reports through success or failure from the library's callbacks.
 */
package br.com.norrera.app.helpers;

import android.app.Activity;

import br.com.norrera.app.models.User;

import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.utils.Attributes;
import com.sromku.simple.fb.utils.PictureAttributes;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class SimulateApiHelper {

    /**
     * Neither success nor failure is called when plusClient is not connected.
     */
    public static void getUserByPlusClient(PlusClient plusClient, OnUserListener listener) {
        if (plusClient.isConnected()) {
            Person person = plusClient.getCurrentPerson();
            User user = new User();
            user.name = person.getDisplayName();
            user.email = plusClient.getAccountName();
            user.photo = person.getImage().getUrl();
            // Only the exact text "?sz=50" is swapped for "?sz=200" to request a larger image;
            // other URLs are left unchanged.
            user.photo = user.photo.replace("?sz=50", "?sz=200");
            user.authToken = "kjsadkhf;lkjlf;kehAJNKLSJDKLH;NAJKNJKDNAL";
            listener.success(user);
        }
    }

    public static void getUserForFacebook(Activity activity, final OnUserListener listener) {
        PictureAttributes pictureAttributes = Attributes.createPictureAttributes();
        pictureAttributes.setType(PictureAttributes.PictureType.SQUARE);
        pictureAttributes.setHeight(200);
        pictureAttributes.setWidth(200);

        SimpleFacebook mSimpleFacebook = SimpleFacebook.getInstance(activity);
        // The profile fields requested come from FacebookHelper.getFriendProperties(); onThinking
        // is left empty.
        mSimpleFacebook.getProfile(FacebookHelper.getFriendProperties(), new OnProfileListener() {
            @Override
            public void onThinking() {
            }

            @Override
            public void onException(Throwable throwable) {
                // Library errors and failure reasons are both wrapped in an Exception so the
                // listener sees one failure type.
                listener.failure(new Exception(throwable));
            }

            @Override
            public void onFail(String reason) {
                listener.failure(new Exception(reason));
            }

            @Override
            public void onComplete(Profile response) {
                User user = new User();
                user.name = response.getName();
                user.email = response.getEmail();
                try {
                    // Expects month/day/year, for example "07/21/1990". With no birthday or on a
                    // ParseException, birthDate is left unset and the user is still reported as a
                    // success.
                    if (response.getBirthday() != null)
                        user.birthDate = new SimpleDateFormat("MM/dd/yyyy").parse(response.getBirthday());
                } catch (ParseException e) {
                }

                // photo is whatever picture value the profile response holds.
                user.photo = response.getPicture();
                user.authToken = "kjsadkhf;lkjlf;kehAJNKLSJDKLH;NAJKNJKDNAL";
                listener.success(user);
            }
        });
    }

    /**
     * success receives the built User; failure is only called from the Facebook path.
     */
    public interface OnUserListener {
        void success(User user);

        void failure(Exception exception);
    }
}
