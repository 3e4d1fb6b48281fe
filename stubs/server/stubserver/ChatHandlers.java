// Stand-in for the app's server: chat records, the SSE reply streams (a plain stand-in for the
// language model: replies are made from the user's message and the character's settings),
// rewrite, backtrack, restart, suggestions, speech, memory book and the message lists.
package stubserver;

import stubserver.State.User;
import stubserver.StubServer.Sse;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import static stubserver.Util.error;
import static stubserver.Util.obj;

final class ChatHandlers {
    private ChatHandlers() {}

    static void register(StubServer s) {
        State st = s.state;
        s.stream("chat/completions", (r, out) -> {
            List<Map<String, Object>> made = new ArrayList<>();
            synchronized (st) {
                Map<String, Object> ai = ai(st, r.p("ai_id"));
                String type = r.p("type", "1"), content = r.p("msg_content", "");
                if (content.isEmpty()) throw error(400, "消息不能为空");
                boolean image = type.equals("2") || type.equals("4");
                if (image && r.user.imageQuota <= 0) throw error(120021, "发图次数不足");
                charge(st, r.user);
                if (image) r.user.imageQuota--;
                List<Map<String, Object>> chat = chat(st, r.user, ai);
                Map<String, Object> mine = record(st, "1", type, content);
                mine.put("url", r.p("local_path", ""));
                mine.put("imgWidth", r.p("width", ""));
                mine.put("imgHeight", r.p("height", ""));
                mine.put("role", "user");
                mine.put("source", r.p("source", "1"));
                mine.put("aiId", ai.get("id"));
                append(chat, mine);
                made.add(mine);
                made.add(aiReply(st, chat, ai, r.user, text(type, content), 0));
            }
            streamReply(out, made.get(1), made.get(0), r.user);
        });
        s.stream("chat/continueChat", (r, out) -> {
            Map<String, Object> reply;
            synchronized (st) {
                Map<String, Object> ai = ai(st, r.p("ai_id"));
                charge(st, r.user);
                List<Map<String, Object>> chat = chat(st, r.user, ai);
                reply = aiReply(st, chat, ai, r.user, "", chat.size());
            }
            streamReply(out, reply, null, r.user);
        });
        s.stream("ai/resayStream", (r, out) -> {
            Map<String, Object> reply;
            synchronized (st) {
                Map<String, Object> ai = ai(st, r.p("ai_id"));
                List<Map<String, Object>> chat = chat(st, r.user, ai);
                int at = indexOf(chat, r.p("msg_id"));
                if (at < 0 || !"ai".equals(chat.get(at).get("role"))) throw error(400, "消息不存在");
                charge(st, r.user);
                Map<String, Object> old = chat.remove(at);
                int variant = ((Number) old.getOrDefault("variant", 0)).intValue() + 1;
                reply = aiReply(st, chat.subList(0, at), ai, r.user, lastUserText(chat.subList(0, at)), variant);
            }
            streamReply(out, reply, null, r.user);
        });

        s.post("chat/getRecord", r -> {
            Map<String, Object> ai = ai(st, r.any("conversationId", "conversation_id", "ai_id", "id"));
            List<Map<String, Object>> all = new ArrayList<>(chat(st, r.user, ai));
            java.util.Collections.reverse(all);
            int from = 0;
            String last = r.any("lastMessageId", "last_message_id");
            if (last != null) {
                int at = indexOf(all, last);
                from = at < 0 ? all.size() : at + 1;
            }
            int size = r.i("pageSize", r.i("page_size", 20));
            int to = Math.min(all.size(), from + Math.max(1, size));
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> m : all.subList(Math.min(from, to), to)) list.add(item(m));
            return obj("list", list, "isEnd", to >= all.size() ? 1 : 0, "total", all.size());
        });
        s.post("ai/restart", r -> {
            Map<String, Object> ai = ai(st, r.any("id", "ai_id"));
            st.chats.remove(r.user.id + "/" + ai.get("id"));
            chat(st, r.user, ai);
            return null;
        });
        s.post("ai/replyForecast", r -> {
            Map<String, Object> ai = ai(st, r.any("id", "ai_id"));
            List<Map<String, Object>> chat = chat(st, r.user, ai);
            String lastAi = "";
            for (Map<String, Object> m : chat) if ("ai".equals(m.get("role"))) lastAi = (String) m.get("content");
            String topic = snippet((lastAi.isEmpty() ? (String) ai.get("introduction") : lastAi).replaceFirst("^（[^）]*）", ""), 8);
            List<String> list = List.of("你刚才说的“" + topic + "”是什么意思？", "我也这么觉得，然后呢？",
                    "能和我讲讲你自己吗，" + ai.get("nickname") + "？");
            return obj("status", 1, "list", list, "replyList", list);
        });
        s.post("ai/reSay", r -> {
            Map<String, Object> ai = ai(st, r.any("id", "ai_id"));
            List<Map<String, Object>> chat = chat(st, r.user, ai);
            int at = indexOf(chat, r.any("msgId", "msg_id"));
            if (at < 0 || !"ai".equals(chat.get(at).get("role"))) throw error(400, "消息不存在");
            charge(st, r.user);
            Map<String, Object> old = chat.remove(at);
            int variant = ((Number) old.getOrDefault("variant", 0)).intValue() + 1;
            Map<String, Object> reply = aiReply(st, chat.subList(0, at), ai, r.user, lastUserText(chat.subList(0, at)), variant);
            return obj("status", 1, "list", List.of(reply.get("content")), "content", reply.get("content"), "msgId", reply.get("msgId"));
        });
        s.post("ai/rewrite", r -> {
            Map<String, Object> ai = ai(st, r.any("id", "ai_id"));
            List<Map<String, Object>> chat = chat(st, r.user, ai);
            int at = indexOf(chat, r.any("msgId", "msg_id"));
            if (at < 0) throw error(400, "消息不存在");
            String content = Util.require(r, "content");
            Map<String, Object> m = chat.get(at);
            m.put("content", content);
            m.put("readContent", content);
            m.put("expectedReadTime", Util.readSeconds(content));
            return obj("content", content, "text", content, "audioUrl", st.store(r.base, "audio/wav", Util.wav(content)));
        });
        s.post("ai/chatBacktrack", r -> {
            Map<String, Object> ai = ai(st, r.any("id", "ai_id"));
            List<Map<String, Object>> chat = chat(st, r.user, ai);
            int at = indexOf(chat, r.any("msgId", "msg_id"));
            if (at < 0) throw error(400, "消息不存在");
            chat.subList(at + 1, chat.size()).clear();
            return null;
        });
        StubServer.Handler speech = r -> {
            String text = Util.require(r, "text");
            String voice = r.p("voiceId", r.p("timbreId", r.p("timbre_id", "1")));
            byte[] wav = Util.wav(voice + text);
            String url = st.store(r.base, "audio/wav", wav);
            return obj("data", obj("url", url, "audio", HexFormat.of().formatHex(wav), "status", 2),
                    "url", url, "audio_length", Util.readSeconds(text), "baseResp", obj("statusCode", 0, "statusMsg", "success"));
        };
        s.post("ai/miniMaxSpeechSynthesis", speech);
        s.post("ai/largeModelSpeechSynthesis", speech);

        // ---- memory book ----
        s.post("memory/create", r -> {
            Map<String, Object> ai = ai(st, r.any("id", "ai_id", "aiId"));
            String content = Util.require(r, "content");
            List<Map<String, Object>> mem = st.memories.computeIfAbsent(r.user.id + "/" + ai.get("id"), k -> new ArrayList<>());
            if (mem.size() >= st.slots(r.user, (String) ai.get("id"))[0]) throw error(1022, "记忆槽位已满");
            Map<String, Object> m = obj("id", st.nextId(), "ai_id", ai.get("id"), "content", content, "type", r.p("type", "1"),
                    "create_time", Util.now(), "update_time", Util.now());
            mem.add(m);
            return m;
        });
        s.post("memory/update", r -> {
            Map<String, Object> m = memory(st, r.user, Util.require(r, "id"));
            m.put("content", Util.require(r, "content"));
            m.put("update_time", Util.now());
            return m;
        });
        s.post("memory/delete", r -> {
            String id = Util.require(r, "id");
            memory(st, r.user, id);
            st.memories.values().forEach(l -> l.removeIf(m -> id.equals(m.get("id"))));
            return null;
        });
        s.post("memory/lists", r -> {
            Map<String, Object> ai = ai(st, r.any("id", "ai_id", "aiId"));
            List<Map<String, Object>> all = new ArrayList<>(st.memories.getOrDefault(r.user.id + "/" + ai.get("id"), List.of()));
            java.util.Collections.reverse(all);
            return obj("total", all.size(), "list", Util.page(all, r.i("page", 1), r.i("size", r.i("pageSize", 20))),
                    "totalSlot", st.slots(r.user, (String) ai.get("id"))[0]);
        });
        s.post("memory/updatePermMemoryStatus", r -> {
            String aiId = (String) ai(st, r.any("id", "ai_id", "aiId")).get("id");
            if (!r.user.permMemory.contains(aiId)) throw error(1001, "请先开通永久记忆");
            if ("1".equals(r.p("status"))) r.user.permMemoryOn.add(aiId); else r.user.permMemoryOn.remove(aiId);
            return null;
        });

        // ---- message lists ----
        s.post("message/notice", r -> {
            List<Object> rows = new ArrayList<>();
            List<Map<String, Object>> notices = st.notices.getOrDefault(r.user.id, List.of());
            List<Map<String, Object>> inter = st.interactions.getOrDefault(r.user.id, List.of());
            rows.add(obj("messageId", "system", "type", "1", "userId", "", "topStatus", "0", "title", "系统通知",
                    "content", notices.isEmpty() ? "暂无通知" : notices.get(0).get("content"),
                    "unreadNum", notices.stream().filter(n -> Integer.valueOf(0).equals(n.get("readStatus"))).count()));
            rows.add(obj("messageId", "interactive", "type", "2", "userId", "", "topStatus", "0", "title", "互动消息",
                    "content", inter.isEmpty() ? "暂无互动" : inter.get(0).get("content"),
                    "unreadNum", inter.stream().filter(n -> Integer.valueOf(0).equals(n.get("readStatus"))).count()));
            for (Map<String, Object> c : conversations(st, r.user)) {
                rows.add(obj("messageId", c.get("aiId"), "type", "3", "userId", c.get("aiId"), "topStatus", c.get("top"),
                        "title", c.get("title"), "content", c.get("content"), "avatar", c.get("avatarUrl"),
                        "time", Util.shortTime(((Number) c.get("time")).longValue()),
                        "unreadNum", 0));
            }
            return obj("total", rows.size(), "list", Util.page(rows, r.i("pageNum", 1), r.i("pageSize", 20)));
        });
        s.post("message/systemList", r -> {
            List<Object> all = new ArrayList<>();
            for (Map<String, Object> n : st.notices.getOrDefault(r.user.id, List.of())) {
                Map<String, Object> row = new java.util.LinkedHashMap<>(n);
                row.remove("readStatus");
                all.add(row);
            }
            return obj("total", all.size(), "list", Util.page(all, r.i("pageNum", 1), r.i("pageSize", 10)));
        });
        s.post("message/chatList", r -> {
            List<Map<String, Object>> all = conversations(st, r.user);
            return obj("total", all.size(), "list", Util.page(all, r.i("pageNum", 1), r.i("pageSize", 20)));
        });
        s.post("message/followList", r -> {
            List<Map<String, Object>> all = new ArrayList<>();
            for (String aiId : r.user.follows) {
                Map<String, Object> ai = st.ais.get(aiId);
                if (ai != null) all.add(conversationRow(st, r.user, ai));
            }
            java.util.Collections.reverse(all);
            return obj("total", all.size(), "list", Util.page(all, r.i("pageNum", 1), r.i("pageSize", 20)));
        });
        s.post("message/top", r -> { r.user.topChats.add(ai(st, r.any("messageId", "id")).get("id").toString()); return null; });
        s.post("message/unTop", r -> { r.user.topChats.remove(ai(st, r.any("messageId", "id")).get("id").toString()); return null; });
        s.post("message/delete", r -> {
            String aiId = ai(st, r.any("messageId", "id")).get("id").toString();
            r.user.hiddenChats.add(aiId);
            r.user.topChats.remove(aiId);
            return null;
        });
        s.post("message/read", r -> {
            String from = r.p("messageFrom", "2");
            List<Map<String, Object>> list = "1".equals(from) ? st.notices.get(r.user.id) : st.interactions.get(r.user.id);
            if (list != null) list.forEach(m -> m.put("readStatus", 1));
            return null;
        });
    }

    /** Streams the stored reply as message chunks, then the data event with both records, then done. */
    private static void streamReply(Sse out, Map<String, Object> reply, Map<String, Object> mine, User u) throws Exception {
        String text = (String) reply.get("content");
        int step = Math.max(4, text.length() / 5);
        for (int i = 0; i < text.length(); i += step) {
            boolean lastChunk = i + step >= text.length();
            out.event("message", StubServer.GSON.toJson(obj("content", text.substring(i, Math.min(text.length(), i + step)),
                    "finish_reason", lastChunk ? "stop" : null)));
            if (out.breaksOff) return;
            Thread.sleep(40);
        }
        Map<String, Object> data = obj("reply_data", wire(reply, u), "status", "1");
        if (mine != null) data.put("msg_data", wire(mine, u));
        out.event("data", StubServer.GSON.toJson(data));
        out.event("done", "[DONE]");
    }

    /** A record as the SSE data event carries it. */
    private static Map<String, Object> wire(Map<String, Object> m, User u) {
        Map<String, Object> w = obj("ai_id", m.get("aiId"), "create_time", m.get("createTime"), "create_user_id", u.id,
                "id", m.get("msgId"), "msg_content", m.get("content"), "role", m.get("role"), "type", m.get("messageType"),
                "source", m.getOrDefault("source", "1"));
        if ("ai".equals(m.get("role"))) {
            w.put("read_content", m.get("readContent"));
            w.put("expected_read_time", m.get("expectedReadTime"));
        }
        return w;
    }

    /** A record as chat/getRecord lists it. */
    private static Map<String, Object> item(Map<String, Object> m) {
        Map<String, Object> i = obj("msgId", m.get("msgId"), "messageType", m.get("messageType"), "contentType", m.get("contentType"),
                "content", m.get("content"), "contentBtn", m.getOrDefault("contentBtn", ""), "nickName", m.getOrDefault("nickName", ""),
                "expectedReadTime", m.getOrDefault("expectedReadTime", ""), "readContent", m.getOrDefault("readContent", ""),
                "url", m.getOrDefault("url", ""), "imgWidth", m.getOrDefault("imgWidth", ""), "imgHeight", m.getOrDefault("imgHeight", ""),
                "createTime", m.get("createTime"), "preview", "", "suggested", "");
        return i;
    }

    static Map<String, Object> ai(State st, String id) {
        Map<String, Object> ai = id == null ? null : st.ais.get(id);
        if (ai == null) throw error(400, "角色不存在");
        return ai;
    }

    /** This user's records with this character, opened with the introduction and the opening remark. */
    static List<Map<String, Object>> chat(State st, User u, Map<String, Object> ai) {
        return st.chats.computeIfAbsent(u.id + "/" + ai.get("id"), k -> {
            List<Map<String, Object>> l = new ArrayList<>();
            Map<String, Object> intro = record(st, "3", "1", String.valueOf(ai.get("introduction")));
            intro.put("msgId", "0");
            intro.put("nickName", ai.get("nickname"));
            intro.put("role", "system");
            l.add(intro);
            String remark = String.valueOf(ai.get("open_remark"));
            if (!remark.isEmpty()) {
                Map<String, Object> m = record(st, "2", "1", remark);
                m.put("role", "ai");
                m.put("readContent", remark);
                m.put("expectedReadTime", Util.readSeconds(remark));
                l.add(m);
            }
            // The opening records date from the character's creation, the introduction first, so
            // a screen that pages back from the time it opened finds them.
            long created = ((Number) ai.getOrDefault("created_seconds", Util.seconds() - 60)).longValue();
            for (int i = 0; i < l.size(); i++) l.get(i).put("createTime", created + i);
            l.forEach(m -> m.put("aiId", ai.get("id")));
            return l;
        });
    }

    /** Appends a tip (message type 6) with its button text to this user's records with the character. */
    static void addTips(State st, User u, String aiId, String content, String button) {
        Map<String, Object> tip = record(st, "6", "1", content);
        tip.put("contentBtn", button);
        tip.put("role", "system");
        tip.put("aiId", aiId);
        append(chat(st, u, ai(st, aiId)), tip);
    }

    /**
     * Adds a record at the chat's end. Times are whole seconds, so where records come faster than
     * one a second the earlier ones are moved back: each stays earlier than the next, none later
     * than now.
     */
    private static void append(List<Map<String, Object>> chat, Map<String, Object> m) {
        chat.add(m);
        for (int i = chat.size() - 2; i >= 0; i--) {
            long next = ((Number) chat.get(i + 1).get("createTime")).longValue();
            if (((Number) chat.get(i).get("createTime")).longValue() < next) break;
            chat.get(i).put("createTime", next - 1);
        }
    }

    private static Map<String, Object> record(State st, String messageType, String contentType, String content) {
        return obj("msgId", st.nextId(), "messageType", messageType, "contentType", contentType, "content", content,
                "createTime", Util.seconds());
    }

    private static int indexOf(List<Map<String, Object>> l, String msgId) {
        for (int i = 0; i < l.size(); i++) if (l.get(i).get("msgId").equals(msgId)) return i;
        return -1;
    }

    /** Free messages first, then the chat model's candy price; too little candy answers 120002. */
    private static void charge(State st, User u) {
        if (u.messageQuota > 0) {
            u.messageQuota--;
            return;
        }
        String[] model = UserHandlers.model(u.chatModelId);
        int cost = model == null ? 1 : Integer.parseInt(model[3]);
        if (u.candy < cost) throw error(120002, "糖果不足，请充值后继续聊天");
        st.credit(u, -cost, "聊天消耗");
    }

    /** Makes the character's reply, appends it to the chat and returns it. */
    private static Map<String, Object> aiReply(State st, List<Map<String, Object>> history, Map<String, Object> ai, User u,
                                               String said, int variant) {
        String text = compose(ai, u, said, history, variant);
        Map<String, Object> m = record(st, "2", "1", text);
        m.put("role", "ai");
        m.put("aiId", ai.get("id"));
        m.put("readContent", text);
        m.put("expectedReadTime", Util.readSeconds(text));
        m.put("variant", variant);
        append(history, m);
        u.hiddenChats.remove((String) ai.get("id"));
        return m;
    }

    /** The reply text: it answers what the user said in the character's voice, from its settings. */
    static String compose(Map<String, Object> ai, User u, String said, List<Map<String, Object>> history, int variant) {
        String name = String.valueOf(ai.get("nickname"));
        String settings = String.valueOf(ai.getOrDefault("settings", ""));
        if (settings.isEmpty()) settings = String.valueOf(ai.getOrDefault("introduction", ""));
        String trait = settings.isEmpty() ? "" : settings.split("[。，,.!！]")[0];
        String[] openers = {"（" + name + "认真地看着你）", "（" + name + "想了想）", "（" + name + "轻轻笑了）"};
        StringBuilder b = new StringBuilder(openers[Math.floorMod(variant + said.length(), openers.length)]);
        if (said.isEmpty()) {
            String last = lastUserText(history);
            b.append(last.isEmpty() ? "我们还没怎么聊过呢，" + u.nickname + "，说说你今天过得怎么样？"
                    : "刚才你说到“" + snippet(last, 12) + "”，我还想接着聊聊。");
        } else if (said.startsWith("[图片]")) {
            b.append("你发来的图片我仔细看了看").append(said.length() > 4 ? "，还有你说的“" + snippet(said.substring(4), 16) + "”" : "").append("。");
        } else if (said.matches("(?s).*[?？吗呢].*")) {
            b.append("你问“").append(snippet(said, 16)).append("”，这个问题我想认真回答你。");
        } else {
            b.append("你说“").append(snippet(said, 16)).append("”，我都记下了。");
        }
        if (!trait.isEmpty()) b.append("作为").append(trait).append("的我，");
        b.append(variant % 2 == 0 ? "想多听你说一些。" : "换个角度看，也许还有别的可能。");
        return b.toString();
    }

    private static String text(String type, String content) {
        if (type.equals("2")) return "[图片]";
        if (type.equals("4")) return "[图片]" + content.replaceFirst("(?s)^.*<img_end>", "");
        return content;
    }

    private static String lastUserText(List<Map<String, Object>> chat) {
        for (int i = chat.size() - 1; i >= 0; i--) {
            Map<String, Object> m = chat.get(i);
            if ("user".equals(m.get("role"))) return text((String) m.get("contentType"), (String) m.get("content"));
        }
        return "";
    }

    static String snippet(String s, int max) { return s.length() <= max ? s : s.substring(0, max) + "…"; }

    private static Map<String, Object> memory(State st, User u, String id) {
        for (Map.Entry<String, List<Map<String, Object>>> e : st.memories.entrySet()) {
            if (!e.getKey().startsWith(u.id + "/")) continue;
            for (Map<String, Object> m : e.getValue()) if (id.equals(m.get("id"))) return m;
        }
        throw error(400, "记忆不存在");
    }

    /** This user's visible conversations, pinned first, then the most recent. */
    static List<Map<String, Object>> conversations(State st, User u) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String key : st.chats.keySet()) {
            if (!key.startsWith(u.id + "/")) continue;
            String aiId = key.substring(key.indexOf('/') + 1);
            Map<String, Object> ai = st.ais.get(aiId);
            if (ai != null && !u.hiddenChats.contains(aiId)) rows.add(conversationRow(st, u, ai));
        }
        rows.sort(Comparator.comparing((Map<String, Object> m) -> !"1".equals(m.get("top")))
                .thenComparing(m -> -((Number) m.get("lastTime")).longValue()));
        return rows;
    }

    private static Map<String, Object> conversationRow(State st, User u, Map<String, Object> ai) {
        String aiId = (String) ai.get("id");
        List<Map<String, Object>> chat = st.chats.getOrDefault(u.id + "/" + aiId, List.of());
        Map<String, Object> last = chat.isEmpty() ? null : chat.get(chat.size() - 1);
        String preview = last == null ? String.valueOf(ai.get("introduction"))
                : "user".equals(last.get("role")) ? text((String) last.get("contentType"), (String) last.get("content")) : (String) last.get("content");
        long time = last == null ? 0 : ((Number) last.get("createTime")).longValue();
        return obj("id", aiId, "roleId", aiId, "chatId", aiId, "aiId", aiId, "top", u.topChats.contains(aiId) ? "1" : "0",
                "type", "0", "avatarUrl", ai.get("head_image"), "title", ai.get("nickname"), "content", preview,
                "status", ai.get("status"), "time", time, "lastTime", time);
    }
}
