/*
 * Stand-in for three servers that can't be had here: the Twitter API that twitter4j talks to
 * (/twitter/...), the Flurry rewards lookup that Connector asks (/flurry/rewards) and the
 * newsletter sign-up that SubscriberActivity posts to (/subscribe). It keeps what it is sent.
 * Start it with: mvn -q compile exec:java -Dexec.mainClass=standin.StandInServer [-Dexec.args=PORT]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer implements HttpHandler {
    /** The port the shipped settings point at. */
    public static final int PORT = 8123;

    /** Each sign-up kept: its form fields (name, email, game). */
    public final List<Map<String, String>> signups = new ArrayList<Map<String, String>>();
    /** Each status posted: its text, and "media" with the image's size when it had one. */
    public final List<Map<String, String>> tweets = new ArrayList<Map<String, String>>();
    private final Map<String, List<Long>> installs = new HashMap<String, List<Long>>();
    private final Map<String, String> callbacks = new HashMap<String, String>();
    private final Map<String, String> verifiers = new HashMap<String, String>();
    private final List<String> accessTokens = new ArrayList<String>();
    private final HttpServer server;
    private int counter;

    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Stand-in server on http://localhost:" + (args.length > 0 ? args[0] : PORT) + "/");
    }

    public void stop() {
        server.stop(0);
    }

    /** An install of an offer, at that time, recorded by Flurry for the device. */
    public synchronized void recordInstall(String deviceId, long installTime) {
        if (!installs.containsKey(deviceId))
            installs.put(deviceId, new ArrayList<Long>());
        installs.get(deviceId).add(installTime);
    }

    /**
     * Unlike Twitter, no OAuth signature, timestamp or nonce is checked here: a request is let
     * through on its tokens and verifier alone.
     */
    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = read(exchange.getRequestBody());
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        boolean multipart = type != null && type.startsWith("multipart/form-data");
        Map<String, String> fields = multipart ? multipart(body, type.substring(type.indexOf("boundary=") + 9))
                : form(new String(body, "UTF-8"));
        // OAuth parameters come in the Authorization header and in the form
        Map<String, String> oauth = oauth(exchange.getRequestHeaders().getFirst("Authorization"));
        oauth.putAll(fields);
        try {
            if (path.equals("/subscribe")) {
                String email = fields.get("email");
                if (email == null || email.isEmpty()) {
                    respond(exchange, 400, "no e-mail");
                } else {
                    signups.add(fields);
                    respond(exchange, 200, "OK");
                }
            } else if (path.equals("/flurry/rewards")) {
                StringBuilder json = new StringBuilder("[");
                List<Long> times = installs.get(query.get("deviceId"));
                for (int i = 0; times != null && i < times.size(); i++)
                    json.append(i > 0 ? "," : "").append("{\"installTime\":").append(times.get(i)).append('}');
                respond(exchange, 200, json.append(']').toString());
            } else if (path.equals("/twitter/oauth/request_token")) {
                // Tokens and secrets are counted up from one, where Twitter issues random ones.
                String token = "request" + (++counter);
                callbacks.put(token, oauth.get("oauth_callback"));
                respond(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=secret" + counter
                        + "&oauth_callback_confirmed=true");
            } else if (path.equals("/twitter/oauth/authorize") && callbacks.containsKey(query.get("oauth_token"))) {
                String token = query.get("oauth_token");
                String verifier = "verifier" + (++counter);
                verifiers.put(verifier, token);
                // Redirects straight to the stored callback, where Twitter would first show a
                // sign-in page for the user to approve.
                exchange.getResponseHeaders().set("Location", callbacks.get(token) + "?oauth_token=" + token
                        + "&oauth_verifier=" + verifier);
                respond(exchange, 302, "");
            } else if (path.equals("/twitter/oauth/access_token")
                    && oauth.get("oauth_token") != null && oauth.get("oauth_token").equals(verifiers.remove(oauth.get("oauth_verifier")))) {
                String token = "access" + (++counter);
                accessTokens.add(token);
                respond(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=secret" + counter
                        + "&user_id=" + counter + "&screen_name=player");
            } else if (path.startsWith("/twitter/1.1/statuses/update") && accessTokens.contains(oauth.get("oauth_token"))) {
                tweets.add(fields);
                // Only a few fields of a status come back, with a fixed creation time and user,
                // where Twitter returns the full status of the signed-in account.
                respond(exchange, 200, "{\"id\":" + (++counter) + ",\"text\":" + twitter4j.JSONObject.quote(fields.get("status"))
                        + ",\"created_at\":\"Wed Dec 16 07:00:00 +0000 2026\",\"user\":{\"id\":1,\"screen_name\":\"player\"}}");
            } else {
                respond(exchange, path.startsWith("/twitter/") ? 401 : 404, "{\"errors\":[{\"code\":0,\"message\":\"refused\"}]}");
            }
        } finally {
            exchange.close();
        }
    }

    private static void respond(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1)
            out.write(b, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> form(String text) throws UnsupportedEncodingException {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    /** The parameters of an OAuth Authorization header: OAuth a="1", b="2". */
    private static Map<String, String> oauth(String header) throws UnsupportedEncodingException {
        return form(header == null ? null : header.replaceFirst("^OAuth\\s*", "").replaceAll("\"", "").replaceAll(",\\s*", "&"));
    }

    /** The text parts of a multipart body, and "media" with the size of a file part. */
    private static Map<String, String> multipart(byte[] body, String boundary) throws UnsupportedEncodingException {
        Map<String, String> fields = new HashMap<String, String>();
        String text = new String(body, "ISO-8859-1");
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameStart = part.indexOf("name=\"");
            if (headerEnd < 0 || nameStart < 0 || nameStart > headerEnd)
                continue;
            String name = part.substring(nameStart + 6, part.indexOf('"', nameStart + 6));
            String value = part.substring(headerEnd + 4, part.length() - 2);
            if (part.substring(0, headerEnd).contains("filename="))
                fields.put("media", String.valueOf(value.length()));
            else
                fields.put(name, new String(value.getBytes("ISO-8859-1"), "UTF-8"));
        }
        return fields;
    }
}
