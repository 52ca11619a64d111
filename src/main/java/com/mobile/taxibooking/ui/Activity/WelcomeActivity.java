/*
 * Shows a full-screen welcome image with Roboto Light text and a close button. Tapping the close
 * button finishes the activity and returns to whatever screen opened it.
 */
package com.mobile.taxibooking.ui.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Utility.App;

public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        App.getInstance().setRobotoLightFontForContainer(findViewById(R.id.content));
        ImageView imgWelcome = findViewById(R.id.imgWelcome);
        // The image and the close icon are set in code from mipmap resources.
        imgWelcome.setImageResource(R.mipmap.welcome);

        ImageView btnClose = findViewById(R.id.btnClose);
        btnClose.setImageResource(R.mipmap.close_icon);
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
