/*
 * Key pair shapes: each listed entry wraps its SSHKey in a keypair object, the same wrapper a
 * single response uses.
 */
package com.dalvilio.cloudmobile.servers.data;

public class KeyPairsResponseJSON {
  public static class SSHKey {
    public String fingerprint;
    public String name;
    public String public_key;
  }
  
  public static class KeyPairResponseJSON {
    public SSHKey keypair;
  }
  
  public static class ListKeyPairsResponseJSON {
    public KeyPairResponseJSON[] keypairs;
  }
}
