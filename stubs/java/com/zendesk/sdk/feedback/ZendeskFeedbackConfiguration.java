package com.zendesk.sdk.feedback;

import java.util.List;

/**
 * Stand-in for the Zendesk SDK's feedback configuration, which the app implements: the subject,
 * tags and additional info that the stand-in contact form sends with the typed message.
 */
public interface ZendeskFeedbackConfiguration {

    List<String> getTags();

    String getAdditionalInfo();

    String getRequestSubject();
}
