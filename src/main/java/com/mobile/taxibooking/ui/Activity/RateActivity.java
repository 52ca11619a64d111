/*
 * Asks the person to rate the app. Rate opens this app's page in the store app, Later simply
 * closes the screen.
 */
package com.mobile.taxibooking.ui.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Utility.App;

/**
 * Asks the person to rate the app: Rate opens the app's store page, Later just closes.
 */
public class RateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);

        App.getInstance().setRobotoLightFontForContainer(findViewById(R.id.content));

        findViewById(R.id.btnRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getPackageName makes the page this app's own, whatever package it is built
                // under.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                finish();
            }
        });

        findViewById(R.id.btnLater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
