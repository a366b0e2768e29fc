package com.dalvilio.cloudmobile.models;

import com.dalvilio.cloudmobile.authentication.MainActivity;

/**
 * Provides us the ability to cache actions (e.g. opening a ticket), then run them
 * later on the main activity.
 *
 */
public class CachedAction {
    /**
     * Only OPEN_TICKET carries data, which it keeps in mData; NONE means nothing is pending.
     */
    public enum Action {
        NONE, OPEN_TICKET
    }
    public static final String TAG = "CachedAction";

    public static final CachedAction instance = new CachedAction();

    public Action mAction;
    public String mData;

    public CachedAction() {
        clear();
    }

    private void clear() {
        mAction = Action.NONE;
        mData = null;
    }

    private void executeOpenTicket(final MainActivity mainActivity) {
        String data = mData;
        clear();
        mainActivity.processOpenTicketAction(mainActivity, data);
    }

    public static CachedAction getInstance() {
        return instance;
    }

    /**
     * Replaces any action already cached, along with its data.
     */
    public void cacheOpenTicket(String data) {
        mAction = Action.OPEN_TICKET;
        mData = data;
    }

    public void clearOpenTicket() {
        // Clears only when the pending action is an open-ticket request, so any other pending
        // action stays.
        if (mAction.equals(Action.OPEN_TICKET)) clear();
    }

    /**
     * Runs the action once: it is cleared first, and a ticket that still can't be opened is
     * cached again.
     */
    public void execute(MainActivity activity) {
        switch (mAction) {
            case NONE:
                break;
            case OPEN_TICKET:
                executeOpenTicket(activity);
                break;
        }
    }

    public boolean hasCachedAction() {
        return !mAction.equals(Action.NONE);
    }
}
