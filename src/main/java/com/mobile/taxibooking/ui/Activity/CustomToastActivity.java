/*
 * Shows a title and message passed as intent extras on a dialog-like screen. The screen closes on
 * a tap anywhere in its content or, when a nonzero DURATION is given, after that many
 * milliseconds. While open it registers itself on App, and onDestroy clears that entry only if it
 * still points here.
 */
package com.mobile.taxibooking.ui.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Utility.App;

public class CustomToastActivity extends Activity {

    /**
     * Delay in milliseconds before the screen closes itself; 0 means it stays open until tapped.
     */
    int duration = 0;

    String dlg_title = "";
    String dlg_content = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_toast);

        App.getInstance().setRobotoLightFontForContainer(findViewById(R.id.content));

        findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // A missing extra gives 0, and DURATION 3000 closes the screen after three seconds unless
        // a tap closes it first.
        duration = getIntent().getIntExtra("DURATION", 0);

        if(duration != 0){
            new Handler().postDelayed(new Runnable(){
                public void run(){
                    finish();
                }
            }, duration);
        }

        TextView lblTitle = findViewById(R.id.lblTitle);
        // The title and content extras are read once, after the timer has been started.
        dlg_title = getIntent().getStringExtra("TITLE");
        lblTitle.setText(dlg_title);

        TextView lblContent = findViewById(R.id.lblContent);
        dlg_content = getIntent().getStringExtra("CONTENT");
        lblContent.setText(dlg_content);

        // Registered on App so other code can reach the open dialog, until it is destroyed.
        App.getInstance().customToastActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer message may have taken the place already; only this screen's own entry goes.
        if (App.getInstance().customToastActivity == this)
            App.getInstance().customToastActivity = null;
    }
}
