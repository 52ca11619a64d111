/*
 * Shows the splash layout and, after a fixed delay, calls the app_init service behind a
 * non-cancellable spinner. A successful response stores the returned signature on the App
 * singleton. It then opens LandingActivity when no user is stored, or MainActivity otherwise, and
 * finishes the splash. Every failure path loops back into appInit, so the splash only moves on
 * after an init call succeeds.
 */
package com.mobile.taxibooking.ui.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Service.WebService;
import com.mobile.taxibooking.ui.Utility.App;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Replaced on each appInit attempt; the callbacks dismiss whichever HUD the field holds when
     * they run.
     */
    private KProgressHUD kProgressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Applies the Roboto Light font to the views under the splash root container.
        App.getInstance().setRobotoLightFontForContainer(findViewById(R.id.activity_splash));
        stopSplash();
    }

    private void stopSplash(){
        // The first init call runs only after 3000 ms, so the splash stays visible for at least
        // that long; it and each retry run only while the splash is still open.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        if (!isFinishing())
                            appInit();
                    }
                },
                3000);
    }

    private void appInit(){
        // A new HUD is created for each attempt, and cancelling is disabled so the user cannot
        // dismiss it while the call is pending.
        kProgressHUD = KProgressHUD.create(SplashActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .show();
        
        // Each failure path dismisses the HUD, shows the poor-network message and schedules
        // another appInit 500 ms later. This repeats until a response arrives with status true,
        // or until the splash is closed.
        WebService.getInstance().app_init(this, new WebService.WebServiceCallback() {
            @Override
            public void onFailure(Exception e) {
                // The isShowing check keeps a HUD that is already hidden from being dismissed
                // again.
                if(kProgressHUD.isShowing()){
                    kProgressHUD.dismiss();
                }
                App.getInstance().showErrorMessage(getApplicationContext(),"Error", "", App.POOR_NETWORK, 0);
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                if (!isFinishing())
                                    appInit();
                            }
                        },
                        500);
            }

            @Override
            public void onResponse(JSONObject resultRoot) {
                // Clears any poor-network message left by an earlier failed attempt before this
                // response is handled.
                App.getInstance().closeErrorMessage();
                if(kProgressHUD.isShowing()){
                    kProgressHUD.dismiss();
                }
                try {
                    // org.json throws JSONException when "status" is missing or not a boolean,
                    // which sends the response to the catch block and into the retry path.
                    Boolean status = resultRoot.getBoolean("status");
                    if(status){
                        // The signature is set before checkLogin, so it is already on the
                        // singleton when the next activity starts.
                        App.getInstance().signature = resultRoot.getString("signature");
                        checkLogin();
                    }else{
                        App.getInstance().showErrorMessage(getApplicationContext(),"Error", "", App.POOR_NETWORK, 0);
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        if (!isFinishing())
                                            appInit();
                                    }
                                },
                                500);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    App.getInstance().showErrorMessage(getApplicationContext(),"Error", "", App.POOR_NETWORK, 0);
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    if (!isFinishing())
                                        appInit();
                                }
                            },
                            500);
                }
            }
        });
    }

    private void checkLogin(){
        // A user_id of 0 is treated as "no signed-in user", so the landing screen is shown; any
        // other id goes straight to the main screen.
        if(App.getInstance().userModel.user_id == 0){
            showLogin();
        }else{
            showMain();
        }
    }

    private void showLogin(){
        Intent intent= new Intent(this, LandingActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    private void showMain(){
        Intent intent= new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onNewIntent(Intent intent){
        // Replaces the stored intent so later getIntent calls return the newest one; nothing in
        // this class reads it.
        setIntent(intent);
    }
}
