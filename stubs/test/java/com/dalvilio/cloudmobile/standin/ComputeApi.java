/*
 * Part of the cloud API stand-in (see CloudStandIn): the compute API (cloudServersOpenStack) with
 * the servers and key pairs it holds. Each area adds its endpoints in a block of its own.
 */
package com.dalvilio.cloudmobile.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class ComputeApi {

    private final CloudStandIn mServer;

    /** Every server held, in Nova's shape (id, name, status, progress, image, flavor, addresses, ...). */
    public final List<Map<String, Object>> servers = new CopyOnWriteArrayList<>();

    ComputeApi(CloudStandIn server) {
        mServer = server;
        createWizardRoutes();
    }

    // ---- server create wizard (area servercreate): POST {compute}/servers, GET {compute}/os-keypairs ----

    /** Key pair names held, the same for every region; tests add them with addKeyPair. */
    public final List<String> keyPairs = new CopyOnWriteArrayList<>();

    public void addKeyPair(String name) {
        keyPairs.add(name);
    }

    private void createWizardRoutes() {
        mServer.route("GET", "(.*)/os-keypairs", call -> {
            List<Object> list = new ArrayList<>();
            for (String name : keyPairs) {
                list.add(Map.of("keypair", Map.of("name", name)));
            }
            return CloudStandIn.json(200, Map.of("keypairs", list));
        });
        mServer.route("POST", "(.*)/servers", call -> {
            Map<?, ?> sent = (Map<?, ?>) CloudStandIn.JSON.readValue(call.body, Map.class).get("server");
            if (sent == null || sent.get("name") == null || sent.get("flavorRef") == null) {
                return CloudStandIn.json(400, Map.of("badRequest", Map.of("code", 400, "message", "server name and flavorRef are required")));
            }
            String id = UUID.randomUUID().toString();
            String adminPass = "Pw" + id.substring(0, 8);
            Map<String, Object> held = new LinkedHashMap<>();
            held.put("id", id);
            held.put("name", sent.get("name"));
            held.put("status", "BUILD");
            held.put("progress", 0);
            Object imageRef = sent.get("imageRef");
            if (imageRef != null && !imageRef.toString().isEmpty()) {
                held.put("image", Map.of("id", imageRef));
            }
            held.put("flavor", Map.of("id", sent.get("flavorRef")));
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
        });
    }

    // ---- end of the server create wizard's block ----
}
