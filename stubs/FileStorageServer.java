// Stand-in for the NCloud file storage service, for trying and testing ncfscmd and the FSRestClient API.
// It is not the service: it keeps everything in memory, and it reads the oauth_consumer_key of each request
// but does not check the OAuth signature.
// Start: java stubs/FileStorageServer.java PORT ACCESS_KEY CONTAINER...   (listens on localhost:PORT)

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves a loopback HTTP API whose single synchronized handler strips slashes from the path to get
 * a CONTAINER/PATH id, requires the configured access key, and dispatches on the request method
 * plus the bare leading query token, such as GET meta or PUT largefile-part. All handlers share
 * one TreeMap of resources keyed by id; a new file or folder needs an existing container or folder
 * as its parent. A large file needs calls in order: largefile-initiate, then largefile-part
 * uploads, then largefile-complete with commit=Y, which joins the listed parts whose ETags match,
 * while any other commit value drops the upload. A Failure thrown anywhere becomes an XML error
 * body carrying its status and code.
 */
public class FileStorageServer {
    static final String CLI_VERSION = "1.0";
    static final int CONTAINER = 1, FOLDER = 2, FILE = 3, LARGE_FILE = 4;
    static final int CREATING = 1, NORMAL = 2;
    static final String META = "x-ncloud-meta-";
    static final Pattern CONSUMER_KEY = Pattern.compile("oauth_consumer_key=\"([^\"]*)\"");
    static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d+)");
    static final Pattern PART_INFO = Pattern.compile(
            "<part-info>\\s*<part-num>\\s*(\\d+)\\s*</part-num>\\s*<etag>\\s*([^<]*?)\\s*</etag>\\s*</part-info>");

    static class Resource {
        int type;
        int status = NORMAL;
        byte[] data = new byte[0];
        String contentType;
        String eTag;
        long lastModified = System.currentTimeMillis();
        Map<String, String> meta = new TreeMap<>();
        String acl = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<acl>\n</acl>\n";
        TreeMap<Integer, Resource> parts = new TreeMap<>();

        Resource(int type, byte[] data) {
            this.type = type;
            this.data = data;
            this.eTag = md5(data);
        }
    }

    static class Failure extends RuntimeException {
        final int status;
        final String code;

        Failure(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static final Map<String, Resource> store = new TreeMap<>();
    static String accessKey;
    static long serial;

    public static void main(String[] args) throws IOException {
        if (args.length < 3) {
            System.err.println("Usage: java stubs/FileStorageServer.java PORT ACCESS_KEY CONTAINER...");
            System.exit(2);
        }
        accessKey = args[1];
        for (int i = 2; i < args.length; i++) {
            store.put(args[i], new Resource(CONTAINER, uniqueBytes()));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                Integer.parseInt(args[0])), 0);
        server.createContext("/", FileStorageServer::handle);
        server.start();
        System.out.println("FileStorageServer listening on localhost:" + args[0]);
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            serve(ex, resourceId(path), body);
        } catch (Failure f) {
            sendXml(ex, f.status, "<error><code>" + f.code + "</code><message>" + escape(f.getMessage())
                    + "</message><uri>" + escape(path) + "</uri></error>");
        } catch (RuntimeException e) {
            sendXml(ex, 500, "<error><code>InternalError</code><message>" + escape(e.toString())
                    + "</message><uri>" + escape(path) + "</uri></error>");
        } finally {
            ex.close();
        }
    }

    static void serve(HttpExchange ex, String id, byte[] body) throws IOException {
        Headers in = ex.getRequestHeaders();
        String auth = in.getFirst("Authorization");
        Matcher key = CONSUMER_KEY.matcher(auth == null ? "" : auth);
        if (!key.find() || !decode(key.group(1)).equals(accessKey)) {
            throw new Failure(401, "AuthenticationFailed", "Unknown access key");
        }
        String op = "";
        Map<String, String> query = new HashMap<>();
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String part : rawQuery.split("&")) {
                int eq = part.indexOf('=');
                if (eq < 0 && op.isEmpty() && query.isEmpty()) {
                    op = decode(part);
                } else if (eq >= 0) {
                    query.put(decode(part.substring(0, eq)), decode(part.substring(eq + 1)));
                }
            }
        }
        String method = ex.getRequestMethod();
        if (id.isEmpty()) {
            if (method.equals("GET") && op.equals("cli-version")) {
                send(ex, 200, "text/plain", CLI_VERSION.getBytes(StandardCharsets.UTF_8));
                return;
            }
            throw new Failure(400, "InvalidRequest", "No container in the request");
        }
        Resource r = store.get(id);
        checkConditions(in, r);
        switch (method + " " + op) {
        case "GET ":
            download(ex, file(id, r));
            return;
        case "GET meta":
            sendXml(ex, 200, resourceXml("resource-meta-info", existing(id, r), ""));
            return;
        case "GET list":
            list(ex, id, existing(id, r), query);
            return;
        case "GET acl":
            send(ex, 200, "application/xml", existing(id, r).acl.getBytes(StandardCharsets.UTF_8));
            return;
        case "GET largefile-part-list":
            listParts(ex, creating(id, r), query);
            return;
        case "PUT ":
            putFile(ex, id, body);
            return;
        case "PUT meta":
            existing(id, r).meta = metaHeaders(in);
            sendTag(ex, 200, r);
            return;
        case "PUT folder":
            if (r != null && r.type != FOLDER) {
                throw new Failure(409, "ResourceConflict", id + " exists and is not a folder");
            }
            if (r == null) {
                r = create(id, FOLDER, uniqueBytes());
            }
            sendTag(ex, 200, r);
            return;
        case "PUT acl":
            existing(id, r).acl = new String(body, StandardCharsets.UTF_8);
            sendTag(ex, 200, r);
            return;
        case "PUT largefile-initiate":
            Resource large = create(id, LARGE_FILE, new byte[0]);
            large.status = CREATING;
            large.eTag = md5(uniqueBytes());
            large.contentType = contentType(in);
            large.meta = metaHeaders(in);
            sendTag(ex, 200, large);
            return;
        case "PUT largefile-part":
            Resource part = new Resource(LARGE_FILE, in.containsKey("x-ncloud-copy-source") ? copySource(in) : body);
            creating(id, r).parts.put(partNumber(query.get("part-id")), part);
            sendTag(ex, 200, part);
            return;
        case "PUT largefile-complete":
            complete(ex, id, creating(id, r), "Y".equals(query.get("commit")), new String(body, StandardCharsets.UTF_8));
            return;
        case "DELETE ":
            file(id, r);
            store.remove(id);
            send(ex, 204, null, new byte[0]);
            return;
        case "DELETE folder":
            deleteFolder(id, r);
            send(ex, 204, null, new byte[0]);
            return;
        case "DELETE largefile-part":
            if (creating(id, r).parts.remove(partNumber(query.get("part-id"))) == null) {
                throw new Failure(404, "NoSuchPart", "No part " + query.get("part-id") + " in " + id);
            }
            send(ex, 204, null, new byte[0]);
            return;
        default:
            throw new Failure(400, "InvalidRequest", "Unknown operation " + method + " ?" + op);
        }
    }

    // If-Match / If-None-Match against the resource of the request
    static void checkConditions(Headers in, Resource r) {
        String ifMatch = in.getFirst("If-Match");
        String ifNoneMatch = in.getFirst("If-None-Match");
        if (ifMatch != null && !(r != null && (ifMatch.equals("*") || ifMatch.equals(r.eTag)))) {
            throw new Failure(412, "PreconditionFailed", "If-Match " + ifMatch + " failed");
        }
        if (ifNoneMatch != null && r != null && (ifNoneMatch.equals("*") || ifNoneMatch.equals(r.eTag))) {
            throw new Failure(412, "PreconditionFailed", "If-None-Match " + ifNoneMatch + " failed");
        }
    }

    static Resource existing(String id, Resource r) {
        if (r == null) {
            throw new Failure(404, "NoSuchResource", id + " does not exist");
        }
        return r;
    }

    static Resource file(String id, Resource r) {
        if (r == null || (r.type != FILE && r.type != LARGE_FILE) || r.status != NORMAL) {
            throw new Failure(404, "NoSuchFile", id + " is not a file");
        }
        return r;
    }

    static Resource creating(String id, Resource r) {
        if (r == null || r.type != LARGE_FILE || r.status != CREATING) {
            throw new Failure(404, "NoSuchUpload", id + " is not a large file being uploaded");
        }
        return r;
    }

    // a new resource under an existing container or folder
    static Resource create(String id, int type, byte[] data) {
        int slash = id.lastIndexOf('/');
        Resource parent = slash < 0 ? null : store.get(id.substring(0, slash));
        if (parent == null || (parent.type != CONTAINER && parent.type != FOLDER)) {
            throw new Failure(404, "NoSuchFolder", "The folder of " + id + " does not exist");
        }
        Resource old = store.get(id);
        if (old != null && (old.type == CONTAINER || old.type == FOLDER) != (type == FOLDER)) {
            throw new Failure(409, "ResourceConflict", id + " exists as another type");
        }
        Resource r = new Resource(type, data);
        store.put(id, r);
        return r;
    }

    static void putFile(HttpExchange ex, String id, byte[] body) throws IOException {
        Headers in = ex.getRequestHeaders();
        if (!in.containsKey("x-ncloud-copy-source")) {
            Resource r = create(id, FILE, body);
            r.contentType = contentType(in);
            r.meta = metaHeaders(in);
            sendTag(ex, 200, r);
            return;
        }
        Resource src = sourceOf(in);
        Resource r = create(id, FILE, copySource(in));
        r.contentType = in.containsKey("Content-Type") ? in.getFirst("Content-Type") : src.contentType;
        r.meta = "FALSE".equalsIgnoreCase(in.getFirst("x-ncloud-copy-meta")) ? metaHeaders(in) : new TreeMap<>(src.meta);
        sendTag(ex, 200, r);
    }

    // the bytes named by x-ncloud-copy-source and x-ncloud-copy-range
    static byte[] copySource(Headers in) {
        Resource src = sourceOf(in);
        String range = in.getFirst("x-ncloud-copy-range");
        if (range == null) {
            return src.data;
        }
        long[] se = range(range, src.data.length);
        return java.util.Arrays.copyOfRange(src.data, (int) se[0], (int) se[1] + 1);
    }

    static Resource sourceOf(Headers in) {
        String srcId = resourceId(decode(in.getFirst("x-ncloud-copy-source")));
        return file(srcId, store.get(srcId));
    }

    static long[] range(String header, long length) {
        Matcher m = RANGE.matcher(header.trim());
        if (!m.matches()) {
            throw new Failure(400, "InvalidRange", "Bad range " + header);
        }
        long start = Long.parseLong(m.group(1));
        long end = Math.min(Long.parseLong(m.group(2)), length - 1);
        if (start > end) {
            throw new Failure(416, "InvalidRange", "Range " + header + " is outside of " + length + " bytes");
        }
        return new long[] { start, end };
    }

    static void download(HttpExchange ex, Resource r) throws IOException {
        Headers out = ex.getResponseHeaders();
        out.set("ETag", r.eTag);
        out.set("Last-Modified", httpDate(r.lastModified));
        r.meta.forEach((k, v) -> out.set(META + k, v));
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null) {
            send(ex, 200, r.contentType, r.data);
            return;
        }
        long[] se = range(range, r.data.length);
        out.set("Content-Range", "bytes " + se[0] + "-" + se[1] + "/" + r.data.length);
        send(ex, 206, r.contentType, java.util.Arrays.copyOfRange(r.data, (int) se[0], (int) se[1] + 1));
    }

    static void list(HttpExchange ex, String id, Resource r, Map<String, String> query) throws IOException {
        if (r.type != CONTAINER && r.type != FOLDER) {
            throw new Failure(400, "NotAFolder", id + " is not a container or folder");
        }
        String marker = query.get("list-marker");
        int size = query.containsKey("list-size") ? Integer.parseInt(query.get("list-size")) : Integer.MAX_VALUE;
        StringBuilder sb = new StringBuilder("<list-result><entries>");
        int count = 0;
        for (Map.Entry<String, Resource> e : store.entrySet()) {
            String key = e.getKey();
            if (!key.startsWith(id + "/") || key.indexOf('/', id.length() + 1) >= 0) {
                continue;
            }
            String name = key.substring(id.length() + 1);
            if ((marker != null && name.compareTo(marker) <= 0) || count >= size) {
                continue;
            }
            count++;
            sb.append(resourceXml("entry", e.getValue(), "<name>" + escape(name) + "</name>"));
        }
        sendXml(ex, 200, sb.append("</entries></list-result>").toString());
    }

    static void listParts(HttpExchange ex, Resource r, Map<String, String> query) throws IOException {
        int after = Integer.parseInt(query.getOrDefault("part-gt", "0"));
        int size = Integer.parseInt(query.getOrDefault("part-list-size", "" + Integer.MAX_VALUE));
        StringBuilder sb = new StringBuilder("<list-part-result>");
        for (Map.Entry<Integer, Resource> e : r.parts.tailMap(after, false).entrySet()) {
            if (size-- <= 0) {
                break;
            }
            Resource p = e.getValue();
            sb.append("<part><part-num>").append(e.getKey()).append("</part-num><last-modified>")
                    .append(p.lastModified).append("</last-modified><etag>").append(p.eTag)
                    .append("</etag><size>").append(p.data.length).append("</size></part>");
        }
        sendXml(ex, 200, sb.append("</list-part-result>").toString());
    }

    static void complete(HttpExchange ex, String id, Resource r, boolean commit, String body) throws IOException {
        if (!commit) {
            store.remove(id);
            send(ex, 200, null, new byte[0]);
            return;
        }
        List<Resource> chosen = new ArrayList<>();
        Matcher m = PART_INFO.matcher(body);
        while (m.find()) {
            Resource p = r.parts.get(Integer.parseInt(m.group(1)));
            if (p == null || !p.eTag.equals(m.group(2))) {
                throw new Failure(400, "InvalidPart", "Part " + m.group(1) + " with ETag " + m.group(2) + " was not uploaded");
            }
            chosen.add(p);
        }
        if (chosen.isEmpty()) {
            throw new Failure(400, "InvalidPart", "No part to complete " + id);
        }
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (Resource p : chosen) {
            joined.write(p.data);
        }
        r.data = joined.toByteArray();
        r.eTag = md5(r.data);
        r.status = NORMAL;
        r.parts.clear();
        r.lastModified = System.currentTimeMillis();
        sendTag(ex, 200, r);
    }

    static void deleteFolder(String id, Resource r) {
        if (r == null || r.type != FOLDER) {
            throw new Failure(404, "NoSuchFolder", id + " is not a folder");
        }
        for (String key : store.keySet()) {
            if (key.startsWith(id + "/")) {
                throw new Failure(409, "FolderNotEmpty", id + " is not empty");
            }
        }
        store.remove(id);
    }

    static String resourceXml(String element, Resource r, String name) {
        StringBuilder sb = new StringBuilder("<" + element + ">" + name);
        sb.append("<resource-type>").append(r.type).append("</resource-type>");
        sb.append("<etag>").append(r.eTag).append("</etag>");
        sb.append("<resource-status>").append(r.status).append("</resource-status>");
        sb.append("<last-modified>").append(r.lastModified).append("</last-modified>");
        if (r.type == FILE || r.type == LARGE_FILE) {
            sb.append("<content-type>").append(escape(r.contentType)).append("</content-type>");
            sb.append("<size>").append(r.data.length).append("</size>");
        }
        if (element.equals("resource-meta-info")) {
            sb.append("<meta-data>");
            r.meta.forEach((k, v) -> sb.append("<item key=\"" + escape(k) + "\" value=\"" + escape(v) + "\"/>"));
            sb.append("</meta-data>");
        }
        return sb.append("</" + element + ">").toString();
    }

    static Map<String, String> metaHeaders(Headers in) {
        Map<String, String> meta = new TreeMap<>();
        in.forEach((k, v) -> {
            if (k.toLowerCase().startsWith(META)) {
                meta.put(k.substring(META.length()).toLowerCase(), v.get(0));
            }
        });
        return meta;
    }

    static String contentType(Headers in) {
        String type = in.getFirst("Content-Type");
        return type == null ? "application/octet-stream" : type;
    }

    static int partNumber(String value) {
        try {
            int n = Integer.parseInt(value);
            if (n > 0) {
                return n;
            }
        } catch (NumberFormatException e) {
            // answered below
        }
        throw new Failure(400, "InvalidPart", "Bad part-id " + value);
    }

    static void sendTag(HttpExchange ex, int status, Resource r) throws IOException {
        ex.getResponseHeaders().set("ETag", r.eTag);
        ex.getResponseHeaders().set("Last-Modified", httpDate(r.lastModified));
        send(ex, status, null, new byte[0]);
    }

    static void sendXml(HttpExchange ex, int status, String xml) throws IOException {
        send(ex, status, "application/xml",
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            ex.getResponseHeaders().set("Content-Type", contentType);
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    static String httpDate(long millis) {
        return DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC));
    }

    static byte[] uniqueBytes() {
        return ("resource-" + (++serial) + "-" + System.nanoTime()).getBytes(StandardCharsets.UTF_8);
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // CONTAINER/PATH, without leading or trailing slashes
    static String resourceId(String path) {
        return path.replaceAll("^/+|/+$", "");
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
