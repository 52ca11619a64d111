/*
 * onResume reloads on every showing: it shows "Loading...", fetches the list with OkHttp off the
 * main thread and turns each item into a three-line text row, then show() sets the label and
 * adapter on the UI thread. A URL that won't parse, a failed call or a reply without a readable
 * "requests" array gives the error text.
 */
package com.zendesk.sdk.requests;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the Zendesk SDK's request list: lists this identity's requests from
 * GET requests?name=..&email=.. under the desk URL given to ZendeskConfig.init (subject, status,
 * date and description per row, built in code), reloaded each time the screen shows.
 */
public class RequestActivity extends Activity {

    public TextView lblStatus;
    public ListView listRequests;

    public static void startActivity(Context context, ZendeskFeedbackConfiguration configuration) {
        context.startActivity(ZendeskConfig.INSTANCE.newIntent(context, RequestActivity.class, configuration));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("My requests");
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        lblStatus = new TextView(this);
        lblStatus.setPadding(32, 32, 32, 32);
        listRequests = new ListView(this);
        content.addView(lblStatus);
        content.addView(listRequests, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(content);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lblStatus.setText("Loading...");
        HttpUrl url = HttpUrl.parse(getIntent().getStringExtra("url") + "requests");
        if (url == null) {
            lblStatus.setText("Your requests could not be loaded.");
            return;
        }
        url = url.newBuilder()
                .addQueryParameter("name", getIntent().getStringExtra("name"))
                .addQueryParameter("email", getIntent().getStringExtra("email"))
                .build();
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                show(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                List<String> rows = null;
                try {
                    JSONArray requests = new JSONObject(response.body().string()).getJSONArray("requests");
                    rows = new ArrayList<>();
                    for (int i = 0; i < requests.length(); i++) {
                        JSONObject item = requests.getJSONObject(i);
                        rows.add(item.optString("subject") + "\n" + item.optString("status") + " · "
                                + item.optString("created_at", item.optString("created")) + "\n" + item.optString("description"));
                    }
                } catch (Exception e) {
                } finally {
                    response.close();
                }
                show(rows);
            }
        });
    }

    private void show(final List<String> rows) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rows == null) {
                    lblStatus.setText("Your requests could not be loaded.");
                } else {
                    lblStatus.setText(rows.isEmpty() ? "You have no requests." : "Your requests");
                    listRequests.setAdapter(new ArrayAdapter<>(RequestActivity.this, android.R.layout.simple_list_item_1, rows));
                }
            }
        });
    }
}
