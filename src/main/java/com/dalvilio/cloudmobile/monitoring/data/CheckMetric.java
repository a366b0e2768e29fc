/*
 * Maps each monitoring check type, keyed both by a numeric code and by a dotted type string, to
 * the graphs drawn for it. Each constant holds one or more GraphInfo entries, each with the metric
 * names plotted together, a title resource (-1 when there is none), a duration, an update period,
 * legend label resources and a unit. After all constants exist, a static block fills codeMap and
 * nameMap. Every static helper first looks the type up in nameMap and then scans that type's
 * graphs. A graph matches when the queried metric string contains one of its metric names, and the
 * first such graph in array order wins.
 */
package com.dalvilio.cloudmobile.monitoring.data;

import android.util.SparseArray;

import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;

/**
 * contains meta data for every type of check and their corresponding metrics
 */
public enum CheckMetric {
    /**
     * Two graphs, so the index matters. getGraphIndex("remote.ping", "available") skips graph 0,
     * because "available" does not contain "average", and returns 1.
     */
    REMOTE_PING(0, "remote.ping", new GraphInfo[]{
            new GraphInfo(GraphType.LINE, new String[]{"average"}, R.string.average_response_by_region,
                    604800000L, 600L, null, "ms"),
            new GraphInfo(GraphType.LINE, new String[]{"available"}, R.string.packet_loss_by_region,
                    604800000L, 600L, null, "%")

    }),
    REMOTE_HTTP(1, "remote.http", new GraphInfo[]{
            new GraphInfo(GraphType.LINE, new String[]{"duration"}, R.string.check_duration_by_region,
                    604800000L, 600L, null, "ms"),

    }),
    REMOTE_TCP(2, "remote.tcp", new GraphInfo[]{
            new GraphInfo(GraphType.LINE, new String[]{"duration"}, R.string.check_duration_by_region,
                    604800000L, 600L, null, "ms")
    }),
    REMOTE_SMTP(3, "remote.smtp", new GraphInfo[]{
            new GraphInfo(GraphType.LINE, new String[]{"duration"}, R.string.check_duration_by_region,
                    604800000L, 600L, null, "ms")
    }),
    REMOTE_IMAP_BANNER(4, "remote.imap_banner", new GraphInfo[]{
            new GraphInfo(GraphType.LINE, new String[]{"duration"}, R.string.check_duration_by_region,
                    604800000L, 600L, null, "ms")
    }),
    REMOTE_MSSQL_BANNER(5, "remote.mssql-banner", new GraphInfo[]{
            new GraphInfo(GraphType.LINE, new String[]{"duration"}, R.string.check_duration_by_region,
                    604800000L, 600L, null, "ms")
    }),
    REMOTE_MYSQL_BANNER(6, "remote.mysql-banner", new GraphInfo[]{
            new GraphInfo(GraphType.LINE, new String[]{"duration"}, R.string.check_duration_by_region,
                    604800000L, 600L, null, "ms")
    }),
    REMOTE_POP3_BANNER(7, "remote.pop3-banner", new GraphInfo[]{
            new GraphInfo(GraphType.LINE, new String[]{"duration"}, R.string.check_duration_by_region,
                    604800000L, 600L, null, "ms")
    }),
    REMOTE_POSTGRESQL_BANNER(8, "remote.postgresql-banner", new GraphInfo[]{
            new GraphInfo(GraphType.LINE, new String[]{"duration"}, R.string.check_duration_by_region,
                    604800000L, 600L, null, "ms")
    }),
    REMOTE_SMTP_BANNER(9, "remote.smtp-banner", new GraphInfo[]{
            new GraphInfo(GraphType.LINE, new String[]{"duration"}, R.string.check_duration_by_region,
                    604800000L, 600L, null, "ms")
    }),
    REMOTE_TELNER_BANNER(10, "remote.telnet-banner", new GraphInfo[]{
            new GraphInfo(GraphType.LINE, new String[]{"duration"}, R.string.check_duration_by_region,
                    604800000L, 600L, null, "ms")
    }),
    REMOTE_FTP_BANNER(11, "remote.ftp-banner", new GraphInfo[]{
            new GraphInfo(GraphType.LINE, new String[]{"duration"}, R.string.check_duration_by_region,
                    604800000L, 600L, null, "ms")
    }),
    REMOTE_SSH(12, "remote.ssh", new GraphInfo[]{
            new GraphInfo(GraphType.LINE, new String[]{"duration"}, R.string.check_duration_by_region,
                    604800000L, 600L, null, "ms")
    }),
    REMOTE_DNS(13, "remote.dns", new GraphInfo[]{
            new GraphInfo(GraphType.LINE, new String[]{"rtt"}, R.string.check_rtt_by_region,
                    604800000L, 600L, null, "ms")
    }),
    /**
     * One metric paired with one legend label, so getGraphLegendIndex("agent.cpu",
     * "usage_average") returns {0, 0, 1}.
     */
    AGENT_CPU(14, "agent.cpu", new GraphInfo[]{
            new GraphInfo(GraphType.LINE, new String[]{"usage_average"}, R.string.cpu_utilization,
                    604800000L, 600L, new int[]{R.string.average_cpu_usage}, "%")
    }),
    AGENT_LOAD_AVERAGE(15, "agent.load_average", new GraphInfo[]{
            new GraphInfo(GraphType.LINE, new String[]{"1m"}, R.string.load_average,
                    21600000L, 300L, new int[]{R.string.one_minute_load_average}, null)
    }),
    /**
     * Both metrics share one graph, and each is paired by position with a legend label.
     * getGraphLegendIndex("agent.filesystem", "total") returns {0, 1, 2}.
     */
    AGENT_FILESYSTEM(16, "agent.filesystem", new GraphInfo[]{
            new GraphInfo(GraphType.LINE, new String[]{"used", "total"}, R.string.filesystem_utilization,
                    604800000L, 600L, new int[]{R.string.used_gb, R.string.total_gb}, "GB")
    }),
    AGENT_MEMORY(17, "agent.memory", new GraphInfo[]{
            new GraphInfo(GraphType.LINE, new String[]{"actual_free", "total"}, R.string.memory_utilization,
                    21600000L, 300L, new int[]{R.string.actual_free_mb, R.string.total_mb}, "MB")
    }),
    /**
     * No title resource (-1) and two graphs. Byte metrics map to index 0 and "reads"/"writes" to
     * index 1. For example, "writes" contains neither "read_bytes" nor "write_bytes", so it
     * matches in graph 1.
     */
    AGENT_DISK(18, "agent.disk", new GraphInfo[]{
            new GraphInfo(GraphType.LINE, new String[]{"read_bytes", "write_bytes"}, -1,
                    604800000L, 600L,
                    new int[]{R.string.read_throughput, R.string.write_throughput}, "K/s"),
            new GraphInfo(GraphType.LINE, new String[]{"reads", "writes"}, -1,
                    604800000L, 600L,
                    new int[]{R.string.disk_reads, R.string.disk_write}, "iops")
    }),
    AGENT_NETWORK(19, "agent.network", new GraphInfo[]{
            new GraphInfo(GraphType.LINE, new String[]{"rx_bytes", "tx_bytes"}, R.string.network_activity,
                    28800000L, 300L,
                    new int[]{R.string.inbound, R.string.outbound}, "K/s"),
    });

    /**
     * Used by GraphInfo when it logs invalid arguments.
     */
    public static final String TAG = Logger.makeLogTag(CheckMetric.class);

    /**
     * Lookup tables filled once by the static block. Each code and each name maps to one constant.
     * If two constants shared a code or name, the one declared later would overwrite the earlier
     * entry.
     */
    public static SparseArray<CheckMetric> codeMap = new SparseArray<>();
    public static HashMap<String, CheckMetric> nameMap = new HashMap<>();

    static {
        // A static block runs only after every enum constant has been constructed, so every
        // constant is registered before any lookup can happen.
        for (CheckMetric metric : EnumSet.allOf(CheckMetric.class)) {
            codeMap.put(metric.code, metric);
            nameMap.put(metric.name, metric);
        }
    }

    public int code;
    public String name;
    public GraphInfo[] graphs;

    CheckMetric(int code, String name, GraphInfo[] graphs) {
        this.code = code;
        this.name = name;
        this.graphs = graphs;
    }

    /**
     * Returns null for a code with no constant, since SparseArray.get yields null when the key is
     * absent.
     */
    public static CheckMetric getByCode(int code) {
        return codeMap.get(code);
    }

    /**
     * Returns null when no constant has this dotted name.
     */
    public static CheckMetric getByName(String name) {
        return nameMap.get(name);
    }

    /**
     * Returns -1 when the type is unknown or no metric matches. Otherwise it returns the duration
     * of the first matching graph. For example, ("agent.load_average", "1m") resolves to index 0
     * and returns 21600000L.
     */
    public static long getGraphDuration(String type, String metric) {
        long duration = -1;
        int index = getGraphIndex(type, metric);
        if (index != -1) {
            // This second lookup cannot miss, because a non -1 index means getGraphIndex already
            // found the type.
            CheckMetric checkMetric = nameMap.get(type);
            if (checkMetric != null) {
                duration = checkMetric.graphs[index].getDuration();
            }
        }
        return duration;
    }

    /*
    *   Returns the graph index of the alarm for the corresponding check type
    *   and metric in the metric array of the graphInfo class
    */
    public static int getGraphIndex(String type, String metric) {
        // Stays -1 when the type is unknown or no configured metric name is contained in the
        // query.
        int index = -1;
        CheckMetric checkMetric = nameMap.get(type);
        if (checkMetric != null) {
            for (int i = 0; i < checkMetric.graphs.length; i++) {
                String[] metrics = checkMetric.graphs[i].getMetrics();
                for (String m : metrics) {
                    // This is a substring test on the query, not an equality test. Any query
                    // containing the configured name matches, so the order of graphs and of
                    // metrics inside them decides which index is returned. The metric argument
                    // must be non-null.
                    if (metric.contains(m)) {
                        return i;
                    }
                }
            }
        }
        return index;
    }

    /**
     * Returns null for an unknown type or an index at or past the end of the array. Only the upper
     * bound is checked, so the index must be non-negative.
     */
    public static GraphInfo getGraphInfo(String checkType, int graphIndex) {
        CheckMetric checkMetric = nameMap.get(checkType);
        if (checkMetric != null) {
            if (graphIndex < checkMetric.graphs.length) {
                return checkMetric.graphs[graphIndex];
            }
        }
        return null;
    }

    /**
     * The function returns the index of the legend label of the given metric among all of the metrics
     * as well as the number of legend labels, this is to ease drawing markers for xy-plot
     * The structure of the returned array
     * int[0] = graph index, int[1] legend label index, int[2] total number of legend labels (in case we need to skip the legend or the metric isn't found)
     *
     * @param checkType check type (example agent.cpu)
     * @param metric    metric (example usage_average)
     */
    public static int[] getGraphLegendIndex(String checkType, String metric) {
        // When the type is unknown or nothing matches, the method returns null rather than an
        // array. The third element is -1 when the matched graph has no legend labels. For example,
        // ("remote.ping", "available") gives {1, 0, -1}.
        CheckMetric checkMetric = nameMap.get(checkType);
        if (checkMetric != null) {
            for (int i = 0; i < checkMetric.graphs.length; i++) {
                String[] metrics = checkMetric.graphs[i].getMetrics();
                int[] legendLabels = checkMetric.graphs[i].getLegendsLabelRsIds();
                for (int j = 0; j < metrics.length; j++) {
                    if (metric.contains(metrics[j])) {
                        return new int[]{i, j, (legendLabels == null ? -1 : legendLabels.length)};
                    }
                }
            }
        }
        return null;
    }

    /**
     * Concatenates the metric names of all graphs in graph order. "agent.disk" yields [read_bytes,
     * write_bytes, reads, writes]. Returns null, not an empty list, for an unknown type.
     */
    public static ArrayList<String> getMetricsListByType(String type) {
        CheckMetric checkMetric = nameMap.get(type);
        if (checkMetric != null) {
            ArrayList<String> list = new ArrayList<>();
            for (GraphInfo g : checkMetric.graphs) {
                Collections.addAll(list, g.metrics);
            }
            return list;
        }
        return null;
    }

    /**
     * Returns 0 for an unknown type, so callers cannot tell it apart from a type with no graphs.
     */
    public static int getNumOfGraphsByType(String type) {
        CheckMetric checkMetric = nameMap.get(type);
        if (checkMetric != null) {
            return checkMetric.graphs.length;
        }
        return 0;
    }

    /**
     * Returns -1 both for an unknown type and for a graph without legend labels. graphIndex is not
     * range-checked, so it must be valid for the type.
     */
    public static int getNumOfLegend(String type, int graphIndex) {
        CheckMetric checkMetric = nameMap.get(type);
        if (checkMetric != null) {
            int[] legendLabels = checkMetric.graphs[graphIndex].getLegendsLabelRsIds();
            if (legendLabels != null) {
                return legendLabels.length;
            }
        }
        return -1;
    }

    /**
     * Returns -1 only for an unknown type. graphIndex must be a valid index into that type's
     * graphs.
     */
    public static int getNumOfMetrics(String type, int graphIndex) {
        CheckMetric checkMetric = nameMap.get(type);
        if (checkMetric != null) {
            return checkMetric.graphs[graphIndex].getMetrics().length;
        }
        return -1;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * Each graph kind carries an integer code. Every constant in this enum uses LINE.
     */
    public enum GraphType {
        LINE(0), BAR(1);
        public int code;

        GraphType(int code) {
            this.code = code;
        }
    }

    /**
     * Describes one plotted graph. The metric at position j is labelled by legendsLabelRsIds[j],
     * which is the pairing getGraphLegendIndex reports.
     */
    public static class GraphInfo {
        public GraphType graphType;
        public String[] metrics;
        public int graphTitleRsId;
        public long duration;
        public long updatePeriod;
        public int[] legendsLabelRsIds;
        public String unit;

        public GraphInfo(GraphType graphType, String[] metrics, int graphTitleRsId,
                         long duration, long updatePeriod, int[] legendsLabelRsIds, String unit) {
            // The check only logs. Construction continues and stores the given values as they are.
            if (graphType == null || metrics == null || metrics.length == 0) {
                Logger.LOGE(TAG, "invalid graph info!");
            }
            this.graphType = graphType;
            this.metrics = metrics;
            this.graphTitleRsId = graphTitleRsId;
            this.duration = duration;
            this.updatePeriod = updatePeriod;
            this.legendsLabelRsIds = legendsLabelRsIds;
            this.unit = unit;
        }

        public long getDuration() {
            return duration;
        }

        public int getGraphTitleRsId() {
            return graphTitleRsId;
        }

        public GraphType getGraphType() {
            return graphType;
        }

        public int[] getLegendsLabelRsIds() {
            return legendsLabelRsIds;
        }

        public String[] getMetrics() {
            return metrics;
        }

        public String getUnit() {
            return unit;
        }

        public long getUpdatePeriod() {
            return updatePeriod;
        }

        /**
         * GraphInfo instances belong to enum constants, so a change made through any setter is
         * seen by every later lookup of that check type for the rest of the process.
         */
        public void setDuration(long duration) {
            this.duration = duration;
        }

        public void setGraphTitleRsId(int graphTitleRsId) {
            this.graphTitleRsId = graphTitleRsId;
        }

        public void setGraphType(GraphType graphType) {
            // Like the constructor, this only logs and still stores the null.
            if (graphType == null) {
                Logger.LOGE(TAG, "invalid graph type!");
            }
            this.graphType = graphType;
        }

        public void setLegendsLabelRsIds(int[] legendsLabelRsIds) {
            this.legendsLabelRsIds = legendsLabelRsIds;
        }

        public void setMetrics(String[] metrics) {
            // This only logs, and the empty or null array is still stored. Helpers that loop over
            // metrics would then see it.
            if (metrics == null || metrics.length == 0) {
                Logger.LOGE(TAG, "invalid metrics!");
            }
            this.metrics = metrics;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public void setUpdatePeriod(long updatePeriod) {
            this.updatePeriod = updatePeriod;
        }
    }
}
