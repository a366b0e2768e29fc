/*
 * Part of the cloud API stand-in (see CloudStandIn): the ticketing API under /ticketing (tickets,
 * comments, attachments, favourites, contacts, contact groups, categories, accounts) and the
 * resources (devices) API under /resources, with in-memory state.
 *
 *   GET    /ticketing/tickets?limit&offset&text&status&resourceID&accountId&severity&classification
 *          &modifiedStart&modifiedEnd&favorite              list, newest change first, paged by _links.next
 *   POST   /ticketing/tickets                               create -> {"ticketId"}
 *   GET    /ticketing/tickets/<id>                          details with comments and recipients
 *   PUT    /ticketing/tickets/<id>                          {"comment"}, {"status","rating"} or {"recipients"}
 *   PUT|DELETE /ticketing/tickets/<id>/favorite
 *   POST   /ticketing/attachments                           upload slot (attachment_data with its url)
 *   POST   /ticketing/uploads/<uuid>                        multipart upload into a slot
 *   GET    /ticketing/files/<uuid>/<name>                   an uploaded file
 *   GET    /ticketing/contacts/?accountID=                  the account's contacts
 *   POST   /ticketing/contacts/query/?accountID=            same, for dedicated accounts
 *   POST   /ticketing/contactgroups/query/?accountID=       the account's contact groups
 *   GET    /ticketing/categories                            categories with their products
 *   GET    /ticketing/accounts                              the signed-in user's accounts
 *   GET    /resources?limit&sortBy&q&offset, POST /resources/query {"resourceIDs"}
 *
 * Every call needs a token identity issued. The signed-in user's accounts are its own (id
 * "<type>:<tenant>") plus any in extraAccounts; tickets, contacts and devices belong to accounts.
 */
package com.dalvilio.cloudmobile.standin;

import com.fasterxml.jackson.databind.JsonNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.dalvilio.cloudmobile.standin.CloudStandIn.JSON;
import static com.dalvilio.cloudmobile.standin.CloudStandIn.json;

public class TicketsApi {

    public static final List<String> SEVERITIES = Arrays.asList("Low", "Normal", "High", "Urgent");

    public static class Comment {
        public String id;
        public String text;
        public String created;
        public String author;
        public final List<Map<String, Object>> attachments = new ArrayList<>();
    }

    public static class Ticket {
        public String ticketId;
        public String accountId;
        public String subject;
        public String status = "Open";
        public String severity = "Normal";
        public String category;
        public String subcategory;
        public String created;
        public String modified;
        public String createdBy;
        public String modifiedBy;
        public boolean favorite;
        public Map<String, Object> rating;
        public final List<String> resources = new ArrayList<>();
        public final List<Map<String, Object>> recipients = new ArrayList<>();
        public final List<Comment> comments = new ArrayList<>();
    }

    /** An upload slot handed out by POST /attachments, and the file sent into it. */
    public static class Upload {
        public String uuid;
        public String signature;
        public String filename;
        public String content;
    }

    private final CloudStandIn mServer;
    private int mNextId = 1;
    /** All tickets by id. */
    public final Map<String, Ticket> tickets = new LinkedHashMap<>();
    public final Map<String, Upload> uploads = new LinkedHashMap<>();
    /** Contacts by account id; groups by account id (each group's members are contact ids). */
    public final Map<String, List<Map<String, Object>>> contacts = new LinkedHashMap<>();
    public final Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<>();
    public final List<Map<String, Object>> categories = new ArrayList<>();
    /** Accounts every user sees besides its own. */
    public final List<Map<String, Object>> extraAccounts = new ArrayList<>();
    /** The ticket permission a user's own account carries, by user name (default "admin"). */
    public final Map<String, String> permissions = new LinkedHashMap<>();
    /** Devices (resources), each with its accountId. */
    public final List<Map<String, Object>> devices = new ArrayList<>();
    /** When true, GET /ticketing/tickets answers 500. */
    public boolean failTicketList;
    /** When true, uploads into a slot answer 500. */
    public boolean failUploads;

    TicketsApi(CloudStandIn server) {
        mServer = server;
        server.route("GET", "/ticketing/tickets", this::listTickets);
        server.route("POST", "/ticketing/tickets", this::createTicket);
        server.route("GET", "/ticketing/tickets/([^/]+)", this::ticketDetails);
        server.route("PUT", "/ticketing/tickets/([^/]+)", this::updateTicket);
        server.route("PUT", "/ticketing/tickets/([^/]+)/favorite", call -> favorite(call, true));
        server.route("DELETE", "/ticketing/tickets/([^/]+)/favorite", call -> favorite(call, false));
        server.route("POST", "/ticketing/attachments", this::attachmentSlot);
        server.route("POST", "/ticketing/uploads/([^/]+)", this::upload);
        server.route("GET", "/ticketing/files/([^/]+)/([^/]+)", this::file);
        server.route("GET", "/ticketing/contacts/?", this::contacts);
        server.route("POST", "/ticketing/contacts/query/?", this::contacts);
        server.route("POST", "/ticketing/contactgroups/query/?", this::contactGroups);
        server.route("GET", "/ticketing/categories", this::categories);
        server.route("GET", "/ticketing/accounts", this::accounts);
        server.route("GET", "/resources", this::listDevices);
        server.route("POST", "/resources/query", this::queryDevices);
        seed();
    }

    // ---- data the tests start from -------------------------------------------------------------

    private void seed() {
        categories.add(category(4, "Technical Incident", "Something is broken or not working as expected.", "Incident",
                product("Cloud Servers", "cloud"), product("Cloud Block Storage", "cloud"),
                product("Dedicated Hosting", "hybrid"), product("Other", "cloud", "hybrid")));
        categories.add(category(3, "Technical Change Request", "Ask for a change to a configuration.", "Service Request",
                product("Cloud Servers", "cloud"), product("Dedicated Hosting", "hybrid"), product("Other", "cloud", "hybrid")));
        categories.add(category(5, "Request for Information", "Ask a question about a product.", "Service Request",
                product("Other", "cloud", "hybrid")));
        categories.add(category(2, "Billing and Payments", "Invoices, payments and charges.", "Billing",
                product("Other", "cloud", "hybrid")));

        String cloud = "cloud:100001";
        contacts.put(cloud, new ArrayList<>(List.of(
                contact("c-1", "Ada", "Lovelace", "ada", "ada@example.com", "Primary"),
                contact("c-2", "Brian", "Kernighan", "brian", "brian@example.com", "Technical"),
                contact("c-3", "Carol", "Shaw", "carol", "carol@example.com", "Billing"))));
        String dedicated = "hybrid:200002";
        contacts.put(dedicated, new ArrayList<>(List.of(
                contact("d-1", "Dora", "Dedicated", "dora", "dora@example.com", "Primary"),
                contact("d-2", "Evan", "Ops", "evan", "evan@example.com", "Technical"))));
        groups.put(dedicated, new ArrayList<>(List.of(group("g-1", dedicated, "Operations", "d-1", "d-2"))));

        devices.add(device(dedicated, "200-1", "web01.example.com", "Server", "DFW1"));
        devices.add(device(dedicated, "200-2", "db01.example.com", "Server", "DFW1"));
        devices.add(device(dedicated, "200-3", "fw01.example.com", "Firewall", "IAD3"));

        Ticket first = addTicket(cloud, "Server web-1 does not boot", "Open", "Technical Incident", "Cloud Servers",
                "The server stopped after a reboot.");
        first.severity = "High";
        first.recipients.add(contacts.get(cloud).get(0));
        addComment(first, "Support", "We are looking at it. See [b]the console[/b] for [url=https://status.example.com]status[/url].");
        Ticket pending = addTicket(cloud, "Resize the volume", "Pending Customer", "Technical Change Request", "Cloud Servers",
                "Please resize vol-1 to 200 GB.");
        addComment(pending, "Support", "Which day suits you for the change?");
        addTicket(cloud, "Invoice question", "Closed", "Billing and Payments", "Other", "Why was I charged twice?");
        Ticket rack = addTicket(dedicated, "Firewall rule for db01", "Open", "Technical Change Request", "Dedicated Hosting",
                "Open port 5432 from web01.");
        rack.resources.add(selfLink("200-2"));
    }

    public static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> product(String name, String... allowed) {
        return map("name", name, "allowedProducts", Arrays.asList(allowed), "tags", map());
    }

    private static Map<String, Object> category(int id, String name, String description, String classification,
                                                 Object... products) {
        return map("name", name, "id", id, "description", description, "classification", classification,
                "subcategories", Arrays.asList(products));
    }

    public static Map<String, Object> contact(String id, String first, String last, String username, String email, String role) {
        return map("firstName", first, "lastName", last, "id", id, "username", username,
                "roles", List.of(role), "email", email);
    }

    private static Map<String, Object> group(String id, String account, String name, String... members) {
        return map("id", id, "accountNumber", account, "name", name, "members", Arrays.asList(members));
    }

    public Map<String, Object> device(String accountId, String id, String name, String type, String location) {
        return map("accountId", accountId, "name", name, "id", id, "platform", "core", "type", type,
                "location", location, "_links", map("self", selfLink(id)));
    }

    public String selfLink(String deviceId) {
        return mServer.root() + "/resources/" + deviceId;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /** Adds a ticket with its first comment, as if a user had opened it. */
    public Ticket addTicket(String accountId, String subject, String status, String category, String subcategory,
                            String description) {
        Ticket ticket = new Ticket();
        ticket.ticketId = String.format(Locale.US, "241215-%05d", mNextId++);
        ticket.accountId = accountId;
        ticket.subject = subject;
        ticket.status = status;
        ticket.category = category;
        ticket.subcategory = subcategory;
        ticket.created = now();
        ticket.createdBy = "Customer";
        tickets.put(ticket.ticketId, ticket);
        addComment(ticket, "Customer", description);
        return ticket;
    }

    public Comment addComment(Ticket ticket, String author, String text) {
        Comment comment = new Comment();
        comment.id = "cm-" + (ticket.comments.size() + 1);
        comment.text = text;
        comment.created = now();
        comment.author = author;
        ticket.comments.add(comment);
        ticket.modified = comment.created;
        ticket.modifiedBy = author;
        return comment;
    }

    /** Stores a file and attaches it to the comment, as if it had been uploaded with it. */
    public Upload attachFile(Comment comment, String filename, String content) {
        Upload upload = new Upload();
        upload.uuid = UUID.randomUUID().toString();
        upload.filename = filename;
        upload.content = content;
        uploads.put(upload.uuid, upload);
        comment.attachments.add(map("uuid", upload.uuid, "filename", filename,
                "url", mServer.root() + "/ticketing/files/" + upload.uuid + "/" + filename));
        return upload;
    }

    // ---- who is asking ------------------------------------------------------------------------

    private IdentityApi.User user(CloudStandIn.Call call) {
        return mServer.identity.tokens.get(call.header("X-Auth-Token"));
    }

    private static CloudStandIn.Reply unauthorized() throws Exception {
        return json(401, map("unauthorized", map("code", 401, "message", "No valid token provided.")));
    }

    private static CloudStandIn.Reply notFound() throws Exception {
        return json(404, map("message", "Not found."));
    }

    private static CloudStandIn.Reply badRequest(String message) throws Exception {
        return json(400, map("message", message));
    }

    /** The user's own account: "hybrid:<n>" tenants are dedicated, any other is a cloud account. */
    public Map<String, Object> ownAccount(IdentityApi.User user) {
        boolean dedicated = user.tenantId.startsWith("hybrid:");
        String id = dedicated ? user.tenantId : "cloud:" + user.tenantId;
        String permission = permissions.getOrDefault(user.name,
                user.roles.contains("ticketing:observer") ? "observer" : "admin");
        return map("name", (dedicated ? "Dedicated " : "Cloud ") + user.tenantId.replace("hybrid:", ""),
                "id", id, "rcn", "RCN-" + user.tenantId.replace("hybrid:", ""),
                "type", map("id", dedicated ? "hybrid" : "cloud", "name", dedicated ? "Dedicated" : "Cloud"),
                "serviceLevel", "managed", "permission", permission, "severities", SEVERITIES, "tags", List.of());
    }

    private List<Map<String, Object>> accountsOf(IdentityApi.User user) {
        List<Map<String, Object>> accounts = new ArrayList<>();
        accounts.add(ownAccount(user));
        accounts.addAll(extraAccounts);
        return accounts;
    }

    private boolean owns(IdentityApi.User user, String accountId) {
        for (Map<String, Object> account : accountsOf(user)) {
            if (account.get("id").equals(accountId)) {
                return true;
            }
        }
        return false;
    }

    private Ticket ticketOf(CloudStandIn.Call call, IdentityApi.User user) {
        Ticket ticket = tickets.get(call.groups.get(0));
        return ticket != null && owns(user, ticket.accountId) ? ticket : null;
    }

    // ---- tickets ------------------------------------------------------------------------------

    private Map<String, Object> listItem(Ticket ticket) {
        Comment last = ticket.comments.get(ticket.comments.size() - 1);
        return map("ticketId", ticket.ticketId, "accountId", ticket.accountId, "subject", ticket.subject,
                "status", ticket.status, "lastComment", map("text", last.text), "resources", ticket.resources,
                "modified", ticket.modified, "modifiedBy", map("name", ticket.modifiedBy),
                "createdBy", map("name", ticket.createdBy), "favorite", ticket.favorite);
    }

    private String classificationOf(String categoryName) {
        for (Map<String, Object> category : categories) {
            if (category.get("name").equals(categoryName)) {
                return (String) category.get("classification");
            }
        }
        return null;
    }

    private boolean matches(Ticket ticket, Map<String, String> query) {
        String text = query.get("text");
        if (text != null && !ticket.subject.toLowerCase(Locale.US).contains(text.toLowerCase(Locale.US))
                && !ticket.ticketId.contains(text)) {
            return false;
        }
        if (query.containsKey("status") && !query.get("status").equals(ticket.status)) {
            return false;
        }
        if (query.containsKey("accountId") && !query.get("accountId").equals(ticket.accountId)) {
            return false;
        }
        if (query.containsKey("severity") && !query.get("severity").equals(ticket.severity)) {
            return false;
        }
        if (query.containsKey("classification") && !query.get("classification").equals(classificationOf(ticket.category))) {
            return false;
        }
        if (query.containsKey("resourceID")
                && ticket.resources.stream().noneMatch(r -> r.endsWith("/" + query.get("resourceID")))) {
            return false;
        }
        if (query.containsKey("modifiedStart") && ticket.modified.compareTo(query.get("modifiedStart")) < 0) {
            return false;
        }
        if (query.containsKey("modifiedEnd") && ticket.modified.compareTo(query.get("modifiedEnd")) > 0) {
            return false;
        }
        return !"true".equals(query.get("favorite")) || ticket.favorite;
    }

    private CloudStandIn.Reply listTickets(CloudStandIn.Call call) throws Exception {
        IdentityApi.User user = user(call);
        if (user == null) {
            return unauthorized();
        }
        if (failTicketList) {
            return json(500, map("message", "Ticketing is unavailable."));
        }
        List<Ticket> found = new ArrayList<>();
        for (Ticket ticket : tickets.values()) {
            if (owns(user, ticket.accountId) && matches(ticket, call.query)) {
                found.add(ticket);
            }
        }
        found.sort((a, b) -> b.modified.compareTo(a.modified) != 0 ? b.modified.compareTo(a.modified)
                : b.ticketId.compareTo(a.ticketId));
        int limit = Integer.parseInt(call.query.getOrDefault("limit", "25"));
        int offset = Integer.parseInt(call.query.getOrDefault("offset", "0"));
        List<Object> page = new ArrayList<>();
        for (int i = offset; i < Math.min(found.size(), offset + limit); i++) {
            page.add(listItem(found.get(i)));
        }
        String base = mServer.root() + "/ticketing/tickets?limit=" + limit;
        Map<String, Object> links = map("self", base + "&offset=" + offset);
        if (offset + limit < found.size()) {
            links.put("next", base + "&offset=" + (offset + limit));
        }
        return json(200, map("tickets", page, "total", found.size(), "_links", links,
                "_meta", map("totalPages", (found.size() + limit - 1) / limit, "pageTotal", page.size(), "pageSize", limit)));
    }

    private Map<String, Object> details(Ticket ticket) {
        List<Object> comments = new ArrayList<>();
        for (Comment comment : ticket.comments) {
            comments.add(map("id", comment.id, "text", comment.text, "created", comment.created,
                    "author", map("name", comment.author), "attachments", comment.attachments));
        }
        return map("ticketId", ticket.ticketId, "accountId", ticket.accountId, "subject", ticket.subject,
                "status", ticket.status, "severity", ticket.severity, "favorite", ticket.favorite,
                "resources", ticket.resources, "category", ticket.category, "subcategory", ticket.subcategory,
                "created", ticket.created, "createdBy", map("name", ticket.createdBy),
                "modified", ticket.modified, "modifiedBy", map("name", ticket.modifiedBy),
                "recipients", ticket.recipients, "comments", comments);
    }

    private CloudStandIn.Reply ticketDetails(CloudStandIn.Call call) throws Exception {
        IdentityApi.User user = user(call);
        if (user == null) {
            return unauthorized();
        }
        Ticket ticket = ticketOf(call, user);
        return ticket == null ? notFound() : json(200, details(ticket));
    }

    /** The {uuid, filename} entries of a comment, each turned into a stored file's entry. */
    private List<Map<String, Object>> attachmentsOf(JsonNode comment) throws Exception {
        List<Map<String, Object>> attachments = new ArrayList<>();
        for (JsonNode node : comment.path("attachments")) {
            Upload upload = uploads.get(node.path("uuid").asText());
            if (upload == null || upload.content == null) {
                throw new IllegalArgumentException("Attachment " + node.path("uuid").asText() + " was not uploaded.");
            }
            attachments.add(map("uuid", upload.uuid, "filename", node.path("filename").asText(),
                    "url", mServer.root() + "/ticketing/files/" + upload.uuid + "/" + upload.filename));
        }
        return attachments;
    }

    private List<Map<String, Object>> recipientsOf(String accountId, JsonNode recipients) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (JsonNode node : recipients) {
            String value = node.asText();
            Map<String, Object> found = null;
            for (Map<String, Object> contact : contacts.getOrDefault(accountId, List.of())) {
                if (value.equals(contact.get("id"))) {
                    found = contact;
                }
            }
            result.add(found != null ? found : map("email", value));
        }
        return result;
    }

    private CloudStandIn.Reply updateTicket(CloudStandIn.Call call) throws Exception {
        IdentityApi.User user = user(call);
        if (user == null) {
            return unauthorized();
        }
        Ticket ticket = ticketOf(call, user);
        if (ticket == null) {
            return notFound();
        }
        JsonNode body = JSON.readTree(call.body);
        if (body.has("comment")) {
            String text = body.path("comment").path("text").asText("");
            if (text.isBlank()) {
                return badRequest("A comment needs text.");
            }
            List<Map<String, Object>> attachments;
            try {
                attachments = attachmentsOf(body.path("comment"));
            } catch (IllegalArgumentException e) {
                return badRequest(e.getMessage());
            }
            Comment comment = addComment(ticket, user.name, text);
            comment.attachments.addAll(attachments);
        }
        if (body.has("recipients")) {
            ticket.recipients.clear();
            ticket.recipients.addAll(recipientsOf(ticket.accountId, body.path("recipients")));
            ticket.modified = now();
        }
        if (body.has("status")) {
            if ("Closed".equals(ticket.status)) {
                return badRequest("The ticket is already closed.");
            }
            ticket.status = body.path("status").asText();
            if (body.has("rating")) {
                ticket.rating = map("score", body.path("rating").path("score").asInt(),
                        "comment", body.path("rating").path("comment").asText(""));
            }
            ticket.modified = now();
            ticket.modifiedBy = user.name;
        }
        return new CloudStandIn.Reply(204, null);
    }

    private CloudStandIn.Reply favorite(CloudStandIn.Call call, boolean favorite) throws Exception {
        IdentityApi.User user = user(call);
        if (user == null) {
            return unauthorized();
        }
        Ticket ticket = ticketOf(call, user);
        if (ticket == null) {
            return notFound();
        }
        ticket.favorite = favorite;
        return new CloudStandIn.Reply(204, null);
    }

    private CloudStandIn.Reply createTicket(CloudStandIn.Call call) throws Exception {
        IdentityApi.User user = user(call);
        if (user == null) {
            return unauthorized();
        }
        JsonNode body = JSON.readTree(call.body);
        String accountId = body.path("accountId").asText("");
        if (!owns(user, accountId)) {
            return badRequest("Unknown account " + accountId + ".");
        }
        if (body.path("subject").asText("").isBlank() || body.path("comment").path("text").asText("").isBlank()
                || body.path("category").asText("").isBlank() || body.path("subcategory").asText("").isBlank()) {
            return badRequest("Subject, category, product and description are required.");
        }
        if (!SEVERITIES.contains(body.path("severity").asText())) {
            return badRequest("Unknown severity " + body.path("severity").asText() + ".");
        }
        List<Map<String, Object>> attachments;
        try {
            attachments = attachmentsOf(body.path("comment"));
        } catch (IllegalArgumentException e) {
            return badRequest(e.getMessage());
        }
        Ticket ticket = addTicket(accountId, body.path("subject").asText(), "Open", body.path("category").asText(),
                body.path("subcategory").asText(), body.path("comment").path("text").asText());
        ticket.createdBy = user.name;
        ticket.modifiedBy = user.name;
        ticket.severity = body.path("severity").asText();
        ticket.comments.get(0).author = user.name;
        ticket.comments.get(0).attachments.addAll(attachments);
        ticket.recipients.addAll(recipientsOf(accountId, body.path("recipients")));
        for (JsonNode resource : body.path("resources")) {
            ticket.resources.add(resource.asText());
        }
        return json(201, map("ticketId", ticket.ticketId));
    }

    // ---- attachments --------------------------------------------------------------------------

    private CloudStandIn.Reply attachmentSlot(CloudStandIn.Call call) throws Exception {
        if (user(call) == null) {
            return unauthorized();
        }
        Upload upload = new Upload();
        upload.uuid = UUID.randomUUID().toString();
        upload.signature = "sig-" + upload.uuid.substring(0, 8);
        uploads.put(upload.uuid, upload);
        return json(201, map("attachment_data", map("expires", 3600, "max_file_count", 1, "max_file_size", 10485760,
                "redirect_url", "", "signature", upload.signature,
                "url", mServer.root() + "/ticketing/uploads/" + upload.uuid, "uuid", upload.uuid)));
    }

    private static final Pattern PART = Pattern.compile(
            "Content-Disposition: form-data; name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?\\r\\n(?:Content-Type: [^\\r]*\\r\\n)?\\r\\n(.*?)\\r\\n--",
            Pattern.DOTALL);

    private CloudStandIn.Reply upload(CloudStandIn.Call call) throws Exception {
        Upload upload = uploads.get(call.groups.get(0));
        if (upload == null) {
            return notFound();
        }
        if (failUploads) {
            return json(500, map("message", "Storage is unavailable."));
        }
        Map<String, String> fields = new LinkedHashMap<>();
        String fileName = null;
        String content = null;
        Matcher matcher = PART.matcher(call.body);
        while (matcher.find()) {
            if (matcher.group(2) != null) {
                fileName = matcher.group(2);
                content = matcher.group(3);
            } else {
                fields.put(matcher.group(1), matcher.group(3));
            }
        }
        if (!upload.signature.equals(fields.get("signature")) || fileName == null) {
            return json(403, map("message", "Bad signature or no file."));
        }
        upload.filename = fileName;
        upload.content = content;
        return new CloudStandIn.Reply(201, null);
    }

    private CloudStandIn.Reply file(CloudStandIn.Call call) {
        Upload upload = uploads.get(call.groups.get(0));
        if (upload == null || upload.content == null || !call.groups.get(1).equals(upload.filename)) {
            return new CloudStandIn.Reply(404, "");
        }
        return new CloudStandIn.Reply(200, upload.content).header("Content-Type", "application/octet-stream");
    }

    // ---- contacts, categories, accounts -------------------------------------------------------

    private CloudStandIn.Reply contacts(CloudStandIn.Call call) throws Exception {
        IdentityApi.User user = user(call);
        if (user == null) {
            return unauthorized();
        }
        String accountId = call.query.get("accountID");
        if (accountId == null || !owns(user, accountId)) {
            return badRequest("Unknown account.");
        }
        return json(200, map("contacts", contacts.getOrDefault(accountId, List.of())));
    }

    private CloudStandIn.Reply contactGroups(CloudStandIn.Call call) throws Exception {
        IdentityApi.User user = user(call);
        if (user == null) {
            return unauthorized();
        }
        String accountId = call.query.get("accountID");
        if (accountId == null || !owns(user, accountId)) {
            return badRequest("Unknown account.");
        }
        return json(200, map("contactGroups", groups.getOrDefault(accountId, List.of())));
    }

    private CloudStandIn.Reply categories(CloudStandIn.Call call) throws Exception {
        if (user(call) == null) {
            return unauthorized();
        }
        return json(200, map("categories", categories));
    }

    private CloudStandIn.Reply accounts(CloudStandIn.Call call) throws Exception {
        IdentityApi.User user = user(call);
        if (user == null) {
            return unauthorized();
        }
        return json(200, map("accounts", accountsOf(user)));
    }

    // ---- devices ------------------------------------------------------------------------------

    private List<Map<String, Object>> devicesOf(IdentityApi.User user) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> device : devices) {
            if (owns(user, (String) device.get("accountId"))) {
                result.add(device);
            }
        }
        result.sort((a, b) -> ((String) a.get("name")).compareTo((String) b.get("name")));
        return result;
    }

    private CloudStandIn.Reply listDevices(CloudStandIn.Call call) throws Exception {
        IdentityApi.User user = user(call);
        if (user == null) {
            return unauthorized();
        }
        String q = call.query.get("q");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> device : devicesOf(user)) {
            if (q == null || ((String) device.get("name")).contains(q) || device.get("id").equals(q)) {
                found.add(device);
            }
        }
        int limit = Integer.parseInt(call.query.getOrDefault("limit", "100"));
        int offset = Integer.parseInt(call.query.getOrDefault("offset", "0"));
        List<Map<String, Object>> page = found.subList(Math.min(offset, found.size()), Math.min(found.size(), offset + limit));
        Map<String, Object> links = map("self", mServer.root() + "/resources?limit=" + limit + "&offset=" + offset);
        if (offset + limit < found.size()) {
            links.put("next", mServer.root() + "/resources?limit=" + limit + "&sortBy=name&offset=" + (offset + limit));
        }
        return json(200, map("resources", page, "_links", links));
    }

    private CloudStandIn.Reply queryDevices(CloudStandIn.Call call) throws Exception {
        IdentityApi.User user = user(call);
        if (user == null) {
            return unauthorized();
        }
        List<String> ids = new ArrayList<>();
        for (JsonNode id : JSON.readTree(call.body).path("resourceIDs")) {
            ids.add(id.asText());
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> device : devicesOf(user)) {
            if (ids.contains((String) device.get("id"))) {
                found.add(device);
            }
        }
        return json(200, map("resources", found, "_links", map()));
    }

    /** The body of an uploaded file, e.g. to compare with what the app sent. */
    public String uploadedContent(String uuid) {
        Upload upload = uploads.get(uuid);
        return upload == null ? null : upload.content;
    }
}
