/*
 * Rebuild reply that carries only the server's new adminPass.
 */
package com.dalvilio.cloudmobile.servers.data;

public class RebuildResponseJSON {
  public static class RebuildResponseServerJSON {
    public String adminPass;
  }
  
  public RebuildResponseServerJSON server;
}
