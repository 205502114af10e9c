// Stand-in for the statistics data server, which can't be reached from here: an HTTP server on
// 127.0.0.1 that takes SendDataPool's form POST to Constant.URL_ADD_BASE64, decrypts its `data`
// with EncryptionTool's KEY and IV, and answers 200 when that holds a JSON object with a non-empty
// `data` list (keeping it in `received`), else 400.
package servers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ilongyuan.encryption.EncryptionTool;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.weltazo.constant.Constant;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

public class DataServer {
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public DataServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(Constant.URL_ADD_BASE64, this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 400;
        try {
            String data = null;
            for (String field : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                if (field.startsWith("data=")) {
                    data = URLDecoder.decode(field.substring(5), UTF_8);
                }
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(EncryptionTool.KEY.getBytes(UTF_8), "AES"),
                    new IvParameterSpec(EncryptionTool.IV.getBytes(UTF_8)));
            JSONObject json = JSON.parseObject(new String(cipher.doFinal(Base64.getDecoder().decode(data)), UTF_8));
            if (!json.getJSONArray("data").isEmpty()) {
                received.add(json);
                status = 200;
            }
        } catch (Exception e) {
            // not what the server takes: 400
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
