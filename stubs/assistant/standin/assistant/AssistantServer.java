/*
 * Stand-in for the app's chat assistant service (the Rasa REST webhook that RasaChatActivity
 * calls). A plain HTTP server on 127.0.0.1:5005 answers POST /webhooks/rest/webhook with JSON
 * {sender, message} by [{"recipient_id": sender, "text": reply}]. The reply is chosen from
 * standin/assistant/intents.json: the intent whose keywords appear most in the message, else the
 * fallback text. The replies include the exact texts ChatAdapter turns into actions.
 */
package standin.assistant;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public final class AssistantServer {
    public static final int PORT = 5005;

    private static AssistantServer running;

    private final JsonObject intents;
    private HttpServer http;

    private AssistantServer(JsonObject intents) {
        this.intents = intents;
    }

    /** Starts once on 127.0.0.1:PORT and returns the running instance. */
    public static synchronized AssistantServer start() {
        if (running != null) return running;
        JsonObject intents;
        try (InputStream in = AssistantServer.class.getResourceAsStream("intents.json")) {
            if (in == null) throw new IllegalStateException("standin/assistant/intents.json not on the class path");
            intents = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        AssistantServer s = new AssistantServer(intents);
        // Robolectric loads this class once per sandbox; a server an earlier sandbox of this JVM
        // started holds the port, so it is stopped first (the JDK's HttpServer class is shared).
        Object earlier = System.getProperties().get("standin.assistant");
        if (earlier instanceof HttpServer) ((HttpServer) earlier).stop(0);
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 20);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + PORT, e);
        }
        s.http.createContext("/", s::serve);
        s.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "assistant-server");
            t.setDaemon(true);
            return t;
        }));
        s.http.start();
        System.getProperties().put("standin.assistant", s.http);
        running = s;
        return s;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stand-in chat assistant on http://127.0.0.1:" + PORT + "/webhooks/rest/webhook");
        Thread.currentThread().join();
    }

    /** The reply text for one user message. */
    public String reply(String message) {
        String text = " " + (message == null ? "" : message.toLowerCase().replaceAll("[^a-z0-9 ]", " ").replaceAll("\\s+", " ").trim()) + " ";
        String best = null;
        int bestHits = 0;
        for (JsonElement e : intents.getAsJsonArray("intents")) {
            JsonObject intent = e.getAsJsonObject();
            int hits = 0;
            for (JsonElement k : intent.getAsJsonArray("keywords")) {
                if (text.contains(" " + k.getAsString().toLowerCase() + " ")) hits++;
            }
            if (hits > bestHits) {
                bestHits = hits;
                best = intent.get("reply").getAsString();
            }
        }
        return best != null ? best : intents.get("fallback").getAsString();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        if (path.endsWith("/") && path.length() > 1) path = path.substring(0, path.length() - 1);
        int code = 200;
        String body;
        if (!"POST".equalsIgnoreCase(ex.getRequestMethod()) || !path.equals("/webhooks/rest/webhook")) {
            code = 404;
            body = "{\"error\":\"unknown path\"}";
        } else {
            try {
                String in = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject req = JsonParser.parseString(in).getAsJsonObject();
                String sender = req.has("sender") ? req.get("sender").getAsString() : "";
                String message = req.has("message") ? req.get("message").getAsString() : "";
                JsonObject item = new JsonObject();
                item.addProperty("recipient_id", sender);
                item.addProperty("text", reply(message));
                JsonArray out = new JsonArray();
                out.add(item);
                body = out.toString();
            } catch (Exception e) {
                code = 400;
                body = "{\"error\":\"bad request\"}";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
