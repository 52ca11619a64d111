/*
 * Robolectric tests for the rider's account-side screens: the account page, profile editing,
 * notification choices, sign-out, today's promo, help and the complete-booking screen. All but the
 * last test start from Harness.signedIn at one fixed point, then open a menu page, click views and
 * check shown text, image resources, started intents and the app's stored user. Offline paths
 * share one pattern: Harness.offline marks an App request as failing, then
 * Harness.askedAfterRetries counts how often it was sent, which is 1 + App.MAX_RETRIES unless the
 * screen closed first. A small content provider serves picture files as streams for the
 * photo-picking test.
 */
package com.mobile.taxibooking.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.mobile.taxibooking.ui.Activity.CompleteBookingActivity;
import com.mobile.taxibooking.ui.Activity.CountryPickerActivity;
import com.mobile.taxibooking.ui.Activity.EditProfileActivity;
import com.mobile.taxibooking.ui.Activity.LandingActivity;
import com.mobile.taxibooking.ui.Activity.MainActivity;
import com.mobile.taxibooking.ui.Activity.NotificationActivity;
import com.mobile.taxibooking.ui.Model.UserModel;
import com.mobile.taxibooking.ui.Utility.App;
import com.zendesk.sdk.requests.RequestActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** Jobs 22 to 25: today's promo, the account pages, help and the complete-booking screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * JUnit runs this after every test, failed ones included, so Harness.settle always runs
     * between one test and the next.
     */
    @After
    public void settle() throws Exception {
        Harness.settle();
    }

    /**
     * Every signed-in test signs in at this one point, so changing it moves all of them at once.
     */
    private static final double LAT = 40.7580, LNG = -73.9855;

    /**
     * Fails with a ClassCastException when the view is not an ImageView or holds a drawable that
     * is not a BitmapDrawable, so callers use it only on views that show a loaded picture.
     */
    private static Bitmap bitmap(View root, int id) {
        return ((BitmapDrawable) ((ImageView) root.findViewById(id)).getDrawable()).getBitmap();
    }

    /** Waits for the image's bitmap to have the width, moving the clock for the image loader's batches. */
    private static void awaitWidth(View root, int id, int width) {
        // Each poll moves the clock 250 ms first and only then reads the width, so a loader that
        // delivers in timed steps gets a chance to run before every check.
        Harness.await(() -> {
            Harness.later(250);
            return bitmap(root, id).getWidth() == width;
        });
    }

    /** Pictures of an app that hands them over as streams, with no file path. */
    public static class CloudPictures extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {uri.getLastPathSegment()});
            return cursor;
        }

        /**
         * Opens the cache-directory file named by the Uri's last segment, read-only whatever mode
         * is asked for; the test writes cloud.png into the activity's cache directory before
         * handing over the Uri. A name with no file behind it throws FileNotFoundException.
         */
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        public String getType(Uri uri) {
            // Every Uri is reported as a PNG, whether or not a file exists for it.
            return "image/png";
        }

        /**
         * Writes are not supported: insert yields no Uri, and delete and update report zero rows.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void accountShowsNameAndPhoto() throws Exception {
        MainActivity main = Harness.signedIn(LAT, LNG);
        // The icon is set before the page opens, so the page loads this server image rather than
        // whatever the signed-in user had.
        App.getInstance().userModel.setUserData(new JSONObject().put("icon", Harness.SERVER + "images/rider.png"));
        View page = Harness.openPage(main, R.id.btnMenuAccount);
        assertEquals("Test Rider", Harness.text(page, R.id.lblUsername));
        awaitWidth(page, R.id.imgUser, 96);
        // Left for another page, the account page no longer refreshes its photo.
        Fragment account = Harness.page(main);
        Harness.openPage(main, R.id.btnMenuHelp);
        // A full second passes, and the old page must have no work left queued.
        Harness.later(1000);
        assertEquals(0, Harness.pending(account));
    }

    @Test
    public void editProfileTakesPhotosAndSavesThemToTheServer() throws Exception {
        MainActivity main = Harness.signedIn(LAT, LNG);
        String phone = App.getInstance().userModel.phone;
        Harness.openPage(main, R.id.btnMenuAccount).findViewById(R.id.btnEditAccount).performClick();
        EditProfileActivity edit = Harness.next(EditProfileActivity.class);
        View root = edit.getWindow().getDecorView();
        // The country name is expected with a trailing space; the email is built from the
        // signed-in rider's number, so both come from the account data.
        assertEquals(Arrays.asList("Test Rider", phone + "@example.com", "United States ", "+1", phone),
                Arrays.asList(Harness.text(root, R.id.txtName), Harness.text(root, R.id.txtEmail), Harness.text(root, R.id.lblCountryName),
                        Harness.text(root, R.id.lblCountryCode), Harness.text(root, R.id.txtPhonenumber)));

        // From the library: the storage permission is asked for first, then the picker opens.
        edit.findViewById(R.id.btnEditImage).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.viewPhotoDlg).getVisibility());
        edit.findViewById(R.id.btnLibrary).performClick();
        assertEquals(View.GONE, edit.findViewById(R.id.viewPhotoDlg).getVisibility());
        // The library button hides the dialog and asks for storage access before any picker
        // starts; the same request code is fed back below.
        assertEquals(301, shadowOf(edit).getLastRequestedPermission().requestCode);
        // Granting before the callback makes any permission check the activity does there succeed,
        // so the picker intent is the next one started.
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit.onRequestPermissionsResult(301, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery holds a 40 x 30 picture.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "gallery.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Inserting the row makes the media store assign a file path; the real 40 x 30 PNG is
        // written there, creating parent folders first, so decoding through the DATA column gives
        // width 40.
        Uri uri = edit.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor row = edit.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            File file = new File(row.getString(0));
            file.getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        }
        // Delivering the result against the pick intent sends it through the activity's result
        // handling with the code it started the picker with.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(40, bitmap(root, R.id.imgUser).getWidth());
        // A picture from an app that gives no file path, only the picture itself.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", new File(edit.getCacheDir(), "cloud.png"));
        // This Uri has no file-path column behind it, so a width of 30 shows the picture was read
        // from the provider's stream.
        Robolectric.setupContentProvider(CloudPictures.class, "com.example.cloud");
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.cloud/cloud.png")));
        assertEquals(30, bitmap(root, R.id.imgUser).getWidth());
        // Removing the photo resets the image to the person resource, not to an empty view.
        edit.findViewById(R.id.btnEditImage).performClick();
        edit.findViewById(R.id.btnRemovePhoto).performClick();
        assertEquals(R.mipmap.person, Harness.image(root, R.id.imgUser));

        // From the camera, which hands back a small picture.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Camera";
        shadowOf(edit.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        edit.findViewById(R.id.btnEditImage).performClick();
        edit.findViewById(R.id.btnTakePhoto).performClick();
        Intent capture = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera returns its picture as a Bitmap under the "data" extra; the 20 x 20 size is
        // what the next check and the account page later expect.
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        assertEquals(20, bitmap(root, R.id.imgUser).getWidth());

        Harness.type(edit, R.id.txtName, "Jane Rider");
        // Capitals and a long top-level domain are a valid address.
        Harness.type(edit, R.id.txtEmail, "Jane" + phone + "@Example.Travel");
        edit.findViewById(R.id.btnDone).performClick();
        // Saving is asynchronous, so the test waits for the screen to finish before reading the
        // stored model.
        Harness.await(edit::isFinishing);
        assertEquals("Jane Rider", App.getInstance().userModel.first_name);
        assertEquals("Jane" + phone + "@Example.Travel", App.getInstance().userModel.email);
        // The stored icon now points at the server's icons/ folder, so the photo was uploaded, not
        // kept locally.
        assertTrue(App.getInstance().userModel.icon.startsWith(Harness.SERVER + "icons/"));

        // The account page shows the new name and the photo the server now serves.
        Harness.openPage(main, R.id.btnMenuHelp);
        View page = Harness.openPage(main, R.id.btnMenuAccount);
        assertEquals("Jane Rider", Harness.text(page, R.id.lblUsername));
        // Width 20 matches the camera picture, the last one set before saving, so the server
        // serves the photo that was uploaded.
        awaitWidth(page, R.id.imgUser, 20);
    }

    @Test
    public void editProfileChecksEachFieldAndShowsTheServersRefusal() throws Exception {
        MainActivity main = Harness.signedIn(LAT, LNG);
        Harness.openPage(main, R.id.btnMenuAccount).findViewById(R.id.btnEditAccount).performClick();
        EditProfileActivity edit = Harness.next(EditProfileActivity.class);
        EditText name = edit.findViewById(R.id.txtName), email = edit.findViewById(R.id.txtEmail);
        EditText phone = edit.findViewById(R.id.txtPhonenumber), password = edit.findViewById(R.id.txtPassword);
        View done = edit.findViewById(R.id.btnDone);
        // Checks run one field at a time: each fix below moves the refusal on to the next field,
        // so the order of these steps matters.
        name.setText("");
        done.performClick();
        assertEquals(App.FIRST_ERR, Harness.awaitMessage());
        name.setText("Jane Rider");
        email.setText("jane@example");
        done.performClick();
        assertEquals(App.EMAIL_ERR, Harness.awaitMessage());
        email.setText("jane@example.com");
        // Nine digits are refused for +1.
        phone.setText("555123456");
        done.performClick();
        assertEquals(App.INVALID_PHONE, Harness.awaitMessage());

        // Other countries need five digits, not ten.
        edit.findViewById(R.id.lblCountryCode).performClick();
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The picker opens on index 0, the country the profile already shows.
        assertEquals(0, picker.getIntExtra("countryArrayIndex", -1));
        // Linear search for the entry whose country number is "218"; if none existed, get would
        // throw IndexOutOfBoundsException past the end.
        int libya = 0;
        while (!"218".equals(CountryPickerActivity.getCountryArrayList().get(libya).countryNumber)) {
            libya++;
        }
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("countryArrayIndex", libya));
        assertEquals("+218", Harness.text(edit, R.id.lblCountryCode));
        // Four digits are too few for this country.
        phone.setText("5551");
        done.performClick();
        assertEquals(App.INVALID_PHONE, Harness.awaitMessage());

        // A password is checked only once Change Password was tapped.
        edit.findViewById(R.id.lblChangePassword).performClick();
        password.setText("secret");
        phone.setText("5551234567");
        done.performClick();
        assertEquals(App.PWD_ERR, Harness.awaitMessage());

        // The demo rider's number belongs to another account: the server refuses and says so.
        password.setText("secret123");
        // Choosing index 0 through the area button resets the code to +1, so the ten-digit number
        // passes and the request reaches the server.
        edit.findViewById(R.id.btnCountryArea).performClick();
        picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("countryArrayIndex", 0));
        done.performClick();
        // The server's own message is shown as is, and the screen stays open for another try.
        assertEquals("This phone number belongs to another account.", Harness.awaitMessage());
        assertFalse(edit.isFinishing());

        // Offline the profile is sent twice more; closed, the screen leaves nothing running.
        Harness.offline(App.UPDATE_ACCOUNT);
        done.performClick();
        assertEquals(1 + App.MAX_RETRIES, Harness.askedAfterRetries(App.UPDATE_ACCOUNT));
        // Closing the screen is the last step, after the retries are counted.
        Harness.close(edit);
    }

    @Test
    public void notificationChoicesLoadAndSave() throws Exception {
        MainActivity main = Harness.signedIn(LAT, LNG);
        View page = Harness.openPage(main, R.id.btnMenuAccount);
        page.findViewById(R.id.btnNotification).performClick();
        NotificationActivity noty = Harness.next(NotificationActivity.class);
        View root = noty.getWindow().getDecorView();
        // A new account gets app alerts and the newsletter, no offers.
        Harness.await(() -> Harness.image(root, R.id.imgAlert) == R.mipmap.check);
        assertEquals(R.mipmap.check, Harness.image(root, R.id.imgLetter));
        assertEquals(R.mipmap.uncheck, Harness.image(root, R.id.imgOffer));
        // Each tap flips its choice at once, before anything is saved.
        noty.findViewById(R.id.btnOffer).performClick();
        noty.findViewById(R.id.btnLetter).performClick();
        assertEquals(R.mipmap.check, Harness.image(root, R.id.imgOffer));
        assertEquals(R.mipmap.uncheck, Harness.image(root, R.id.imgLetter));
        noty.findViewById(R.id.btnDone).performClick();
        Harness.await(noty::isFinishing);

        // A new screen reads the choices back from the server, so seeing offers on and the
        // newsletter off shows the save worked.
        page.findViewById(R.id.btnNotification).performClick();
        NotificationActivity again = Harness.next(NotificationActivity.class);
        View root2 = again.getWindow().getDecorView();
        Harness.await(() -> Harness.image(root2, R.id.imgOffer) == R.mipmap.check);
        assertEquals(R.mipmap.check, Harness.image(root2, R.id.imgAlert));
        assertEquals(R.mipmap.uncheck, Harness.image(root2, R.id.imgLetter));

        // Offline, then closed while the retry waits, the screen asks no more.
        Harness.offline(App.GET_NOTY);
        page.findViewById(R.id.btnNotification).performClick();
        NotificationActivity offline = Harness.next(NotificationActivity.class);
        // The screen is closed while its retry waits, so the request count stays at one.
        Harness.close(offline);
        assertEquals(1, Harness.askedAfterRetries(App.GET_NOTY));
    }

    @Test
    public void logOutReturnsToLandingWithTheStoredUserCleared() throws Exception {
        MainActivity main = Harness.signedIn(LAT, LNG);
        View page = Harness.openPage(main, R.id.btnMenuAccount);
        // Offline, signing out is tried twice more and the rider stays signed in.
        Harness.offline(App.SIGNOUT);
        page.findViewById(R.id.btnLogout).performClick();
        // Every attempt failed, so the main screen stays open and the rider signed in.
        assertEquals(1 + App.MAX_RETRIES, Harness.askedAfterRetries(App.SIGNOUT));
        assertFalse(main.isFinishing());
        Harness.settle();
        // After the settle call the same tap signs out and reaches the landing screen.
        page.findViewById(R.id.btnLogout).performClick();
        Harness.await(() -> Harness.lastStarted(LandingActivity.class.getName()) != null);
        // The flags must be exactly these two, so the landing screen starts a new task that
        // replaces the old one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                Harness.lastStarted(LandingActivity.class.getName()).getFlags());
        assertTrue(main.isFinishing());
        assertEquals(0, App.getInstance().userModel.user_id);
        // A freshly built UserModel also reads id 0, so the stored copy was cleared as well as the
        // one in memory.
        assertEquals(0, new UserModel(Harness.app()).user_id);
    }

    @Test
    public void todaysPromoShowsTheCodeAndSharesIt() throws Exception {
        MainActivity main = Harness.signedIn(LAT, LNG);
        App.getInstance().userModel.setUserData(new JSONObject().put("user_id", Harness.DEMO_USER_ID));
        // The promo is fetched straight from the server with the demo user id, so the page's
        // numbers are checked against the same data.
        JSONObject promo = Harness.call(main, App.GET_PROMO, new JSONObject().put("user_id", Harness.DEMO_USER_ID))
                .getJSONObject("data").getJSONObject("NYC10");
        View page = Harness.openPage(main, R.id.btnMenuPromo);
        Harness.await(() -> Harness.text(page, R.id.lblPromo).equals("NYC10"));
        assertEquals(promo.getString("discount"), Harness.text(page, R.id.lblBalance));
        assertEquals(promo.getString("number_used"), Harness.text(page, R.id.lblToday));
        assertEquals("2030-12-31", Harness.text(page, R.id.lblExpires));

        page.findViewById(R.id.imgFacebook).performClick();
        String post = Harness.lastStarted(Intent.ACTION_SEND).getStringExtra(Intent.EXTRA_TEXT);
        // Every share text wraps the code in curly quotes; the Facebook post must also end with
        // the site address.
        assertTrue(post, post.contains("“NYC10”") && post.endsWith(App.SITE_URL));
        page.findViewById(R.id.imgTwitter).performClick();
        Uri tweet = Harness.lastStarted(Intent.ACTION_VIEW).getData();
        assertEquals("twitter.com", tweet.getHost());
        assertTrue(tweet.getQueryParameter("text").contains("“NYC10”"));
        page.findViewById(R.id.imgSms).performClick();
        Intent sms = Harness.lastStarted(Intent.ACTION_VIEW);
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertTrue(sms.getStringExtra("sms_body").contains("“NYC10”"));
        page.findViewById(R.id.imgEmail).performClick();
        // Email goes through a chooser whose wrapped intent is a mailto SENDTO.
        Intent email = Harness.lastStarted(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("“NYC10”"));
    }

    @Test
    public void newRiderHasNoPromoToShareAndNoTripToReport() throws Exception {
        MainActivity main = Harness.signedIn(LAT, LNG);
        View page = Harness.openPage(main, R.id.btnMenuPromo);
        assertEquals("No Promo Codes Found.", Harness.awaitMessage());
        page.findViewById(R.id.imgTwitter).performClick();
        // With no code, a share tap only repeats the message and starts nothing.
        assertEquals("No Promo Codes Found.", Harness.awaitMessage());
        assertNull(Harness.lastStarted(Intent.ACTION_VIEW));

        View help = Harness.openPage(main, R.id.btnMenuHelp);
        // The report row is checked only once the progress indicator is gone, so it reflects the
        // finished history load.
        Harness.await(() -> !MainActivity.kProgressHUD.isShowing());
        assertEquals(View.GONE, help.findViewById(R.id.viewReport).getVisibility());

        // Offline, each page asks twice more for what it shows.
        Harness.openPage(main, R.id.btnMenuAccount);
        Harness.offline(App.GET_PROMO, App.GET_HISTORY);
        Harness.openPage(main, R.id.btnMenuPromo);
        assertEquals(1 + App.MAX_RETRIES, Harness.askedAfterRetries(App.GET_PROMO));
        Harness.openPage(main, R.id.btnMenuHelp);
        assertEquals(1 + App.MAX_RETRIES, Harness.askedAfterRetries(App.GET_HISTORY));
        // Once retries run out, the progress indicator is hidden, not left showing.
        assertFalse(MainActivity.kProgressHUD.isShowing());
    }

    @Test
    public void helpReportsTheLastTripAndReachesSupport() throws Exception {
        MainActivity main = Harness.signedIn(LAT, LNG);
        App.getInstance().userModel.setUserData(new JSONObject().put("user_id", Harness.DEMO_USER_ID));
        JSONObject last = Harness.call(main, App.GET_HISTORY, new JSONObject().put("user_id", Harness.DEMO_USER_ID)
                .put("trip_status", "History")).getJSONArray("data").getJSONObject(0);
        View page = Harness.openPage(main, R.id.btnMenuHelp);
        assertEquals("v1.0 | Build : 1", Harness.text(page, R.id.txtVersion));
        Harness.await(() -> page.findViewById(R.id.viewReport).getVisibility() == View.VISIBLE);
        assertEquals(last.getString("pickup"), Harness.text(page, R.id.lblAddress));
        // The price is "$" plus the fare with ".00" removed: a fare of "25.00" shows "$25", while
        // "25.50" stays "$25.50".
        assertEquals(("$" + last.getString("fare_price")).replace(".00", ""), Harness.text(page, R.id.lblPrice));
        assertEquals("Completed", Harness.text(page, R.id.lblReason));
        assertEquals(R.mipmap.blue_dot, Harness.image(page, R.id.imgPickup));
        // The date is a weekday name, two spaces, a dash, three spaces, then two-digit groups, a
        // four-digit year, the time and AM or PM.
        assertTrue(Harness.text(page, R.id.lblDate).matches("\\w+day  -   \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d [AP]M"));

        page.findViewById(R.id.viewReport).performClick();
        Harness.sendToSupport("The driver took a long way round.");
        page.findViewById(R.id.btnViewReport).performClick();
        RequestActivity requests = Harness.next(RequestActivity.class);
        Harness.await(() -> requests.listRequests.getAdapter() != null);
        assertEquals(1, requests.listRequests.getAdapter().getCount());
        String row = (String) requests.listRequests.getAdapter().getItem(0);
        // The subject is "Booking Issue for voucher" followed directly by the voucher number, with
        // no space between.
        assertTrue(row, row.startsWith("Booking Issue for voucher" + last.getString("voucher_no")));
        assertTrue(row, row.endsWith("The driver took a long way round."));

        // The two arrays are matched by index: button i must open the page named at position i.
        int[] buttons = {R.id.btnFaq, R.id.btnTerms, R.id.btnpolicy};
        String[] pages = {"support", "terms", "privacy"};
        for (int i = 0; i < buttons.length; i++) {
            page.findViewById(buttons[i]).performClick();
            assertEquals("https://company.example/" + pages[i], Harness.lastStarted(Intent.ACTION_VIEW).getDataString());
        }
    }

    @Test
    public void completeBookingScreenShowsItsImagesAndCloses() {
        // The screen is shown with no intent data and must still set both images.
        CompleteBookingActivity screen = Harness.show(CompleteBookingActivity.class, null);
        View root = screen.getWindow().getDecorView();
        assertEquals(R.mipmap.welcome, Harness.image(root, R.id.imgWelcome));
        assertEquals(R.mipmap.close_icon, Harness.image(root, R.id.btnClose));
        screen.findViewById(R.id.btnClose).performClick();
        // Close finishes the screen at once, with no waiting.
        assertTrue(screen.isFinishing());
    }
}
