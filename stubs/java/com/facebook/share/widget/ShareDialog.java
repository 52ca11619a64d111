package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK's share dialog (a host program): hands the link on as a plain
 * ACTION_SEND share intent, the quote and the link as its text and the title as its subject.
 */
public class ShareDialog {

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(ShareLinkContent content) {
        activity.startActivity(new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, content.getContentTitle())
                .putExtra(Intent.EXTRA_TEXT, (content.getQuote() == null ? "" : content.getQuote() + " ") + content.getContentUrl()));
    }
}
