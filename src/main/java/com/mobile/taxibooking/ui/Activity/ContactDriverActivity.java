/*
 * Offers a call or a text message to the number in phoneNumber, then closes so that back returns
 * to the screen that opened it.
 */
package com.mobile.taxibooking.ui.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Utility.App;

/**
 * Calls or messages the driver at phoneNumber, which CurrentTripFragment sets from the current trip.
 */
public class ContactDriverActivity extends Activity {

    /**
     * Static, so it keeps the last number set. It must be set before this screen starts: onCreate
     * reads it once for the label, while the buttons read it when tapped.
     */
    public static String phoneNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_driver);

        App.getInstance().setRobotoLightFontForContainer(findViewById(R.id.content));

        ((TextView)findViewById(R.id.lblPhoneNumber)).setText(phoneNumber);

        findViewById(R.id.btnCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in but places no call, so no
                // call permission is needed.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
                finish();
            }
        });

        findViewById(R.id.btnMessage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The smsto: scheme opens a messaging app addressed to the number.
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber)));
                finish();
            }
        });

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
