/*
 * Shows that a trip was cancelled, with that trip's status, and closes on the close button. The
 * status comes from App's shared trip fields, not from the intent, so the screen that opens this
 * one must have set one of them.
 */
package com.mobile.taxibooking.ui.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Utility.App;

/**
 * Tells the person the trip is cancelled, with the status CancelTripActivity stored on the trip it
 * cancelled (selectedHistory when set, else selectedCurrentTrip).
 */
public class CancelledTripActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancelled_trip);

        App.getInstance().setRobotoLightFontForContainer(findViewById(R.id.content));

        // selectedHistory wins whenever it is set; selectedCurrentTrip is read only when
        // selectedHistory is null.
        String status = (App.getInstance().selectedHistory == null) ? App.getInstance().selectedCurrentTrip.trip_status : App.getInstance().selectedHistory.trip_status;
        ((TextView)findViewById(R.id.lblStatus)).setText("Your trip has been cancelled.\nStatus: " + status);

        ImageView btnClose = findViewById(R.id.btnClose);
        btnClose.setImageResource(R.mipmap.close_icon);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
