// Stand-in for the app's server: characters (create, update, lists, follow), role tags, image
// upload and generation (a renderer can't be had: plain generated PNGs), comments and the
// interaction messages they make.
package stubserver;

import stubserver.State.User;
import stubserver.StubServer.Req;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static stubserver.Util.error;
import static stubserver.Util.obj;

final class AiHandlers {
    private AiHandlers() {}

    static void register(StubServer s) {
        State st = s.state;
        s.post("ai/info", r -> st.aiView(ChatHandlers.ai(st, r.p("id")), r.user, r.base));
        s.post("ai/report", r -> {
            Map<String, Object> ai = ChatHandlers.ai(st, r.p("id"));
            String type = Util.require(r, "type"), name = UserHandlers.dictName("举报原因", type);
            if (name == null) throw error(400, "举报原因不存在");
            r.user.reports.add(obj("id", st.nextId(), "aiId", ai.get("id"), "type", type, "typeName", name,
                    "content", r.p("content", "").trim(), "createTime", Util.now()));
            return null;
        });
        s.post("ai/userIdentity", r -> {
            Map<String, Object> ai = ChatHandlers.ai(st, r.p("id"));
            r.user.identities.put((String) ai.get("id"), obj("sex", r.p("sex", ""), "nickname", r.p("nickname", "").trim(),
                    "identity", r.p("identity", "").trim()));
            return null;
        });
        s.post("ai/create", r -> {
            realName(r.user);
            long mine = st.ais.values().stream().filter(a -> r.user.id.equals(a.get("create_user"))).count();
            if (mine >= 10) throw error(1001, "创建数量已达上限");
            Map<String, Object> ai = st.newAi(r.user);
            try {
                fill(st, r, ai);
            } catch (RuntimeException e) {
                st.ais.remove((String) ai.get("id"));
                throw e;
            }
            st.notify(r.user.id, "角色创建成功", "你创建的角色“" + ai.get("nickname") + "”已发布", (String) ai.get("id"),
                    (String) st.aiView(ai, r.user, r.base).get("head_image"));
            return obj("id", ai.get("id"));
        });
        s.post("ai/update", r -> {
            realName(r.user);
            Map<String, Object> ai = own(st, r);
            fill(st, r, ai);
            return obj("id", ai.get("id"));
        });
        s.post("ai/remove", r -> {
            Map<String, Object> ai = own(st, r);
            st.ais.remove((String) ai.get("id"));
            st.users.values().forEach(u -> u.follows.remove((String) ai.get("id")));
            return null;
        });
        s.post("ai/myAiList", r -> {
            List<Map<String, Object>> mine = st.ais.values().stream().filter(a -> r.user.id.equals(a.get("create_user")))
                    .map(a -> st.aiView(a, r.user, r.base)).collect(Collectors.toList());
            java.util.Collections.reverse(mine);
            return obj("ai_number", mine.size(), "count", mine.size(),
                    "data_list", Util.page(mine, r.i("page", 1), r.i("page_size", r.i("pageSize", 10))));
        });
        s.post("ai/squareList", r -> {
            String keyword = r.p("keyword", "").trim(), category = r.p("category", "").trim();
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> a : st.ais.values()) {
                if (!"1".equals(a.get("status")) || "1".equals(a.get("auth_status"))) continue;
                if (!keyword.isEmpty() && !(a.get("nickname") + " " + a.get("introduction") + " " + a.get("tags")).contains(keyword)) continue;
                if (!category.isEmpty() && !((List<?>) a.get("tags")).contains(category)
                        && !((List<?>) a.getOrDefault("tag_ids", List.of())).contains(category)) continue;
                all.add(st.aiView(a, r.user, r.base));
            }
            if ("home".equals(r.p("source"))) {
                all.sort(Comparator.comparing(a -> -Long.parseLong((String) a.get("message_num"))));
            } else {
                java.util.Collections.reverse(all);
            }
            return obj("total", all.size(), "list", Util.page(all, r.i("pageNum", 1), r.i("pageSize", 10)));
        });
        s.post("ai/authorAiList", r -> {
            String author = Util.require(r, "id");
            List<Map<String, Object>> all = st.ais.values().stream()
                    .filter(a -> author.equals(a.get("create_user")) && "1".equals(a.get("status"))
                            && (!"1".equals(a.get("auth_status")) || author.equals(r.user.id)))
                    .map(a -> st.aiView(a, r.user, r.base)).collect(Collectors.toList());
            return obj("total", all.size(), "list", Util.page(all, r.i("pageNum", 1), r.i("pageSize", 10)));
        });
        // Plots have no way to be made in this app, so an author's plot list is empty and no plot exists.
        s.post("plot/authorPlotList", r -> obj("total", 0, "list", List.of()));
        s.post("plot/info", r -> { throw error(400, "剧情不存在"); });
        s.post("plot/unFollow", r -> { throw error(400, "剧情不存在"); });
        s.post("ai/followAi", r -> {
            String id = (String) ChatHandlers.ai(st, r.any("id", "aiId", "ai_id")).get("id");
            if (!r.user.follows.add(id)) throw error(1001, "已关注");
            return null;
        });
        s.post("ai/unFollowAi", r -> {
            String id = (String) ChatHandlers.ai(st, r.any("id", "aiId", "ai_id")).get("id");
            if (!r.user.follows.remove(id)) throw error(1001, "未关注");
            return null;
        });
        s.post("ai/generateIntroduction", r -> {
            String name = r.p("nickname", "TA");
            String sex = r.p("sex", "");
            String tags = r.p("tags", "");
            String who = sex.equals("2") || sex.contains("女") ? "她" : sex.equals("1") || sex.contains("男") ? "他" : "TA";
            return obj("introduction", name + "，" + (tags.isEmpty() ? "一个有故事的人" : tags.replace(",", "、") + "的性格")
                    + "。" + who + "喜欢倾听，也乐于分享自己的见闻，和" + who + "聊天总能让人放松下来。");
        });
        s.post("ai/addFriends", r -> {
            r.user.follows.add((String) ChatHandlers.ai(st, r.p("id")).get("id"));
            return null;
        });
        s.post("addressBook/add", r -> {
            r.user.follows.add((String) ChatHandlers.ai(st, r.p("id")).get("id"));
            return null;
        });
        // Character cards are never opened here, so there are none to list.
        s.post("ai_card/collectList", r -> List.of());
        s.post("ai_card/cardImageResult", r -> { throw error(400, "名片不存在"); });
        s.post("ai_card/open", r -> { throw error(400, "名片不存在"); });

        // ---- role tags ----
        s.post("user/getRoleTags", r -> {
            // Categories of the shared tags, then "自定义" with this user's own tags.
            String type = r.p("type", "1");
            Map<String, List<Object>> groups = new java.util.LinkedHashMap<>();
            for (Map<String, Object> t : st.roleTags.values()) {
                String owner = (String) t.get("user_id");
                if (("0".equals(owner) && type.equals(t.get("type"))) || r.user.id.equals(owner)) {
                    groups.computeIfAbsent((String) t.get("category"), k -> new ArrayList<>()).add(obj("name", t.get("name"), "id", t.get("id"), "value", t.get("value")));
                }
            }
            groups.putIfAbsent("自定义", new ArrayList<>());
            List<Object> out = new ArrayList<>();
            groups.forEach((name, tags) -> out.add(obj("name", name, "tags", tags)));
            return out;
        });
        s.post("user/createRoleTags", r -> {
            String name = Util.require(r, "name").trim();
            if (name.length() > 8) throw error(400, "标签最多8个字");
            for (Map<String, Object> t : st.roleTags.values()) {
                if (name.equals(t.get("name")) && ("0".equals(t.get("user_id")) || r.user.id.equals(t.get("user_id")))) throw error(1001, "标签已存在");
            }
            String id = st.nextId();
            st.roleTags.put(id, obj("id", id, "name", name, "value", name, "category", "自定义", "type", "1", "user_id", r.user.id));
            return obj("id", id);
        });
        s.post("user/deleteRoleTags", r -> {
            Map<String, Object> t = st.roleTags.get(Util.require(r, "id"));
            if (t == null || !r.user.id.equals(t.get("user_id"))) throw error(400, "标签不存在");
            st.roleTags.remove((String) t.get("id"));
            return null;
        });

        // ---- images ----
        s.post("common_api/fileUpload", r -> {
            byte[] bytes = r.files.get("file");
            if (bytes == null || bytes.length == 0) throw error(400, "请选择文件");
            return uploaded(st, r, bytes);
        });
        s.post("common_api/baseImageUpload", r -> uploaded(st, r, Base64.getMimeDecoder().decode(
                Util.require(r, "image").replaceFirst("^data:[^,]*,", ""))));
        s.post("common_api/urlUpload", r -> {
            String url = Util.require(r, "image_url");
            String id = url.substring(url.lastIndexOf('/') + 1);
            State.Blob b = url.startsWith(r.base + "files/") ? st.files.get(id) : null;
            if (b == null) throw error(400, "图片地址无效");
            return uploaded(st, r, b.bytes());
        });
        s.post("ai/textToPhoto", r -> generated(st, r, Util.require(r, "text", "prompt")));
        s.post("ai/photoToPhoto", r -> generated(st, r, r.p("text", r.p("prompt", "")) + r.p("image", "").hashCode()));

        // ---- comments ----
        s.post("comment/firstList", r -> {
            String aiId = (String) ChatHandlers.ai(st, r.any("id", "aiId")).get("id");
            boolean author = r.user.id.equals(st.ais.get(aiId).get("create_user"));
            List<Map<String, Object>> top = st.comments.values().stream()
                    .filter(c -> aiId.equals(c.get("aiId")) && c.get("rootId") == null)
                    .sorted(Comparator.comparing((Map<String, Object> c) -> !"1".equals(c.get("top")))
                            .thenComparing(c -> -Long.parseLong((String) c.get("id"))))
                    .collect(Collectors.toList());
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> c : Util.page(top, r.i("page", 1), r.i("pageSize", 10))) {
                Map<String, Object> v = view(st, c, r.user);
                List<Map<String, Object>> kids = children(st, (String) c.get("id"));
                v.put("children", kids.stream().limit(1).map(k -> view(st, k, r.user)).collect(Collectors.toList()));
                v.put("isAuthor", author ? 1 : 0);
                list.add(v);
            }
            long all = st.comments.values().stream().filter(c -> aiId.equals(c.get("aiId"))).count();
            return obj("total", all, "totalCount", top.size(), "list", list);
        });
        s.post("comment/childList", r -> {
            List<Map<String, Object>> kids = children(st, Util.require(r, "parentId"));
            return obj("totalCount", kids.size(), "total", kids.size(), "list",
                    Util.page(kids, r.i("page", 1), r.i("pageSize", 3)).stream().map(k -> view(st, k, r.user)).collect(Collectors.toList()));
        });
        s.post("comment/add", r -> {
            realName(r.user);
            String content = Util.require(r, "content").trim();
            String parentId = r.any("parentId", "targetContentId");
            String aiId = r.any("id", "targetDigitalHumanId");
            Map<String, Object> parent = parentId == null ? null : st.comments.get(parentId);
            if (parentId != null && parent == null) throw error(400, "评论不存在");
            if (parent != null) aiId = (String) parent.get("aiId");
            ChatHandlers.ai(st, aiId);
            String id = st.nextId();
            Map<String, Object> c = obj("id", id, "aiId", aiId, "content", content, "createTime", Util.now(), "updateTime", Util.now(),
                    "userId", r.user.id, "ipLocation", "本地", "videoId", r.p("liveId", ""), "top", "0");
            if (parent != null) {
                String rootId = parent.get("rootId") == null ? parentId : (String) parent.get("rootId");
                Map<String, Object> replied = st.comments.getOrDefault(r.p("replyId", parentId), parent);
                c.put("parentId", parentId);
                c.put("rootId", rootId);
                c.put("replyUserId", replied.get("userId"));
                c.put("replyContent", replied.get("content"));
                interact(st, (String) replied.get("userId"), r.user, "1", c, content);
            } else {
                interact(st, (String) st.ais.get(aiId).get("create_user"), r.user, "2", c, "评论了你的角色：" + content);
            }
            st.comments.put(id, c);
            return view(st, c, r.user);
        });
        s.post("comment/like", r -> like(st, r, true));
        s.post("comment/unLike", r -> like(st, r, false));
        s.post("comment/top", r -> top(st, r, "1"));
        s.post("comment/unTop", r -> top(st, r, "0"));
        s.post("comment/delete", r -> {
            Map<String, Object> c = comment(st, r.any("commentId", "id"));
            boolean author = r.user.id.equals(st.ais.get((String) c.get("aiId")).get("create_user"));
            if (!r.user.id.equals(c.get("userId")) && !author) throw error(1001, "无权删除该评论");
            String id = (String) c.get("id");
            st.comments.values().removeIf(x -> id.equals(x.get("id")) || id.equals(x.get("rootId")) || id.equals(x.get("parentId")));
            return null;
        });
        s.post("comment/commentList", r -> {
            String type = r.p("type", "0");
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> m : st.interactions.getOrDefault(r.user.id, List.of())) {
                boolean like = "3".equals(m.get("messageType"));
                if (type.equals("0") || (type.equals("1") && !like) || (type.equals("3") && like)) all.add(m);
            }
            if (type.equals("2")) {
                st.comments.values().stream().filter(c -> r.user.id.equals(c.get("userId")))
                        .sorted(Comparator.comparing(c -> -Long.parseLong((String) c.get("id"))))
                        .forEach(c -> all.add(interaction(st, r.user, c.get("parentId") == null ? "2" : "1", c, (String) c.get("content"))));
            }
            List<Object> records = new ArrayList<>();
            for (Map<String, Object> m : Util.page(all, r.i("pageNo", 1), r.i("pageSize", 20))) {
                Map<String, Object> v = new java.util.LinkedHashMap<>(m);
                int liked = st.likes.getOrDefault((String) m.get("targetContentId"), Set.of()).contains(r.user.id) ? 1 : 0;
                v.put("isLike", liked);
                v.put("likeStatus", liked);
                records.add(v);
            }
            return obj("total", all.size(), "records", records);
        });
    }

    private static void realName(User u) {
        if (u.realNameRequired && u.authStatus != 1) throw error(403, "请先完成实名认证");
    }

    private static Map<String, Object> own(State st, Req r) {
        Map<String, Object> ai = ChatHandlers.ai(st, r.any("id", "ai_id"));
        if (!r.user.id.equals(ai.get("create_user"))) throw error(1001, "只能修改自己创建的角色");
        return ai;
    }

    /** Copies the create/update fields sent into the character. */
    private static void fill(State st, Req r, Map<String, Object> ai) {
        String name = r.any("name", "nickname");
        if (name == null && ai.get("nickname").toString().isEmpty()) throw error(400, "请输入角色名称");
        if (name != null) ai.put("nickname", name.trim());
        String[][] limits = {{"introduction", "智能体简介"}, {"open_remark", "智能体开场白"}, {"settings", "智能体设定"}};
        for (String[] l : limits) {
            String v = r.f(l[0]);
            if (v != null && v.length() > UserHandlers.dictValue("文本长度", l[1])) throw error(400, l[1] + "过长");
        }
        for (String k : new String[]{"sex", "introduction", "open_remark", "timbre_id", "image_desc", "painting_style", "settings", "auth_status"}) {
            String v = r.f(k);
            if (v != null) ai.put(k, v);
        }
        for (String which : new String[]{"head", "bg"}) {
            String url = imageUrl(st, r, r.f(which + "_image_id"), r.f(which + "_image_base"));
            if (url != null) {
                ai.put(which + "_image", url);
                ai.put(which + "_image_original", url);
                ai.put(which + "_image_id", r.p(which + "ImageId", ""));
                ai.put(which + "_image_base", r.p(which + "ImageBase", ""));
            }
        }
        if (ai.get("head_image").toString().isEmpty()) ai.put("head_image", ai.get("bg_image"));
        String tags = r.f("tags");
        if (tags != null) ai.put("tags", split(tags));
        if (r.f("tag_ids") != null) ai.put("tag_ids", split(r.f("tag_ids")));
        String tagIds = r.f("role_tag_ids");
        if (tagIds != null) {
            List<Object> roleTags = new ArrayList<>();
            List<Object> names = new ArrayList<>();
            for (String id : split(tagIds)) {
                Map<String, Object> t = st.roleTags.get(id);
                if (t == null) continue;
                roleTags.add(obj("name", t.get("name"), "id", id, "value", t.get("value")));
                names.add(t.get("name"));
            }
            ai.put("role_tags", roleTags);
            ai.put("role_tags_collection", names);
        } else if (r.f("role_tags") != null) {
            ai.put("role_tags_collection", split(r.f("role_tags")));
        }
        ai.put("update_time", Util.now());
    }

    private static List<String> split(String s) {
        List<String> out = new ArrayList<>();
        for (String p : s.split(",")) if (!p.trim().isEmpty()) out.add(p.trim());
        return out;
    }

    /** The served URL of an uploaded image, by resource id or by the base path its upload answered. */
    private static String imageUrl(State st, Req r, String id, String basePath) {
        if (id != null && st.files.containsKey(id)) return r.base + "files/" + id;
        if (basePath == null || basePath.isEmpty()) return null;
        return basePath.startsWith("http") ? basePath : r.base + basePath.replaceFirst("^/+", "");
    }

    private static Object uploaded(State st, Req r, byte[] bytes) {
        boolean png = bytes.length > 4 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        String url = st.store(r.base, png ? "image/png" : "image/jpeg", bytes);
        String id = url.substring(url.lastIndexOf('/') + 1);
        return obj("resource_id", id, "base_url", "files/" + id, "show_url", url, "resourceId", id, "baseUrl", "files/" + id, "showUrl", url);
    }

    private static Object generated(State st, Req r, String prompt) {
        String scale = r.p("scale", "9:16");
        int w = 540, h = scale.startsWith("1:1") ? 540 : scale.startsWith("16") ? 304 : 960;
        String label = ChatHandlers.snippet(prompt, 6);
        String url = st.store(r.base, "image/png", Util.png(w, h, prompt + r.f("painting_style") + r.p("sex"), label));
        return obj("algorithm_base_resp", obj("status_code", 0, "status_message", "Success"), "binary_data_base64", List.of(),
                "image_urls", List.of(url), "pe_result", prompt, "predict_tags_result", "", "rephraser_result", prompt,
                "request_id", st.nextId());
    }

    private static Map<String, Object> comment(State st, String id) {
        Map<String, Object> c = id == null ? null : st.comments.get(id);
        if (c == null) throw error(400, "评论不存在");
        return c;
    }

    private static List<Map<String, Object>> children(State st, String rootId) {
        return st.comments.values().stream().filter(c -> rootId.equals(c.get("rootId"))).collect(Collectors.toList());
    }

    /** A comment as the viewer sees it: author info, like state and counts. */
    private static Map<String, Object> view(State st, Map<String, Object> c, User viewer) {
        Map<String, Object> v = new java.util.LinkedHashMap<>(c);
        Set<String> likes = st.likes.getOrDefault((String) c.get("id"), new HashSet<>());
        User author = st.users.get((String) c.get("userId"));
        User replied = c.get("replyUserId") == null ? null : st.users.get((String) c.get("replyUserId"));
        v.put("userInfo", userInfo(author));
        v.put("likeCount", String.valueOf(likes.size()));
        v.put("isLiked", likes.contains(viewer.id) ? 1 : 0);
        v.put("likeStatus", likes.contains(viewer.id) ? 1 : 0);
        v.put("replyCount", children(st, (String) c.get("id")).size());
        v.put("own", viewer.id.equals(c.get("userId")) ? 1 : 0);
        v.put("status", "1".equals(c.get("top")) ? 1 : 0);
        if (replied != null) {
            v.put("replyNickname", replied.nickname);
            v.put("replyAvatar", replied.avatar);
            v.put("replyUser", userInfo(replied));
        }
        return v;
    }

    private static Map<String, Object> userInfo(User u) {
        return u == null ? obj("id", "", "nickname", "已注销", "avatar", "")
                : obj("id", u.id, "userId", u.id, "nickname", u.nickname, "avatar", u.avatar);
    }

    private static Object like(State st, Req r, boolean like) {
        Map<String, Object> c = comment(st, r.any("commentId", "targetContentId"));
        Set<String> likes = st.likes.computeIfAbsent((String) c.get("id"), k -> new HashSet<>());
        if (like ? !likes.add(r.user.id) : !likes.remove(r.user.id)) throw error(1001, like ? "已点赞" : "未点赞");
        if (like) interact(st, (String) c.get("userId"), r.user, "3", c, "赞了你的评论");
        return obj("likeCount", String.valueOf(likes.size()));
    }

    private static Object top(State st, Req r, String top) {
        Map<String, Object> c = comment(st, r.any("commentId", "id"));
        if (!r.user.id.equals(st.ais.get((String) c.get("aiId")).get("create_user"))) throw error(1001, "只有角色作者可以置顶");
        if (c.get("rootId") != null) throw error(1001, "只能置顶一级评论");
        if ("1".equals(top)) st.comments.values().stream().filter(x -> c.get("aiId").equals(x.get("aiId"))).forEach(x -> x.put("top", "0"));
        c.put("top", top);
        return null;
    }

    /** Records an interaction message (1 reply, 2 comment, 3 like) for the user it concerns. */
    private static void interact(State st, String toUserId, User from, String messageType, Map<String, Object> c, String text) {
        if (toUserId == null || toUserId.equals(from.id) || !st.users.containsKey(toUserId)) return;
        st.interactions.computeIfAbsent(toUserId, k -> new ArrayList<>()).add(0, interaction(st, from, messageType, c, text));
    }

    private static Map<String, Object> interaction(State st, User from, String messageType, Map<String, Object> c, String text) {
        Map<String, Object> ai = st.ais.getOrDefault((String) c.get("aiId"), Map.of());
        return obj("id", st.nextId(), "digitalHumanId", c.get("aiId"), "digitalHumanName", ai.getOrDefault("nickname", ""), "targetContentId", c.get("id"), "targetType", "1",
                "isLike", 0, "userId", from.id, "avatar", from.avatar, "name", from.nickname,
                "content", text, "fallbackContent", c.get("content"), "image", ai.getOrDefault("head_image", ""),
                "time", Util.now(), "likeStatus", 0, "messageType", messageType, "readStatus", 0);
    }
}
