/*
 * Request bodies for server actions: start and stop, reboot, rebuild, resize, rename, password
 * change, creation, ping and traceroute. First- and next-generation variants differ in key and
 * type: an int imageId or flavorId against a string imageRef or flavorRef.
 */
package com.dalvilio.cloudmobile.servers.data;

import com.fasterxml.jackson.annotation.JsonInclude;

@SuppressWarnings("nls")
public class ServerRequestJSON {
  public static class StartStopServerJSON {
    public String blank;
  }
  
  public static class RebootServerJSON {
    public String type;
  }
  
  public static class RebuildNextGenServerJSON {
    public String imageRef;
  }
  
  public static class RebuildFirstGenServerJSON {
    public int imageId;
  }
  
  public static class ResizeNextGenServerJSON {
    public String flavorRef;
  }
  
  public static class ResizeFirstGenServerJSON {
    public int flavorId;
  }
  
  public static class RenameServerJSON {
    public String name;
  }
  
  public static class ChangePasswordJSON {
    public String adminPass;
  }
  
  public static class CreateMetadata {
    public String build_config;
  }
  
  public static class CreateBlockDeviceMapping {
    public String boot_index;
    public boolean delete_on_termination;
    public String destination_type;
    public String source_type;
    public String uuid;
    public String volume_size;
  }
  
  public static class CreateNextGenServerJSON {
    /**
     * NON_NULL drops the key when no mapping is set, so a create without one sends no
     * block_device_mapping_v2 at all.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public CreateBlockDeviceMapping[] block_device_mapping_v2;

    public String flavorRef;
    public String imageRef;
    public String key_name;
    public CreateMetadata metadata;
    public String name;
  }
  
  public static class PingIPRequestJSON {
    public static class DetailJSON {
      public int count;
    }

    public String target_hostname;
    public String target_resolver;
    public String type = "remote.ping";
    public DetailJSON details;
    public String[] monitoring_zones_poll;
    public int timeout;

    /**
     * Each new ping request starts with type remote.ping, a count of 5 and a timeout of 20,
     * leaving the target and zones for the caller to fill in.
     */
    public PingIPRequestJSON() {
      details = new DetailJSON();
      details.count = 5;
      timeout = 20;
    }
  }
  
  public static class TracerouteRequestJSON {
    public String target;
  }
}
