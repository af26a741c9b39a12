/*
 * Stands in for the customer-service backend of net.garrimex: the HTTP endpoints of
 * net.garrimex.common.API that the module calls (FAQ and operation data, translate, ticket
 * create, uploads, tracking and feedback, which are only recorded), the game's order service
 * that the bot's order info points at, and the MQTT side through an embedded Moquette broker.
 * A Paho client plays the server on the broker: it reads API.MQTT_TOPIC/up/<clientId>/<name> and
 * answers on .../down/<clientId>/<name> (login reply, bot answers computed from the question
 * against the story and FAQs of standin/cs_data.json, chat acks, pushes of agent messages,
 * withdrawals, form results and the end of a ticket). It answers the init (API.INIT_URL) with the
 * data's "init" and serves the localized files and skin images the init names under API.CDN_URL
 * (/cdn/...; the data's "cdn" maps a file name to its data key). State is in memory, for one player.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import net.garrimex.common.API;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CsServer {

    /** HTTP calls as "METHOD /path body" (uploads: the file name and size). */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    /** Tickets made by /ticketcreate, as posted. */
    public final List<JSONObject> tickets = new CopyOnWriteArrayList<>();
    /** Files uploaded, by name. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The player's open ticket: its messages, as the server stores them. */
    public final List<JSONObject> chat = new CopyOnWriteArrayList<>();
    /** False: chat.private is not acknowledged (a lost answer). */
    public volatile boolean ackChats = true;
    public volatile boolean ticketActive, waitForRating;

    private final Map<String, List<JSONObject>> received = new ConcurrentHashMap<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private JSONObject data;
    private String base;
    private HttpServer http;
    private Server broker;
    private MqttClient agent;
    private volatile String clientId;

    /** Starts the servers on 127.0.0.1 and points the module's settings (API) at them. */
    public static CsServer start() throws Exception {
        CsServer s = new CsServer();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.http.createContext("/", ex -> {
            try {
                s.handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                s.send(ex, 500, "text/plain", String.valueOf(e));
            }
        });
        s.http.start();
        s.base = "http://127.0.0.1:" + s.http.getAddress().getPort();
        try (InputStream in = CsServer.class.getResourceAsStream("/standin/cs_data.json")) {
            s.data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next().replace("${base}", s.base));
        }
        int mqttPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            mqttPort = socket.getLocalPort();
        }
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(mqttPort));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        s.broker = new Server();
        s.broker.startServer(new MemoryConfig(p));
        s.agent = new MqttClient("tcp://127.0.0.1:" + mqttPort, "cs-standin", new MemoryPersistence());
        s.agent.connect();
        s.agent.subscribe(API.MQTT_TOPIC + "/up/+/+", 1,
                (topic, msg) -> s.worker.execute(() -> s.onUp(topic, new String(msg.getPayload(), StandardCharsets.UTF_8))));
        API.REQUEST_SCHEME = "http://";
        API.HOST_URL = "127.0.0.1:" + s.http.getAddress().getPort();
        API.CDN_URL = s.base + "/cdn";
        API.MQTT_IP = API.MQTT_FAQ_IP = "127.0.0.1";
        API.MQTT_PORT = API.MQTT_FAQ_PORT = String.valueOf(mqttPort);
        return s;
    }

    public void stop() {
        try {
            agent.disconnect();
        } catch (Exception ignored) {
        }
        worker.shutdownNow();
        broker.stopServer();
        http.stop(0);
    }

    public String baseUrl() {
        return base;
    }

    /** MQTT messages the client sent under this name, oldest first. */
    public List<JSONObject> received(String name) {
        return received.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>());
    }

    /** An agent writes to the player (pushChat); returns the message's time stamp. */
    public long pushAgentMessage(String text) throws Exception {
        JSONObject msg = new JSONObject().put("timeStamp", System.currentTimeMillis()).put("type", 1)
                .put("content", text).put("nickname", data.optString("agent"));
        chat.add(msg);
        ticketActive = true;
        publish(API.TOPIC_CONVERSATION_RECEIVE, msg);
        return msg.getLong("timeStamp");
    }

    /** The agent takes a message back (pushWithdraw). */
    public void withdraw(long timeStamp) throws Exception {
        chat.removeIf(m -> m.optLong("timeStamp") == timeStamp);
        publish(API.TOPIC_WITHDRAW, new JSONObject().put("timeStamp", timeStamp));
    }

    /** The player sent the bot's form (pushFormChat): its answers join the ticket. */
    public void submitForm(String answers) throws Exception {
        JSONObject msg = new JSONObject().put("timeStamp", System.currentTimeMillis()).put("type", 2).put("content", answers);
        chat.add(msg);
        ticketActive = true;
        publish(API.TOPIC_SUBMIT_FORM, new JSONObject().put("msgs", new JSONArray().put(msg)));
    }

    /** The agent closes the ticket (pushOverflagChat): it waits for the player's rating. */
    public void finishTicket() throws Exception {
        waitForRating = true;
        publish(API.TOPIC_CONVERSATION_FINISHED, new JSONObject());
    }

    private void onUp(String topic, String payload) {
        try {
            String[] parts = topic.split("/");
            String name = parts[parts.length - 1];
            JSONObject json = new JSONObject(payload);
            received(name).add(json);
            clientId = parts[parts.length - 2];
            switch (name) {
                case API.TOPIC_LOGIN:
                    publish(name, loginReply(json.optInt("type", 1)));
                    break;
                case API.TOPIC_BOT_CHAT:
                    publish(name, answer(json.optString("content")));
                    break;
                case API.TOPIC_CONVERSATION_SEND: {
                    JSONObject ack = new JSONObject().put("timeStamp", json.optLong("timeStamp"));
                    if (json.optString("content").trim().isEmpty()) {
                        publish(name, ack.put("errorCode", 400));
                    } else {
                        chat.add(json);
                        ticketActive = true;
                        if (ackChats) {
                            publish(name, ack);
                        }
                    }
                    break;
                }
                case API.TOPIC_CONVERSATION_EVALUATE:
                    ticketActive = waitForRating = false;
                    chat.clear();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Bot login (type 1): the story's welcome; conversation login (2): welcome and the ticket. */
    private JSONObject loginReply(int type) throws Exception {
        JSONObject chatPrivate = new JSONObject();
        if (ticketActive) {
            chatPrivate.put("msgs", new JSONArray(chat)).put("storeReview", "yes");
            if (waitForRating) {
                chatPrivate.put("flag", 1);
            }
        }
        JSONObject reply = new JSONObject().put("chat_private", chatPrivate).put("evaluation", data.get("evaluation"));
        if (type == 2) {
            return reply.put("re_type", 2).put("vip_wlcm_msg", "Hi, an agent will answer you here.");
        }
        return reply.put("re_type", 1).put("contextType", 0).put("msgs", new JSONArray().put(data.get("welcome")));
    }

    /** A story node whose keyword the question holds, else an FAQ sharing a title word, else "unknown". */
    JSONObject answer(String question) throws Exception {
        String q = question.toLowerCase();
        JSONArray nodes = data.getJSONArray("nodes");
        for (int i = 0; i < nodes.length(); i++) {
            JSONArray keywords = nodes.getJSONObject(i).getJSONArray("keywords");
            for (int j = 0; j < keywords.length(); j++) {
                if (q.contains(keywords.getString(j))) {
                    return new JSONObject(nodes.getJSONObject(i).getJSONObject("reply").toString()).put("userInput", question);
                }
            }
        }
        JSONArray faqs = data.getJSONObject("faq").getJSONArray("faqs");
        for (int i = 0; i < faqs.length(); i++) {
            JSONObject faq = faqs.getJSONObject(i);
            for (String word : faq.getString("title").toLowerCase().split("\\W+")) {
                if (word.length() >= 4 && q.contains(word)) {
                    String content = faq.getString("content");
                    return new JSONObject().put("type", 5).put("msg", faq.getString("title")).put("userInput", question)
                            .put("template", content.length() > 40 ? content.substring(0, 40) : content)
                            .put("ticketId", "T-" + faq.getString("contentId"))
                            .put("url", new JSONObject().put("title", faq.getString("title"))
                                    .put("address", base + "/faq?id=" + faq.getString("contentId")));
                }
            }
        }
        return new JSONObject(data.getJSONObject("unknown").toString()).put("userInput", question);
    }

    private void publish(String name, JSONObject json) throws Exception {
        agent.publish(API.MQTT_TOPIC + "/down/" + clientId + "/" + name,
                new MqttMessage(json.toString().getBytes(StandardCharsets.UTF_8)));
    }

    private void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(buf);
        byte[] body = buf.toByteArray();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        if (path.equals(API.UPLOAD_URL) || path.equals(API.UPLOAD_VIDEO_URL)) {
            Matcher m = Pattern.compile("filename=\"([^\"]+)\"").matcher(text);
            String name = m.find() ? m.group(1) : "file";
            int start = text.indexOf("\r\n\r\n", m.end()) + 4;
            int end = text.lastIndexOf("\r\n--");
            files.put(name, java.util.Arrays.copyOfRange(body, start, end));
            calls.add("POST " + path + " " + name + " " + (end - start));
            send(ex, 200, "application/json", new JSONObject().put("url", base + "/files/" + name).toString());
            return;
        }
        String utf8 = new String(body, StandardCharsets.UTF_8);
        calls.add(ex.getRequestMethod() + " " + path + " " + utf8);
        if (path.equals(API.INIT_URL)) {
            send(ex, 200, "application/json", data.get("init").toString());
        } else if (path.startsWith("/cdn/")) {
            String key = data.getJSONObject("cdn").optString(path.substring(path.lastIndexOf('/') + 1));
            if (key.isEmpty()) {
                send(ex, 404, "text/plain", "not found");
            } else if (key.equals("skinPng")) {
                send(ex, 200, "image/png", java.util.Base64.getDecoder().decode(data.getString(key)));
            } else {
                // The bot's story file is the data's own story.
                Object file = key.equals("story") ? new JSONObject(data, new String[]{"welcome", "nodes", "unknown"}) : data.get(key);
                send(ex, 200, "application/json", file.toString());
            }
        } else if (path.equals(API.FAQ_URL)) {
            send(ex, 200, "application/json", data.get("faq").toString());
        } else if (path.equals(API.OP_URL)) {
            send(ex, 200, "application/json", data.get("op").toString());
        } else if (path.equals(API.TRANSLATE_MESSAGE)) {
            // Word by word with the data's dictionary; unknown words stay.
            List<String> words = new ArrayList<>();
            for (String word : new JSONObject(utf8).optString("content").split("\\s+")) {
                words.add(data.getJSONObject("translations").optString(word.toLowerCase().replaceAll("\\W", ""), word));
            }
            send(ex, 200, "text/plain", String.join(" ", words));
        } else if (path.equals(API.GENERATE_NEW_TICKET)) {
            JSONObject ticket = new JSONObject(utf8);
            tickets.add(ticket);
            chat.add(new JSONObject().put("timeStamp", System.currentTimeMillis()).put("type", 2).put("content", ticket.optString("message")));
            ticketActive = true;
            send(ex, 200, "application/json", "{\"code\":200}");
        } else if (path.equals("/standin/orders")) {
            // The game's order service: the player's orders, for a known player only.
            boolean known = !new JSONObject(utf8).optString("userId").isEmpty();
            send(ex, 200, "application/json", new JSONObject().put("enableInteraction", known)
                    .put("list", known ? data.getJSONArray("orders") : new JSONArray()).toString());
        } else {
            // Tracking, FAQ feedback, log upload and the pages the bot links: recorded only.
            send(ex, 200, "application/json", "{}");
        }
    }

    private void send(HttpExchange ex, int code, String type, String body) {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange ex, int code, String type, byte[] bytes) {
        try (OutputStream out = ex.getResponseBody()) {
            ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
            ex.sendResponseHeaders(code, bytes.length);
            out.write(bytes);
        } catch (Exception ignored) {
        }
    }
}
