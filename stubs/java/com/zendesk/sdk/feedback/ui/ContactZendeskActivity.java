/*
 * Builds its form in code, and send() refuses an empty trimmed message, posts the JSON with OkHttp
 * off the main thread and keeps Send disabled until showResult, back on the UI thread, either
 * closes the screen after a 2xx reply or re-enables the button.
 */
package com.zendesk.sdk.feedback.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the Zendesk SDK's contact screen: a plain form (message field and Send button,
 * built in code) that posts the typed message with the configuration's subject, tags and
 * additional info and the identity's name and email as JSON to "requests" under the desk URL
 * given to ZendeskConfig.init, then closes with "Request sent".
 */
public class ContactZendeskActivity extends Activity {

    public EditText txtMessage;
    public Button btnSend;

    public static void startActivity(Context context, ZendeskFeedbackConfiguration configuration) {
        context.startActivity(ZendeskConfig.INSTANCE.newIntent(context, ContactZendeskActivity.class, configuration));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Contact us");
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(32, 32, 32, 32);
        TextView lblSubject = new TextView(this);
        lblSubject.setText(getIntent().getStringExtra("subject"));
        txtMessage = new EditText(this);
        txtMessage.setHint("How can we help you?");
        txtMessage.setMinLines(4);
        btnSend = new Button(this);
        btnSend.setText("Send");
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        content.addView(lblSubject);
        content.addView(txtMessage);
        content.addView(btnSend);
        setContentView(content);
    }

    private void send() {
        String message = txtMessage.getText().toString().trim();
        if (message.isEmpty()) {
            txtMessage.setError("Please enter a message");
            return;
        }
        Request request;
        try {
            JSONObject body = new JSONObject();
            body.put("subject", getIntent().getStringExtra("subject"));
            body.put("description", message);
            body.put("tags", new JSONArray(getIntent().getStringArrayListExtra("tags")));
            body.put("additional_info", getIntent().getStringExtra("additional_info"));
            body.put("name", getIntent().getStringExtra("name"));
            body.put("email", getIntent().getStringExtra("email"));
            request = new Request.Builder()
                    .url(getIntent().getStringExtra("url") + "requests")
                    .post(RequestBody.create(MediaType.parse("application/json"), body.toString()))
                    .build();
        } catch (Exception e) {
            showResult(false);
            return;
        }
        btnSend.setEnabled(false);
        // Sent without credentials, unlike the Zendesk SDK, which authenticates with the ids given
        // to init.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showResult(false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean sent = response.isSuccessful();
                response.close();
                showResult(sent);
            }
        });
    }

    private void showResult(final boolean sent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sent) {
                    Toast.makeText(ContactZendeskActivity.this, "Request sent", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(ContactZendeskActivity.this, "Request failed", Toast.LENGTH_SHORT).show();
                    btnSend.setEnabled(true);
                }
            }
        });
    }
}
