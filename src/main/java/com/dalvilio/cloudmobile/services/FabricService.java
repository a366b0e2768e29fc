/*
 * Sends analytics events through the Fabric SDK's Answers from one shared instance, but only after
 * initialize has turned logging on. initialize stores the enable flag and, when it is true, starts
 * Fabric with Crashlytics. Until initialize is called the flag stays false, and every log call
 * does nothing. logCloudEvent and logDedicatedEvent both go through logEvent, which builds a
 * custom event named after the given string and adds one attribute whose value says which kind of
 * account the event came from.
 */
package com.dalvilio.cloudmobile.services;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

/**
 * Handles singleton logic for Fabric tools
 */
public class FabricService {
    public static final String TAG = "FabricService";

    // Cloud Events
    public static final String CLOUD_ACCOUNT_ADDED = "Cloud Account Added";
    /**
     * Event names for Cloud accounts, meant for logCloudEvent; each name becomes the event name
     * and, after formatting, the attribute key.
     */
    public static final String CLOUD_ACCOUNT_REMOVED = "Cloud Account Removed";
    public static final String CLOUD_LOGIN = "Cloud Login";
    public static final String CLOUD_LOGOUT_MANUALLY = "Cloud Logout Manually";
    public static final String CLOUD_CALL_RACKSPACE_VIEWED = "Cloud Call Rackspace Viewed";
    public static final String CLOUD_SUPPORT_TAB_VIEWED = "Cloud Support Tab Viewed";
    public static final String CLOUD_MONITORING_TAB_VIEWED = "Cloud Monitoring Tab Viewed";
    public static final String CLOUD_TICKETS_TAB_VIEWED = "Cloud Tickets Tab Viewed";
    public static final String CLOUD_SERVERS_TAB_VIEWED = "Cloud Servers Tab Viewed";
    public static final String CLOUD_SERVER_CREATE_STARTED = "Cloud Server Create Started";
    public static final String CLOUD_SERVER_CREATE_ABANDONED = "Cloud Server Create Abandoned";
    public static final String CLOUD_TICKET_CREATE_ABANDONED = "Cloud Ticket Create Abandoned";
    public static final String CLOUD_TICKET_CREATE_STARTED = "Cloud Ticket Create Started";
    public static final String CLOUD_TICKET_CREATE_SUBMITTED = "Cloud Ticket Create Submitted";
    public static final String CLOUD_TICKET_OPENED_FROM_LINK = "Cloud Ticket Opened from Link";
    public static final String CLOUD_TICKET_LIST_VIEWED = "Cloud Ticket List Viewed";
    public static final String CLOUD_TICKET_REPLY_ABANDONED = "Cloud Ticket Reply Abandoned";
    public static final String CLOUD_TICKET_REPLY_SUBMITTED = "Cloud Ticket Reply Submitted";
    public static final String CLOUD_TICKET_REPLY_STARTED = "Cloud Ticket Reply Started";
    public static final String CLOUD_TICKET_DETAIL_VIEWED = "Cloud Ticket Detail Viewed";
    public static final String CLOUD_TICKET_CLOSE_ABANDONED = "Cloud Ticket Close Abandoned";
    public static final String CLOUD_TICKET_CLOSE_WITHOUT_SURVEY = "Cloud Ticket Close Without Survey";
    public static final String CLOUD_TICKET_CLOSE_WITH_SURVEY = "Cloud Ticket Close With Survey";
    public static final String CLOUD_TICKET_ATTACHMENT_ADDED = "Cloud Ticket Attachment Added";
    public static final String CLOUD_TICKET_ATTACHMENT_VIEWED = "Cloud Ticket Attachment Viewed";
    /**
     * Attribute value attached to every event sent by logCloudEvent.
     */
    public static final String CLOUD_TAG = "Cloud";

    // Dedicated Events
    public static final String DEDICATED_ACCOUNT_ADDED = "Dedicated Account Added";
    /**
     * Event names for Dedicated accounts, meant for logDedicatedEvent.
     */
    public static final String DEDICATED_ACCOUNT_REMOVED = "Dedicated Account Removed";
    public static final String DEDICATED_LOGIN = "Dedicated Login";
    public static final String DEDICATED_LOGOUT_MANUALLY = "Dedicated Logout Manually";
    public static final String DEDICATED_CALL_RACKSPACE_VIEWED = "Dedicated Call Rackspace Viewed";
    public static final String DEDICATED_SUPPORT_TAB_VIEWED = "Dedicated Support Tab Viewed";
    public static final String DEDICATED_DEVICES_TAB_VIEWED = "Dedicated Devices Tab Viewed";
    public static final String DEDICATED_TICKETS_TAB_VIEWED = "Dedicated Tickets Tab Viewed";
    public static final String DEDICATED_TICKET_OPENED_FROM_LINK = "Dedicated Ticket Opened from Link";
    /**
     * Attribute value attached to every event sent by logDedicatedEvent.
     */
    public static final String DEDICATED_TAG = "Dedicated";

    /**
     * Created eagerly when the class loads. getInstance hands out this same object, so every
     * caller shares the enable flag.
     */
    public static final FabricService instance = new FabricService();
    public boolean mIsEnabled = false;

    public static FabricService getInstance() {
        return instance;
    }

    public void initialize(Context context, boolean enableFabric) {
        // The flag is stored even when it is false, so a later call with false stops logging again
        // without any Fabric teardown.
        mIsEnabled = enableFabric;
        if (mIsEnabled) {
            Fabric.with(context, new Crashlytics());
        }
    }

    public void logCloudEvent(String event) {
        logEvent(event, CLOUD_TAG);
    }

    public void logDedicatedEvent(String event) {
        logEvent(event, DEDICATED_TAG);
    }

    private void logEvent(String event, String value) {
        if (mIsEnabled) {
            CustomEvent customEvent = new CustomEvent(event);
            // Inserts a space before each capital letter that follows any character, e.g.
            // "TicketOpened" becomes "Ticket Opened".
            String eventFormatted = event.replaceAll("(.)([A-Z])", "$1 $2");
            // The attribute key is the formatted name and its value is the tag, so a Cloud event
            // carries its formatted name mapped to "Cloud".
            customEvent.putCustomAttribute(eventFormatted, value);
            Answers.getInstance().logCustom(customEvent);
        }
    }
}
