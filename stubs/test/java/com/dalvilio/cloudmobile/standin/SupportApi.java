/*
 * Part of the cloud API stand-in (see CloudStandIn): the support tab's endpoints, with in-memory
 * state per identity user id.
 *
 *   GET  /support/phone-numbers                       the support phone numbers (phoneNumbers)
 *   GET  /status                                      the system status page
 *   GET  /v2.0/users/<id>                             the user, with its phone PIN and multi-factor state
 *   POST /v2.0/users/<id>                             {"user":{"RAX-AUTH:phonePin":".."}}: a new PIN
 *   PUT  /v2.0/users/<id>/RAX-AUTH/phone-pin/unlock   unlocks a locked PIN
 *   under /v2.0/users/<id>/RAX-AUTH/multi-factor:
 *   GET devices; POST mobile-phones, POST mobile-phones/<p>/verificationcode (the code "sent" is
 *   kept in smsCodes), POST mobile-phones/<p>/verify, DELETE mobile-phones/<p>; POST otp-devices
 *   (a new secret in keyUri), POST otp-devices/<o>/verify (TOTP of that secret), DELETE
 *   otp-devices/<o>; POST bypass-codes; PUT (enable with a factor type / disable); DELETE.
 * Turning multi-factor on or off sets the identity user's factor (IdentityApi), so its next
 * password sign-in gets the two-factor challenge.
 */
package com.dalvilio.cloudmobile.standin;

import com.fasterxml.jackson.databind.JsonNode;

import org.jboss.aerogear.security.otp.Totp;
import org.jboss.aerogear.security.otp.api.Base32;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static com.dalvilio.cloudmobile.standin.CloudStandIn.JSON;
import static com.dalvilio.cloudmobile.standin.CloudStandIn.json;

public class SupportApi {

    /** What identity holds for one user beyond its sign-in. */
    public static class UserState {
        public final String id;
        public String phonePin = "135790";
        public String phonePinState = "ACTIVE";
        public boolean mfaEnabled;
        public String factorType;
        public final List<Map<String, Object>> phones = new ArrayList<>();
        public final List<Map<String, Object>> otpDevices = new ArrayList<>();
        /** Secret of each OTP device, by id. */
        public final Map<String, String> otpSecrets = new LinkedHashMap<>();
        /** The code last "sent" by SMS to each phone, by id. */
        public final Map<String, String> smsCodes = new LinkedHashMap<>();
        public final List<String> bypassCodes = new ArrayList<>();

        UserState(String id) {
            this.id = id;
        }
    }

    private final CloudStandIn mServer;
    private final Random mRandom = new Random();
    private int mNextId = 1;
    public final Map<String, UserState> users = new LinkedHashMap<>();
    /** Served by GET /support/phone-numbers; tests may change it. */
    public final List<Map<String, Object>> phoneNumbers = new ArrayList<>();

    SupportApi(CloudStandIn server) {
        mServer = server;
        phoneNumbers.add(number("uk", "+44", "20 8734 2600", false));
        phoneNumbers.add(number("us", "+1", "800 961 4454", true));
        phoneNumbers.add(number("au", "+61", "2 8310 4300", false));
        String mfa = "/v2.0/users/([^/]+)/RAX-AUTH/multi-factor";
        server.route("GET", "/support/phone-numbers", call -> json(200, Map.of("phoneNumbers", phoneNumbers)));
        server.route("GET", "/status", call -> new CloudStandIn.Reply(200,
                "<html><body><h1>System Status</h1><p>All systems operational.</p></body></html>").header("Content-Type", "text/html"));
        server.route("GET", "/v2.0/users/([^/]+)", call -> json(200, Map.of("user", userJson(state(call)))));
        server.route("POST", "/v2.0/users/([^/]+)", this::updateUser);
        server.route("PUT", "/v2.0/users/([^/]+)/RAX-AUTH/phone-pin/unlock", call -> {
            state(call).phonePinState = "ACTIVE";
            return new CloudStandIn.Reply(204, null);
        });
        server.route("GET", mfa + "/devices", call -> json(200, Map.of("RAX-AUTH:multiFactorDevices",
                Map.of("mobilePhones", state(call).phones, "otpDevices", state(call).otpDevices))));
        server.route("POST", mfa + "/mobile-phones", this::addPhone);
        server.route("POST", mfa + "/mobile-phones/([^/]+)/verificationcode", this::sendCode);
        server.route("POST", mfa + "/mobile-phones/([^/]+)/verify", this::verifyPhone);
        server.route("DELETE", mfa + "/mobile-phones/([^/]+)", call -> remove(state(call).phones, call.groups.get(1)));
        server.route("POST", mfa + "/otp-devices", this::addOtpDevice);
        server.route("POST", mfa + "/otp-devices/([^/]+)/verify", this::verifyOtpDevice);
        server.route("DELETE", mfa + "/otp-devices/([^/]+)", call -> remove(state(call).otpDevices, call.groups.get(1)));
        server.route("POST", mfa + "/bypass-codes", this::bypassCodes);
        server.route("PUT", mfa, this::updateMultiFactor);
        server.route("DELETE", mfa, call -> {
            UserState user = state(call);
            user.phones.clear();
            user.otpDevices.clear();
            setMultiFactor(user, false, null);
            return new CloudStandIn.Reply(204, null);
        });
    }

    private static Map<String, Object> number(String flag, String countryCode, String phoneNumber, boolean primary) {
        Map<String, Object> number = new LinkedHashMap<>();
        number.put("flag", flag);
        number.put("countryCode", countryCode);
        number.put("phoneNumber", phoneNumber);
        number.put("primary", primary);
        return number;
    }

    public UserState state(String userId) {
        return users.computeIfAbsent(userId, UserState::new);
    }

    private UserState state(CloudStandIn.Call call) {
        return state(call.groups.get(0));
    }

    private static CloudStandIn.Reply badRequest(String message) throws Exception {
        return json(400, Map.of("badRequest", Map.of("code", 400, "message", message)));
    }

    private Map<String, Object> userJson(UserState user) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", user.id);
        json.put("username", user.id.startsWith("u-") ? user.id.substring(2) : user.id);
        json.put("enabled", true);
        json.put("RAX-AUTH:multiFactorEnabled", user.mfaEnabled);
        if (user.factorType != null) json.put("RAX-AUTH:factorType", user.factorType);
        json.put("RAX-AUTH:multiFactorState", user.mfaEnabled ? "ACTIVE" : "INACTIVE");
        json.put("RAX-AUTH:phonePin", user.phonePin);
        json.put("RAX-AUTH:phonePinState", user.phonePinState);
        return json;
    }

    private CloudStandIn.Reply updateUser(CloudStandIn.Call call) throws Exception {
        UserState user = state(call);
        JsonNode pin = JSON.readTree(call.body).path("user").path("RAX-AUTH:phonePin");
        if (!pin.isMissingNode()) {
            if (!pin.asText().matches("\\d{6}")) return badRequest("Phone PIN must be 6 digits.");
            user.phonePin = pin.asText();
        }
        return json(200, Map.of("user", userJson(user)));
    }

    private Map<String, Object> find(List<Map<String, Object>> devices, String id) {
        for (Map<String, Object> device : devices) {
            if (id.equals(device.get("id"))) return device;
        }
        return null;
    }

    private CloudStandIn.Reply remove(List<Map<String, Object>> devices, String id) throws Exception {
        Map<String, Object> device = find(devices, id);
        if (device == null) return json(404, Map.of("itemNotFound", Map.of("code", 404, "message", "Device not found.")));
        devices.remove(device);
        return new CloudStandIn.Reply(204, null);
    }

    private CloudStandIn.Reply addPhone(CloudStandIn.Call call) throws Exception {
        UserState user = state(call);
        String number = JSON.readTree(call.body).path("RAX-AUTH:mobilePhone").path("number").asText();
        String digits = number.replaceAll("[^0-9]", "");
        if (digits.length() < 10) return badRequest("The phone number is not valid.");
        Map<String, Object> phone = new LinkedHashMap<>();
        phone.put("number", "+" + (digits.length() == 10 ? "1" + digits : digits));
        phone.put("verified", false);
        phone.put("id", "phone-" + mNextId++);
        user.phones.add(phone);
        return json(201, Map.of("RAX-AUTH:mobilePhone", phone));
    }

    private CloudStandIn.Reply sendCode(CloudStandIn.Call call) throws Exception {
        UserState user = state(call);
        if (find(user.phones, call.groups.get(1)) == null) return json(404, Map.of("itemNotFound", Map.of("code", 404, "message", "Phone not found.")));
        user.smsCodes.put(call.groups.get(1), String.format("%06d", mRandom.nextInt(1000000)));
        return new CloudStandIn.Reply(202, null);
    }

    private CloudStandIn.Reply verifyPhone(CloudStandIn.Call call) throws Exception {
        UserState user = state(call);
        Map<String, Object> phone = find(user.phones, call.groups.get(1));
        String code = JSON.readTree(call.body).path("RAX-AUTH:verificationCode").path("code").asText();
        if (phone == null || !code.equals(user.smsCodes.get(call.groups.get(1)))) {
            return badRequest("The provided pin is either invalid or expired.");
        }
        phone.put("verified", true);
        return new CloudStandIn.Reply(204, null);
    }

    private CloudStandIn.Reply addOtpDevice(CloudStandIn.Call call) throws Exception {
        UserState user = state(call);
        String name = JSON.readTree(call.body).path("RAX-AUTH:otpDevice").path("name").asText();
        if (name.isEmpty()) return badRequest("The device name is required.");
        if (user.otpDevices.size() >= 5) return badRequest("A user can have at most 5 OTP devices.");
        String id = "otp-" + mNextId++;
        String secret = Base32.random();
        user.otpSecrets.put(id, secret);
        Map<String, Object> device = new LinkedHashMap<>();
        device.put("name", name);
        device.put("verified", false);
        device.put("id", id);
        device.put("keyUri", "otpauth://totp/Cloud:" + name.replace(" ", "%20") + "?secret=" + secret + "&issuer=Cloud");
        device.put("qrcode", "");
        user.otpDevices.add(device);
        return json(201, Map.of("RAX-AUTH:otpDevice", device));
    }

    private CloudStandIn.Reply verifyOtpDevice(CloudStandIn.Call call) throws Exception {
        UserState user = state(call);
        Map<String, Object> device = find(user.otpDevices, call.groups.get(1));
        String code = JSON.readTree(call.body).path("RAX-AUTH:verificationCode").path("code").asText();
        if (device == null || !new Totp(user.otpSecrets.get(call.groups.get(1))).verify(code)) {
            return badRequest("The provided passcode is invalid.");
        }
        device.put("verified", true);
        return new CloudStandIn.Reply(204, null);
    }

    private CloudStandIn.Reply bypassCodes(CloudStandIn.Call call) throws Exception {
        UserState user = state(call);
        if (!user.mfaEnabled) return badRequest("Multi-factor authentication is not enabled.");
        int count = JSON.readTree(call.body).path("RAX-AUTH:bypassCodes").path("numberOfCodes").asInt(1);
        user.bypassCodes.clear();
        for (int i = 0; i < count; i++) {
            user.bypassCodes.add(String.format("%08d", mRandom.nextInt(100000000)));
        }
        return json(200, Map.of("RAX-AUTH:bypassCodes", Map.of("codes", user.bypassCodes)));
    }

    private CloudStandIn.Reply updateMultiFactor(CloudStandIn.Call call) throws Exception {
        UserState user = state(call);
        JsonNode settings = JSON.readTree(call.body).path("RAX-AUTH:multiFactor");
        if (!settings.path("enabled").asText().equals("true")) {
            setMultiFactor(user, false, user.factorType);
            return new CloudStandIn.Reply(204, null);
        }
        String type = settings.path("factorType").asText();
        List<Map<String, Object>> devices = "SMS".equals(type) ? user.phones : "OTP".equals(type) ? user.otpDevices : null;
        if (devices == null) return badRequest("Unknown factor type " + type + ".");
        if (devices.stream().noneMatch(d -> Boolean.TRUE.equals(d.get("verified")))) {
            return badRequest("No verified " + type + " device.");
        }
        setMultiFactor(user, true, type);
        return new CloudStandIn.Reply(204, null);
    }

    private void setMultiFactor(UserState user, boolean enabled, String type) {
        user.mfaEnabled = enabled;
        user.factorType = type;
        // The hook into identity: a user with multi-factor on is challenged at its next sign-in.
        for (IdentityApi.User identityUser : mServer.identity.users.values()) {
            if (identityUser.id.equals(user.id)) identityUser.mfaFactor = enabled ? type : null;
        }
    }
}
