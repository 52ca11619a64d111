package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's link share content: the stand-in share dialog hands on the
 * link with its title and quote; the description is shown only by Facebook itself, so it is
 * not kept.
 */
public class ShareLinkContent {

    private final Uri contentUrl;
    private final String contentTitle;
    private final String quote;

    private ShareLinkContent(Builder builder) {
        contentUrl = builder.contentUrl;
        contentTitle = builder.contentTitle;
        quote = builder.quote;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public String getQuote() {
        return quote;
    }

    public static class Builder {

        private Uri contentUrl;
        private String contentTitle;
        private String quote;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            return this;
        }

        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
