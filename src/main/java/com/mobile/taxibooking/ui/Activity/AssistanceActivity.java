/*
 * Shows the assistance screen, which offers three actions: close it, go to trip cancellation, or
 * open a Zendesk contact form prefilled from the shared App state. The cancel and contact actions
 * start their next screen and then finish this one, so it does not stay on the back stack. The
 * contact form reads the user model and either the selected history entry or the current trip from
 * App, so these must be set before the contact button is pressed.
 */
package com.mobile.taxibooking.ui.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Utility.App;
import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;

import java.util.Arrays;
import java.util.List;

public class AssistanceActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assistance);

        // Applies the app's light font to every view under the content container before any
        // listener is attached.
        App.getInstance().setRobotoLightFontForContainer(findViewById(R.id.content));

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting the confirmation screen before finish() hands control straight to it,
                // and pressing back there does not return here.
                startActivity(new Intent(AssistanceActivity.this, CancelTripActivity.class));
                finish();
            }
        });

        findViewById(R.id.btnContact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showZendesk();

                // finish() runs right after the Zendesk screen is launched, so returning from the
                // form skips this screen.
                finish();
            }
        });
    }

    /**
     * Builds the Zendesk configuration as an anonymous class whose getters read App state only
     * when the library calls them, not when the object is created.
     */
    void showZendesk() {
        ZendeskFeedbackConfiguration config = new ZendeskFeedbackConfiguration() {
            @Override
            public List<String> getTags() {
                return Arrays.asList("question", "android");
            }

            @Override
            public String getAdditionalInfo() {
                // The phone line joins a plus sign, the country code and the number with no
                // separator, so country_code "1" and phone "5550100" give "+15550100".
                return String.format("\n\nSender Name : %s\nSender Email : %s \nSender Mobile : +%s%s\n\n", App.getInstance().userModel.first_name, App.getInstance().userModel.email, App.getInstance().userModel.country_code, App.getInstance().userModel.phone);
            }

            @Override
            public String getRequestSubject() {
                // A selected history entry takes priority, and the current trip is used only when
                // no history entry is selected.
                if (App.getInstance().selectedHistory == null)
                    return "Booking Issue for voucher" + App.getInstance().selectedCurrentTrip.voucher_no;
                else
                    return "Booking Issue for voucher" + App.getInstance().selectedHistory.voucher_no;
            }
        };

        ContactZendeskActivity.startActivity(this, config);
    }
}
