/*
 * Shows the signed-in user's profile for editing, lets the user replace the photo from the camera
 * or the gallery and change the country, then validates and uploads the form. onCreate fills the
 * fields from App's userModel through displayData, wires the listeners and starts a keyboard poll
 * that hides the soft keyboard after about five seconds without input. The photo buttons go
 * through askWriteExternalStorage. If permission is still pending, onRequestPermissionsResult
 * later launches the same camera or gallery intent, and onActivityResult puts the returned picture
 * or country index into the views. saveData writes the shown picture to a cached PNG and sends a
 * multipart request. On success it stores the returned user data and closes the screen; on failure
 * it schedules a delayed retry, counted by retries.
 */
package com.mobile.taxibooking.ui.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.mobile.taxibooking.ui.Model.CountryModel;
import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Service.WebService;
import com.mobile.taxibooking.ui.Utility.App;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends AppCompatActivity {

    @BindView(R.id.btnDone)
    TextView btnDone;

    @BindView(R.id.btnEditImage)
    FrameLayout btnEditImage;

    @BindView(R.id.imgUser)
    ImageView imgUser;

    @BindView(R.id.txtName)
    EditText txtName;

    @BindView(R.id.txtEmail)
    EditText txtEmail;

    @BindView(R.id.txtPassword)
    EditText txtPassword;

    @BindView(R.id.lblChangePassword)
    TextView lblChangePassword;

    @BindView(R.id.lblCountryName)
    TextView lblCountryName;

    @BindView(R.id.lblCountryCode)
    TextView lblCountryCode;

    @BindView(R.id.txtPhonenumber)
    EditText txtPhonenumber;

    @BindView(R.id.viewPhotoDlg)
    LinearLayout viewPhotoDlg;
    @BindView(R.id.viewPhotoDlgBlank)
    LinearLayout viewPhotoDlgBlank;
    @BindView(R.id.btnRemovePhoto)
    FrameLayout btnRemovePhoto;
    @BindView(R.id.btnLibrary)
    FrameLayout btnLibrary;
    @BindView(R.id.btnTakePhoto)
    FrameLayout btnTakePhoto;

    @BindView(R.id.myScrollView)
    ScrollView myScrollView;


    /**
     * Spinner shown during an upload; each saveData call creates a new one, and the callbacks read
     * this field when they run, so they dismiss the most recently created spinner.
     */
    private KProgressHUD kProgressHUD;

    /**
     * Position of the chosen country in CountryPickerActivity's shared list; set from the user's
     * country_id in displayData and from the picker result, and read by saveData and updateCountry
     * for the id, name and dial code.
     */
    private int countryArrayIndex = 0;

    /**
     * Request code for the country picker, matched in onActivityResult.
     */
    final private static int COUNTRY_DLG = 101;

    /**
     * Request codes passed to startActivityForResult for the camera and the gallery, matched in
     * onActivityResult.
     */
    private static final int RESULT_TAKE_PHOTO = 200;
    private static final int RESULT_CHOOSE_PHOTO = 201;
    /**
     * Two permission request codes let onRequestPermissionsResult know whether to open the camera
     * (…1) or the gallery (…2) once the permission is granted.
     */
    private static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE1 = 300;
    private static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE2 = 301;
    protected static final String WRITE_EXTERNAL_STORAGE_PERMISSION =
            Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Idle tick counter for checkDelayKeyboard; a key press, a focus gain, a text change or a
     * layout with the keyboard open sets it back to 0, and the keyboard is hidden when it reaches
     * 50 ticks (50 × 100 ms = 5 s).
     */
    private int keyinputDelay = 0;
    /**
     * Count of save retries already scheduled, shared by the network-failure path and the
     * unparsable-response path.
     */
    private int retries = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // Binding must follow setContentView so the annotated fields find their views; displayData
        // and every listener below use those fields.
        ButterKnife.bind(this);


        displayData();
        viewPhotoDlg.setVisibility(View.GONE);

        // Tapping the blank area around the photo dialog closes it without choosing anything.
        viewPhotoDlgBlank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPhotoDlg.setVisibility(View.GONE);
            }
        });

        // One listener serves all three dialog buttons; it hides the dialog first and then
        // branches on the tapped view's id.
        View.OnClickListener btnChangePhotoListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPhotoDlg.setVisibility(View.GONE);
                switch (v.getId()){
                    case R.id.btnLibrary:
                        // askWriteExternalStorage returns true only when the permission is already
                        // held; otherwise it starts the request, and the gallery opens from
                        // onRequestPermissionsResult instead.
                        if (askWriteExternalStorage(false)) {
                            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                            photoPickerIntent.setType("image/*");
                            startActivityForResult(photoPickerIntent, RESULT_CHOOSE_PHOTO);
                        }
                        break;
                    case R.id.btnRemovePhoto:
                        // Only the shown image changes; saveData uploads whatever bitmap imgUser
                        // holds, so this placeholder becomes the sent picture.
                        imgUser.setImageResource(R.mipmap.person);

                        break;
                    case R.id.btnTakePhoto:
                        if (askWriteExternalStorage(true)) {
                            dispatchTakePictureIntent();
                        }
                        break;
                }
            }
        };


        btnRemovePhoto.setOnClickListener(btnChangePhotoListener);
        btnLibrary.setOnClickListener(btnChangePhotoListener);
        btnTakePhoto.setOnClickListener(btnChangePhotoListener);


        // Hiding this label is the flag saveData checks: once it is gone, the password is
        // validated and sent with the profile.
        lblChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lblChangePassword.setVisibility(View.GONE);
            }
        });

        // Both the country area and the dial-code label open the same picker.
        findViewById(R.id.btnCountryArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCountryPicker();
            }
        });

        lblCountryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCountryPicker();
            }
        });


        // show the select photo dialog
        btnEditImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPhotoDlg.setVisibility(View.VISIBLE);
                App.hideKeyboard(EditProfileActivity.this);
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
            }
        });

        // set font style
        App.getInstance().setRobotoLightFontForContainer(findViewById(R.id.content));

        autoHideKeyboard();

        final View activityRootView = findViewById(R.id.content);


        // Compares the window root's height with the content's height after each layout; a gap
        // larger than 200 dp is taken as an open keyboard and resets the idle counter. For
        // example, a 900 px gap where the threshold converts to 600 px resets it, so the poll does
        // not hide a keyboard the user just opened.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                        if (heightDiff > App.dpToPx(getApplicationContext(), 200)) {
                            // if more than 200 dp, it's probably a keyboard...

                            keyinputDelay = 0;
                        }

                    }
                });
    }
    // auto hide keyboard
    private void autoHideKeyboard() {
        // All three listeners only reset keyinputDelay, and each one is attached to all four text
        // fields below.
        View.OnFocusChangeListener showKeyboardListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    keyinputDelay = 0;
                }
            }
        };
        View.OnKeyListener keyActiveListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                keyinputDelay = 0;
                // Returning false leaves the key event to the EditText, so typing still works.
                return false;
            }
        };

        TextWatcher changeTextListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                keyinputDelay = 0;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };

        txtEmail.setOnKeyListener(keyActiveListener);
        txtEmail.setOnFocusChangeListener(showKeyboardListener);
        txtEmail.addTextChangedListener(changeTextListener);

        txtName.setOnKeyListener(keyActiveListener);
        txtName.setOnFocusChangeListener(showKeyboardListener);
        txtName.addTextChangedListener(changeTextListener);

        txtPassword.setOnKeyListener(keyActiveListener);
        txtPassword.setOnFocusChangeListener(showKeyboardListener);
        txtPassword.addTextChangedListener(changeTextListener);

        txtPhonenumber.setOnKeyListener(keyActiveListener);
        txtPhonenumber.setOnFocusChangeListener(showKeyboardListener);
        txtPhonenumber.addTextChangedListener(changeTextListener);

        // Starts the self-rescheduling poll. It keeps posting itself every 100 ms until the screen
        // closes.
        checkDelayKeyboard();
    }
    // polls every 100 ms; hides the keyboard after 50 ticks without input
    private void checkDelayKeyboard() {

        // The counter is raised before the check, so the keyboard hides on the 50th tick after the
        // last reset; it hides only once per idle period, because the counter then moves past 50.
        keyinputDelay++;
        if(keyinputDelay == 50){
            App.hideKeyboard(this);
        }
        // The Handler posts to the calling thread's looper, here the main thread; the runnable
        // calls this method again, which forms a 100 ms loop that ends once isFinishing is true.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing())
                    checkDelayKeyboard();
            }
        }, 100);
    }
    // email check
    public final static boolean isValidEmail(CharSequence target) {
        // Null or empty input returns false before any pattern is compiled.
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            Pattern myemailPattern = Pattern.compile("^[_a-z0-9-]+(\\.[_a-z0-9-]+)*@[a-z0-9-]+(\\.[a-z0-9-]+)*(\\.[a-z]{2,})$", Pattern.CASE_INSENSITIVE);
            return myemailPattern.matcher(target).matches();
        }
    }

    /**
     * Validates the input, writes the photo to the cache and uploads the profile.
     */
    private void saveData(){
        // The id and the dial code are read from the shared list at countryArrayIndex before any
        // validation, so the list must contain that index.
        String country_id = (CountryPickerActivity.getCountryArrayList().get(countryArrayIndex).country_id) + "";
        String country_code = CountryPickerActivity.getCountryArrayList().get(countryArrayIndex).countryNumber;


        if(txtName.getText().toString().length() < 1){

            App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", App.FIRST_ERR, 0);
            return;
        }

        if(isValidEmail(txtEmail.getText().toString()) == false){

            App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", App.EMAIL_ERR, 0);
            return;
        }

        // Dial code "1" needs at least 10 characters, and every other code needs at least 5; only
        // the length is checked. For example, "555123" passes under code 44 but fails under code
        // 1.
        if(country_code.equals("1")){
            if(txtPhonenumber.getText().toString().length() < 10){

                App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", App.INVALID_PHONE, 0);
                return;
            }
        }
        else{
            if(txtPhonenumber.getText().toString().length() < 5){

                App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", App.INVALID_PHONE, 0);
                return;
            }
        }



        try{
            // createNewFile does nothing if the file already exists, and the stream below
            // overwrites it, so each save replaces the same cache file.
            File f=new File(getCacheDir(), "test.png");
            f.createNewFile();
            //Convert bitmap to byte array
            Bitmap bitmap = ((BitmapDrawable) imgUser.getDrawable()).getBitmap();;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
            byte[] bitmapdata = bos.toByteArray();

            //write the bytes in file
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();



            RequestBody requestBody;
            // The password is checked only after the file is written, so a password under 7
            // characters returns before anything is sent.
            if(lblChangePassword.getVisibility() == View.GONE){
                if(txtPassword.getText().toString().length() < 7){

                    App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", App.PWD_ERR, 0);
                    return;
                }

                // The two bodies differ only in the password part; last_name is always sent empty,
                // and user_id comes from App's userModel.
                requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("user_icon", "test.png", RequestBody.create(WebService.MEDIA_TYPE_PNG, f))
                        .addFormDataPart("user_id", App.getInstance().userModel.user_id + "")
                        .addFormDataPart("first_name", txtName.getText().toString())
                        .addFormDataPart("last_name", "")
                        .addFormDataPart("email", txtEmail.getText().toString())
                        .addFormDataPart("phone", txtPhonenumber.getText().toString())
                        .addFormDataPart("country_code", country_code)
                        .addFormDataPart("country_id", country_id)
                        .addFormDataPart("password", txtPassword.getText().toString())
                        .build();
            }
            else{

                requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("user_icon", "test.png", RequestBody.create(WebService.MEDIA_TYPE_PNG, f))
                        .addFormDataPart("user_id", App.getInstance().userModel.user_id + "")
                        .addFormDataPart("first_name", txtName.getText().toString())
                        .addFormDataPart("last_name", "")
                        .addFormDataPart("email", txtEmail.getText().toString())
                        .addFormDataPart("phone", txtPhonenumber.getText().toString())
                        .addFormDataPart("country_code", country_code)
                        .addFormDataPart("country_id", country_id)
                        .build();

            }

            // The spinner cannot be cancelled, so it blocks input until a callback dismisses it.
            kProgressHUD = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(false)
                    .setAnimationSpeed(2)
                    .show();
            WebService.getInstance().saveProfile(this, requestBody, new WebService.WebServiceCallback() {
                @Override
                public void onFailure(Exception e) {
                    if (kProgressHUD.isShowing()) {
                        kProgressHUD.dismiss();
                    }
                    App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", App.POOR_NETWORK, 0);



                    // After 500 ms, saveData runs again from the top. It rereads and revalidates
                    // the fields, rewrites the file and shows a new spinner. This repeats at most
                    // App.MAX_RETRIES times, while the screen is open.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && retries++ < App.MAX_RETRIES)
                                saveData();
                        }
                    }, 500);

                }

                @Override
                public void onResponse(JSONObject resultRoot) {
                    // Clears any failure message that an earlier attempt left on screen.
                    App.getInstance().closeErrorMessage();
                    if (kProgressHUD.isShowing()) {
                        kProgressHUD.dismiss();
                    }
                    try {
                        Boolean status = resultRoot.getBoolean("status");
                        if (status) {
                            // Stores the returned user data, then loads the new icon with
                            // Picasso's memory and network caches bypassed, so an earlier copy of
                            // that URL is not reused.
                            App.getInstance().userModel.setUserData(resultRoot.getJSONObject("data"));

                            Picasso.with(getApplicationContext())
                                    .load(App.getInstance().userModel.icon)
                                    .networkPolicy(NetworkPolicy.NO_CACHE)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .placeholder(R.mipmap.person)
                                    .into(imgUser);


                            finish();

                        } else {
                            // A refusal from the server shows its error_code and error_description
                            // and, unlike the two failure paths, is not retried.
                            App.getInstance().showErrorMessage(getApplicationContext(), "Error", resultRoot.getString("error_code"), resultRoot.getString("error_description"), 0);
                        }
                    } catch (JSONException e) {
                        // An unparsable response is treated like a network failure: the same
                        // message and the same delayed retry.
                        e.printStackTrace();
                        App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", App.POOR_NETWORK, 0);



                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing() && retries++ < App.MAX_RETRIES)
                                    saveData();
                            }
                        }, 500);
                    }

                }
            });
        }catch (IOException e1){
            // Both catches only print the trace; the user sees no message and no retry is
            // scheduled.
            e1.printStackTrace();
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Fills the form from App's userModel; errors from the Picasso load are ignored, and the
     * password always starts blank.
     */
    private void displayData(){
        try {
            Picasso.with(this)
                    .load(App.getInstance().userModel.icon)
                    .placeholder(R.mipmap.person)
                    .into(imgUser);
        }
        catch (Exception e){}
        txtName.setText(App.getInstance().userModel.first_name);
        txtEmail.setText(App.getInstance().userModel.email);
        txtPassword.setText("");
        txtPhonenumber.setText(App.getInstance().userModel.phone);

        // country_id must be a numeric string, because Integer.parseInt throws on anything else
        // and nothing here catches it.
        countryArrayIndex = selectedCountryArrayIndex(Integer.parseInt(App.getInstance().userModel.country_id));
        updateCountry();
    }

    /**
     * @method selectedCountryArrayIndex
     * @description select current country index
     */
    private int selectedCountryArrayIndex(int country_id){
        // Linear search that returns the first matching position; an unknown id falls back to 0,
        // the first country in the list.
        for (int i = 0; i < CountryPickerActivity.getCountryArrayList().size(); i ++){
            CountryModel countryModel = CountryPickerActivity.getCountryArrayList().get(i);
            if(countryModel.country_id == country_id){
                return i;
            }
        }

        return 0;
    }
    /**
     * @description
     * check android version to request permission to write external storage.
     * @return boolean
     */
    private boolean canRevokePermissions() {
        // True from API 23 on, where dangerous permissions are granted at run time.
        return android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean hasPermission(String permission) {
        // Below API 23 the first operand short-circuits to true, so checkSelfPermission is never
        // called on older systems.
        return !canRevokePermissions() ||
                checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected boolean askWriteExternalStorage(boolean istake) {
        // Stays false both when the request has just been started and when it is pending, so
        // callers must not go on in that case.
        boolean isGranted = false;
        final String[] permissions = {WRITE_EXTERNAL_STORAGE_PERMISSION};
        if (!hasPermission(WRITE_EXTERNAL_STORAGE_PERMISSION)) {
            if(istake) {
                requestPermissions(permissions, REQUEST_CODE_WRITE_EXTERNAL_STORAGE1);
            }
            else{
                requestPermissions(permissions, REQUEST_CODE_WRITE_EXTERNAL_STORAGE2);
            }
        } else {
            isGranted = true;
        }
        return isGranted;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] perms, int[] results) {
        switch (requestCode) {
            case REQUEST_CODE_WRITE_EXTERNAL_STORAGE1:
                // results can be empty if the request was interrupted; only a grant opens the
                // camera or the gallery.
                if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                    dispatchTakePictureIntent();
                }
                break;
            case REQUEST_CODE_WRITE_EXTERNAL_STORAGE2:
                if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                    photoPickerIntent.setType("image/*");
                    startActivityForResult(photoPickerIntent, RESULT_CHOOSE_PHOTO);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, perms, results);
                break;
        }
    }



    /**
     * @method dispatchTakePictureIntent
     * @description call camera activity
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no app handles image capture, and then nothing
        // happens.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, RESULT_TAKE_PHOTO);
        }
    }

    /**
     * @method updateCountry
     * @description update country name and region number in the UI
     */
    private void updateCountry(){
        CountryModel myCountry = CountryPickerActivity.getCountryArrayList().get(countryArrayIndex);;
        // Shows only the text before the first "(", so "Canada (CA)" displays as "Canada " with
        // its trailing space.
        lblCountryName.setText(myCountry.countryName.split("\\(")[0]);
        lblCountryCode.setText("+" + myCountry.countryNumber);
    }
    public void showCountryPicker(){
        Intent intent = new Intent(this, CountryPickerActivity.class);
        // Sends the current index so the picker can preselect it; the picker returns its choice
        // under the same extra name.
        intent.putExtra("countryArrayIndex", countryArrayIndex);
        startActivityForResult(intent, COUNTRY_DLG);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String picturePath;
        Cursor cursor;


        switch(requestCode) {
            case COUNTRY_DLG:
                if (resultCode == Activity.RESULT_OK) {

                    // Falls back to index 0, the first country, when the extra is missing.
                    countryArrayIndex = data.getIntExtra("countryArrayIndex", 0);
                    updateCountry();
                }
                break;
            case RESULT_TAKE_PHOTO:
                if(resultCode == RESULT_OK){
                    // Without EXTRA_OUTPUT the camera app returns only a small thumbnail in the
                    // "data" extra, and that thumbnail is what gets shown and uploaded.
                    Bundle extras = data.getExtras();
                    Bitmap photo = (Bitmap) extras.get("data");
                    imgUser.setImageBitmap(photo);

                }
                break;
            case RESULT_CHOOSE_PHOTO:
                if(resultCode == RESULT_OK) {
                    Uri selectedImage = data.getData();
                    // Reads the file path from the MediaStore DATA column. decodeFile then loads
                    // the whole file at its full size. A provider without that column, or without
                    // a path in it, hands the picture over as a stream instead.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
                    cursor.close();
                    // Convert file path into bitmap image using below line.
                    try {
                        imgUser.setImageBitmap(picturePath != null ? BitmapFactory.decodeFile(picturePath)
                                : BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage)));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, including from the camera, the gallery and the
        // country picker.
        App.hideKeyboard(this);
    }
}
