/*
 * Part of the cloud API stand-in (see CloudStandIn): the compute API (cloudServersOpenStack) with
 * the servers and key pairs it holds. Each area adds its endpoints in a block of its own.
 * The servers tab's block also serves the images (cloudImages), block storage (cloudBlockStorage)
 * and first-gen compute (cloudServers) services the sync reads; endpoint(...) gives each
 * service's address for the identity catalog.
 */
package com.dalvilio.cloudmobile.standin;

import com.fasterxml.jackson.databind.JsonNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds servers, volumes, images, flavors and key pairs in memory and answers from them at once:
 * nothing is scheduled, no quota is checked on create, and a created server's reply carries only
 * its id and admin password, without the links and other fields the real compute service returns.
 */
public class ComputeApi {

    private final CloudStandIn mServer;

    /** Every server held, in Nova's shape (id, name, status, progress, image, flavor, addresses, ...). */
    public final List<Map<String, Object>> servers = new CopyOnWriteArrayList<>();

    ComputeApi(CloudStandIn server) {
        mServer = server;
        createWizardRoutes();
        serversTabRoutes();
    }

    // ---- server create wizard (area servercreate): POST {compute}/servers, GET {compute}/os-keypairs ----

    /** Key pair names held, the same for every region; tests add them with addKeyPair. */
    public final List<String> keyPairs = new CopyOnWriteArrayList<>();

    public void addKeyPair(String name) {
        keyPairs.add(name);
    }

    private void createWizardRoutes() {
        mServer.route("GET", "(.*)/os-keypairs", call -> authorized(call, () -> {
            List<Object> list = new ArrayList<>();
            for (String name : keyPairs) {
                list.add(Map.of("keypair", Map.of("name", name)));
            }
            return CloudStandIn.json(200, Map.of("keypairs", list));
        }));
        mServer.route("POST", "(.*)/servers", call -> authorized(call, () -> {
            Map<?, ?> sent = (Map<?, ?>) CloudStandIn.JSON.readValue(call.body, Map.class).get("server");
            if (sent == null || sent.get("name") == null || sent.get("flavorRef") == null) {
                return CloudStandIn.json(400, Map.of("badRequest", Map.of("code", 400, "message", "server name and flavorRef are required")));
            }
            String id = UUID.randomUUID().toString();
            // The admin password is taken from the new server's own id, where the real service
            // generates an unrelated random one.
            String adminPass = "Pw" + id.substring(0, 8);
            Map<String, Object> held = new LinkedHashMap<>();
            held.put("id", id);
            held.put("endpoint", call.groups.get(0));
            held.put("name", sent.get("name"));
            held.put("status", "BUILD");
            held.put("progress", 0);
            held.put("adminPass", adminPass);
            Object imageRef = sent.get("imageRef");
            if (imageRef != null && !imageRef.toString().isEmpty()) {
                held.put("image", Map.of("id", imageRef));
            }
            held.put("flavor", Map.of("id", sent.get("flavorRef")));
            // A new server gets no addresses, even after it settles to ACTIVE, unlike a real built
            // server, so it never shows as reachable in a ping test check.
            held.put("addresses", Map.of());
            held.put("metadata", sent.get("metadata") == null ? Map.of() : sent.get("metadata"));
            if (sent.get("key_name") != null) {
                held.put("key_name", sent.get("key_name"));
            }
            if (sent.get("block_device_mapping_v2") != null) {
                held.put("block_device_mapping_v2", sent.get("block_device_mapping_v2"));
            }
            servers.add(held);
            return CloudStandIn.json(202, Map.of("server", Map.of("id", id, "adminPass", adminPass)));
        }));
    }

    /** Block storage volumes held, each in a region ("DFW", ...); the bootable ones can boot a new server. */
    public final List<Map<String, Object>> volumes = new CopyOnWriteArrayList<>();

    public Map<String, Object> addVolume(String region, String name, int size, boolean bootable) {
        Map<String, Object> volume = new LinkedHashMap<>();
        volume.put("id", UUID.randomUUID().toString());
        volume.put("region", region.toUpperCase(Locale.US));
        volume.put("status", "available");
        volume.put("display_name", name);
        volume.put("volume_type", "SSD");
        volume.put("size", size);
        volume.put("availability_zone", "nova");
        volume.put("encrypted", false);
        volume.put("bootable", String.valueOf(bootable));
        volume.put("attachments", List.of());
        volumes.add(volume);
        return volume;
    }

    /** The region's volumes as block storage lists them. */
    private List<Map<String, Object>> volumes(String region) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> volume : volumes) {
            if (region.equalsIgnoreCase((String) volume.get("region"))) {
                Map<String, Object> shown = new LinkedHashMap<>(volume);
                shown.remove("region");
                list.add(shown);
            }
        }
        return list;
    }

    /** A base image with the build config options it offers (monitoring, backups, updates). */
    public synchronized void addImage(String id, String name, String osType, String distro, int minDisk, int minRam, String buildConfigOptions) {
        Map<String, Object> image = image(id, name, osType, distro, minDisk, minRam);
        image.put("com.dalvilio__1__build_config_options", buildConfigOptions);
        mImages.add(image);
    }

    // ---- end of the server create wizard's block ----

    // ---- servers tab (area servers): the sync's reads, server actions, rename, delete ----
    // At the addresses the identity catalog gives (IdentityApi), and at those endpoint(...) gives
    // (cloudServersOpenStack/{region}, cloudImages/{region}, cloudBlockStorage/{region}):
    //   next-gen compute  {root}/compute/{REGION}/v2/{tenant}: flavors/detail, limits,
    //                     servers/detail (changes-since), PUT servers/{id} (rename), DELETE servers/{id},
    //                     POST servers/{id}/action (reboot, rebuild, resize, confirmResize,
    //                     revertResize, changePassword, os-start, os-stop)
    //   images            {root}/images/{REGION}/v2: images
    //   block storage     {root}/volumes/{REGION}/v1/{tenant}: volumes/detail
    //   first-gen compute {root}/cloudServers/v1.1/{tenant}: servers/detail, flavors/detail, images/detail
    // A server acted on takes the task's state (REBOOT, REBUILD, RESIZE, ...) and ends it by the
    // next listing, as a real one finishes its task; an action its state doesn't allow answers 409.
    // Once revokeTokens() is called every call here answers 401.
    // Monitoring's part the server details use (after the catalog's monitoring address): the
    // monitoring zones, an entity per server (as the host makes them), a ping test check of an
    // entity from the zones asked for (reachable: an address the servers hold) and a traceroute.

    private static final String NEXT_GEN = "/(?:compute|cloudServersOpenStack)/([A-Za-z]+)/v2/[^/]+";
    private static final String IMAGES = "/(?:images|cloudImages)/([A-Za-z]+)/v2";
    private static final String VOLUMES = "/(?:volumes|cloudBlockStorage)/([A-Za-z]+)/v1/[^/]+";
    private static final String FIRST_GEN = "/cloudServers/v1\\.[01]/[^/]+";
    private static final Pattern ENDPOINT_REGION = Pattern.compile("/(?:compute|cloudServersOpenStack)/([A-Za-z]+)/");

    /** First-gen servers (numeric ids, region in their body). */
    public final List<Map<String, Object>> firstGenServers = new CopyOnWriteArrayList<>();
    private final List<Map<String, Object>> mDeleted = new CopyOnWriteArrayList<>();
    private final List<Map<String, Object>> mImages = new ArrayList<>();
    public final List<Map<String, Object>> mFlavors = new ArrayList<>();
    private volatile boolean mTokensRevoked;

    /** An address of the service for a test to store as an account's endpoint (region null for first-gen cloudServers). */
    public static String endpoint(String root, String service, String region, String tenant) {
        switch (service) {
            case "cloudImages":
                return root + "/cloudImages/" + region.toLowerCase(Locale.US) + "/v2";
            case "cloudBlockStorage":
                return root + "/cloudBlockStorage/" + region.toLowerCase(Locale.US) + "/v1/" + tenant;
            case "cloudServers":
                return root + "/cloudServers/v1.0/" + tenant;
            default:
                return root + "/cloudServersOpenStack/" + region.toLowerCase(Locale.US) + "/v2/" + tenant;
        }
    }

    /** A running server the account already has in the region. */
    public Map<String, Object> addServer(String region, String name, String imageId, String flavorId) {
        Map<String, Object> held = new LinkedHashMap<>();
        held.put("id", UUID.randomUUID().toString());
        held.put("endpoint", "/compute/" + region.toUpperCase(Locale.US) + "/");
        held.put("name", name);
        held.put("status", "ACTIVE");
        held.put("progress", 100);
        held.put("image", Map.of("id", imageId));
        held.put("flavor", Map.of("id", flavorId));
        held.put("addresses", Map.of("public", List.of(Map.of("addr", "10.0.0." + (servers.size() + 10), "version", 4))));
        servers.add(held);
        return held;
    }

    /** A running first-gen server. */
    public Map<String, Object> addFirstGenServer(String region, String name) {
        Map<String, Object> held = new LinkedHashMap<>();
        held.put("id", 10001 + firstGenServers.size());
        held.put("name", name);
        held.put("status", "ACTIVE");
        held.put("progress", 100);
        held.put("imageId", 1);
        held.put("flavorId", 1);
        held.put("region", region);
        held.put("addresses", Map.of("public", List.of("10.1.0." + (firstGenServers.size() + 10))));
        firstGenServers.add(held);
        return held;
    }

    /** The server held under this id, or null. */
    public Map<String, Object> server(Object id) {
        for (Map<String, Object> held : servers) {
            if (held.get("id").equals(id)) {
                return held;
            }
        }
        return null;
    }

    /** From now on every call of this block is answered 401, as for an expired or revoked token. */
    public void revokeTokens() {
        mTokensRevoked = true;
    }

    private interface Answer {
        CloudStandIn.Reply answer() throws Exception;
    }

    private void serversTabRoutes() {
        mImages.add(image("img-ubuntu", "Ubuntu 22.04 LTS (Jammy Jellyfish) (PVHVM)", "linux", "ubuntu", 20, 512));
        mImages.add(image("img-centos", "CentOS 7 (PVHVM)", "linux", "centos", 20, 512));
        mImages.add(image("img-windows", "Windows Server 2019 Standard", "windows", "windows", 40, 2048));
        mFlavors.add(flavor("general1-1", "1 GB General Purpose v1", 1024, 20, 1));
        mFlavors.add(flavor("general1-2", "2 GB General Purpose v1", 2048, 40, 2));
        mFlavors.add(flavor("general1-4", "4 GB General Purpose v1", 4096, 80, 4));
        // OnMetal (DFW, IAD): an image whose flavor classes allow only onmetal, and a flavor of that class
        Map<String, Object> onMetalImage = image("img-onmetal", "OnMetal - Ubuntu 22.04 LTS (Jammy Jellyfish)", "linux", "ubuntu", 32, 512);
        onMetalImage.put("flavor_classes", "onmetal");
        mImages.add(onMetalImage);
        Map<String, Object> onMetalFlavor = flavor("onmetal-compute1", "OnMetal Compute v1", 32768, 32, 20);
        onMetalFlavor.put("OS-FLV-WITH-EXT-SPECS:extra_specs", Map.of("class", "onmetal", "policy_class", "onmetal_flavor", "disk_io_index", "70"));
        mFlavors.add(onMetalFlavor);

        mServer.route("GET", IMAGES + "/images", call -> authorized(call, () -> CloudStandIn.json(200, Map.of("images", mImages))));
        mServer.route("GET", NEXT_GEN + "/flavors/detail", call -> authorized(call, () -> CloudStandIn.json(200, Map.of("flavors", mFlavors))));
        mServer.route("GET", VOLUMES + "/volumes/detail", call -> authorized(call, () -> CloudStandIn.json(200, Map.of("volumes", volumes(call.groups.get(0))))));
        mServer.route("GET", NEXT_GEN + "/limits", call -> authorized(call, () -> limits(call.groups.get(0).toUpperCase(Locale.US))));
        mServer.route("GET", NEXT_GEN + "/servers/detail", call -> authorized(call, () ->
                listServers(call.groups.get(0).toUpperCase(Locale.US), call.query.get("changes-since"))));
        mServer.route("PUT", NEXT_GEN + "/servers/([^/]+)", call -> authorized(call, () -> rename(call)));
        mServer.route("DELETE", NEXT_GEN + "/servers/([^/]+)", call -> authorized(call, () -> delete(call.groups.get(1))));
        mServer.route("POST", NEXT_GEN + "/servers/([^/]+)/action", call -> authorized(call, () -> action(call)));

        mServer.route("GET", "(?:/.*)?/monitoring_zones", call -> authorized(call, () -> CloudStandIn.json(200, Map.of("values",
                List.of(zone("mzdfw", "Dallas Fort Worth (DFW)"), zone("mzord", "Chicago (ORD)"), zone("mzlon", "London (LON)")),
                "metadata", Map.of("count", 3, "limit", 100)))));
        mServer.route("GET", "(?:/.*)?/entities", call -> authorized(call, this::entities));
        mServer.route("POST", "(?:/.*)?/entities/([^/]+)/test-check", call -> authorized(call, () -> testCheck(call)));
        mServer.route("POST", "(?:/.*)?/monitoring_zones/([^/]+)/traceroute", call -> authorized(call, () -> traceroute(call)));

        mServer.route("GET", FIRST_GEN + "/servers/detail", call -> authorized(call, () -> CloudStandIn.json(200, Map.of("servers", firstGenServers))));
        mServer.route("GET", FIRST_GEN + "/flavors/detail", call -> authorized(call, () -> CloudStandIn.json(200, Map.of("flavors",
                List.of(Map.of("id", 1, "name", "256 server", "ram", 256, "disk", 10), Map.of("id", 2, "name", "512 server", "ram", 512, "disk", 20))))));
        mServer.route("GET", FIRST_GEN + "/images/detail", call -> authorized(call, () -> CloudStandIn.json(200, Map.of("images",
                List.of(Map.of("id", 1, "name", "Ubuntu 12.04 LTS", "status", "ACTIVE", "minRam", 256))))));
    }

    private CloudStandIn.Reply authorized(CloudStandIn.Call call, Answer answer) throws Exception {
        String token = call.header("X-Auth-Token");
        // Any non-empty X-Auth-Token is accepted; the real services check the token against
        // identity.
        if (mTokensRevoked || token == null || token.isEmpty()) {
            return CloudStandIn.json(401, Map.of("unauthorized", Map.of("code", 401, "message", "The request you have made requires authentication.")));
        }
        synchronized (this) {
            // one exchange per connection: no request of the app waits on a connection kept open
            return answer.answer().header("Connection", "close");
        }
    }

    /** The server's region, upper case. */
    private static String region(Map<String, Object> held) {
        Matcher matcher = ENDPOINT_REGION.matcher(String.valueOf(held.get("endpoint")) + "/");
        return matcher.find() ? matcher.group(1).toUpperCase(Locale.US) : null;
    }

    private static long updated(Map<String, Object> held) {
        Object updated = held.get("updated");
        return updated == null ? 0 : (Long) updated;
    }

    /** The server as Nova lists it (without what only the stand-in keeps). */
    private static Map<String, Object> shown(Map<String, Object> held) {
        Map<String, Object> json = new LinkedHashMap<>(held);
        json.remove("endpoint");
        json.remove("updated");
        json.remove("oldFlavor");
        json.remove("adminPass");
        return json;
    }

    private CloudStandIn.Reply listServers(String region, String changesSince) throws Exception {
        long since = -1;
        if (changesSince != null) {
            // Only this exact pattern, with milliseconds and a numeric zone such as +0000, is
            // parsed. Any other changes-since text throws, and serve turns that into a 500, where
            // the real compute service rejects an invalid value with a 400.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            since = format.parse(changesSince).getTime();
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> held : servers) {
            // a server not listed before is new to every client
            held.putIfAbsent("updated", System.currentTimeMillis());
            if (region.equals(region(held)) && updated(held) >= since) {
                settle(held);
                list.add(shown(held));
            }
        }
        for (Map<String, Object> held : mDeleted) {
            if (since >= 0 && region.equals(region(held)) && updated(held) >= since) {
                list.add(shown(held));
            }
        }
        return CloudStandIn.json(200, Map.of("servers", list));
    }

    /** A task the server was given has ended by the time it is listed again. */
    private static void settle(Map<String, Object> held) {
        switch (String.valueOf(held.get("status"))) {
            case "BUILD":
            case "REBOOT":
            case "HARD_REBOOT":
            case "REBUILD":
            case "PASSWORD":
                held.put("status", "ACTIVE");
                held.put("progress", 100);
                break;
            case "RESIZE":
                held.put("status", "VERIFY_RESIZE");
                held.put("progress", 100);
                break;
            default:
                break;
        }
    }

    private CloudStandIn.Reply limits(String region) throws Exception {
        int ram = 0;
        int instances = 0;
        for (Map<String, Object> held : servers) {
            if (region.equals(region(held))) {
                instances++;
                Map<String, Object> flavor = find(mFlavors, ((Map<?, ?>) held.get("flavor")).get("id"));
                ram += flavor == null ? 0 : (Integer) flavor.get("ram");
            }
        }
        // The absolute limits are fixed at 100 instances and 131072 MB of RAM. The used counts
        // come only from the next-gen servers held in the region, and a server whose flavor is not
        // held adds 0 MB, unlike the account's real quotas.
        return CloudStandIn.json(200, Map.of("limits", Map.of("absolute", Map.of("maxTotalInstances", 100,
                "totalInstancesUsed", instances, "maxTotalRAMSize", 131072, "totalRAMUsed", ram))));
    }

    private CloudStandIn.Reply rename(CloudStandIn.Call call) throws Exception {
        Map<String, Object> held = server(call.groups.get(1));
        if (held == null) {
            return notFound();
        }
        String name = CloudStandIn.JSON.readTree(call.body).path("server").path("name").asText("");
        if (name.isEmpty()) {
            return CloudStandIn.json(400, Map.of("badRequest", Map.of("code", 400, "message", "The server name is required.")));
        }
        held.put("name", name);
        held.put("updated", System.currentTimeMillis());
        return CloudStandIn.json(200, Map.of("server", shown(held)));
    }

    private CloudStandIn.Reply delete(String id) throws Exception {
        Map<String, Object> held = server(id);
        if (held == null) {
            return notFound();
        }
        servers.remove(held);
        held.put("status", "DELETED");
        held.put("updated", System.currentTimeMillis());
        mDeleted.add(held);
        return new CloudStandIn.Reply(204, null);
    }

    private CloudStandIn.Reply action(CloudStandIn.Call call) throws Exception {
        Map<String, Object> held = server(call.groups.get(1));
        if (held == null) {
            return notFound();
        }
        JsonNode body = CloudStandIn.JSON.readTree(call.body);
        String action = body.fieldNames().hasNext() ? body.fieldNames().next() : "";
        JsonNode args = body.path(action);
        String status = String.valueOf(held.get("status"));
        boolean active = "ACTIVE".equals(status);
        boolean idle = active || "SHUTOFF".equals(status);
        String next;
        switch (action) {
            case "reboot":
                next = "HARD".equals(args.path("type").asText()) ? "HARD_REBOOT" : "REBOOT";
                break;
            case "os-stop":
                idle = active;
                next = "SHUTOFF";
                break;
            case "os-start":
                idle = "SHUTOFF".equals(status);
                next = "ACTIVE";
                break;
            case "changePassword":
                idle = active;
                held.put("adminPass", args.path("adminPass").asText());
                next = "PASSWORD";
                break;
            case "rebuild":
                if (find(mImages, args.path("imageRef").asText()) == null) {
                    return CloudStandIn.json(400, Map.of("badRequest", Map.of("code", 400, "message", "Unknown imageRef.")));
                }
                next = "REBUILD";
                break;
            case "resize":
                if (find(mFlavors, args.path("flavorRef").asText()) == null) {
                    return CloudStandIn.json(400, Map.of("badRequest", Map.of("code", 400, "message", "Unknown flavorRef.")));
                }
                next = "RESIZE";
                break;
            case "confirmResize":
            case "revertResize":
                idle = "VERIFY_RESIZE".equals(status);
                next = "ACTIVE";
                break;
            default:
                return CloudStandIn.json(400, Map.of("badRequest", Map.of("code", 400, "message", "Unknown action " + action)));
        }
        if (!idle) {
            return CloudStandIn.json(409, Map.of("conflictingRequest", Map.of("code", 409,
                    "message", "Cannot '" + action + "' instance while it is in vm_state " + status.toLowerCase(Locale.US))));
        }
        held.put("status", next);
        held.put("updated", System.currentTimeMillis());
        if (action.equals("resize")) {
            held.put("oldFlavor", held.get("flavor"));
            held.put("flavor", Map.of("id", args.path("flavorRef").asText()));
        } else if (action.equals("revertResize")) {
            held.put("flavor", held.get("oldFlavor"));
        } else if (action.equals("rebuild")) {
            held.put("image", Map.of("id", args.path("imageRef").asText()));
            held.put("adminPass", "Pw" + UUID.randomUUID().toString().substring(0, 8));
            return CloudStandIn.json(202, Map.of("server", Map.of("id", held.get("id"), "adminPass", held.get("adminPass"))));
        }
        return new CloudStandIn.Reply(202, null);
    }

    private static Map<String, Object> zone(String id, String label) {
        return Map.of("id", id, "label", label, "country_code", "US", "source_ips", List.of());
    }

    private static List<String> addresses(Map<String, Object> held) {
        List<String> list = new ArrayList<>();
        for (Object network : ((Map<?, ?>) held.getOrDefault("addresses", Map.of())).values()) {
            for (Object address : (List<?>) network) {
                list.add(String.valueOf(((Map<?, ?>) address).get("addr")));
            }
        }
        return list;
    }

    private CloudStandIn.Reply entities() throws Exception {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> held : servers) {
            Map<String, Object> ips = new LinkedHashMap<>();
            List<String> addresses = addresses(held);
            for (int i = 0; i < addresses.size(); i++) {
                ips.put("public" + i, addresses.get(i));
            }
            list.add(Map.of("id", "en" + held.get("id"), "label", held.get("name"), "ip_addresses", ips,
                    "uri", mServer.root() + "/servers/" + held.get("id")));
        }
        return CloudStandIn.json(200, Map.of("values", list, "metadata", Map.of("count", list.size(), "limit", 100)));
    }

    private CloudStandIn.Reply testCheck(CloudStandIn.Call call) throws Exception {
        JsonNode body = CloudStandIn.JSON.readTree(call.body);
        Map<String, Object> held = server(call.groups.get(0).replaceFirst("^en", ""));
        if (held == null || !"remote.ping".equals(body.path("type").asText())) {
            return CloudStandIn.json(400, Map.of("badRequest", Map.of("code", 400, "message", "Unknown entity or check type.")));
        }
        // Reachability is decided only by the target being one of the server's held addresses and
        // the server being ACTIVE; nothing is pinged. Each zone's average then rises by 0.01 s:
        // the first zone gets 0.012, the second 0.022.
        boolean reachable = addresses(held).contains(body.path("target_hostname").asText()) && "ACTIVE".equals(held.get("status"));
        List<Object> results = new ArrayList<>();
        int i = 0;
        for (JsonNode zone : body.path("monitoring_zones_poll")) {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("monitoring_zone_id", zone.asText());
            result.put("available", reachable);
            result.put("timestamp", System.currentTimeMillis());
            if (reachable) {
                result.put("metrics", Map.of("average", Map.of("data", 0.012 + 0.01 * i++, "type", "n", "unit", "seconds")));
            }
            results.add(result);
        }
        return CloudStandIn.json(200, results);
    }

    private CloudStandIn.Reply traceroute(CloudStandIn.Call call) throws Exception {
        String target = CloudStandIn.JSON.readTree(call.body).path("target").asText();
        // The hops and their round-trip times are fixed, with the requested target as the last
        // hop, where the real monitoring service runs an actual trace.
        return CloudStandIn.json(200, Map.of("result", List.of(
                Map.of("number", "1", "ip", "192.0.2.1", "rtts", List.of(0.4, 0.6, 0.5)),
                Map.of("number", "2", "ip", "198.51.100.7", "rtts", List.of(3.2, 2.9, 3.6)),
                Map.of("number", "3", "ip", target, "rtts", List.of(7.8, 8.1, 7.5)))));
    }

    private static CloudStandIn.Reply notFound() throws Exception {
        return CloudStandIn.json(404, Map.of("itemNotFound", Map.of("code", 404, "message", "Instance could not be found")));
    }

    private static Map<String, Object> image(String id, String name, String osType, String distro, int minDisk, int minRam) {
        Map<String, Object> image = new LinkedHashMap<>();
        image.put("id", id);
        image.put("name", name);
        image.put("status", "active");
        image.put("min_disk", minDisk);
        image.put("min_ram", minRam);
        image.put("os_type", osType);
        image.put("org.openstack__1__os_distro", "org." + distro);
        image.put("image_type", "base");
        image.put("visibility", "public");
        return image;
    }

    private static Map<String, Object> flavor(String id, String name, int ram, int disk, int vcpus) {
        Map<String, Object> flavor = new LinkedHashMap<>();
        flavor.put("id", id);
        flavor.put("name", name);
        flavor.put("ram", ram);
        flavor.put("disk", disk);
        flavor.put("vcpus", vcpus);
        flavor.put("rxtx_factor", 200);
        flavor.put("OS-FLV-EXT-DATA:ephemeral", 0);
        flavor.put("OS-FLV-WITH-EXT-SPECS:extra_specs", Map.of("class", "general1", "policy_class", "general_flavor", "disk_io_index", "40"));
        return flavor;
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, Object id) {
        for (Map<String, Object> item : list) {
            if (item.get("id").equals(id)) {
                return item;
            }
        }
        return null;
    }

    // ---- end of the servers tab's block ----
}
