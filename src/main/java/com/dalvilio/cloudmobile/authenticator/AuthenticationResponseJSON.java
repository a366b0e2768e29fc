/*
 * Jackson mapping of the identity token response. The root holds one access object, which nests
 * the token (with its tenant and how the user authenticated), the user (with roles, default region
 * and phone pin) and the service catalog of typed services and their regional endpoints. Every
 * class ignores unknown keys, so fields added to the response do not break parsing.
 */
package com.dalvilio.cloudmobile.authenticator;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of the identity v2.0 token answer (POST /tokens): the token, the user with its roles, and
 * the service catalog. Fields the app does not read are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthenticationResponseJSON {
    public AccessJSON access;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AccessJSON {
        public TokenJSON token;
        public UserJSON user;
        /**
         * Starts as an empty array, so a response that lacks the key still gives a loopable array.
         * An explicit JSON null replaces it with null.
         */
        public ServiceCatalogEntryJSON[] serviceCatalog = new ServiceCatalogEntryJSON[0];

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class TokenJSON {
            public String id;
            public String expires;
            public TenantJSON tenant;
            @JsonProperty("RAX-AUTH:authenticatedBy")
            public String[] authenticatedBy = new String[0];

            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class TenantJSON {
                public String id;
                public String name;
            }
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class UserJSON {
            public String id;
            public String name;
            public String email;
            /**
             * Defaults to empty, like the other arrays, when the user has no roles key.
             */
            public RoleJSON[] roles = new RoleJSON[0];
            @JsonProperty("RAX-AUTH:defaultRegion")
            public String defaultRegion;
            @JsonProperty("RAX-AUTH:phonePin")
            public String phonePin;

            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class RoleJSON {
                public String id;
                public String name;
                public String description;
                public String tenantId;
            }
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class ServiceCatalogEntryJSON {
            public String name;
            public String type;
            public EndpointJSON[] endpoints = new EndpointJSON[0];

            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class EndpointJSON {
                public String region;
                public String tenantId;
                public String publicURL;
                public String internalURL;
            }
        }
    }
}
