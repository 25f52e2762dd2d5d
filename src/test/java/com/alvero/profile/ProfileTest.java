/*
 * Drives the profile screens end to end under Robolectric. Each test starts StubServer, creates
 * and signs in a user through UsersApiClient and SessionManager, and uses a different email from
 * every other test. It then clicks through ProfileSettingsActivity and the screens it starts, and
 * afterwards logs in again to read what the server stored. Child screens are not launched on their
 * own: next reads the intent the parent started and builds that activity from it. The screens
 * finish their work asynchronously, so waitFor alternates real sleeps with main-looper time until
 * a condition holds. SessionManager.getInstance().currentUser is state the test sets and the
 * screens update.
 */
package com.alvero.profile;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.alvero.R;
import com.alvero.Screens;
import com.alvero.activity.AddAddressActivity;
import com.alvero.activity.AddCreditCardActivity;
import com.alvero.activity.AddTelephoneActivity;
import com.alvero.activity.ChangeBirthdayActivity;
import com.alvero.activity.ChangeEmailActivity;
import com.alvero.activity.ChangeNameActivity;
import com.alvero.activity.ChangePasswordActivity;
import com.alvero.activity.ProfileSettingsActivity;
import com.alvero.activity.SwipeNBuySettingsActivity;
import com.alvero.model.usermodels.NewUser;
import com.alvero.model.usermodels.UpdatedUser;
import com.alvero.model.usermodels.User;
import com.alvero.model.usermodels.UserLogin;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.service.retrofit.usersapi.UsersApiClient;
import com.alvero.stubserver.StubServer;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The profile screens against the replacement server, signed in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The account is created before logging in, so the login finds it. Each blocking first() call
     * waits for its answer before the next step. The logged-in user, not the created one, becomes
     * currentUser, the user the screens start from.
     */
    private static void signIn(String email, String password) {
        StubServer.start();
        // a Facebook login left by an earlier test would make the screens send it instead of the password
        LoginManager.getInstance().logOut();
        SessionManager.getInstance().initialize();
        NewUser user = new NewUser();
        user.setEmail(email);
        user.setPassword(password);
        user.setFirstName("Pat");
        user.setLastName("Lee");
        // Only the completion matters here; the created user is discarded and the login below
        // supplies the server's copy.
        UsersApiClient.getInstance().createUser(user).toBlocking().first();
        SessionManager.getInstance().currentUser = login(email, password);
    }

    /** The user as the server has it now. */
    private static User login(String email, String password) {
        UserLogin login = new UserLogin();
        login.setEmail(email);
        login.setPassword(password);
        // Logging in again reads the server's state directly, independent of the app's cached
        // currentUser, which is why every test ends with this call.
        return SessionManager.getInstance().login(login).toBlocking().first().body();
    }

    /**
     * Polls up to 1000 rounds. Each round sleeps 10 ms of real time for work done off the main
     * thread, then advances the main looper's clock by 100 ms so posted and delayed callbacks run.
     * The condition is checked once more by assertTrue, so one that never holds fails the test
     * after roughly ten seconds of real time instead of hanging.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.call());
    }

    /** Opens the screen that the given screen started last. */
    private static Activity next(Activity from, Class<? extends Activity> expected) {
        // getNextStartedActivity hands over the intent the parent recorded, so two calls in a row
        // read two different starts. The class check comes first, then the screen is built from
        // that same intent so its extras reach it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup takes the screen through create, start and resume; the idle afterwards runs
        // whatever it posted while starting.
        Activity screen = Robolectric.buildActivity(expected, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Sets the whole text in one edit, unlike key-by-key typing, so a field's filters see the
     * complete string at once.
     */
    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /**
     * Clicks the button and waits for the screen to call finish; if it never does, waitFor's final
     * assertion fails the test.
     */
    private static void saveAndWait(final Activity screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        waitFor(screen::isFinishing);
    }

    /**
     * The remove button is expected to open a confirmation; the latest alert dialog must be that
     * one, its positive button confirms, and then the screen has to finish.
     */
    private static void confirmRemoval(final Activity screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
    }

    @Test public void nameEmailPasswordAndBirthdayAreSavedOnTheServer() throws Exception {
        signIn("pat@example.com", "secret12");
        ActivityController<ProfileSettingsActivity> profileScreen = Robolectric.buildActivity(ProfileSettingsActivity.class).setup();
        Activity profile = profileScreen.get();

        // Every edit screen here asks for the current password along with the change, and each is
        // saved before the next is opened.
        profile.findViewById(R.id.profile_fragment_edit_name).performClick();
        Activity name = next(profile, ChangeNameActivity.class);
        type(name, R.id.fragment_change_name_first_name_EditText, "Robin");
        type(name, R.id.fragment_change_name_last_name_EditText, "Diaz");
        type(name, R.id.fragment_change_name_password_EditText, "secret12");
        saveAndWait(name, R.id.fragment_change_name_save_button);

        profile.findViewById(R.id.profile_fragment_edit_email).performClick();
        Activity email = next(profile, ChangeEmailActivity.class);
        type(email, R.id.fragment_change_email_new_email_EditText, "robin@example.com");
        type(email, R.id.fragment_change_email_password_EditText, "secret12");
        saveAndWait(email, R.id.fragment_change_email_save_button);

        profile.findViewById(R.id.profile_fragment_edit_password).performClick();
        Activity password = next(profile, ChangePasswordActivity.class);
        // From here on the password is newpass34, so the birthday screen and the final login use
        // it.
        type(password, R.id.fragment_change_password_current_EditText, "secret12");
        type(password, R.id.fragment_change_password_new_EditText, "newpass34");
        saveAndWait(password, R.id.fragment_change_password_save_button);

        profile.findViewById(R.id.profile_fragment_edit_dob).performClick();
        Activity birthday = next(profile, ChangeBirthdayActivity.class);
        // Eight digits, month then day then year; the assertions below expect the server to hold
        // 1990-03-07 and the profile to show 03/07/1990.
        type(birthday, R.id.fragment_change_birthday_EditText, "03071990");
        type(birthday, R.id.fragment_change_birthday_password_EditText, "newpass34");
        saveAndWait(birthday, R.id.fragment_change_birthday_save_button);

        // Logging in with both the new email and the new password shows that those two changes
        // reached the server.
        User saved = login("robin@example.com", "newpass34");
        assertEquals("Robin Diaz", saved.getFirstName() + " " + saved.getLastName());
        assertEquals("1990-03-07", saved.getBirthDate());
        // The profile stayed open beneath the edit screens; it is paused and resumed before its
        // labels are read.
        profileScreen.pause().resume();
        assertEquals("Robin Diaz", ((TextView) profile.findViewById(R.id.profile_name_TextView)).getText().toString());
        assertEquals("03/07/1990", ((TextView) profile.findViewById(R.id.profile_dobTextView)).getText().toString());
    }

    @Test public void aPhotoFromTheGalleryIsUploadedThenRemoved() throws Exception {
        signIn("photo@example.com", "secret12");
        Activity profile = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A real 64 by 48 JPEG is written to the cache directory, so the Uri handed back below
        // points at a decodable image.
        File picture = new File(profile.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        profile.findViewById(R.id.profile_fragment_edit_picture).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.profile_image_upload_from_gallery).performClick();
        // The gallery request was started for a result; its intent is what addresses the answer
        // below.
        ShadowActivity.IntentForResult chooser = shadowOf(profile).getNextStartedActivityForResult();
        // the gallery answers; the cropper hands the picture back to the fragment
        shadowOf(profile).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // waiting for the app's own copy of the user: no answer is left to reach the next test
        waitFor(() -> SessionManager.getInstance().currentUser.getProfileImage() != null);
        assertTrue(login("photo@example.com", "secret12").getProfileImage().contains("/images/profile-"));

        // The same picture dialog offers removal; afterwards both the app's currentUser and the
        // server's copy must have no image.
        profile.findViewById(R.id.profile_fragment_edit_picture).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.profile_image_remove_profile_photo).performClick();
        waitFor(() -> SessionManager.getInstance().currentUser.getProfileImage() == null);
        assertNull(login("photo@example.com", "secret12").getProfileImage());
    }

    @Test public void facebookIsConnectedThenDisconnected() throws Exception {
        signIn("fb@example.com", "secret12");
        ProfileSettingsActivity profile = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        TextView label = profile.findViewById(R.id.profile_connect_to_facebook);
        assertEquals("Connect to Facebook", label.getText().toString());
        // A token built by hand with user id 20002 and the email and public_profile permissions;
        // the same id is expected later as the user's first identity on the server.
        AccessToken token = new AccessToken("facebook-token", FacebookSdk.getApplicationId(), "20002",
                Arrays.asList("email", "public_profile"), null, null, null, null, null);
        AccessToken.setCurrentAccessToken(token);
        // Facebook's own sign-in can't run here: its answer goes to the callback that the profile registered
        FacebookCallback<LoginResult> callback = null;
        // Anonymous classes of ProfileFragment are numbered $1, $2 and so on, and each is loaded
        // in turn until one implements FacebookCallback. The loop has no upper bound: if none
        // does, Class.forName throws ClassNotFoundException once the numbering runs past the last
        // class.
        for (int i = 1; callback == null; i++) {
            Class<?> anonymous = Class.forName("com.alvero.fragment.ProfileFragment$" + i);
            if (FacebookCallback.class.isAssignableFrom(anonymous)) {
                // The callback is created with the profile screen's first fragment as its
                // enclosing instance, so its answer acts on the fragment that is showing.
                Constructor<?> constructor = anonymous.getDeclaredConstructors()[0];
                constructor.setAccessible(true);
                callback = (FacebookCallback<LoginResult>) constructor.newInstance(
                        profile.getSupportFragmentManager().getFragments().get(0));
            }
        }
        // The granted permissions are the token's own and none are declined.
        callback.onSuccess(new LoginResult(token, new HashSet<>(token.getPermissions()), Collections.<String>emptySet()));
        waitFor(() -> label.getText().toString().equals("Disconnect from Facebook"));
        assertEquals("20002", login("fb@example.com", "secret12").getIdentities().get(0).getUid());

        // Once linked, the same connection button disconnects.
        profile.findViewById(R.id.profile_fragment_facebook_connection).performClick();
        // a Facebook photo goes with the link
        waitFor(() -> SessionManager.getInstance().currentUser.getProfileImage() == null);
        assertEquals("Connect to Facebook", label.getText().toString());
        User saved = login("fb@example.com", "secret12");
        assertTrue(saved.getIdentities().isEmpty());
        assertNull(saved.getProfileImage());
    }

    @Test public void aPhoneIsAddedAndDeleted() throws Exception {
        signIn("phone@example.com", "secret12");
        ActivityController<ProfileSettingsActivity> profileScreen = Robolectric.buildActivity(ProfileSettingsActivity.class).setup();
        Activity profile = profileScreen.get();
        profile.findViewById(R.id.profile_addTelephoneNumberButton).performClick();
        Activity add = next(profile, AddTelephoneActivity.class);
        // Ten bare digits; the server is expected to keep them exactly as typed.
        type(add, R.id.fragment_add_telephone_edtvTelephoneNumber, "2255550123");
        type(add, R.id.fragment_add_telephone_edtvLabel, "Home");
        saveAndWait(add, R.id.fragment_add_telephone_save_button);
        assertEquals("2255550123", login("phone@example.com", "secret12").getPhones().get(0).getPhoneNumber());

        profileScreen.pause().resume();
        RecyclerView phones = profile.findViewById(R.id.profile_telephone_recyclerview);
        // measure(0, 0) passes UNSPECIFIED specs, and the layout call makes the RecyclerView
        // create its rows, so getChildAt(0) has a child to click.
        phones.measure(0, 0);
        phones.layout(0, 0, 1000, 1000);
        phones.getChildAt(0).performClick();
        // Tapping a row opens the same AddTelephoneActivity again, now for that phone, where the
        // remove button is.
        Activity edit = next(profile, AddTelephoneActivity.class);
        confirmRemoval(edit, R.id.fragment_add_telephone_remove_number);
        assertTrue(login("phone@example.com", "secret12").getPhones().isEmpty());
    }

    @Test public void anAddressIsAddedAndDeleted() throws Exception {
        signIn("home@example.com", "secret12");
        ActivityController<ProfileSettingsActivity> profileScreen = Robolectric.buildActivity(ProfileSettingsActivity.class).setup();
        Activity profile = profileScreen.get();
        profile.findViewById(R.id.profile_addAddressButton).performClick();
        Activity add = next(profile, AddAddressActivity.class);
        type(add, R.id.fragment_add_address_streetAddress1EditText, "100 Main St");
        type(add, R.id.fragment_add_address_cityEditText, "Baton Rouge");
        type(add, R.id.fragment_add_address_stateEditText, "LA");
        type(add, R.id.fragment_add_address_zipEditText, "70801");
        // The instructions are checked on two screens below: the profile's address row and the
        // one-tap settings list.
        type(add, R.id.fragment_add_address_instructionsEditText, "Gate code 12");
        saveAndWait(add, R.id.fragment_add_address_save_button);
        User saved = login("home@example.com", "secret12");
        assertEquals("100 Main St", saved.getAddresses().get(0).getLine1());
        // No location was typed, yet the saved address must have one.
        assertNotNull(saved.getAddresses().get(0).getLocation());

        profileScreen.pause().resume();
        TextView notes = Screens.row(profile, R.id.profile_address_recyclerview, 0).findViewById(R.id.list_item_address_instructionsTextView);
        // The row is fetched first and idled afterwards, so its instructions view has filled in
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, notes.getVisibility());
        assertEquals("Gate code 12", notes.getText().toString());
        // The one-tap settings screen lists the same address and must show its instructions too.
        profile.findViewById(R.id.profile_fragment_one_tap_buy_settings).performClick();
        Activity settings = next(profile, SwipeNBuySettingsActivity.class);
        TextView listed = Screens.row(settings, R.id.one_tap_address_recyclerview, 0).findViewById(R.id.list_item_address_instructionsTextView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, listed.getVisibility());
        assertEquals("Gate code 12", listed.getText().toString());

        // The edit screen is opened directly with the parent fragment given as Class.toString text
        // ("class " plus the name) and the position of the first address.
        Intent edit = new Intent(profile, AddAddressActivity.class)
                .putExtra("parent_fragment", "class com.alvero.fragment.ProfileFragment").putExtra("address_position", 0);
        Activity remove = Robolectric.buildActivity(AddAddressActivity.class, edit).setup().get();
        confirmRemoval(remove, R.id.fragment_add_address_remove_address);
        assertTrue(login("home@example.com", "secret12").getAddresses().isEmpty());
    }

    @Test public void aCardIsAddedAndDeleted() throws Exception {
        signIn("card@example.com", "secret12");
        Activity profile = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        profile.findViewById(R.id.profile_addCreditCardButton).performClick();
        Activity add = next(profile, AddCreditCardActivity.class);
        // Save starts disabled while the card form is empty.
        assertFalse(add.findViewById(R.id.fragment_add_credit_card_save_button).isEnabled());
        type(add, R.id.card_number_edit_text, "4111111111111111");
        // Four digits, month then two-digit year.
        type(add, R.id.month_year_edit_text, "1230");
        type(add, R.id.cvv_edit_text, "123");
        type(add, R.id.zipcode_edit_text, "70801");
        type(add, R.id.fragment_add_card_edtvLabel, "Work");
        saveAndWait(add, R.id.fragment_add_credit_card_save_button);
        User saved = login("card@example.com", "secret12");
        // Only the last four digits come back from the server, and the label typed as Work is kept
        // as the card's nickname.
        assertEquals("1111", saved.getCards().get(0).getLast4());
        assertEquals("Work", saved.getCards().get(0).getNickname());

        Intent edit = new Intent(profile, AddCreditCardActivity.class)
                .putExtra("parent_fragment", "class com.alvero.fragment.ProfileFragment").putExtra("card_position", 0);
        Activity remove = Robolectric.buildActivity(AddCreditCardActivity.class, edit).setup().get();
        confirmRemoval(remove, R.id.fragment_add_credit_card_remove_card);
        assertTrue(login("card@example.com", "secret12").getCards().isEmpty());
    }

    @Test public void swipeNBuyIsTurnedOnWithADefaultTip() throws Exception {
        signIn("swipe@example.com", "secret12");
        // The tip is set straight through the API before the screen opens, and currentUser is
        // replaced with the answer, so the screen starts from 0.2.
        UpdatedUser tip = new UpdatedUser();
        tip.setDefaultGratuity(0.2);
        User user = SessionManager.getInstance().currentUser;
        SessionManager.getInstance().currentUser = UsersApiClient.getInstance().updateUser(user.getId(), tip).toBlocking().first().body();
        Activity profile = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        profile.findViewById(R.id.profile_fragment_one_tap_buy_settings).performClick();
        Activity settings = next(profile, SwipeNBuySettingsActivity.class);

        ((Switch) settings.findViewById(R.id.one_tap_enabled_switch)).setChecked(true);
        // There is no save button here; the wait is on currentUser, which changes only once the
        // screen has stored the server's answer.
        waitFor(() -> Boolean.TRUE.equals(SessionManager.getInstance().currentUser.getIsOneTapEnabled()));
        settings.findViewById(R.id.one_tap_fifteen_button).performClick();
        // Compared with == and later with a zero delta, which holds because 0.15 is expected to
        // come back as exactly the same double.
        waitFor(() -> SessionManager.getInstance().currentUser.getDefaultGratuity() == 0.15);
        User saved = login("swipe@example.com", "secret12");
        assertTrue(saved.getIsOneTapEnabled());
        assertEquals(0.15, saved.getDefaultGratuity(), 0.0);
    }
}
