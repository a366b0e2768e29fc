/*
 * First-generation image shapes, single or listed; the Integer fields stay null when a key is
 * absent, where an int would read 0.
 */
package com.dalvilio.cloudmobile.servers.data;

public class FirstGenImagesResponseJSON {
  public static class FirstGenImageJSON {
    public Integer id;
    public Integer minRam;
    public String name;
    public Integer serverId;
    public String status;
  }
  public static class SingleFirstGenImageResponseJSON {
    public FirstGenImageJSON image;
  };

  public static class ListFirstGenImagesResponseJSON {
    public FirstGenImageJSON[] images;
  };
}
