/*
 * First-generation flavor shapes: one flavor with integer id, disk and RAM, wrapped either as a
 * single object or as an array.
 */
package com.dalvilio.cloudmobile.servers.data;

public class FirstGenFlavorsResponseJSON {
  public static class FirstGenFlavorJSON {
    public int disk;
    public int id;
    public String name;
    public int ram;
  }
  public static class SingleFirstGenFlavorResponseJSON {
    public FirstGenFlavorJSON flavor;
  };

  public static class ListFirstGenFlavorsResponseJSON {
    public FirstGenFlavorJSON[] flavors;
  };  
}
