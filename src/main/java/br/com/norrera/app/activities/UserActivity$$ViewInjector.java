/*
 * Binds the views of UserActivity's layout to its fields and wires four click targets to its
 * methods, and reset clears those fields again. Each lookup is required by id. The text passed
 * with each id names the field or method for the error raised when that view is missing.
 */
package br.com.norrera.app.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import br.com.norrera.app.R;

import butterknife.ButterKnife;

import com.micromobs.android.floatlabel.FloatLabelEditText;

public class UserActivity$$ViewInjector {
    /**
     * source is what the Finder searches, and UserActivity passes itself. The anonymous listeners
     * capture target, so each click calls into that same activity instance.
     */
    public static void inject(ButterKnife.Finder finder, final UserActivity target, Object source) {
        View view;
        // The photo view is both stored in userPhoto and made clickable, which is why its
        // description names a field and a method.
        view = finder.findRequiredView(source, R.id.user_photo, "field 'userPhoto' and method 'takeUserPhoto'");
        target.userPhoto = (ImageView) view;
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override public void onClick(View p0) {
                    target.takeUserPhoto();
                }
            });
        target.treatment = (FloatLabelEditText) finder.findRequiredView(source, R.id.user_treatment, "field 'treatment'");
        view = finder.findRequiredView(source, R.id.user_name, "field 'username'");
        target.username = (FloatLabelEditText) view;
        view = finder.findRequiredView(source, R.id.user_phone, "field 'phone'");
        target.phone = (FloatLabelEditText) view;
        view = finder.findRequiredView(source, R.id.user_email, "field 'email'");
        target.email = (FloatLabelEditText) view;
        view = finder.findRequiredView(source, R.id.user_birth_date, "field 'birthDate'");
        target.birthDate = (FloatLabelEditText) view;
        view = finder.findRequiredView(source, R.id.user_password, "field 'password'");
        target.password = (FloatLabelEditText) view;
        view = finder.findRequiredView(source, R.id.user_passwordConfirm, "field 'passwordConfirm'");
        target.passwordConfirm = (FloatLabelEditText) view;
        view = finder.findRequiredView(source, R.id.term_of_use, "field 'termOfUse'");
        target.termOfUse = (Switch) view;
        // termsOfUse, btn_addUser and user_photo_label are click targets only: they are looked up
        // and given listeners but never stored on the activity.
        view = finder.findRequiredView(source, R.id.termsOfUse, "method 'viewTermsOfUse'");
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override public void onClick(View p0) {
                    target.viewTermsOfUse();
                }
            });
        view = finder.findRequiredView(source, R.id.btn_addUser, "method 'register'");
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override public void onClick(View p0) {
                    target.register();
                }
            });
        view = finder.findRequiredView(source, R.id.user_photo_label, "method 'takeUserPhotoLabel'");
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override public void onClick(View p0) {
                    target.takeUserPhotoLabel();
                }
            });
    }

    /**
     * Nulls only the stored fields; the listeners set in inject stay on their views.
     */
    public static void reset(UserActivity target) {
        target.userPhoto = null;
        target.treatment = null;
        target.username = null;
        target.phone = null;
        target.email = null;
        target.birthDate = null;
        target.password = null;
        target.passwordConfirm = null;
        target.termOfUse = null;
    }
}
