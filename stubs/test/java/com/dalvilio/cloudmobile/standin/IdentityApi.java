/*
 * Part of the cloud API stand-in (see CloudStandIn): identity v2.0, with the users it is given.
 * The sign-in work fills in the token, two-factor, change-password and role endpoints.
 */
package com.dalvilio.cloudmobile.standin;

public class IdentityApi {

    private final CloudStandIn mServer;

    IdentityApi(CloudStandIn server) {
        mServer = server;
    }
}
