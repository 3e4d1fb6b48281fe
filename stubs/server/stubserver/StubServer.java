// Stand-in for the app's server (the real one can't be had): the JDK's HTTP server answering every
// REST and SSE endpoint the app calls from in-memory state. Wire format: CONVENTIONS.md.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The server: routing, request parsing, the JSON envelope, token checks and the tests' Java API. */
public final class StubServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** A REST handler returns the envelope's data; it throws {@link ApiError} for another code. */
    interface Handler { Object handle(Req r) throws Exception; }

    /** An SSE handler writes events to the open stream. */
    interface SseHandler { void stream(Req r, Sse out) throws Exception; }

    /** Answers the envelope with this code and message and null data. */
    static final class ApiError extends RuntimeException {
        final int code;
        ApiError(int code, String msg) { super(msg); this.code = code; }
    }

    final State state = new State();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Handler> rest = new HashMap<>();
    private final Map<String, SseHandler> sse = new HashMap<>();
    private final Set<String> open = new HashSet<>();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::dispatch);
        UserHandlers.register(this);
        AiHandlers.register(this);
        ChatHandlers.register(this);
        http.start();
    }

    /** Starts the server on the port given as the first argument, or 8080. */
    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server listening on http://127.0.0.1:" + s.port() + "/");
    }

    /** Starts a server on this port of 127.0.0.1; 0 picks a free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    void post(String path, Handler h) { rest.put(path, h); }

    /** A path answered without a token (before login). */
    void openPost(String path, Handler h) { rest.put(path, h); open.add(path); }

    void stream(String path, SseHandler h) { sse.put(path, h); }

    // ---- Java API for tests: set the state before driving the app ----

    /** Logs the account (phone or e-mail) in, creating it if new, and returns a fresh token. */
    public String login(String account) { synchronized (state) { return state.issueToken(state.userByAccount(account, true)); } }

    /** The last SMS code sent to this phone, or null. */
    public String smsCode(String mobile) { synchronized (state) { return state.codes.get(mobile); } }

    /** The last e-mail code sent to this address, or null. */
    public String emailCode(String email) { synchronized (state) { return state.codes.get(email); } }

    /** The text of the last captcha image handed out, or null. */
    public String lastCaptcha() { synchronized (state) { return state.lastCaptcha; } }

    public void setCandy(String account, int candy) { synchronized (state) { user(account).candy = candy; } }

    public int candy(String account) { synchronized (state) { return user(account).candy; } }

    /** Free chat messages left; when 0, each message costs candy. */
    public void setMessageQuota(String account, int n) { synchronized (state) { user(account).messageQuota = n; } }

    public void setImageSendQuota(String account, int n) { synchronized (state) { user(account).imageQuota = n; } }

    /** Makes this user's next chat stream break off after its first chunk, as a dropped connection does. */
    public void dropNextStream(String account) { synchronized (state) { user(account).dropNextStream = true; } }

    /** Memory slots this user has with this character. */
    public void setMemorySlots(String account, String aiId, int slots) {
        synchronized (state) { state.slots(user(account), aiId)[0] = slots; }
    }

    /** Adds a tip with a button to this user's chat with the character, as the operators' side does. */
    public void addTips(String account, String aiId, String content, String button) {
        synchronized (state) { ChatHandlers.addTips(state, user(account), aiId, content, button); }
    }

    /** Makes creating characters and commenting answer 403 until the user is verified. */
    public void setRealNameRequired(String account, boolean required) { synchronized (state) { user(account).realNameRequired = required; } }

    /** Makes the version check answer a newer version. */
    public void setNewVersion(int versionCode, String title, boolean force) {
        synchronized (state) { state.newVersion = new State.Version(versionCode, title, force); }
    }

    /** Makes this token unknown, so the next call with it answers 401. */
    public void expireToken(String token) { synchronized (state) { state.tokens.remove(token); } }

    /** The orders this account placed, each as the server keeps it (none is ever paid). */
    public List<Map<String, Object>> orders(String account) {
        synchronized (state) { return new ArrayList<>(user(account).orders); }
    }

    /** The feedback this account sent, oldest first. */
    public List<Map<String, Object>> feedback(String account) {
        synchronized (state) {
            String id = user(account).id;
            return state.feedback.stream().filter(f -> id.equals(f.get("userId"))).collect(java.util.stream.Collectors.toList());
        }
    }

    /** The reports this account sent, oldest first. */
    public List<Map<String, Object>> reports(String account) {
        synchronized (state) { return new ArrayList<>(user(account).reports); }
    }

    private State.User user(String account) { synchronized (state) { return state.userByAccount(account, true); } }

    // ---- transport ----

    private void dispatch(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("files/")) {
                serveFile(ex, path.substring(6));
                return;
            }
            if (path.startsWith("page/")) {
                String title = String.valueOf(UserHandlers.pageTitle(path.substring(5)));
                send(ex, 200, "text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body><h1>" + title
                        + "</h1><p>" + title + "（服务器替身页面）</p></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req r = new Req(ex, base(ex));
            SseHandler s = sse.get(path);
            if (s != null) {
                r.user = userOf(r, ex.getRequestHeaders().getFirst("token"));
                boolean breaksOff;
                synchronized (state) {
                    breaksOff = r.user != null && r.user.dropNextStream;
                    if (breaksOff) r.user.dropNextStream = false;
                }
                Sse out = new Sse(ex, breaksOff);
                try {
                    if (r.user == null) throw new ApiError(401, "登录已失效，请重新登录");
                    s.stream(r, out);
                } catch (ApiError e) {
                    out.event("error", GSON.toJson(Map.of("code", e.code, "message", e.getMessage())));
                } catch (Exception e) {
                    out.event("error", GSON.toJson(Map.of("code", 500, "message", String.valueOf(e.getMessage()))));
                }
                return;
            }
            Handler h = rest.get(path);
            if (h == null) {
                send(ex, 404, "text/plain", ("no such api: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, Object> env = new LinkedHashMap<>();
            try {
                Object data;
                synchronized (state) {
                    r.user = userOf(r, r.p("token"));
                    if (r.user == null && !open.contains(path)) throw new ApiError(401, "登录已失效，请重新登录");
                    data = h.handle(r);
                }
                env.put("code", 200);
                env.put("msg", "success");
                env.put("data", data);
            } catch (ApiError e) {
                env.put("code", e.code);
                env.put("msg", e.getMessage());
                env.put("data", null);
            } catch (Exception e) {
                env.put("code", 500);
                env.put("msg", "server error: " + e);
                env.put("data", null);
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
        }
    }

    private State.User userOf(Req r, String token) {
        synchronized (state) {
            String id = token == null ? null : state.tokens.get(token.trim());
            return id == null ? null : state.users.get(id);
        }
    }

    private void serveFile(HttpExchange ex, String id) throws IOException {
        State.Blob b;
        synchronized (state) { b = state.files.get(id); }
        if (b == null) send(ex, 404, "text/plain", new byte[0]);
        else send(ex, 200, b.type(), b.bytes());
    }

    private static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/";
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    /** One request: its form, query and multipart fields, its files, its user and the server's base URL. */
    static final class Req {
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final String base;
        State.User user;

        Req(HttpExchange ex, String base) throws IOException {
            this.base = base;
            parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) parseMultipart(body, type.replaceAll("(?s).*boundary=\"?([^\";]+)\"?.*", "$1"));
            else parseForm(new String(body, StandardCharsets.UTF_8));
        }

        /** The last non-empty value of this field, else "" if sent empty, else null. */
        String p(String k) {
            List<String> vs = params.get(k);
            if (vs == null) return null;
            for (int i = vs.size() - 1; i >= 0; i--) if (!vs.get(i).isEmpty()) return vs.get(i);
            return "";
        }

        String p(String k, String def) {
            String v = p(k);
            return v == null || v.isEmpty() ? def : v;
        }

        int i(String k, int def) {
            try { return Integer.parseInt(p(k, "").trim()); } catch (NumberFormatException e) { return def; }
        }

        /** A field sent under its snake_case name or its camelCase form, else null. */
        String f(String snake) {
            StringBuilder camel = new StringBuilder();
            for (String part : snake.split("_")) camel.append(camel.length() == 0 ? part : part.isEmpty() ? "" : Character.toUpperCase(part.charAt(0)) + part.substring(1));
            return any(snake, camel.toString());
        }

        /** The first of these fields that was sent non-empty, else null. */
        String any(String... keys) {
            for (String k : keys) { String v = p(k); if (v != null && !v.isEmpty()) return v; }
            return null;
        }

        private void add(String k, String v) { params.computeIfAbsent(k, x -> new ArrayList<>()).add(v); }

        private void parseForm(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                add(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delim, start);
                if (headEnd < 0 || next < 0) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(head);
                String name = m.find() ? m.group(1) : "";
                if (head.contains("filename=")) files.put(name, content);
                else add(name, new String(content, StandardCharsets.UTF_8));
                pos = next;
            }
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = from; i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
                return i;
            }
            return -1;
        }
    }

    /** An open text/event-stream answer. */
    static final class Sse {
        private final OutputStream out;
        /** The stream breaks off after its first event: more is promised than is sent, so the connection is cut. */
        final boolean breaksOff;

        Sse(HttpExchange ex, boolean breaksOff) throws IOException {
            this.breaksOff = breaksOff;
            ex.getResponseHeaders().set("Content-Type", "text/event-stream; charset=utf-8");
            ex.getResponseHeaders().set("Cache-Control", "no-cache");
            ex.sendResponseHeaders(200, breaksOff ? 1 << 20 : 0);
            out = ex.getResponseBody();
        }

        void event(String name, String data) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.writeBytes(("event: " + name + "\n").getBytes(StandardCharsets.UTF_8));
            for (String line : data.split("\n", -1)) b.writeBytes(("data: " + line + "\n").getBytes(StandardCharsets.UTF_8));
            b.write('\n');
            out.write(b.toByteArray());
            out.flush();
        }
    }
}
