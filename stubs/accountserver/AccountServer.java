// Stand-in for the game's account and order server, which can't be had here: a small HTTP server on
// a free loopback port. It takes form posts and answers JSON: /start_log counts start logs,
// /token gives the user id and name for a Baidu uid, /order makes a new order number.
package accountserver;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

public class AccountServer {

    private final HttpServer server;
    private final List<String> paths = new ArrayList<String>();
    // Baidu uid -> user id, user id -> user name
    private final Map<String, String> userIds = new HashMap<String, String>();
    private final Map<String, String> userNames = new HashMap<String, String>();
    private long nextOrderNo = 20260001;

    public AccountServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String form = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
                JSONObject answer;
                try {
                    answer = answer(exchange.getRequestURI().getPath(), Uri.parse("?" + form));
                } catch (Exception e) {
                    answer = null;
                }
                byte[] body = String.valueOf(answer).getBytes("UTF-8");
                exchange.sendResponseHeaders(answer == null ? 400 : 200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The paths of the requests answered so far, in order. */
    public synchronized List<String> paths() {
        return new ArrayList<String>(paths);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized JSONObject answer(String path, Uri form) throws Exception {
        paths.add(path);
        if (path.equals("/start_log") && form.getQueryParameter("app_id") != null) {
            return new JSONObject().put("logs", Collections.frequency(paths, path));
        }
        String uid = form.getQueryParameter("uid");
        if (path.equals("/token") && uid != null && form.getQueryParameter("token") != null) {
            if (!userIds.containsKey(uid)) {
                userIds.put(uid, String.valueOf(10001 + userIds.size()));
                userNames.put(userIds.get(uid), "bd_" + uid);
            }
            String userId = userIds.get(uid);
            return new JSONObject().put("user_id", userId).put("user_name", userNames.get(userId));
        }
        String userId = form.getQueryParameter("user_id");
        if (path.equals("/order") && form.getQueryParameter("game_order_no") != null
                && userNames.containsKey(userId)) {
            return new JSONObject().put("order_no", String.valueOf(nextOrderNo++))
                    .put("gws_url", getUrl() + "/pay_notify")
                    .put("user_id", userId).put("user_name", userNames.get(userId));
        }
        return null;
    }
}
