/*
 * Drives the app's start, landing pages and message screen under Robolectric through the Harness
 * helpers. Each test starts or shows a screen, moves the scheduler on with Harness.later, and
 * checks which activity was started next, what text it shows or how many requests the server got.
 * App.getInstance() holds the stored user that decides where the start leads, so tests set or
 * clear it before starting.
 */
package com.mobile.taxibooking.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ViewFlipper;

import com.mobile.taxibooking.ui.Activity.CustomToastActivity;
import com.mobile.taxibooking.ui.Activity.LandingActivity;
import com.mobile.taxibooking.ui.Activity.LoginActivity;
import com.mobile.taxibooking.ui.Activity.MainActivity;
import com.mobile.taxibooking.ui.Activity.SignupMainActivity;
import com.mobile.taxibooking.ui.Activity.SplashActivity;
import com.mobile.taxibooking.ui.Utility.App;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1, 2 and 7: the start, the landing pages and the message screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * JUnit runs this after every test, failed ones included.
     */
    @After
    public void settle() throws Exception {
        Harness.settle();
    }

    @Test
    public void freshInstallStartsAtLandingWithTheSignature() {
        // Harness.start expects the start to settle on LandingActivity when no user is stored; the
        // signature must then be non-empty.
        Harness.start(LandingActivity.class);
        assertTrue(App.getInstance().signature.length() > 0);
    }

    @Test
    public void storedUserStartsAtMain() throws Exception {
        // Only user_id is stored; that alone must send the start to MainActivity instead of
        // Landing.
        App.getInstance().userModel.setUserData(new JSONObject().put("user_id", Harness.DEMO_USER_ID));
        Harness.start(MainActivity.class);
    }

    @Test
    public void refusedInitShowsPoorNetworkAndRetries() throws Exception {
        // The stand-in refuses to init for a user it does not know.
        App.getInstance().userModel.setUserData(new JSONObject().put("user_id", 999999));
        // Earlier starts are dropped so that only a start from this splash can satisfy the
        // Harness.next check at the end.
        Harness.started.clear();
        Harness.show(com.mobile.taxibooking.ui.Activity.SplashActivity.class, null);
        // Three seconds of scheduler time pass the splash delay; the refused init must then raise
        // the POOR_NETWORK message.
        Harness.later(3000);
        assertEquals(App.POOR_NETWORK, Harness.awaitMessage());
        // The user is cleared before the retry fires, and the test expects LandingActivity to open
        // 500 ms later.
        App.getInstance().userModel.clearData();
        Harness.later(500);
        Harness.next(LandingActivity.class);
    }

    @Test
    public void splashClosedByBackNeitherInitsNorOpensTheNextScreen() throws Exception {
        Harness.start(LandingActivity.class);
        // From here every APP_INIT request fails, so the second splash reaches its retry wait.
        Harness.offline(App.APP_INIT);
        // Back during the first 3 s.
        SplashActivity splash = Harness.show(SplashActivity.class, null);
        // Finished inside the delay; running the scheduler past the delay must send no init for
        // this splash.
        splash.finish();
        Harness.later(3000);
        // Back while the retry of a failed init waits.
        splash = Harness.show(SplashActivity.class, null);
        Harness.later(3000);
        assertEquals(App.POOR_NETWORK, Harness.awaitMessage());
        // Closed during the retry wait: after another 3 s the count must still be the one init of
        // the second splash, with no Landing start recorded.
        Harness.close(splash);
        Harness.settle();
        Harness.later(3000);
        assertEquals(1, Harness.asked(App.APP_INIT));
        assertNull(Harness.lastStarted(LandingActivity.class.getName()));
    }

    @Test
    public void landingPagesFlipWithTheirDotsAndOpenLoginAndSignup() {
        LandingActivity landing = Harness.start(LandingActivity.class);
        ViewFlipper flipper = (ViewFlipper) landing.findViewById(R.id.viewFliper);
        // The flipper holds four landing pages.
        assertEquals(4, flipper.getChildCount());
        // The flipper turns by itself; its page dots follow when the page's animation ends.
        Harness.makeVisible(landing);
        // 3000 ms of scheduler time must turn the flipper exactly once, from page 0 to page 1.
        Harness.later(3000);
        assertEquals(1, flipper.getDisplayedChild());
        // Robolectric draws no frame to its end: the frame that ends the page's animation is run here.
        flipper.getInAnimation().getTransformation(Long.MAX_VALUE / 2, new android.view.animation.Transformation());
        // Page 1 is the second page, so dot 2 shows the active image page_dot_c and dot 1 the
        // plain page_dot.
        assertEquals(R.mipmap.page_dot_c, Harness.image(landing.getWindow().getDecorView(), R.id.imgPageDot2));
        assertEquals(R.mipmap.page_dot, Harness.image(landing.getWindow().getDecorView(), R.id.imgPageDot1));

        landing.findViewById(R.id.lblLogin).performClick();
        Harness.next(LoginActivity.class);
        landing.findViewById(R.id.lblSignup).performClick();
        Harness.next(SignupMainActivity.class);
    }

    @Test
    public void messageShowsTitleAndTextAndCloses() {
        Harness.start(LandingActivity.class);
        // The last argument is the display time: with 2000 the toast is finishing after
        // later(2000); with 0 it is closed through closeErrorMessage instead.
        App.getInstance().showErrorMessage(Harness.app(), "Error", "", App.POOR_NETWORK, 2000);
        CustomToastActivity toast = Harness.next(CustomToastActivity.class);
        assertTrue(Harness.texts(toast).contains("Error"));
        assertTrue(Harness.texts(toast).contains(App.POOR_NETWORK));
        Harness.later(2000);
        assertTrue(toast.isFinishing());

        App.getInstance().showErrorMessage(Harness.app(), "Success", "", App.RESEND_STR, 0);
        toast = Harness.next(CustomToastActivity.class);
        App.getInstance().closeErrorMessage();
        assertTrue(toast.isFinishing());
    }
}
