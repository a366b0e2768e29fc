/*
 * Part of the cloud API stand-in (see CloudStandIn): identity v2.0 and the dedicated portal's
 * sign-in, with the users it is started with.
 *
 * Identity (under /v2.0): POST tokens with password, passcode (X-SessionId) or token+tenantId
 * credentials; a multi-factor user first gets 401 + WWW-Authenticate "OS-MF sessionId='..',
 * factor='..'"; a user whose password expired gets 401 with AUTH-001; GET tokens/<id> checks a
 * token; POST users/RAX-AUTH/change-pwd; GET users/<id>/roles.
 * Dedicated portal: GET /portal/auth/signinIdentityToken (session id + load-balancer cookie) and
 * the ticket preferences: GET /ticketing/user-preferences/portal-access and .../account-preferences/
 * portal-access (Account-ID); /ticketing/accounts is TicketsApi's.
 *
 * The token answer's service catalog points every service at the stand-in root:
 *   cloudServersOpenStack:<R>  root/compute/<R>/v2/<tenant>      (R = DFW, ORD, IAD)
 *   cloudImages:<R>            root/images/<R>/v2
 *   cloudBlockStorage:<R>      root/volumes/<R>/v1/<tenant>
 *   cloudMonitoring            root/monitoring/v1.0/<tenant>
 */
package com.dalvilio.cloudmobile.standin;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.dalvilio.cloudmobile.standin.CloudStandIn.JSON;
import static com.dalvilio.cloudmobile.standin.CloudStandIn.json;

/**
 * Answers identity and portal requests through the routes the constructor registers on the
 * CloudStandIn server. All handlers share the public users, tokens and mfaSessions maps, which
 * tests may also read or change directly. A password sign-in fails, opens a multi-factor session,
 * or issues a token through issueToken. A passcode sign-in takes that session and removes it
 * before issuing its own token, so each session works only once. The other handlers look up the
 * X-Auth-Token header among these tokens, including tokens a test issues through issueToken, and
 * access builds every token answer from the user and the server's root.
 */
public class IdentityApi {

    public static final String PASSWORD = "Secret-pass1";
    public static final String[] REGIONS = {"DFW", "ORD", "IAD"};

    /** A user identity knows. Tests may change its fields (password, passcode, opt-ins). */
    public static class User {
        public final String name;
        public final String id;
        public final String tenantId;
        public final List<String> roles;
        public String password = PASSWORD;
        /** Multi-factor: null for none, else "SMS" or "OTP"; the passcode it accepts. */
        public String mfaFactor;
        public String passcode = "246810";
        public boolean passwordExpired;
        /** Dedicated ticket preferences: the user's own (null: none stored, answered 404) and the account's. */
        public Boolean userPortalOptIn;
        public boolean accountPortalOptIn;

        User(String name, String tenantId, String... roles) {
            this.name = name;
            this.id = "u-" + name;
            this.tenantId = tenantId;
            this.roles = new ArrayList<>(Arrays.asList(roles));
        }
    }

    private final CloudStandIn mServer;
    public final Map<String, User> users = new LinkedHashMap<>();
    /** Issued tokens and multi-factor sessions, each to its user; portal session ids handed out. */
    public final Map<String, User> tokens = new LinkedHashMap<>();
    public final Map<String, User> mfaSessions = new LinkedHashMap<>();
    public final List<String> portalSessions = new ArrayList<>();
    /** When set, the portal's sign-in answers 503. */
    public boolean portalDown;

    public final User cloudUser = add(new User("clouduser", "100001",
            "identity:default", "ticketing:admin", "nova:admin", "monitoring:admin"));
    public final User dedicatedUser = add(new User("dedicateduser", "hybrid:200002",
            "identity:default", "dedicated:default"));
    public final User mfaUser = add(new User("mfauser", "100003",
            "identity:default", "ticketing:admin", "nova:admin", "monitoring:admin"));
    public final User expiredUser = add(new User("expireduser", "100004",
            "identity:default", "ticketing:admin", "nova:admin", "monitoring:admin"));

    IdentityApi(CloudStandIn server) {
        mServer = server;
        mfaUser.mfaFactor = "SMS";
        expiredUser.passwordExpired = true;
        server.route("POST", "/v2.0/tokens", this::tokens);
        server.route("GET", "/v2.0/tokens/([^/]+)", this::checkToken);
        server.route("POST", "/v2.0/users/RAX-AUTH/change-pwd", this::changePassword);
        server.route("GET", "/v2.0/users/([^/]+)/roles", this::roles);
        server.route("GET", "/portal/auth/signinIdentityToken", this::portalSession);
        server.route("GET", "/ticketing/user-preferences/portal-access", this::userPreference);
        server.route("GET", "/ticketing/account-preferences/portal-access", this::accountPreference);
    }

    private User add(User user) {
        users.put(user.name, user);
        return user;
    }

    /** A token for the user as if it had signed in elsewhere (e.g. through its organisation). */
    public String issueToken(User user) {
        String token = "tok-" + UUID.randomUUID();
        tokens.put(token, user);
        return token;
    }

    private static CloudStandIn.Reply unauthorized(String message) throws Exception {
        return json(401, map("unauthorized", map("code", 401, "message", message)));
    }

    private CloudStandIn.Reply tokens(CloudStandIn.Call call) throws Exception {
        JsonNode auth = JSON.readTree(call.body).path("auth");
        if (auth.has("passwordCredentials")) {
            JsonNode credentials = auth.get("passwordCredentials");
            User user = users.get(credentials.path("username").asText());
            if (user == null || !user.password.equals(credentials.path("password").asText())) {
                return unauthorized("Username or password is invalid.");
            }
            if (user.passwordExpired) {
                return unauthorized("Password is expired. AUTH-001");
            }
            if (user.mfaFactor != null) {
                String sessionId = "mfa-" + UUID.randomUUID();
                mfaSessions.put(sessionId, user);
                return unauthorized("Additional authentication credentials required.")
                        .header("WWW-Authenticate", "OS-MF sessionId='" + sessionId + "', factor='" + user.mfaFactor + "'");
            }
            return access(user, issueToken(user), "PASSWORD");
        }
        if (auth.has("RAX-AUTH:passcodeCredentials")) {
            User user = mfaSessions.get(call.header("X-SessionId"));
            if (user == null || !user.passcode.equals(auth.get("RAX-AUTH:passcodeCredentials").path("passcode").asText())) {
                return unauthorized("Error code: 'MFA-001'; Invalid passcode or session.");
            }
            mfaSessions.remove(call.header("X-SessionId"));
            return access(user, issueToken(user), "PASSWORD", "PASSCODE");
        }
        if (auth.has("token")) {
            User user = tokens.get(auth.path("token").path("id").asText());
            if (user == null || !user.tenantId.equals(auth.path("tenantId").asText())) {
                return unauthorized("Token or tenant is invalid.");
            }
            return access(user, issueToken(user), "FEDERATION");
        }
        return json(400, map("badRequest", map("code", 400, "message", "Invalid credentials.")));
    }

    private CloudStandIn.Reply checkToken(CloudStandIn.Call call) throws Exception {
        User user = tokens.get(call.groups.get(0));
        if (tokens.get(call.header("X-Auth-Token")) == null) {
            return unauthorized("No valid token provided.");
        }
        if (user == null) {
            return json(404, map("itemNotFound", map("code", 404, "message", "Token not found.")));
        }
        return access(user, call.groups.get(0), "FEDERATION");
    }

    private CloudStandIn.Reply changePassword(CloudStandIn.Call call) throws Exception {
        JsonNode credentials = JSON.readTree(call.body).path("RAX-AUTH:changePasswordCredentials");
        User user = users.get(credentials.path("username").asText());
        if (user == null || !user.password.equals(credentials.path("password").asText())) {
            return unauthorized("Username or password is invalid.");
        }
        String newPassword = credentials.path("newPassword").asText();
        if (newPassword.length() < 8 || newPassword.equals(user.password)) {
            return json(400, map("badRequest", map("code", 400, "message", "Password does not meet the policy.")));
        }
        user.password = newPassword;
        user.passwordExpired = false;
        return new CloudStandIn.Reply(204, null);
    }

    private CloudStandIn.Reply roles(CloudStandIn.Call call) throws Exception {
        User caller = tokens.get(call.header("X-Auth-Token"));
        if (caller == null) {
            return unauthorized("No valid token provided.");
        }
        for (User user : users.values()) {
            if (user.id.equals(call.groups.get(0))) {
                return json(200, map("roles", roleList(user)));
            }
        }
        return json(404, map("itemNotFound", map("code", 404, "message", "User not found.")));
    }

    private CloudStandIn.Reply portalSession(CloudStandIn.Call call) throws Exception {
        User user = tokens.get(call.header("X-Auth-Token"));
        if (portalDown) {
            return json(503, map("message", "Portal unavailable."));
        }
        if (user == null || !user.roles.contains("dedicated:default")) {
            return unauthorized("Not a dedicated account.");
        }
        String sessionId = "portal-" + UUID.randomUUID();
        portalSessions.add(sessionId);
        return json(200, map("sessionId", sessionId))
                .header("Set-Cookie", "BIGipServerPOOL-portal=" + portalSessions.size() + ".20480.0000; path=/");
    }

    private CloudStandIn.Reply userPreference(CloudStandIn.Call call) throws Exception {
        User user = tokens.get(call.header("X-Auth-Token"));
        if (user == null) {
            return unauthorized("No valid token provided.");
        }
        if (user.userPortalOptIn == null) {
            return json(404, map("message", "No user preference stored."));
        }
        return json(200, map("opt-in", String.valueOf(user.userPortalOptIn)));
    }

    private CloudStandIn.Reply accountPreference(CloudStandIn.Call call) throws Exception {
        User user = tokens.get(call.header("X-Auth-Token"));
        if (user == null || !user.tenantId.equals(call.header("Account-ID"))) {
            return unauthorized("No valid token for this account.");
        }
        return json(200, map("opt-in", String.valueOf(user.accountPortalOptIn)));
    }

    private List<Object> roleList(User user) {
        List<Object> roles = new ArrayList<>();
        for (String role : user.roles) {
            roles.add(map("id", "r-" + role, "name", role, "tenantId", user.tenantId));
        }
        return roles;
    }

    private CloudStandIn.Reply access(User user, String token, String... authenticatedBy) throws Exception {
        String root = mServer.root();
        List<Object> catalog = new ArrayList<>();
        catalog.add(service("cloudServersOpenStack", "compute", root + "/compute/%s/v2/" + user.tenantId));
        catalog.add(service("cloudImages", "image", root + "/images/%s/v2"));
        catalog.add(service("cloudBlockStorage", "volume", root + "/volumes/%s/v1/" + user.tenantId));
        catalog.add(map("name", "cloudMonitoring", "type", "rax:monitor", "endpoints",
                List.of(map("tenantId", user.tenantId, "publicURL", root + "/monitoring/v1.0/" + user.tenantId))));
        // Every token answer carries the same fixed, far-future expiry, whereas the real identity
        // service gives each token a limited lifetime.
        return json(200, map("access", map(
                "token", map("id", token, "expires", "2099-01-01T00:00:00.000Z",
                        "tenant", map("id", user.tenantId, "name", user.tenantId),
                        "RAX-AUTH:authenticatedBy", Arrays.asList(authenticatedBy)),
                "user", map("id", user.id, "name", user.name, "email", user.name + "@example.com",
                        "RAX-AUTH:defaultRegion", "DFW", "roles", roleList(user)),
                "serviceCatalog", catalog)));
    }

    private static Map<String, Object> service(String name, String type, String urlPattern) {
        List<Object> endpoints = new ArrayList<>();
        for (String region : REGIONS) {
            endpoints.add(map("region", region, "publicURL", String.format(urlPattern, region)));
        }
        return map("name", name, "type", type, "endpoints", endpoints);
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
