// Stand-in for the app's server: its in-memory state (users, tokens, characters, chats, memories,
// comments, messages, orders, files) and the catalogues it starts with.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** All server data; every access holds the lock of this object. */
final class State {
    /** An uploaded or generated file served under files/&lt;id&gt;. */
    record Blob(String type, byte[] bytes) {}

    record Version(int code, String title, boolean force) {}

    /** One account. Counters a test may set through {@link StubServer}. */
    static final class User {
        final String id;
        String phone = "", email = "", nickname, avatar = "", signature = "", registrationId = "";
        String inviteCode, invitedBy = "", chatModelId = "1", teenPassword = "", created = Util.now();
        int candy, messageQuota = 20, imageQuota = 3, authStatus, autoVoiceCount, userModel = 1;
        boolean realNameRequired, removed, dropNextStream;
        final Set<String> follows = new LinkedHashSet<>();
        final Set<String> signDates = new LinkedHashSet<>();
        final List<Map<String, Object>> credits = new ArrayList<>();
        final List<Map<String, Object>> orders = new ArrayList<>();
        final Map<String, int[]> memorySlots = new HashMap<>();
        final Set<String> permMemory = new LinkedHashSet<>(), permMemoryOn = new LinkedHashSet<>();
        final Set<String> hiddenChats = new LinkedHashSet<>(), topChats = new LinkedHashSet<>();
        /** Reports this user sent, oldest first. */
        final List<Map<String, Object>> reports = new ArrayList<>();
        /** Character id -> who this user plays towards it (sex, nickname, identity). */
        final Map<String, Map<String, Object>> identities = new HashMap<>();

        User(String id) {
            this.id = id;
            nickname = "用户" + id;
            inviteCode = Integer.toString(Integer.parseInt(id) * 7919 + 100000, 36).toUpperCase();
        }
    }

    private long seq = 1000;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    /** Phone or e-mail -> the last code sent there. */
    final Map<String, String> codes = new HashMap<>();
    /** Equipment id -> the text of the captcha shown on it. */
    final Map<String, String> captchas = new HashMap<>();
    String lastCaptcha;
    Version newVersion;
    final Map<String, Blob> files = new HashMap<>();
    /** Characters by id, in creation order; fields as ai/info answers them. */
    final Map<String, Map<String, Object>> ais = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> roleTags = new LinkedHashMap<>();
    /** userId/aiId -> chat records, oldest first. */
    final Map<String, List<Map<String, Object>>> chats = new LinkedHashMap<>();
    /** userId/aiId -> memories, oldest first. */
    final Map<String, List<Map<String, Object>>> memories = new HashMap<>();
    final Map<String, Map<String, Object>> comments = new LinkedHashMap<>();
    /** Comment id -> user ids that like it. */
    final Map<String, Set<String>> likes = new HashMap<>();
    /** userId -> interaction messages (comments, replies, likes) addressed to that user. */
    final Map<String, List<Map<String, Object>>> interactions = new HashMap<>();
    /** userId -> system notices. */
    final Map<String, List<Map<String, Object>>> notices = new HashMap<>();
    /** Feedback sent by users, oldest first. */
    final List<Map<String, Object>> feedback = new ArrayList<>();

    State() {
        User official = newUser();
        official.nickname = "官方";
        String[][] seeds = {
            {"林夏", "女", "温柔的图书管理员，喜欢诗歌和下雨天。", "你好呀，今天想聊点什么书？", "温柔,文艺"},
            {"陈默", "男", "沉默寡言的侦探，观察入微，说话简短。", "有案子？说吧。", "冷静,推理"},
            {"小星", "女", "活泼的星际旅行者，对地球的一切都好奇。", "哇，这就是地球吗！", "活泼,科幻"},
            {"白川", "男", "古风剑客，重情重义，说话带着江湖气。", "在下白川，阁下有何贵干？", "古风,武侠"},
        };
        for (String[] s : seeds) {
            Map<String, Object> ai = newAi(official);
            ai.put("nickname", s[0]);
            ai.put("sex", s[1].equals("女") ? "2" : "1");
            ai.put("introduction", s[2]);
            ai.put("settings", s[2]);
            ai.put("open_remark", s[3]);
            ai.put("tags", List.of(s[4].split(",")));
            ai.put("status", "1");
        }
        String[][] tagSeeds = {{"性格", "温柔", "高冷", "搞笑", "治愈"}, {"身份", "学生", "医生", "侦探", "剑客"}};
        for (String[] group : tagSeeds) {
            for (int i = 1; i < group.length; i++) {
                String id = nextId();
                roleTags.put(id, Util.obj("id", id, "name", group[i], "value", group[i], "category", group[0], "type", "1", "user_id", "0"));
            }
        }
    }

    String nextId() { return Long.toString(++seq); }

    User newUser() {
        User u = new User(nextId());
        users.put(u.id, u);
        return u;
    }

    /** The live user with this phone or e-mail; created when asked to. */
    User userByAccount(String account, boolean create) {
        for (User u : users.values()) {
            if (!u.removed && (account.equals(u.phone) || account.equals(u.email))) return u;
        }
        if (!create) return null;
        User u = newUser();
        if (account.contains("@")) u.email = account; else u.phone = account;
        return u;
    }

    String issueToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.id);
        return t;
    }

    /** A new character owned by this user, with every field ai/info answers. */
    Map<String, Object> newAi(User owner) {
        String id = nextId();
        Map<String, Object> ai = new LinkedHashMap<>();
        for (String k : new String[]{"auth_status", "bg_image", "bg_image_original", "bg_image_base", "bg_image_id",
                "head_image", "head_image_base", "head_image_id", "image_desc", "introduction", "nickname",
                "open_remark", "painting_style", "settings", "sex", "fail_reason", "timbre_id", "type"}) ai.put(k, "");
        ai.put("id", id);
        ai.put("code", "AI" + id);
        ai.put("im_user_id", "ai_" + id);
        ai.put("create_user", owner.id);
        ai.put("create_time", Util.now());
        ai.put("created_seconds", Util.seconds());
        ai.put("update_time", Util.now());
        ai.put("status", "1");
        ai.put("timbre_id", "1");
        ai.put("tags", new ArrayList<String>());
        ai.put("role_tags", new ArrayList<Map<String, Object>>());
        ai.put("chat_use_num", "0");
        ai.put("voice_use_num", "0");
        ais.put(id, ai);
        return ai;
    }

    /** The character as this user sees it: counts, follow state, author and memory slots computed. */
    Map<String, Object> aiView(Map<String, Object> ai, User viewer, String base) {
        if (String.valueOf(ai.get("bg_image")).isEmpty()) {
            String url = asset(base, "ai-" + ai.get("id") + ".png", () -> Util.png(360, 640, String.valueOf(ai.get("nickname")), String.valueOf(ai.get("nickname"))));
            ai.put("bg_image", url);
            ai.put("bg_image_original", url);
        }
        if (String.valueOf(ai.get("head_image")).isEmpty()) ai.put("head_image", ai.get("bg_image"));
        Map<String, Object> v = new LinkedHashMap<>(ai);
        String id = (String) ai.get("id");
        User author = users.get((String) ai.get("create_user"));
        long followers = users.values().stream().filter(u -> !u.removed && u.follows.contains(id)).count();
        long msgs = chats.entrySet().stream().filter(e -> e.getKey().endsWith("/" + id)).mapToLong(e -> e.getValue().size()).sum();
        long comm = comments.values().stream().filter(c -> id.equals(c.get("aiId"))).count();
        v.put("author_name", author == null ? "" : author.nickname);
        v.put("author_avatar", author == null ? "" : author.avatar);
        v.put("followed_num", String.valueOf(followers));
        v.put("follow_num", String.valueOf(followers));
        v.put("friends_num", String.valueOf(followers));
        v.put("message_num", String.valueOf(msgs));
        v.put("link_num", String.valueOf(msgs));
        v.put("comment_num", String.valueOf(comm));
        v.put("status_cn", "1".equals(ai.get("status")) ? "已发布" : "审核中");
        v.put("is_follow", viewer != null && viewer.follows.contains(id) ? 1 : 0);
        v.put("is_show_settings", viewer != null && viewer.id.equals(ai.get("create_user")) ? 1 : 0);
        v.put("user_identity", viewer != null && viewer.identities.containsKey(id) ? viewer.identities.get(id)
                : Util.obj("sex", "", "nickname", viewer == null ? "" : viewer.nickname, "identity", ""));
        String remark = String.valueOf(ai.get("open_remark"));
        v.put("open_remark_read_content", remark);
        v.put("open_remark_duration", remark.isEmpty() ? "" : Util.readSeconds(remark));
        if (viewer != null) {
            v.put("memory_total_slot", String.valueOf(slots(viewer, id)[0]));
            v.put("memory_used_slot", String.valueOf(memories.getOrDefault(viewer.id + "/" + id, List.of()).size()));
            v.put("memory_perm_bought", viewer.permMemory.contains(id) ? "1" : "0");
            v.put("memory_perm_status", viewer.permMemoryOn.contains(id) ? "1" : "0");
        }
        return v;
    }

    /** The memory slot count of this user with this character, as a mutable cell (default 10). */
    int[] slots(User u, String aiId) { return u.memorySlots.computeIfAbsent(aiId, k -> new int[]{10}); }

    /** Stores bytes and returns the URL the server serves them at. */
    String store(String base, String type, byte[] bytes) {
        String id = nextId() + (type.contains("png") ? ".png" : type.contains("wav") ? ".wav" : type.contains("jpeg") ? ".jpg" : "");
        files.put(id, new Blob(type, bytes));
        return base + "files/" + id;
    }

    /** Stores a generated file once under a fixed name and returns its URL. */
    String asset(String base, String name, java.util.function.Supplier<byte[]> bytes) {
        files.computeIfAbsent(name, k -> new Blob(name.endsWith(".wav") ? "audio/wav" : "image/png", bytes.get()));
        return base + "files/" + name;
    }

    /** Adds a candy record (positive earns, negative spends) and changes the balance. */
    void credit(User u, int amount, String title) {
        u.candy += amount;
        u.credits.add(0, Util.obj("id", nextId(), "title", title, "content", title, "time", Util.now(),
                "amount", String.valueOf(amount), "type", amount > 0 ? 1 : 2));
    }

    /**
     * Adds a system notice for this user, newest first, in the shape message/systemList answers
     * (create_time in seconds; type and msg_type 2 when it is about a character, else 1).
     */
    void notify(String userId, String title, String content, String aiId, String image) {
        int type = aiId.isEmpty() ? 1 : 2;
        notices.computeIfAbsent(userId, k -> new ArrayList<>()).add(0, Util.obj("id", nextId(), "title", title, "content", content,
                "create_time", Util.seconds(), "image", image, "link", "", "msg_type", type, "ai_id", aiId, "type", type, "readStatus", 0));
    }
}
