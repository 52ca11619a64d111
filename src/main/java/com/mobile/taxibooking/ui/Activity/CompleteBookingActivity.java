/*
 * Shows a static booking-complete screen with a welcome image and a close icon that finishes it;
 * it keeps no state and makes no calls beyond the shared font setup.
 */
package com.mobile.taxibooking.ui.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Utility.App;

public class CompleteBookingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_booking);

        App.getInstance().setRobotoLightFontForContainer(findViewById(R.id.content));

        ((ImageView) findViewById(R.id.imgWelcome)).setImageResource(R.mipmap.welcome);

        ImageView btnClose = findViewById(R.id.btnClose);
        btnClose.setImageResource(R.mipmap.close_icon);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
