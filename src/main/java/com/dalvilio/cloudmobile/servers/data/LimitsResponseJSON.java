/*
 * Account limits: rate entries with a uri and a regex, and absolute counts of instances and RAM
 * alongside their maximums.
 */
package com.dalvilio.cloudmobile.servers.data;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("nls")
public class LimitsResponseJSON {
  public static class LimitJSON {
    public static class Rate {
      /**
       * The JSON key uri is stored as rate_uri.
       */
      @JsonProperty("uri")
      public String rate_uri;
      public String regex;
      
    }
    
    public static class Absolute {
      public int maxTotalInstances;
      public int totalInstancesUsed;
      
      public int maxTotalRAMSize;
      public int totalRAMUsed;
    }
    
    public Rate[] rate;
    public Absolute absolute;
  }
  
  public static class SingleLimitResponseJSON {
    public LimitJSON limits;
  }
}
