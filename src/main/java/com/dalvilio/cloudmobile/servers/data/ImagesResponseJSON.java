/*
 * Image shapes for the newer API, single or listed, with dotted and underscored service keys
 * renamed through @JsonProperty.
 */
package com.dalvilio.cloudmobile.servers.data;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ImagesResponseJSON {
  public static class ImageJSON {
    /**
     * Only the id of the linked server object is kept.
     */
    public static class ServerJSON {
      public String id;
    }

    @JsonProperty("created_at")
    public String createdAt;
    @JsonProperty("flavor_classes")
    public String flavorClasses;
    public String id;

    @JsonProperty("com.dalvilio__1__build_config_options")
    public String imageConfigOptions;
    @JsonProperty("image_type")
    public String imageType;
    /**
     * minDisk is an Integer and stays null when the key is absent, while minRam is an int and
     * defaults to 0.
     */
    @JsonProperty("min_disk")
    public Integer minDisk;
    @JsonProperty("min_ram")
    public int minRam;

    public String name;
    /**
     * openstack__1__os_distro and osDistro are read from two different keys and kept separately.
     */
    @JsonProperty("org.openstack__1__os_distro")
    public String openstack__1__os_distro;
    @JsonProperty("os_distro")
    public String osDistro;
    @JsonProperty("os_type")
    public String osType;
    @JsonProperty("org.openstack__1__os_version")
    public String osVersion;
    public ServerJSON server;
    public String status;
    public String visibility;
  }
  public static class SingleImageResponseJSON {
    public ImageJSON image;
  };

  public static class ListImagesResponseJSON {
    public ImageJSON[] images;
  };
}
