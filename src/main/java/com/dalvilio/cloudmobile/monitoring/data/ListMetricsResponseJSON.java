/*
 * Holds a list-metrics response: paging metadata plus name and unit entries.
 * CheckMetricsRequestJSON fills it from JSON through Jackson's ObjectMapper.
 */
package com.dalvilio.cloudmobile.monitoring.data;

public class ListMetricsResponseJSON {
    public MetadataJSON metadata;
    public ValueJSON[] values;

    public static class MetadataJSON {
        public int count;
        public int limit;
        public String marker;
        public String next_href;
        public String next_marker;
    }

    public static class ValueJSON {
        public String name;
        public String unit;
    }
}
