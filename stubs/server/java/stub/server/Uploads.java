/* Part of the app's backend stand-in (stubs/server): the Qiniu form upload the app's UploadManager sends to
 * this host (a multipart POST outside /api/: token, key?, crc32, file), the uploaded files at GET /files/{key},
 * and the APK of the data file's app version at GET /apk/{name}.apk. */
package stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Uploads {
    static final int BLOCK = 4 << 20;

    /** A token in Qiniu's form (accessKey:sign:urlsafe-base64 policy with scope and deadline) that this server accepts. */
    static String newToken(Store st) {
        String policy = "{\"scope\":\"psychologist\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        // Qiniu signs the encoded policy with HMAC-SHA1 under the secret key. Here the sign part
        // is Accounts.random(), and the upload code never checks it.
        String token = "standin:" + Accounts.random() + ":" + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        st.upTokens.add(token);
        return token;
    }

    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /** Stands for a media file or page the operators would have uploaded (the data file names them under files/). */
    static Store.Upload placeholder(String name) {
        Store.Upload up = new Store.Upload();
        String ext = name.substring(name.lastIndexOf('.') + 1);
        up.mime = ext.equals("html") ? "text/html; charset=UTF-8" : ext.equals("mp4") ? "video/mp4" : ext.equals("mp3") ? "audio/mpeg" : "image/png";
        up.data = ext.equals("png") || ext.equals("jpg") ? PNG : ("<html><body>" + name + "</body></html>").getBytes(StandardCharsets.UTF_8);
        return up;
    }

    static void handle(StandInServer s, HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if ("POST".equals(ex.getRequestMethod())) upload(s.store, ex);
        else if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/files/")) serveFile(s.store, ex, path);
        else if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/apk/") && path.endsWith(".apk")) serveApk(s.store, ex, path);
        else StandInServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    static void qiniuAnswer(HttpExchange ex, int status, Map<String, Object> body) throws IOException {
        ex.getResponseHeaders().set("X-Reqid", Accounts.random());
        StandInServer.send(ex, status, "application/json", StandInServer.json(body));
    }

    static void upload(Store st, HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!type.startsWith("multipart/form-data") || !b.find()) {
            qiniuAnswer(ex, 400, Store.map("error", "multipart/form-data expected"));
            return;
        }
        Map<String, String[]> parts = new HashMap<>();
        Map<String, byte[]> data = new HashMap<>();
        parse(ex.getRequestBody().readAllBytes(), b.group(1), parts, data);
        byte[] file = data.get("file");
        String token = text(data.get("token")), key = text(data.get("key")), crc = text(data.get("crc32"));
        int status = 200;
        Map<String, Object> answer;
        synchronized (st) {
            // Qiniu verifies the token's signature and rejects a token past its deadline. This
            // stub accepts any token it has issued: the deadline and scope in the policy are never
            // read.
            if (token == null || !st.upTokens.contains(token)) {
                status = 401;
                answer = Store.map("error", "bad token");
            } else if (file == null) {
                status = 400;
                answer = Store.map("error", "file is missing");
            } else if (crc != null && !crc.equals(String.valueOf(crc32(file)))) {
                status = 406;
                answer = Store.map("error", "crc32 not match");
            } else {
                String hash = etag(file);
                if (key == null || key.isEmpty()) key = hash;
                Store.Upload old = st.files.get(key);
                if (old != null && !Arrays.equals(old.data, file)) {
                    status = 614;
                    answer = Store.map("error", "file exists");
                } else {
                    Store.Upload up = new Store.Upload();
                    up.data = file;
                    up.mime = parts.get("file")[1];
                    st.files.put(key, up);
                    answer = Store.map("hash", hash, "key", key);
                }
            }
        }
        System.out.println("[qiniu] upload " + (file == null ? 0 : file.length) + " bytes -> " + status + " " + answer);
        qiniuAnswer(ex, status, answer);
    }

    static String text(byte[] b) { return b == null ? null : new String(b, StandardCharsets.UTF_8).trim(); }

    /** Splits a multipart body; parts gets {filename, content type} per field name, data its bytes. */
    static void parse(byte[] body, String boundary, Map<String, String[]> parts, Map<String, byte[]> data) {
        String all = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + boundary;
        int at = all.indexOf(delim);
        while (at >= 0) {
            int start = at + delim.length();
            if (all.startsWith("--", start)) break;
            int headEnd = all.indexOf("\r\n\r\n", start), next = all.indexOf("\r\n" + delim, headEnd + 4);
            if (headEnd < 0 || next < 0) break;
            String head = new String(all.substring(start, headEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            Matcher ctype = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
            if (name.find()) {
                parts.put(name.group(1), new String[]{file.find() ? file.group(1) : null, ctype.find() ? ctype.group(1).trim() : null});
                data.put(name.group(1), all.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
            }
            at = next + 2;
        }
    }

    static long crc32(byte[] b) {
        CRC32 crc = new CRC32();
        crc.update(b);
        return crc.getValue();
    }

    /** Qiniu's etag: SHA-1 of the data (or of the 4 MB block SHA-1s) behind a prefix byte, url-safe base64. */
    static String etag(byte[] data) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            byte[] digest;
            byte prefix = 0x16;
            if (data.length <= BLOCK) {
                digest = sha.digest(data);
            } else {
                prefix = (byte) 0x96;
                for (int i = 0; i < data.length; i += BLOCK) {
                    MessageDigest block = MessageDigest.getInstance("SHA-1");
                    block.update(data, i, Math.min(BLOCK, data.length - i));
                    sha.update(block.digest());
                }
                digest = sha.digest();
            }
            byte[] out = new byte[digest.length + 1];
            out[0] = prefix;
            System.arraycopy(digest, 0, out, 1, digest.length);
            return Base64.getUrlEncoder().encodeToString(out);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static void serveFile(Store st, HttpExchange ex, String path) throws IOException {
        Store.Upload up;
        synchronized (st) { up = st.files.get(URLDecoder.decode(path.substring("/files/".length()), "UTF-8")); }
        if (up == null) StandInServer.send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        else StandInServer.send(ex, 200, up.mime == null ? "application/octet-stream" : up.mime, up.data);
    }

    /** A small zip (an APK is one) naming the version, served only at the data file's download URL. */
    static void serveApk(Store st, HttpExchange ex, String path) throws IOException {
        com.google.gson.JsonObject v = st.seed.appVersion;
        if (v == null || !(st.base + path.substring(1)).equals(v.get("url").getAsString())) {
            StandInServer.send(ex, 404, "text/plain", "no such apk".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write(("Manifest-Version: 1.0\nCreated-By: stand-in server\n").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            zip.write((v.get("appVer").getAsString() + " (" + v.get("appNo").getAsString() + ")\n").getBytes(StandardCharsets.UTF_8));
        }
        StandInServer.send(ex, 200, "application/vnd.android.package-archive", bytes.toByteArray());
    }
}
