// Stand-in for Qiniu's form upload host, which can't be reached from here: a small HTTP server on
// 127.0.0.1 that reads the multipart form (token, key, file, crc32), stores the file under
// root/<token's scope>/<key> and answers 200 with an `X-Reqid` header and {"hash","key"}; a bad or
// expired token, a missing file or a wrong crc32 gets an error status with {"error"}. Raw sockets,
// as the SDK compares the header name `X-Reqid` case by case.
package servers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qiniu.android.utils.Crc32;
import com.qiniu.android.utils.Etag;
import com.qiniu.android.utils.UrlSafeBase64;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class UploadHost {
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private final File root;
    private final List<ServerSocket> sockets = new ArrayList<>();
    private int requests;

    public UploadHost(File root, int... ports) throws IOException {
        this.root = root;
        for (int port : ports) {
            ServerSocket socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
            sockets.add(socket);
            Thread thread = new Thread(() -> accept(socket));
            thread.setDaemon(true);
            thread.start();
        }
    }

    public void stop() throws IOException {
        for (ServerSocket socket : sockets) {
            socket.close();
        }
    }

    private void accept(ServerSocket socket) {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                serve(client);
            } catch (IOException e) {
                // the next one
            }
        }
    }

    private void serve(Socket client) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(client.getInputStream()));
        String boundary = "";
        int length = 0;
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            String lower = line.toLowerCase(Locale.ROOT);
            if (lower.startsWith("content-length:")) {
                length = Integer.parseInt(line.substring(15).trim());
            } else if (lower.startsWith("content-type:") && line.contains("boundary=")) {
                boundary = line.substring(line.indexOf("boundary=") + 9).trim();
            }
        }
        byte[] body = new byte[length];
        in.readFully(body);
        JSONObject answer = new JSONObject();
        int status = upload(parse(new String(body, ISO_8859_1), boundary), answer);
        byte[] json = answer.toJSONString().getBytes(UTF_8);
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 " + status + " " + (status == 200 ? "OK" : "Error") + "\r\nX-Reqid: upload-"
                + (++requests) + "\r\nContent-Type: application/json\r\nContent-Length: " + json.length
                + "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
        out.write(json);
        out.flush();
    }

    private static String readLine(DataInputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("closed");
            }
            line.append((char) c);
        }
        return line.toString().trim();
    }

    /** The multipart form's fields, each as bytes kept in ISO-8859-1 text. */
    private static Map<String, String> parse(String body, String boundary) {
        Map<String, String> form = new HashMap<>();
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(part);
            if (split > 0 && name.find() && name.start() < split && part.endsWith("\r\n")) {
                form.put(name.group(1), part.substring(split + 4, part.length() - 2));
            }
        }
        return form;
    }

    private int upload(Map<String, String> form, JSONObject answer) throws IOException {
        String[] token = form.getOrDefault("token", "").split(":");
        JSONObject policy = null;
        try {
            policy = token.length == 3 ? JSON.parseObject(new String(UrlSafeBase64.decode(token[2]), UTF_8)) : null;
        } catch (RuntimeException e) {
            // not a token
        }
        // Only the put policy in the token's third part is read; the signature in its second part
        // is never checked against any secret key in this stub, unlike Qiniu, which rejects a
        // token whose signature does not match.
        if (policy == null || policy.getString("scope") == null
                || policy.getLongValue("deadline") < System.currentTimeMillis() / 1000) {
            answer.put("error", "bad token");
            return 401;
        }
        if (!form.containsKey("file")) {
            answer.put("error", "file not specified");
            return 400;
        }
        byte[] file = form.get("file").getBytes(ISO_8859_1);
        if (form.containsKey("crc32") && Long.parseLong(form.get("crc32").trim()) != Crc32.bytes(file)) {
            answer.put("error", "crc32 not match");
            return 406;
        }
        String hash = Etag.data(file);
        String key = form.getOrDefault("key", hash);
        // Only the bucket part of the scope is used here; a key given after the colon in the scope
        // is not compared with the uploaded key, unlike Qiniu, which refuses an upload whose key
        // differs from the one the scope fixes.
        File stored = new File(root, policy.getString("scope").split(":")[0] + "/" + key);
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), file);
        // The answer is always hash and key; a returnBody set in the put policy is ignored, unlike
        // Qiniu, which answers with that body.
        answer.put("hash", hash);
        answer.put("key", key);
        return 200;
    }
}
