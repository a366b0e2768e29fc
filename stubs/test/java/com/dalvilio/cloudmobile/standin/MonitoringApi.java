/*
 * Part of the cloud API stand-in (see CloudStandIn): cloud monitoring v1.0, with the entities,
 * checks, alarms, metric points and alarm history it is given. It answers the overview view, the
 * paged metric lists of a check, multiplot (the points held in the asked time range) and the paged
 * alarm changelog of an entity. Its paths are matched after any prefix, so they work under
 * whatever monitoring address the service catalog gives.
 */
package com.dalvilio.cloudmobile.standin;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the seeded entities by id in insertion order, each with its checks, alarms, latest alarm
 * states and metric points, plus one changelog shared by all entities. Tests fill it through the
 * public add and change methods, which need the entity to exist first. changeAlarmState puts the
 * same change map into latestStates and the changelog, so overview and changelog answers show
 * identical records. The list handlers page through pageOf, whose marker is a plain index and
 * whose next_href is rebuilt from the Host header and the query. page takes next_marker from the
 * text after the last '=' of that address.
 */
public class MonitoringApi {

    /** Items per page of the metric lists and the changelog (the `limit` a request sends wins). */
    public int pageSize = 2;
    /** Metrics one multiplot request may ask for. */
    public int multiplotMaxMetrics = 10;

    private final Map<String, Entity> mEntities = new LinkedHashMap<>();
    private final List<Map<String, Object>> mChangelog = new ArrayList<>();
    private int mNextChangeId = 1;

    private static class Entity {
        final Map<String, Object> json = new LinkedHashMap<>();
        final List<Map<String, Object>> checks = new ArrayList<>();
        final List<Map<String, Object>> alarms = new ArrayList<>();
        final Map<String, Map<String, Object>> latestStates = new LinkedHashMap<>();
        // check id -> metric name -> points {timestamp, average}
        final Map<String, Map<String, List<double[]>>> metrics = new LinkedHashMap<>();
    }

    MonitoringApi(CloudStandIn server) {
        server.route("GET", "(?:/.*)?/views/overview", this::overview);
        server.route("GET", "(?:/.*)?/entities/([^/]+)/checks/([^/]+)/metrics", this::listMetrics);
        server.route("POST", "(?:/.*)?/__experiments/multiplot", this::multiplot);
        server.route("GET", "(?:/.*)?/changelogs/alarms", this::changelog);
    }

    public void addEntity(String id, String label, String uri) {
        Entity entity = new Entity();
        entity.json.put("id", id);
        entity.json.put("label", label);
        entity.json.put("uri", uri);
        mEntities.put(id, entity);
    }

    /** The entity is deleted, with its checks, alarms, points and history. */
    public void removeEntity(String id) {
        mEntities.remove(id);
        mChangelog.removeIf(change -> change.get("entity_id").equals(id));
    }

    public void addCheck(String entityId, String checkId, String label, String type) {
        Map<String, Object> check = new LinkedHashMap<>();
        check.put("id", checkId);
        check.put("label", label);
        check.put("type", type);
        check.put("disabled", false);
        mEntities.get(entityId).checks.add(check);
    }

    public void addAlarm(String entityId, String alarmId, String checkId, String label) {
        Map<String, Object> alarm = new LinkedHashMap<>();
        alarm.put("id", alarmId);
        alarm.put("label", label);
        alarm.put("disabled", false);
        alarm.put("entity_id", entityId);
        alarm.put("check_id", checkId);
        mEntities.get(entityId).alarms.add(alarm);
    }

    /** The alarm enters a state at a time: it becomes its latest state and joins the changelog. */
    public void changeAlarmState(String entityId, String alarmId, String state, long timestamp) {
        Entity entity = mEntities.get(entityId);
        String checkId = null;
        for (Map<String, Object> alarm : entity.alarms) {
            if (alarm.get("id").equals(alarmId)) {
                checkId = (String) alarm.get("check_id");
            }
        }
        Map<String, Object> previous = entity.latestStates.get(alarmId);
        Map<String, Object> change = new LinkedHashMap<>();
        change.put("id", "cl" + mNextChangeId++);
        change.put("entity_id", entityId);
        change.put("check_id", checkId);
        change.put("alarm_id", alarmId);
        change.put("state", state);
        change.put("previous_state", previous == null ? null : previous.get("state"));
        change.put("timestamp", timestamp);
        entity.latestStates.put(alarmId, change);
        mChangelog.add(change);
    }

    /** Points of one metric of a check: timestamps (ms) and their averages, in pairs. */
    public void addMetricPoints(String entityId, String checkId, String metric, long[] timestamps, double[] averages) {
        List<double[]> points = mEntities.get(entityId).metrics
                .computeIfAbsent(checkId, k -> new LinkedHashMap<>())
                .computeIfAbsent(metric, k -> new ArrayList<>());
        for (int i = 0; i < timestamps.length; i++) {
            points.add(new double[]{timestamps[i], averages[i]});
        }
    }

    private CloudStandIn.Reply overview(CloudStandIn.Call call) throws Exception {
        // Here and in the other handlers only the presence of X-Auth-Token is checked, not whether
        // it was ever issued, unlike the real service, which rejects unknown tokens.
        if (call.header("X-Auth-Token") == null) {
            return unauthorized();
        }
        List<Map<String, Object>> values = new ArrayList<>();
        for (Entity entity : mEntities.values()) {
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("entity", entity.json);
            value.put("checks", entity.checks);
            value.put("alarms", entity.alarms);
            value.put("latest_alarm_states", new ArrayList<>(entity.latestStates.values()));
            values.add(value);
        }
        return CloudStandIn.json(200, page(values, values.size(), null, null));
    }

    private CloudStandIn.Reply listMetrics(CloudStandIn.Call call) throws Exception {
        if (call.header("X-Auth-Token") == null) {
            return unauthorized();
        }
        Entity entity = mEntities.get(call.groups.get(0));
        if (entity == null || !hasCheck(entity, call.groups.get(1))) {
            return notFound("Check " + call.groups.get(1) + " does not exist");
        }
        List<Map<String, Object>> names = new ArrayList<>();
        for (String metric : entity.metrics.getOrDefault(call.groups.get(1), new LinkedHashMap<>()).keySet()) {
            Map<String, Object> name = new LinkedHashMap<>();
            name.put("name", metric);
            name.put("unit", "unknown");
            names.add(name);
        }
        return CloudStandIn.json(200, pageOf(call, names));
    }

    private CloudStandIn.Reply multiplot(CloudStandIn.Call call) throws Exception {
        if (call.header("X-Auth-Token") == null) {
            return unauthorized();
        }
        long from = Long.parseLong(call.query.get("from"));
        long to = Long.parseLong(call.query.get("to"));
        int points = Integer.parseInt(call.query.get("points"));
        JsonNode askedMetrics = CloudStandIn.JSON.readTree(call.body).get("metrics");
        if (askedMetrics.size() > multiplotMaxMetrics) {
            return CloudStandIn.json(400, error(400, "A multiplot takes at most " + multiplotMaxMetrics + " metrics"));
        }
        List<Map<String, Object>> metrics = new ArrayList<>();
        for (JsonNode asked : askedMetrics) {
            String entityId = asked.get("entity_id").asText();
            String checkId = asked.get("check_id").asText();
            String metric = asked.get("metric").asText();
            Entity entity = mEntities.get(entityId);
            List<double[]> held = entity == null ? null
                    : entity.metrics.getOrDefault(checkId, new LinkedHashMap<>()).get(metric);
            if (held == null) {
                return CloudStandIn.json(400, error(400, "Metric " + metric + " of check " + checkId + " does not exist"));
            }
            List<Map<String, Object>> data = new ArrayList<>();
            for (double[] point : held) {
                // Points in the range are passed through unchanged, each with numPoints 1, and cut
                // off after the first `points` of them, whereas the real service rolls the range
                // up into averaged points.
                if (point[0] >= from && point[0] <= to && data.size() < points) {
                    Map<String, Object> datum = new LinkedHashMap<>();
                    datum.put("numPoints", 1);
                    datum.put("timestamp", (long) point[0]);
                    datum.put("average", point[1]);
                    data.add(datum);
                }
            }
            Map<String, Object> plot = new LinkedHashMap<>();
            plot.put("entity_id", entityId);
            plot.put("check_id", checkId);
            plot.put("metric", metric);
            plot.put("type", "number");
            plot.put("data", data);
            metrics.add(plot);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("metrics", metrics);
        return CloudStandIn.json(200, reply);
    }

    private CloudStandIn.Reply changelog(CloudStandIn.Call call) throws Exception {
        if (call.header("X-Auth-Token") == null) {
            return unauthorized();
        }
        String entityId = call.query.get("entityId");
        if (entityId != null && !mEntities.containsKey(entityId)) {
            return notFound("Entity " + entityId + " does not exist");
        }
        List<Map<String, Object>> changes = new ArrayList<>();
        // newest first, as a history reads
        for (int i = mChangelog.size() - 1; i >= 0; i--) {
            Map<String, Object> change = mChangelog.get(i);
            if (entityId == null || change.get("entity_id").equals(entityId)) {
                changes.add(change);
            }
        }
        return CloudStandIn.json(200, pageOf(call, changes));
    }

    /** One page of items from the `marker` (an index) sent, with the next page's full address. */
    private Map<String, Object> pageOf(CloudStandIn.Call call, List<Map<String, Object>> items) {
        int limit = call.query.containsKey("limit") ? Integer.parseInt(call.query.get("limit")) : pageSize;
        int start = call.query.containsKey("marker") ? Integer.parseInt(call.query.get("marker")) : 0;
        int end = Math.min(items.size(), start + limit);
        String next = null;
        if (end < items.size()) {
            StringBuilder href = new StringBuilder("http://" + call.header("Host") + call.path + "?");
            for (Map.Entry<String, String> param : call.query.entrySet()) {
                if (!param.getKey().equals("marker")) {
                    href.append(param.getKey()).append('=').append(param.getValue()).append('&');
                }
            }
            next = href.append("marker=").append(end).toString();
        }
        return page(new ArrayList<>(items.subList(start, end)), limit, String.valueOf(start), next);
    }

    private static Map<String, Object> page(List<Map<String, Object>> values, int limit, String marker, String next) {
        Map<String, Object> metadata = new LinkedHashMap<>();
        metadata.put("count", values.size());
        metadata.put("limit", limit);
        metadata.put("marker", marker);
        metadata.put("next_marker", next == null ? null : next.substring(next.lastIndexOf('=') + 1));
        metadata.put("next_href", next);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("values", values);
        page.put("metadata", metadata);
        return page;
    }

    private static boolean hasCheck(Entity entity, String checkId) {
        for (Map<String, Object> check : entity.checks) {
            if (check.get("id").equals(checkId)) {
                return true;
            }
        }
        return false;
    }

    private static CloudStandIn.Reply unauthorized() throws Exception {
        return CloudStandIn.json(401, error(401, "No valid token provided"));
    }

    private static CloudStandIn.Reply notFound(String message) throws Exception {
        return CloudStandIn.json(404, error(404, message));
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("message", message);
        return error;
    }
}
