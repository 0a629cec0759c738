/*
 * Robolectric tests that open MainActivity on a SideMenuItem passed by name in the index extra.
 * They fill the fields of the fragment shown in R.id.container and read the AlertDialog the app
 * raises from the parking test server's reply. open sets the controller and activity fields used
 * by the instance helpers; the static helpers take the activity so they can be reused with other
 * activities. Dialogs are compared as "title: message", and ok is pressed before the next step
 * because in these tests the screen only changes after the dialog's positive button.
 */
package com.teldaria.national;

import static com.teldaria.national.TestServers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teldaria.national.model.SideMenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Register, forgot password, account details and password change, through MainActivity and the parking API replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The app's own preferences file; the tests read the signed-in user's UserId, NAME, LAST_NAME
     * and EMAIL from it.
     */
    private SharedPreferences prefs;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestServers.parking();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", 0);
    }

    private void open(SideMenuItem item) {
        // setup runs the activity up to resume; the fragment transaction it commits may still be
        // pending until shown idles the looper.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("index", item.name())).setup();
        activity = controller.get();
    }

    static Fragment shown(MainActivity activity) {
        // Idling first applies pending fragment transactions, so a lookup right after a click
        // returns the new screen rather than the old one.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the Settings row with this label. */
    static void row(MainActivity activity, String label) {
        ListView list = (ListView) shown(activity).getView().findViewById(R.id.listView);
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i).toString().startsWith(label + ":")) shadowOf(list).performItemClick(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static EditText field(MainActivity activity, int id) {
        return (EditText) shown(activity).getView().findViewById(id);
    }

    private void type(int id, String text) {
        field(activity, id).setText(text);
    }

    private void submit() {
        shown(activity).getView().findViewById(R.id.email_sign_in_button).performClick();
    }

    /** Waits for a new dialog and answers "title: message", leaving it to {@link #ok()}. */
    static String answer(AlertDialog before) throws Exception {
        // Waiting for a dialog other than the earlier one matters because the shadow keeps
        // returning the latest dialog, so a plain non-null check could pass at once on a stale
        // one.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Reads the app's own title and message views by id; a dialog without them would throw
        // here.
        return ((TextView) dialog.findViewById(R.id.title)).getText() + ": " + ((TextView) dialog.findViewById(R.id.message)).getText();
    }

    private String submitted() throws Exception {
        // Captured before the click so answer waits for the dialog raised by this reply, not one
        // left over from an earlier step.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        submit();
        return answer(before);
    }

    static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the app does when OK is pressed, such as replacing the fragment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fillRegistration(String email, String password, String confirmation) {
        type(R.id.email, email);
        type(R.id.password, password);
        type(R.id.password1, confirmation);
        type(R.id.user_name, "Robin");
        type(R.id.user_last_name, "Park");
        type(R.id.user_zip, "21230");
    }

    /** Registers a new account from the sign-in screen; returns its email. */
    private String signUp(String password) throws Exception {
        String email = "r" + System.nanoTime() + "@parking.example";
        open(SideMenuItem.SIGN_IN);
        activity.findViewById(R.id.register).performClick();
        assertSame(UserFragment.class, shown(activity).getClass());
        // The first attempt uses the known address to draw the duplicate error; afterwards only
        // the email field is changed, so the other fields are sent again as they are.
        fillRegistration("demo@parking.example", password, password);
        assertEquals("Error: An account with this email address already exists.", submitted());
        ok();
        // A refused registration must not leave a user id behind.
        assertFalse(prefs.contains("UserId"));
        type(R.id.email, email);
        assertEquals("Congratulations: Your account has been created.", submitted());
        ok();
        return email;
    }

    @Test
    public void registerRefusesAnUsedEmailThenCreatesTheAccountAndSignsIn() throws Exception {
        String email = signUp("secret1");
        assertSame(HomeFragment.class, shown(activity).getClass());
        // "0" is the fallback when UserId is absent, so this checks that a real id was stored.
        assertFalse("0".equals(prefs.getString("UserId", "0")));
        assertEquals("Robin Park " + email, prefs.getString("NAME", null) + " " + prefs.getString("LAST_NAME", null) + " " + prefs.getString("EMAIL", null));
        activity.onBackPressed(); // the signed-in user skips the registration form on the way back
        assertSame(LoginFragment.class, shown(activity).getClass());
    }

    @Test
    public void afterRegisteringFromSettingsTheDrawerButtonLeavesFindParkingShown() throws Exception {
        open(SideMenuItem.SETTINGS);
        row(activity, "Create Account");
        fillRegistration("s" + System.nanoTime() + "@parking.example", "secret1", "secret1");
        assertEquals("Congratulations: Your account has been created.", submitted());
        ok();
        assertSame(HomeFragment.class, shown(activity).getClass());
        shadowOf(activity).clickMenuItem(android.R.id.home); // the drawer button, not Up
        // The container must still show HomeFragment, since this button opens the drawer instead
        // of navigating back.
        assertSame(HomeFragment.class, shown(activity).getClass());
    }

    @Test
    public void createAccountFromSettingsOutlivesAPauseAndItsUpArrowReturnsToSettings() {
        open(SideMenuItem.SETTINGS);
        row(activity, "Create Account");
        // After a pause and resume the form must still act as opened from Settings, so the home
        // button works as Up and returns to SettingsFragment.
        controller.pause().resume();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertSame(SettingsFragment.class, shown(activity).getClass());
    }

    @Test
    public void mismatchedConfirmationIsShownAndNothingIsSent() {
        open(SideMenuItem.REGISTER);
        fillRegistration("new@parking.example", "secret1", "secret2");
        submit();
        // Validation happens locally: the error is set on the confirmation field, the progress bar
        // stays hidden and no dialog appears, so no request went out.
        assertEquals(activity.getString(R.string.error_invalid_match), field(activity, R.id.password1).getError().toString());
        assertFalse(shown(activity).getView().findViewById(R.id.progressBar).isShown());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void forgotPasswordTellsAnUnknownEmailAndSendsToAKnownOne() throws Exception {
        open(SideMenuItem.SIGN_IN);
        activity.findViewById(R.id.forgot_password).performClick();
        assertSame(ForgotPwdFragment.class, shown(activity).getClass());
        type(R.id.email, "nobody@parking.example");
        assertEquals("Error: No account was found for this email address.", submitted());
        ok();
        // An unknown address keeps the user on the form, while a known one leads back to
        // LoginFragment after OK.
        assertSame(ForgotPwdFragment.class, shown(activity).getClass());
        type(R.id.email, "demo@parking.example");
        assertEquals("Email Sent: We have sent you an email with instructions to reset your password.", submitted());
        ok();
        assertSame(LoginFragment.class, shown(activity).getClass());
    }

    @Test
    public void userDetailsLoadFromTheServerAndSaveButRefuseAnUsedEmail() throws Exception {
        String email = signUp("secret1");
        open(SideMenuItem.SETTINGS);
        row(activity, "User Details");
        // The fields are filled from a server request, so the test waits until the new account's
        // email appears.
        idleUntil(() -> email.equals(field(activity, R.id.email).getText().toString()));
        assertEquals("Robin Park 21230", field(activity, R.id.user_name).getText() + " " + field(activity, R.id.user_last_name).getText() + " " + field(activity, R.id.user_zip).getText());
        type(R.id.user_last_name, "Stone");
        assertEquals("Congratulations: Your account has been updated.", submitted());
        ok();
        assertSame(SettingsFragment.class, shown(activity).getClass());
        row(activity, "User Details");
        // Reopened and waited on, so the saved last name is the one the server now sends back.
        idleUntil(() -> "Stone".equals(field(activity, R.id.user_last_name).getText().toString()));
        type(R.id.email, "demo@parking.example");
        // The test ends on the refusal without pressing OK.
        assertEquals("Error: This email address is already used by another account.", submitted());
    }

    @Test
    public void changePasswordRefusesAWrongCurrentPasswordThenChangesIt() throws Exception {
        signUp("secret1");
        open(SideMenuItem.SETTINGS);
        row(activity, "Change Password");
        type(R.id.current_password, "secret9");
        type(R.id.password, "secret2");
        type(R.id.password1, "secret2");
        assertEquals("Error: The current password is not correct.", submitted());
        ok();
        type(R.id.current_password, "secret1");
        assertEquals("Congratulations: Your password has been changed.", submitted());
        ok();
        assertSame(SettingsFragment.class, shown(activity).getClass());
    }

    /** The progress bar of the screen now in the container, found without running the main looper (so no reply comes in). */
    private View progressBar() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.progressBar);
    }

    @Test
    public void repliesThatComeAfterTheUserLeftTheScreenAreTakenWithoutACrash() throws Exception {
        open(SideMenuItem.SIGN_IN);
        activity.findViewById(R.id.forgot_password).performClick();
        type(R.id.email, "demo@parking.example");
        // The view is kept so its visibility can still be polled after its fragment has left the
        // container.
        View progress = progressBar();
        submit();
        // Back is pressed before the main looper handles any reply; the late reply must then hide
        // the bar without throwing, and the previous screen must remain.
        activity.onBackPressed();
        idleUntil(() -> progress.getVisibility() == View.GONE);
        assertSame(LoginFragment.class, shown(activity).getClass());

        String email = signUp("secret1");
        open(SideMenuItem.SETTINGS);
        row(activity, "User Details");
        idleUntil(() -> email.equals(field(activity, R.id.email).getText().toString()));
        type(R.id.user_last_name, "Stone");
        View saving = progressBar();
        submit();
        activity.onBackPressed();
        idleUntil(() -> saving.getVisibility() == View.GONE);
        assertSame(SettingsFragment.class, shown(activity).getClass());

        prefs.edit().putString("UserId", "404").commit(); // an account the server does not have
        open(SideMenuItem.SETTINGS);
        ListView list = (ListView) shown(activity).getView().findViewById(R.id.listView);
        // The row is tapped without row() so the looper is not idled and the details request is
        // still pending when back is pressed.
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i).toString().startsWith("User Details:")) shadowOf(list).performItemClick(i);
        activity.getSupportFragmentManager().executePendingTransactions(); // opens it, asking for the details
        View loading = progressBar();
        activity.onBackPressed();
        idleUntil(() -> loading.getVisibility() == View.GONE);
        assertSame(SettingsFragment.class, shown(activity).getClass());

        // With no user id stored, Settings shows Create Account again.
        prefs.edit().remove("UserId").commit();
        open(SideMenuItem.SETTINGS);
        row(activity, "Create Account");
        fillRegistration("l" + System.nanoTime() + "@parking.example", "secret1", "secret1");
        View registering = progressBar();
        submit();
        activity.onBackPressed();
        idleUntil(() -> registering.getVisibility() == View.GONE);
        assertSame(SettingsFragment.class, shown(activity).getClass());
    }
}
