/*
 * Robolectric tests that walk the account screens as a person would. Each starts at
 * LandingActivity, taps through to sign-in or sign-up, types into fields and follows each newly
 * started screen with Harness.next. They check what the app shows, through labels, toasts and
 * Harness.awaitMessage. They also check what the backend received, by reading codes with
 * Harness.smsCode, counting the SMS outbox and counting requests per endpoint name. Results of
 * screens started for a result are passed back by hand with handBack, and the last tests run
 * offline or with a failed Facebook login.
 */
package com.mobile.taxibooking.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookLoginActivity;
import com.mobile.taxibooking.ui.Activity.CountryPickerActivity;
import com.mobile.taxibooking.ui.Activity.LandingActivity;
import com.mobile.taxibooking.ui.Activity.LoginActivity;
import com.mobile.taxibooking.ui.Activity.MainActivity;
import com.mobile.taxibooking.ui.Activity.SignupFinalActivity;
import com.mobile.taxibooking.ui.Activity.SignupMainActivity;
import com.mobile.taxibooking.ui.Activity.SignupPhoneActivity;
import com.mobile.taxibooking.ui.Activity.VerifyActivity;
import com.mobile.taxibooking.ui.Utility.App;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 to 6: the country picker, sign in by phone, sign up by phone and with Facebook. */
@RunWith(RobolectricTestRunner.class)
public class AccountEntryTest {

    /**
     * Runs after every test, including a failed one.
     */
    @After
    public void settle() throws Exception {
        Harness.settle();
    }

    /**
     * A number the backend knows: signing in with it yields Harness.DEMO_USER_ID, and signing up
     * with it is refused as already registered.
     */
    private static final String DEMO_PHONE = "5551234567";

    private static LoginActivity login() {
        // On the landing screen lblLogin opens LoginActivity; on the login screen the same id is
        // the sign-in button.
        Harness.start(LandingActivity.class).findViewById(R.id.lblLogin).performClick();
        return Harness.next(LoginActivity.class);
    }

    private static SignupMainActivity signupMain() {
        Harness.start(LandingActivity.class).findViewById(R.id.lblSignup).performClick();
        return Harness.next(SignupMainActivity.class);
    }

    private static int outboxSize() throws Exception {
        // The backend's outbox is a JSON array of sent messages. Comparing its size before and
        // after a step tells whether a code was sent.
        return new JSONArray(Harness.get("sms/outbox")).length();
    }

    /** The picker's row showing the country, scrolled to as a person scrolls the list. */
    private static RecyclerView.ViewHolder row(CountryPickerActivity picker, String name) {
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.recyclerView);
        // Steps five positions at a time and waits for layout to settle before checking the rows
        // on screen. The match is on the full row text, including the dialing code.
        for (int position = 0; position < list.getAdapter().getItemCount(); position += 5) {
            list.scrollToPosition(position);
            Harness.await(() -> !list.isLayoutRequested());
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
                if (((TextView) holder.itemView.findViewById(R.id.lblCountryName)).getText().toString().equals(name)) {
                    return holder;
                }
            }
        }
        // Reports the row count and the list height, to tell a missing country from a list that
        // never laid out.
        throw new AssertionError(name + " not in the list; rows shown: " + list.getChildCount() + ", height " + list.getHeight());
    }

    /** Opens the picker from the screen, as a tap on the country does. */
    private static CountryPickerActivity openPicker(Activity screen) {
        screen.findViewById(R.id.btnCountryArea).performClick();
        return Harness.next(CountryPickerActivity.class);
    }

    /**
     * Sign-up from its phone screen on, as a person goes through it: the number, the code sent to it,
     * then the name, email and a password; returns the final screen once Main has opened.
     */
    private static SignupFinalActivity signUp(String phone, String name, String email) throws Exception {
        SignupPhoneActivity phoneScreen = Harness.next(SignupPhoneActivity.class);
        Harness.type(phoneScreen, R.id.txtPhonenumber, phone);
        phoneScreen.findViewById(R.id.btnNext).performClick();
        VerifyActivity verify = Harness.next(VerifyActivity.class);
        // No tap follows: typing the full code is what moves the verify screen on.
        Harness.type(verify, R.id.txtCode, Harness.smsCode(phone));
        SignupFinalActivity finalScreen = Harness.next(SignupFinalActivity.class);
        Harness.type(finalScreen, R.id.txtFirstName, name);
        Harness.type(finalScreen, R.id.txtEmail, email);
        // Eight characters, one more than the seven that PWD_ERR asks for.
        Harness.type(finalScreen, R.id.txtPassword, "secret12");
        finalScreen.findViewById(R.id.btnNext).performClick();
        // Waits for Main, so callers read userModel only after sign-up has completed.
        Harness.next(MainActivity.class);
        return finalScreen;
    }

    /** Types a code other than the one the SMS gateway sent to the phone. */
    private static void typeWrongCode(VerifyActivity verify, String phone) throws Exception {
        String code = Harness.smsCode(phone);
        // Any code but the sent one: "0000", or "1111" when "0000" is the code that was sent.
        Harness.type(verify, R.id.txtCode, code.equals("0000") ? "1111" : "0000");
    }

    /** Hands the finished screen's result back to the screen that started it, as Android does. */
    private static void handBack(Activity screen, Activity finished) {
        // A screen that did not finish fails here, rather than handing back a result it never set.
        assertTrue(finished.isFinishing());
        shadowOf(screen).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    @Test
    public void countryPickerListsFlagsScrollsNearTheChoiceAndReturnsIt() {
        LoginActivity login = login();
        // A fresh login screen starts on +1.
        assertEquals("+1", Harness.text(login, R.id.lblCountryCode));

        CountryPickerActivity picker = openPicker(login);
        RecyclerView.ViewHolder ivoryCoast = row(picker, "Côte d'Ivoire (+225)");
        final ImageView flag = (ImageView) ivoryCoast.itemView.findViewById(R.id.imgFlag);
        // Picasso hands the loaded flags over in batches, after a delay on the clock.
        Harness.await(() -> {
            Harness.later(200);
            return flag.getDrawable() != null;
        });
        ivoryCoast.itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Kept to check where the list opens next time.
        int ivoryCoastIndex = shadowOf(picker).getResultIntent().getIntExtra("countryArrayIndex", -1);
        handBack(login, picker);
        // The name label keeps a trailing space after the country name.
        assertEquals("Côte d'Ivoire ", Harness.text(login, R.id.lblCountryName));
        assertEquals("+225", Harness.text(login, R.id.lblCountryCode));

        // Opened again, the list starts two rows above the choice, which is highlighted.
        picker = openPicker(login);
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.recyclerView);
        // For example, a choice at index 50 opens with index 48 as the first visible row.
        assertEquals(ivoryCoastIndex - 2, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        ColorDrawable highlight = (ColorDrawable) list.findViewHolderForAdapterPosition(ivoryCoastIndex).itemView.getBackground();
        assertEquals(picker.getResources().getColor(R.color.transLightGrayColor), highlight.getColor());

        // A tap outside the list cancels: the country stays.
        picker.findViewById(R.id.viewDark).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        handBack(login, picker);
        assertEquals("+225", Harness.text(login, R.id.lblCountryCode));
    }

    @Test
    public void signInByPhoneStoresTheUserAndOpensMain() throws Exception {
        LoginActivity login = login();
        Harness.type(login, R.id.txtPhonenumber, DEMO_PHONE);
        login.findViewById(R.id.lblLogin).performClick();
        VerifyActivity verify = Harness.next(VerifyActivity.class);
        // The verify screen shows the number with the chosen dialing code in front.
        assertEquals("+1" + DEMO_PHONE, Harness.text(verify, R.id.lblPhoneNumber));

        Harness.type(verify, R.id.txtCode, Harness.smsCode(DEMO_PHONE));
        Harness.next(MainActivity.class);
        assertEquals(Harness.DEMO_USER_ID, App.getInstance().userModel.user_id);
        assertEquals(DEMO_PHONE, App.getInstance().userModel.phone);
    }

    @Test
    public void signInRefusesABadNumberAnUnknownNumberAndAWrongCodeAndResends() throws Exception {
        LoginActivity login = login();
        int sent = outboxSize();
        // An empty number is refused on the screen with a toast, before any request goes out.
        Harness.type(login, R.id.txtPhonenumber, "");
        login.findViewById(R.id.lblLogin).performClick();
        assertEquals(App.INVALID_PHONE, ShadowToast.getTextOfLatestToast());

        // A new number has no account: the backend refuses it, no SMS is sent and the verify
        // screen never opens.
        Harness.type(login, R.id.txtPhonenumber, Harness.newPhone());
        login.findViewById(R.id.lblLogin).performClick();
        assertEquals("This phone number is not registered. Please sign up.", Harness.awaitMessage());
        assertEquals(sent, outboxSize());
        assertNull(Harness.lastStarted(VerifyActivity.class.getName()));

        Harness.type(login, R.id.txtPhonenumber, DEMO_PHONE);
        login.findViewById(R.id.lblLogin).performClick();
        VerifyActivity verify = Harness.next(VerifyActivity.class);
        typeWrongCode(verify, DEMO_PHONE);
        assertEquals("The verification code is not correct.", Harness.awaitMessage());
        // A wrong code clears the field and does not open Main.
        assertEquals("", Harness.text(verify, R.id.txtCode));
        assertNull(Harness.lastStarted(MainActivity.class.getName()));

        // Resend must add exactly one message to the outbox.
        sent = outboxSize();
        verify.findViewById(R.id.lblResendSms).performClick();
        assertEquals(App.RESEND_STR, Harness.awaitMessage());
        assertEquals(sent + 1, outboxSize());
    }

    @Test
    public void signUpByPhoneThroughTheFourScreensOpensMain() throws Exception {
        signupMain().findViewById(R.id.btnCreateAccount).performClick();
        String phone = Harness.newPhone();
        signUp(phone, "Ann Rider", "ann@example.com");
        // The new account gets a user id other than 0, and the user model takes the typed phone
        // and name.
        assertNotEquals(0, App.getInstance().userModel.user_id);
        assertEquals(phone, App.getInstance().userModel.phone);
        assertEquals("Ann Rider", App.getInstance().userModel.first_name);
    }

    @Test
    public void signUpRefusesARegisteredNumberAWrongCodeAndMissingDetails() throws Exception {
        signupMain().findViewById(R.id.btnCreateAccount).performClick();
        SignupPhoneActivity phoneScreen = Harness.next(SignupPhoneActivity.class);
        // The demo number already has an account, so sign-up stops at the phone screen.
        Harness.type(phoneScreen, R.id.txtPhonenumber, DEMO_PHONE);
        phoneScreen.findViewById(R.id.btnNext).performClick();
        assertEquals("This phone number is already registered. Please sign in.", Harness.awaitMessage());

        String phone = Harness.newPhone();
        Harness.type(phoneScreen, R.id.txtPhonenumber, phone);
        phoneScreen.findViewById(R.id.btnNext).performClick();
        VerifyActivity verify = Harness.next(VerifyActivity.class);
        typeWrongCode(verify, phone);
        assertEquals("The verification code is not correct.", Harness.awaitMessage());
        // Resend on the sign-up path sends a new code to the number that has no account yet.
        verify.findViewById(R.id.lblResendSms).performClick();
        assertEquals(App.RESEND_STR, Harness.awaitMessage());
        Harness.type(verify, R.id.txtCode, Harness.smsCode(phone));

        SignupFinalActivity finalScreen = Harness.next(SignupFinalActivity.class);
        // The first name is left empty and the email has no @; both are reported in one message,
        // and Main does not open.
        Harness.type(finalScreen, R.id.txtEmail, "no-at-sign");
        finalScreen.findViewById(R.id.btnNext).performClick();
        assertEquals("Please enter your name and a valid email address.", Harness.awaitMessage());
        assertNull(Harness.lastStarted(MainActivity.class.getName()));
    }

    @Test
    public void signUpWithFacebookSendsTheFacebookIdToSignup() throws Exception {
        SignupMainActivity signup = signupMain();
        signup.findViewById(R.id.btnFacebook).performClick();
        FacebookLoginActivity facebook = Harness.next(FacebookLoginActivity.class);
        // Built from a new number, so the id changes with each number drawn.
        String facebookId = "10" + Harness.newPhone();
        facebook.txtId.setText(facebookId);
        facebook.txtName.setText("Fay Book");
        facebook.txtEmail.setText("fay@example.com");
        facebook.btnLogin.performClick();
        // The Facebook account is handed back to the sign-up screen before the phone steps begin.
        handBack(signup, facebook);

        String phone = Harness.newPhone();
        SignupFinalActivity finalScreen = signUp(phone, "Fay Book", "fay@example.com");

        // The backend keeps the account's Facebook id: signing in again answers it.
        JSONObject params = new JSONObject().put("country_id", "218").put("country_code", "1").put("phone", phone);
        // The first SIGNIN call, without a code, sends an SMS; the second, with that code, answers
        // the account data.
        Harness.call(finalScreen, App.SIGNIN, params);
        JSONObject user = Harness.call(finalScreen, App.SIGNIN, params.put("code", Harness.smsCode(phone))).getJSONObject("data");
        assertEquals("facebook", user.getString("e_type"));
        assertEquals(facebookId, user.getString("e_id"));
    }

    @Test
    public void offlineEachStepTriesTwiceMoreAndStopsWithItsScreen() throws Exception {
        LoginActivity login = login();
        // From here on every request fails.
        Harness.offline();
        Harness.type(login, R.id.txtPhonenumber, DEMO_PHONE);
        login.findViewById(R.id.lblLogin).performClick();
        assertEquals(App.POOR_NETWORK, Harness.awaitMessage());
        // MAX_RETRIES is 2, so the first send plus two retries makes 3 SIGNIN requests.
        assertEquals(1 + App.MAX_RETRIES, Harness.askedAfterRetries(App.SIGNIN));
        Harness.close(login);

        VerifyActivity verify = Harness.show(VerifyActivity.class, new Intent().putExtra("phoneNumber", DEMO_PHONE));
        Harness.type(verify, R.id.txtCode, "1234");
        // The count runs on from login: its 3 plus the verify screen's own 3 makes 2 + 2 * 2 = 6,
        // which shows that the verify screen checks the code through SIGNIN too.
        assertEquals(2 + 2 * App.MAX_RETRIES, Harness.askedAfterRetries(App.SIGNIN));
        Harness.close(verify);

        SignupFinalActivity finalScreen = Harness.show(SignupFinalActivity.class, new Intent().putExtra("phoneNumber", Harness.newPhone()));
        Harness.type(finalScreen, R.id.txtFirstName, "Ann Rider");
        Harness.type(finalScreen, R.id.txtEmail, "ann@example.com");
        finalScreen.findViewById(R.id.btnNext).performClick();
        // SIGNUP counts only this screen's own 3 requests.
        assertEquals(1 + App.MAX_RETRIES, Harness.askedAfterRetries(App.SIGNUP));
        Harness.close(finalScreen);

        // Closed while the retry waits, the phone screen sends nothing more.
        SignupPhoneActivity phoneScreen = Harness.show(SignupPhoneActivity.class, null);
        Harness.type(phoneScreen, R.id.txtPhonenumber, Harness.newPhone());
        phoneScreen.findViewById(R.id.btnNext).performClick();
        // Waits until the first SEND_CODE request has gone out while the screen is still open,
        // before any retry.
        Harness.await(() -> Harness.asked(App.SEND_CODE) == 1 && !phoneScreen.isFinishing());
        Harness.close(phoneScreen);
        // Only that first request was ever counted: closing the screen stopped its retries.
        assertEquals(1, Harness.askedAfterRetries(App.SEND_CODE));
    }

    @Test
    public void cancelledOrFailedFacebookLoginShowsItsMessage() {
        SignupMainActivity signup = signupMain();
        signup.findViewById(R.id.btnFacebook).performClick();
        FacebookLoginActivity facebook = Harness.next(FacebookLoginActivity.class);
        // Cancel hands back a cancelled result, which the sign-up screen reports with its own
        // message.
        facebook.btnCancel.performClick();
        handBack(signup, facebook);
        assertEquals("Facebook login canceled.", Harness.awaitMessage());

        // A login that ends without an account (the login screen gone wrong) is an error.
        signup.findViewById(R.id.btnFacebook).performClick();
        facebook = Harness.next(FacebookLoginActivity.class);
        // A result other than OK or cancel, with no data, counts as a failed login.
        shadowOf(signup).receiveResult(facebook.getIntent(), Activity.RESULT_FIRST_USER, null);
        assertEquals("Facebook login failed.", Harness.awaitMessage());
        // After a failure the phone screen does not open.
        assertNull(Harness.lastStarted(SignupPhoneActivity.class.getName()));
    }
}
