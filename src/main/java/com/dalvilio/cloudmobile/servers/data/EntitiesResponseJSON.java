/*
 * Data holder for a list of entities, each with an id, a map of IP addresses and a uri, plus
 * metadata with count, limit and markers.
 */
package com.dalvilio.cloudmobile.servers.data;

import java.util.HashMap;

public class EntitiesResponseJSON {
  public static class EntityJSON {
    public String id;
    public HashMap<String, String> ip_addresses;
    public String uri;
  }

  public static class EntitiesMetadataJSON {
    public int count;
    public String marker;
    public int limit;
    public String next_marker;
    public String next_href;
  }

  public EntitiesMetadataJSON metadata;
  public EntityJSON[] values;
}
