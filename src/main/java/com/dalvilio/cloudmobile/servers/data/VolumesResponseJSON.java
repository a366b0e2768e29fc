/*
 * Plain data holders that Jackson fills from volume responses. One wrapper reads a single object
 * under "volume" and another reads an array under "volumes"; both hold the same nested volume
 * record with its image metadata and attachments.
 */
package com.dalvilio.cloudmobile.servers.data;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VolumesResponseJSON {

    public static class SingleVolumeResponseJSON {
        public VolumeJSON volume;
    }

    public static class ListVolumesResponseJSON {
        public VolumeJSON[] volumes;
    }

    public static class VolumeJSON {
        public static class VolumeAttachmentJSON {
            @SuppressWarnings("unused")
            @JsonProperty("attachment_id")
            public String attachmentId;
            @JsonProperty("volume_id")
            public String volumeId;
            @SuppressWarnings("unused")
            @JsonProperty("server_id")
            public String serverId;
        }
        public static class VolumeImageMetadataJSON {
            @JsonProperty("image_id")
            public String imageId;
        }
        public static class ExtraSpec {
            /**
             * "class" is a Java keyword and cannot name a field, so this JSON key is bound to
             * flavorClass instead.
             */
            @JsonProperty("class")
            public String flavorClass;
            @JsonProperty("policy_class")
            public String policyClass;
        }

        public String id;
        public String status;
        @JsonProperty("display_name")
        public String displayName;
        @JsonProperty("display_description")
        public String displayDescription;
        @SuppressWarnings("unused")
        @JsonProperty("volume_type")
        public String volumeType;
        public int size;
        @SuppressWarnings("unused")
        @JsonProperty("availability_zone")
        public String availabilityZone;
        public boolean encrypted;
        public String bootable;
        @JsonProperty("volume_image_metadata")
        public VolumeImageMetadataJSON imageMetadata;
        /**
         * Holds one entry for each attachment listed in the response, and stays null when the key
         * is absent from the body.
         */
        @JsonProperty("attachments")
        public VolumeAttachmentJSON[] attachments;
    }
}
