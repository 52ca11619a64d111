package com.zendesk.sdk.network.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;
import com.zendesk.sdk.model.access.AnonymousIdentity;

import java.util.ArrayList;

/**
 * Stand-in for the Zendesk SDK's configuration: keeps the desk URL given to init and the
 * identity, and hands them with a feedback configuration to the stand-in support screens as
 * Intent extras. The app and client ids are not needed by the stand-in desk.
 */
public enum ZendeskConfig {
    INSTANCE;

    private String url;
    private AnonymousIdentity identity;

    public void init(Context context, String url, String applicationId, String oauthClientId) {
        this.url = url;
    }

    public void setIdentity(AnonymousIdentity identity) {
        this.identity = identity;
    }

    /** Builds the Intent that opens a stand-in support screen; used by the stand-in screens only. */
    public Intent newIntent(Context context, Class<? extends Activity> screen, ZendeskFeedbackConfiguration configuration) {
        Intent intent = new Intent(context, screen)
                .putExtra("url", url)
                .putExtra("subject", configuration.getRequestSubject())
                .putStringArrayListExtra("tags", new ArrayList<>(configuration.getTags()))
                .putExtra("additional_info", configuration.getAdditionalInfo());
        if (identity != null) {
            intent.putExtra("name", identity.getName()).putExtra("email", identity.getEmail());
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
