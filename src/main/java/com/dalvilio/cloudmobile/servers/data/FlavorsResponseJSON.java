/*
 * Flavor shapes for the newer API, single or listed; @JsonProperty maps service keys, including
 * prefixed keys that contain colons, onto Java field names.
 */
package com.dalvilio.cloudmobile.servers.data;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("nls")
public class FlavorsResponseJSON {
  public static class FlavorJSON {
    public int disk;
    public String id;
    public String name;
    public int ram;

    @JsonProperty("rxtx_factor")
    public int networkBandwidth;
    
    @JsonProperty("OS-FLV-EXT-DATA:ephemeral")
    public int ephemeral;
    @JsonProperty("OS-FLV-WITH-EXT-SPECS:extra_specs")
    public ExtraSpec extraSpec;
    public int vcpus;
    
    /**
     * All extra spec values are kept as strings; the "class" key needs a mapping because class is
     * a Java keyword.
     */
    public static class ExtraSpec {
      @JsonProperty("disk_io_index")
      public String diskIO;

      @JsonProperty("policy_class")
      public String policyClass;

      @JsonProperty("class")
      public String flavorClass;
    }
  }
  
  public static class SingleFlavorResponseJSON {
    public FlavorJSON flavor;
  };

  public static class ListFlavorsResponseJSON {
    public FlavorJSON[] flavors;
  };
}
