/*
 * Holds the process-wide state the screens share: the signed-in account, the last-activity time,
 * the federated sign-in records, and one Volley request queue and Jackson mapper built in
 * onCreate. Service addresses come from two places: fixed paths added to the identity API address,
 * and per-account endpoints read from AccountManager user data. Most account checks read the
 * current account's user data, so they give only their empty answers until setCurrentAccount has
 * run. The federation e-mails and linked account names live in static collections that are loaded
 * from a private preferences file at start and written back in full after each change.
 */
package com.dalvilio.cloudmobile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Pair;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringOverview;
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets;
import com.dalvilio.cloudmobile.app.model.notifications.Notifications;
import com.dalvilio.cloudmobile.app.utils.security.SecurityUtils;
import com.dalvilio.cloudmobile.app.utils.security.UserSessionTimer;
import com.dalvilio.cloudmobile.monitoring.data.ChangelogsResponseJSON;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The application: the signed-in account, the session clock, the shared request queue and JSON
 * mapper, the service addresses, and the lists the tabs keep between screens.
 */
public class RackspaceCloudApplication extends Application {

    /** Where the cloud identity API lives; every other service address builds on it. */
    private static String sAuthUri = "https://identity.api.rackspacecloud.com/v2.0";
    /**
     * Static, so every caller shares it and it outlives any one screen; null means no one is
     * signed in, and getUserData then returns null for every key.
     */
    private static Account sCurrentAccount;
    /**
     * Set when the class loads, so a fresh process starts its inactivity clock at that moment
     * rather than at zero.
     */
    private static long sLastActiveTime = System.currentTimeMillis();
    private static boolean sIsAppInForeground;
    /**
     * Insertion-ordered, so getFederationAccount lists e-mails in the order they were first added;
     * adding the same e-mail a second time changes nothing.
     */
    private static final Set<String> sFederationEmails = new LinkedHashSet<>();
    /**
     * Maps an e-mail to the account name it signed in as; each entry is stored in the same
     * preferences file as the e-mails, under its own e-mail as the key.
     */
    private static final Map<String, String> sLinkedAccounts = new HashMap<>();

    private static final String FEDERATION_PREFS = "federationAccounts";
    private static final String FEDERATION_EMAILS = "emails";
    /**
     * 14 × 60 × 1000 = 840,000 ms, a 14-minute session; getSessionTime is the only place that
     * hands it out.
     */
    private static final long SESSION_TIME = 14 * 60 * 1000;

    private RequestQueue mRequestQueue;
    private ObjectMapper mObjectMapper;
    private UserSessionTimer mUserSessionTimer;
    private boolean mUseProductionApi = true;
    private Object mAnalyticsObject;

    public MonitoringOverview monitoringOverview;
    public ConsolidatedTickets.TicketFilter ctTicketFilters;
    public Pair<ArrayList<ConsolidatedTickets.Ticket>, ConsolidatedTickets.Links> cTOpenTickets;
    public ArrayList<ConsolidatedTickets.Recipient> cTAccountContacts;
    public Pair<ArrayList<Notifications.Notification>, Notifications.Links> notificationList;
    public Notifications.NotificationFilter notificationFilterFilter;
    public Response.Listener<Pair<ChangelogsResponseJSON, Long>> activityChangelogsListener;
    public Response.ErrorListener activityErrorListener;

    @Override
    public void onCreate() {
        super.onCreate();
        // With FAIL_ON_UNKNOWN_PROPERTIES off, JSON fields that have no matching property are
        // skipped instead of failing the whole parse.
        mObjectMapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mRequestQueue = Volley.newRequestQueue(this);
        mUserSessionTimer = new UserSessionTimer(this);
        SecurityUtils.init(this);
        SharedPreferences prefs = getSharedPreferences(FEDERATION_PREFS, Context.MODE_PRIVATE);
        // Clearing first makes the statics mirror the file exactly, with nothing left over from
        // earlier in the process.
        sFederationEmails.clear();
        sLinkedAccounts.clear();
        // The file mixes two shapes: the key FEDERATION_EMAILS holds a string set, and every other
        // key is an e-mail whose string value is the linked account name.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().equals(FEDERATION_EMAILS)) {
                sFederationEmails.addAll(prefs.getStringSet(FEDERATION_EMAILS, new LinkedHashSet<String>()));
            } else {
                // String.valueOf turns any stored value into text, so a value that is not a string
                // still loads instead of throwing.
                sLinkedAccounts.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
    }

    public static String getAuthUri() {
        return sAuthUri;
    }

    public static void setAuthUri(String authUri) {
        sAuthUri = authUri;
    }

    /** Scheme and host of the identity API, where the services outside the catalog live too. */
    public static String getApiRoot() {
        Uri uri = Uri.parse(sAuthUri);
        return uri.getScheme() + "://" + uri.getEncodedAuthority();
    }

    public static long getLastActiveTime() {
        return sLastActiveTime;
    }

    public static void setLastActiveTime() {
        sLastActiveTime = System.currentTimeMillis();
    }

    public static void resetLastActiveTime() {
        sLastActiveTime = System.currentTimeMillis();
    }

    public static void resetCurrentAccount() {
        sCurrentAccount = null;
    }

    public static void setCurrentAccount(Account account) {
        sCurrentAccount = account;
    }

    /**
     * Returns the same static field as getCurrentAccount, but it can be called without an
     * application instance.
     */
    public static Account getRecentAccount() {
        return sCurrentAccount;
    }

    public static void setIsAppInForeground(boolean inForeground) {
        sIsAppInForeground = inForeground;
    }

    public Account getCurrentAccount() {
        return sCurrentAccount;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public ObjectMapper getObjectMapper() {
        return mObjectMapper;
    }

    public UserSessionTimer getUserSessionTimer() {
        return mUserSessionTimer;
    }

    public boolean getUseProductionApi() {
        return mUseProductionApi;
    }

    public void setUseProductionApi(boolean useProductionApi) {
        mUseProductionApi = useProductionApi;
    }

    public long getSessionTime() {
        return SESSION_TIME;
    }

    public Object getAnalyticsObject() {
        return mAnalyticsObject;
    }

    public void setAnalyticsObject(Object analyticsObject) {
        mAnalyticsObject = analyticsObject;
    }

    /**
     * Reads one user-data value of the current account from AccountManager; it is null when no
     * account is set or the key was never stored.
     */
    private String getUserData(String key) {
        if (sCurrentAccount == null) {
            return null;
        }
        return AccountManager.get(this).getUserData(sCurrentAccount, key);
    }

    public String getChangePassUri() {
        // Built on the full auth URI, so it keeps the API version path, unlike the ticket and
        // notification addresses, which start from getApiRoot.
        return sAuthUri + "/users/RAX-AUTH/change-pwd";
    }

    public String getTicketUri() {
        return getApiRoot() + "/ticketing";
    }

    public String getTicketPrefUri() {
        return getApiRoot();
    }

    public String getResourcesUri() {
        return getApiRoot();
    }

    public String getNotificationUri() {
        return getApiRoot() + "/notifications";
    }

    /** The dedicated account's ticket permission, stored at login under its own key. */
    public String getPermission() {
        // Missing data, or no signed-in account, gives an empty string instead of null.
        String permission = getUserData(Constants.DEDICATEDUSERPERMISSION);
        return permission == null ? "" : permission;
    }

    /** A cloud account that works with tickets: it holds a ticketing role or a ticketing endpoint. */
    public boolean isCloudNoTicket() {
        // Only presence counts: any stored value, even an empty one, makes this true.
        return getUserData(Constants.KEY_USER_TICKETING_ROLE) != null
                || getUserData(Constants.KEY_USER_CT_TICKETING_ENDPOINT) != null;
    }

    public boolean isCloudObserver() {
        String roles = getUserData("rolesArrayList");
        // A substring test on the stored roles text, so it matches wherever ticketing:observer
        // appears in it.
        return roles != null && roles.contains("ticketing:observer");
    }

    public boolean isDedicatedUser(Account account) {
        // Works on the account passed in, not on the current one, and a null account is never
        // dedicated; the stored type is compared as text with the constant turned into a string.
        return account != null
                && String.valueOf(Constants.DEDICATED_USER_TYPE).equals(AccountManager.get(this).getUserData(account, Constants.KEY_USER_TYPE));
    }

    public boolean isDedicatedOnBoardedForCTTickets() {
        // Both flags must be stored as exactly the lowercase text true; a missing value or any
        // other text gives false.
        return "true".equals(getUserData(Constants.ROLE_DEDICATED_CT_TICKETING))
                && "true".equals(getUserData(Constants.KEY_DEDICATED_USER_HAS_TICKET_ROLE));
    }

    public void setMonitoringOverview(MonitoringOverview overview) {
        monitoringOverview = overview;
    }

    public void setCtTicketFilters(ConsolidatedTickets.TicketFilter filters) {
        ctTicketFilters = filters;
    }

    public void setCTOpenTickets(Pair<ArrayList<ConsolidatedTickets.Ticket>, ConsolidatedTickets.Links> tickets) {
        cTOpenTickets = tickets;
    }

    public void setCTAccountContacts(ArrayList<ConsolidatedTickets.Recipient> contacts) {
        cTAccountContacts = contacts;
    }

    public void setNotificationList(Pair<ArrayList<Notifications.Notification>, Notifications.Links> list) {
        notificationList = list;
    }

    // Service addresses from the account's service catalog (endpoint:<service>:<region>).

    public String getImagesUri(String region, AccountManager accountManager, Account account) {
        // Reads from the account passed in rather than the current one; the result is null when
        // the catalog held no such service for that region.
        return accountManager.getUserData(account, Constants.getEndpointKey("cloudImages", region));
    }

    public String getPrivateServersUri(String region, AccountManager accountManager, Account account) {
        return accountManager.getUserData(account, Constants.getEndpointKey("cloudServersOpenStack", region));
    }

    public String getPrivateVolumesUri(String region, AccountManager accountManager, Account account) {
        return accountManager.getUserData(account, Constants.getEndpointKey("cloudBlockStorage", region));
    }

    public Uri getPrivateServersLimitUri(Uri serversUri) {
        return serversUri;
    }

    public Uri getPrivateServersServersUri(Uri serversUri) {
        return serversUri;
    }

    /** The compute endpoint itself: its callers append /servers and /os-keypairs. */
    public String getKeyPairUri(String serversUri) {
        return serversUri;
    }

    public String getMonitoringUri(AccountManager accountManager, Account account) {
        // Monitoring has no region, so the key is built with a null region.
        return accountManager.getUserData(account, Constants.getEndpointKey("cloudMonitoring", null));
    }

    public String getMonitoringOverViewUrl(String tenantId) {
        String url = getUserData(Constants.getEndpointKey("cloudMonitoring", null));
        // Prefers the catalog endpoint stored for the current account; without it, the address is
        // built from the API root and the tenant id.
        return url != null ? url : getApiRoot() + "/monitoring/v1.0/" + tenantId;
    }

    public String getMonitoringUrlIfEmpty(String url) {
        // A non-empty address passes through unchanged; null or empty falls back to the overview
        // address for the stored tenant id.
        if (url != null && !url.isEmpty()) {
            return url;
        }
        return getMonitoringOverViewUrl(getUserData(Constants.KEY_TENANT_ID));
    }

    // Accounts signed in through an identity provider (organisation login): the e-mails used,
    // and the account name each one signed in as.

    private void saveFederationAccounts() {
        // getBaseContext is null before the application is attached to its context, and
        // getSharedPreferences needs that context, so nothing is written then.
        if (getBaseContext() == null) {
            return;
        }
        // Calling clear() and then rewriting everything keeps the file an exact copy of the
        // statics, so removed entries disappear from disk too; apply writes in the background.
        SharedPreferences.Editor editor = getSharedPreferences(FEDERATION_PREFS, Context.MODE_PRIVATE).edit().clear();
        editor.putStringSet(FEDERATION_EMAILS, new LinkedHashSet<>(sFederationEmails));
        for (Map.Entry<String, String> entry : sLinkedAccounts.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    public boolean isFederatedAccount() {
        // True once at least one e-mail has signed in through an identity provider;
        // isFederationAccountCountZero is its exact negation.
        return !sFederationEmails.isEmpty();
    }

    public boolean isFederationAccountCountZero() {
        return sFederationEmails.isEmpty();
    }

    public ArrayList<String> getFederationAccount() {
        // A copy in insertion order, so changing it leaves the stored e-mails alone.
        return new ArrayList<>(sFederationEmails);
    }

    public void setFederationAccount(String email, Boolean isFederation) {
        // isFederation is unboxed here, so it must not be null.
        if (isFederation) {
            sFederationEmails.add(email);
        } else {
            sFederationEmails.remove(email);
        }
        saveFederationAccounts();
    }

    public void updateFederationAccount(String email, String accountName) {
        // Replaces any earlier account name for the same e-mail.
        sLinkedAccounts.put(email, accountName);
        saveFederationAccounts();
    }

    public void removeFederationAccount(String email) {
        // Drops the e-mail only; its linked account name stays until
        // removeLoggedInFederationAccount removes it, and the reverse holds for that method.
        sFederationEmails.remove(email);
        saveFederationAccounts();
    }

    public void removeLoggedInFederationAccount(String email) {
        sLinkedAccounts.remove(email);
        saveFederationAccounts();
    }

    public Map<String, String> loadMap() {
        // A copy, so callers cannot change the stored map through it.
        return new HashMap<>(sLinkedAccounts);
    }
}
