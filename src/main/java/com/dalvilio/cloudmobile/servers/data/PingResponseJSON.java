/*
 * Result of a remote ping check: availability, monitoring zone, timestamp and an average metric.
 */
package com.dalvilio.cloudmobile.servers.data;

public class PingResponseJSON {
  public static class MetricsJSON {
    public static class MetricJSON {
      public double data;
      public String type;
      public String unit;

      /**
       * Multiplies by 1000 and rounds, so 0.0234 becomes "23"; toString adds " ms", giving "23
       * ms".
       */
      public String getData() {
        return String.valueOf(((int) Math.round(data * 1000.0)));
      }

      @Override
      public String toString() {
        return ((int) Math.round(data * 1000.0)) + " ms";
      }
    }
    
    public MetricJSON average;
  }

  public String monitoring_zone_id;
  public boolean available;
  public MetricsJSON metrics;
  public String timestamp;
}
