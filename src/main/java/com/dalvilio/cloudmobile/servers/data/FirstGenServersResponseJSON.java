/*
 * First-generation server shapes, single or listed, with integer ids for the server, its flavor
 * and its image.
 */
package com.dalvilio.cloudmobile.servers.data;

import java.util.HashMap;

public class FirstGenServersResponseJSON {
  public static class FirstGenServerJSON {
    /**
     * Each key maps to plain address strings, unlike ServersResponseJSON, where each entry is an
     * object with addr and version.
     */
    public HashMap<String, String[]> addresses;
    public String adminPass;
    public int flavorId;
    public int id;
    public int imageId;
    public String name;
    public int progress;
    public String region;
    public String status;
  }
  public static class SingleFirstGenServerResponseJSON {
    public FirstGenServerJSON server;
  };

  public static class ListFirstGenServersResponseJSON {
    public FirstGenServerJSON[] servers;
  };
}
