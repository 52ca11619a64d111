/*
 * Offers three ways forward from the sign-up start screen: a Facebook login, plain account
 * creation, and a link to the login screen, with a back button that closes it. A Facebook login
 * goes through the SDK's LoginManager, and its result comes back through onActivityResult to the
 * CallbackManager. On success, a Graph request for id, name and email runs asynchronously, its
 * values are copied into the static fields, and SignupPhoneActivity starts. isFacebook records
 * which path was taken: it is set true only after that Graph response and false on the other two
 * paths.
 */
package com.mobile.taxibooking.ui.Activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Utility.App;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupMainActivity extends AppCompatActivity {

    /**
     * These fields are static, so their values outlive this activity and are shared by every
     * instance; fID, fEmail and fName are only ever overwritten here, never cleared.
     */
    public static boolean isFacebook = false;
    /**
     * Like fEmail and fName, this keeps its previous value when the profile response has no id.
     */
    public static String fID = "";
    /**
     * fEmail and fName keep whatever they held before when the profile lacks that field.
     */
    public static String fEmail = "";
    public static String fName = "";

    @BindView(R.id.lblSignupStatic)
    TextView lblSignupStatic;
    @BindView(R.id.lblFacebook)
    TextView lblFacebook;
    @BindView(R.id.btnFacebook)
    LinearLayout btnFacebook;
    @BindView(R.id.btnCreateAccount)
    TextView btnCreateAccount;
    @BindView(R.id.lblAlready)
    TextView lblAlready;
    @BindView(R.id.lblSignin)
    TextView lblSignin;

    /**
     * Created in onCreate and given every activity result below; without that forwarding the login
     * callback would never run.
     */
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_main);
        ButterKnife.bind(this);
        // Loaded from the app's assets once and applied to the five views below.
        Typeface tfl = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        lblSignupStatic.setTypeface(tfl);
        lblFacebook.setTypeface(tfl);
        btnCreateAccount.setTypeface(tfl);
        lblAlready.setTypeface(tfl);
        lblSignin.setTypeface(tfl);

        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requests read access to the public profile and the email address; the outcome
                // arrives through the callback registered further down.
                LoginManager.getInstance().logInWithReadPermissions(SignupMainActivity.this, Arrays.asList("public_profile", "email"));
            }
        });
        lblSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignupMainActivity.isFacebook = false;
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFacebook = false;
                startActivity(new Intent(getApplicationContext(), SignupPhoneActivity.class));
            }
        });


        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A null token only shows the error message; the profile is still read and
                        // the next screen still opens.
                        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                        if (refreshedToken == null) {
                            App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", "Google play serverce is not running!\nPlease open the GMS service and try again!", 0);
                        }
                        // Each field is read in its own try block, so a missing one does not stop
                        // the others from being read.
                        try {
                            fID = object.getString("id");
                        } catch (JSONException e) {
                        }
                        try {
                            fName = object.getString("name");
                        } catch (JSONException e) {
                        }
                        try {
                            fEmail = object.getString("email");
                        } catch (JSONException e) {
                        }
                        isFacebook = true;
                        // Started from the Graph callback, so the next screen opens only once the
                        // profile request has finished.
                        startActivity(new Intent(getApplicationContext(), SignupPhoneActivity.class));
                    }
                });
                // Restricts the request to these fields, the ones the callback reads.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", "Facebook login canceled.", 0);
            }

            @Override
            public void onError(FacebookException e) {
                App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", "Facebook login failed.", 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the Facebook login result to the CallbackManager, which dispatches it to
        // onSuccess, onCancel or onError.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
