/*
 * Server shapes for the newer API, single or listed, where flavor and image are nested objects
 * that hold only a string id.
 */
package com.dalvilio.cloudmobile.servers.data;

import java.util.HashMap;

public class ServersResponseJSON {
  public static class ServerJSON {
    public static class IPAddressJSON {
      public String addr;
      public int version;
    }

    public static class FlavorJSON {
      public String id;
    }
    
    public static class ImageJSON {
      public String id;
    }

    /**
     * Each key maps to address entries, each holding the address text and its IP version number.
     */
    public HashMap<String, IPAddressJSON[]> addresses;
    public String adminPass;
    public FlavorJSON flavor;
    public String id;
    public ImageJSON image;
    public String name;
    public int progress;
    public String status;
  }
  public static class SingleServerResponseJSON {
    public ServerJSON server;
  };

  public static class ListServersResponseJSON {
    public ServerJSON[] servers;
  };
}
