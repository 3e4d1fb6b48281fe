// Stand-in for the app's server: configuration, dictionaries, login, users, sign-in, sharing,
// candy records and purchases (orders are kept and stay unpaid; billing can't be had).
package stubserver;

import stubserver.State.User;
import stubserver.StubServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

import static stubserver.Util.error;
import static stubserver.Util.obj;

final class UserHandlers {
    private UserHandlers() {}

    static final int SIGN_REWARD = 30;
    private static final Random RANDOM = new Random();

    /** Config groups getConfigs answers: group name -> code, title, value (a "page/" value is served here, "files/" the poster picture). */
    private static final String[][] CONFIGS = {
        {"系统协议", "user_agreement_url", "用户协议", "page/user_agreement"},
        {"系统协议", "privacy_agreement_url", "隐私协议", "page/privacy_agreement"},
        {"系统协议", "privacy_policy_url", "隐私政策", "page/privacy_policy"},
        {"系统协议", "recharge_agreement_url", "充值协议", "page/recharge_agreement"},
        {"海报", "poster_url", "分享海报", "files/poster.png"},
        {"海报", "start_page", "启动页", "page/start_page"},
        {"系统配置", "share_url", "分享链接", "page/share"},
        {"系统配置", "invite_reward", "邀请奖励", "50"},
        {"系统配置", "invite_texts", "邀请文案", "邀请好友一起来聊天，双方各得50糖果"},
        {"系统配置", "temp_credit_rule", "临时糖果规则", "临时糖果当月有效，优先消耗"},
        {"系统配置", "permanent_memory_tip", "永久记忆说明", "开启后角色会长期记住你们的对话"},
        {"系统配置", "memory_book_tips", "记忆本说明", "记忆本中的内容会在每次聊天时提供给角色"},
        {"系统配置", "user_questions", "注销原因", "不想用了,隐私顾虑,体验不好,其他"},
        {"系统配置", "teen_mode_items", "青少年模式说明", "每日使用时长受限,无法充值,部分功能不可用"},
        {"系统配置", "about_content", "关于我们", "一款与AI角色聊天的应用"},
        {"系统配置", "is_email_login_only", "仅邮箱登录", "0"},
        {"系统配置", "is_hide_account_management", "隐藏账号管理", "0"},
    };

    /** Dictionaries: parent code -> items, "name:value" or a name whose value is its position. */
    private static final String[][] DICTS = {
        {"角色分类", "恋爱", "冒险", "校园", "古风", "科幻", "日常"},
        {"文本长度", "智能体简介:200", "智能体开场白:100", "智能体设定:500"},
        {"举报原因", "色情低俗", "政治敏感", "广告营销", "其他"},
        {"反馈类型", "功能异常", "体验问题", "内容问题", "其他"},
        {"绘画风格", "动漫:动漫", "写实:写实", "水彩:水彩", "油画:油画"},
    };

    static final String[][] MODELS = {
        // id, name, describe, money (candy per message), free_num, is_exclusive
        {"1", "标准模型", "日常聊天，回复快", "1", "20", "0"},
        {"2", "进阶模型", "更细腻的角色扮演", "2", "5", "0"},
        {"3", "会员模型", "会员专享，长记忆", "3", "0", "1"},
    };

    /** Candy packages and membership packages: id, title, price (yuan), amount. */
    private static final String[][] CANDY = {{"101", "60糖果", "6", "60"}, {"102", "300糖果", "30", "300"}, {"103", "980糖果", "98", "980"}};
    private static final String[][] MEMBER = {{"201", "月度会员", "25", "30"}, {"202", "季度会员", "68", "90"}, {"203", "年度会员", "198", "365"}};

    /** Candy packages of the paid features: type -> candy price, units bought, duration shown (items or days). */
    static final Map<String, int[]> FEATURE_PRICES = Map.of(
        "6", new int[]{200, 20, 20}, "7", new int[]{30, 1, 30}, "8", new int[]{100, 10, 10}, "9", new int[]{100, 1, 0}, "10", new int[]{250, 5, 5});

    static void register(StubServer s) {
        State st = s.state;
        s.openPost("common_api/getConfigs", r -> {
            List<String> keys = List.of(r.p("keys", "系统协议,海报,系统配置").split(","));
            List<Object> groups = new ArrayList<>();
            int gid = 0;
            for (String key : keys) {
                gid++;
                List<Object> data = new ArrayList<>();
                int cid = 0;
                for (String[] c : CONFIGS) {
                    cid++;
                    if (!c[0].equals(key.trim())) continue;
                    String value = c[3].startsWith("files/") ? poster(st, r.base) : c[3].startsWith("page/") ? r.base + c[3] : c[3];
                    data.add(obj("code", c[1], "config_id", cid, "title", c[2], "type", "1", "value", value));
                }
                if (!data.isEmpty()) groups.add(obj("data", data, "id", gid, "name", key.trim()));
            }
            return groups;
        });
        s.post("common_api/systemDict", r -> {
            List<Object> out = new ArrayList<>();
            for (String code : r.p("parentCodes", "").split(",")) {
                for (String[] d : DICTS) {
                    if (!d[0].equals(code.trim())) continue;
                    List<Object> items = new ArrayList<>();
                    for (int i = 1; i < d.length; i++) {
                        String[] nv = d[i].split(":");
                        // A painting style shows a sample picture.
                        String url = !d[0].equals("绘画风格") ? "" : st.asset(r.base, "style-" + i + ".png", () -> Util.png(240, 320, nv[0], nv[0]));
                        items.add(obj("id", String.valueOf(i), "name", nv[0], "value", nv.length > 1 ? nv[1] : String.valueOf(i), "url", url));
                    }
                    out.add(obj("name", d[0], "code", d[0], "items", items));
                }
            }
            return out;
        });
        s.post("common_api/getChatModelList", r -> {
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < MODELS.length; i++) {
                String[] m = MODELS[i];
                out.add(obj("describe", m[2], "free_num", m[4], "id", m[0], "is_exclusive", m[5], "money", m[3],
                        "name", m[1], "sort", String.valueOf(i + 1), "status", "1", "type", "1",
                        "user_select", m[0].equals(r.user.chatModelId) ? 1 : 0));
            }
            return out;
        });
        s.post("user/setChatModel", r -> {
            String id = Util.require(r, "id", "modelId");
            String[] m = model(id);
            if (m == null) throw error(400, "模型不存在");
            if ("1".equals(m[5]) && !isMember(r.user)) throw error(1001, "该模型为会员专享");
            r.user.chatModelId = id;
            return null;
        });
        s.post("ai/getTimbres", r -> {
            List<Object> sys = new ArrayList<>();
            String[][] timbres = {{"1", "温柔女声", "女声", "温柔,治愈"}, {"2", "活泼女声", "女声", "活泼"},
                    {"3", "沉稳男声", "男声", "沉稳"}, {"4", "少年音", "男声", "清爽"}};
            String only = r.p("timbre_id", "");
            for (String[] t : timbres) {
                // Asked for one voice, the answer lists that voice alone.
                if (!only.isEmpty() && !only.equals(t[0])) continue;
                String url = st.asset(r.base, "timbre-" + t[0] + ".wav", () -> Util.wav(t[1]));
                sys.add(obj("id", Integer.parseInt(t[0]), "name", t[1], "sex", t[2], "url", url,
                        "tags", List.of(t[3].split(",")), "use_url", url));
            }
            return obj("custom_timbres", new ArrayList<>(), "system_timbres", sys);
        });
        s.post("common_api/getVersion", r -> {
            State.Version v = st.newVersion;
            if (v == null) return obj("versionCode", 0, "title", "", "forceUpdate", "0", "content", "已是最新版本", "downloadUrl", "");
            String url = st.store(r.base, "application/vnd.android.package-archive", ("apk " + v.code()).getBytes());
            return obj("versionCode", v.code(), "title", v.title(), "forceUpdate", v.force() ? "1" : "0",
                    "content", v.title(), "downloadUrl", url);
        });

        // ---- login ----
        s.openPost("user/imageCaptcha", r -> {
            String text = String.format("%04d", RANDOM.nextInt(10000));
            st.captchas.put(r.p("equipment_id", ""), text);
            st.lastCaptcha = text;
            return obj("image", st.store(r.base, "image/png", Util.png(160, 60, text, text)));
        });
        s.openPost("user/captcha", r -> {
            String mobile = Util.require(r, "mobile");
            if (!mobile.matches("\\d{6,15}")) throw error(400, "手机号格式不正确");
            String shown = st.captchas.get(r.p("equipment_id", ""));
            String typed = r.p("image_captcha", "");
            if (shown != null && !typed.isEmpty() && !shown.equals(typed)) throw error(1001, "图形验证码错误");
            st.codes.put(mobile, String.format("%06d", RANDOM.nextInt(1_000_000)));
            return null;
        });
        s.openPost("user/emailCaptcha", r -> {
            String email = Util.require(r, "email");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw error(400, "邮箱格式不正确");
            st.codes.put(email, String.format("%06d", RANDOM.nextInt(1_000_000)));
            return null;
        });
        s.openPost("user/login", r -> codeLogin(st, r));
        s.openPost("user/emailLogin", r -> codeLogin(st, r));
        s.openPost("user/oneClickLogin", r -> {
            String carrier = r.p("verify_token", "");
            if (!carrier.startsWith("umverify-")) throw error(1001, "一键登录失败，请使用其他方式登录");
            // The carrier token stands for the device's number; the stand-in derives it from the token.
            String phone = "1" + String.format("%010d", Math.abs((long) carrier.hashCode()) % 10_000_000_000L);
            return loginResult(st, phone);
        });

        // ---- user ----
        s.post("user/info", r -> userInfo(st, r.user));
        s.post("user/update", r -> {
            User u = r.user;
            String v;
            if ((v = r.p("registrationId")) != null) u.registrationId = v;
            if ((v = r.any("nickname")) != null) u.nickname = v;
            if ((v = r.any("avatar")) != null) u.avatar = v;
            if ((v = r.p("signature")) != null) u.signature = v;
            if ((v = r.any("invitationCode", "inviteCode", "invite_code")) != null) bindInviter(st, u, v);
            return null;
        });
        s.post("user/remove", r -> {
            r.user.removed = true;
            st.tokens.values().removeIf(r.user.id::equals);
            return null;
        });
        s.post("user/loveNumber", r -> obj("loveNumber", String.valueOf(r.user.candy)));
        // Teen mode off: the password is set and turns it on; on: the same password turns it off.
        s.post("user/updateTeenagersPassword", r -> {
            String p = Util.require(r, "new_teenagers_password");
            if (!p.matches("\\d{4}")) throw error(400, "密码须为4位数字");
            if (r.user.userModel != 2) {
                r.user.teenPassword = p;
                r.user.userModel = 2;
            } else if (p.equals(r.user.teenPassword)) {
                r.user.userModel = 1;
            } else {
                throw error(1001, "密码错误");
            }
            return null;
        });
        s.post("user/realNameAuth", r -> {
            String name = r.p("realName", "").trim(), idCard = r.p("idCard", "").trim();
            if (r.user.authStatus == 1) throw error(1001, "已完成实名认证");
            if (name.isEmpty()) throw error(1001, "请输入真实姓名");
            if (!idCard.matches("\\d{17}[\\dXx]")) throw error(1001, "身份证号格式不正确");
            r.user.authStatus = 1;
            r.user.realNameRequired = false;
            return null;
        });
        s.post("user/feedback", r -> {
            String type = Util.require(r, "type"), content = Util.require(r, "content").trim(), name = dictName("反馈类型", type);
            if (name == null) throw error(400, "反馈类型不存在");
            st.feedback.add(obj("id", st.nextId(), "userId", r.user.id, "type", type, "typeName", name,
                    "content", content, "contact", r.p("contact", ""), "createTime", Util.now()));
            return null;
        });
        s.post("user/inviteList", r -> {
            List<Object> all = st.users.values().stream().filter(u -> r.user.id.equals(u.invitedBy))
                    .map(u -> (Object) obj("id", u.id, "nickname", u.nickname, "avatar", u.avatar, "time", u.created))
                    .collect(Collectors.toList());
            return obj("total", all.size(), "list", Util.page(all, r.i("pageNum", 1), r.i("pageSize", 50)));
        });
        s.post("user/creditRecords", r -> {
            List<Object> all = new ArrayList<>(r.user.credits);
            return obj("total", all.size(), "list", Util.page(all, r.i("pageNum", r.i("page", 1)), r.i("pageSize", 20)));
        });
        s.post("common_api/shareUrl", r -> {
            String url = r.base + "page/share?invite=" + r.user.inviteCode;
            String content = config("invite_texts");
            return obj("id", r.user.id, "url", url, "shareUrl", url, "content", content, "shareInfo", content,
                    "image", poster(st, r.base), "inviteCode", r.user.inviteCode);
        });
        s.post("common_api/banners", r -> {
            List<Object> out = new ArrayList<>();
            Object[][] banners = {{4, "每日签到领糖果", 3, ""}, {4, "邀请好友得奖励", 2, ""},
                    {2, "开通会员", 1, "member"}, {5, "记忆本", 1, "memory"}, {6, "青少年模式", 1, "teen"}};
            for (int i = 0; i < banners.length; i++) {
                Object[] b = banners[i];
                // Jump type 1 opens a page showing the picture at url.
                String url = b[3].equals("") ? "" : st.asset(r.base, "banner-" + b[3] + ".png", () -> Util.png(690, 300, (String) b[3], (String) b[1]));
                out.add(obj("type", b[0], "imageUrl", st.asset(r.base, "banner-" + i + ".png", () -> Util.png(690, 200, (String) b[1], (String) b[1])),
                        "jumpType", b[2], "title", b[1], "url", url));
            }
            return out;
        });

        // ---- daily sign-in ----
        s.post("sign/date", r -> obj("signedDates", new ArrayList<>(r.user.signDates),
                "signStatus", r.user.signDates.contains(Util.today()) ? 0 : 1, "num", String.valueOf(SIGN_REWARD)));
        s.post("sign/signIn", r -> {
            if (!r.user.signDates.add(Util.today())) throw error(1001, "今日已签到");
            st.credit(r.user, SIGN_REWARD, "每日签到");
            st.notify(r.user.id, "签到奖励", "签到成功，获得" + SIGN_REWARD + "糖果", "", "");
            return obj("num", SIGN_REWARD, "credit2", r.user.candy);
        });

        // ---- purchases ----
        s.post("user_recharge/categoryInfo", r -> {
            List<Object> members = new ArrayList<>(), candy = new ArrayList<>();
            for (String[] m : MEMBER) members.add(pack(m, "1"));
            boolean first = r.user.orders.stream().noneMatch(o -> "0".equals(o.get("rechargeType")));
            for (String[] c : CANDY) {
                Map<String, Object> p = pack(c, "2");
                p.put("is_first_charge", first ? 1 : 0);
                candy.add(p);
            }
            return obj("credit2", String.valueOf(r.user.candy), "is_member", 0, "is_member_expired", 0, "member_end_time", "",
                    "member_package", members, "recharge_package", candy, "temp_credit2", "0", "perm_credit2", String.valueOf(r.user.candy));
        });
        s.post("user_recharge/payTypes", r -> List.of(obj("payType", 1, "icon", "", "name", "糖果余额"),
                obj("payType", 11, "icon", "", "name", "微信支付"), obj("payType", 21, "icon", "", "name", "支付宝")));
        s.post("user_recharge/rechargeLove", r -> order(st, r, CANDY, "0"));
        s.post("user_recharge/rechargeVip", r -> order(st, r, MEMBER, "1"));
        s.post("user_recharge/category", r -> {
            String type = Util.require(r, "type");
            int[] price = FEATURE_PRICES.get(type);
            if (price == null) throw error(400, "未知类型");
            return List.of(obj("price", String.valueOf(price[0]), "duration", String.valueOf(price[2]), "count", String.valueOf(price[1]),
                    "balance", String.valueOf(r.user.candy)));
        });
        s.post("user_recharge/openAutoVoice", r -> {
            r.user.autoVoiceCount += buy(st, r.user, "7", r.i("count", 1), "开通自动语音");
            return null;
        });
        s.post("user_recharge/buyImgSendNumber", r -> {
            r.user.imageQuota += buy(st, r.user, "8", r.i("count", 1), "购买发图次数");
            return null;
        });
        s.post("memory/buyPermanent", r -> {
            String aiId = Util.require(r, "aiId", "ai_id", "id");
            if (!st.ais.containsKey(aiId)) throw error(400, "角色不存在");
            if (r.user.permMemory.contains(aiId)) throw error(1001, "已开通永久记忆");
            buy(st, r.user, "9", r.i("count", 1), "开通永久记忆");
            r.user.permMemory.add(aiId);
            r.user.permMemoryOn.add(aiId);
            return null;
        });
        s.post("memory/buySlot", r -> {
            String aiId = Util.require(r, "aiId", "ai_id", "id");
            if (!st.ais.containsKey(aiId)) throw error(400, "角色不存在");
            int[] slots = st.slots(r.user, aiId);
            slots[0] += buy(st, r.user, "10", r.i("count", 1), "购买记忆槽位");
            return obj("id", slots[0]);
        });
    }

    /** Spends candy for count units of a paid feature at its package price and returns count; too little candy answers 120002. */
    static int buy(State st, User u, String type, int count, String title) {
        int[] price = FEATURE_PRICES.get(type);
        int n = Math.max(1, count);
        int cost = (price[0] * n + price[1] - 1) / price[1];
        if (u.candy < cost) throw error(120002, "糖果不足，请先充值");
        st.credit(u, -cost, title);
        return n;
    }

    private static Map<String, Object> pack(String[] p, String type) {
        return obj("actual_num", p[3], "extra", "", "id", p[0], "pay_price", p[2], "show_num", p[3], "show_pay_price", p[2],
                "show_title", p[1], "title", p[1], "type", type);
    }

    /** Keeps an order for a package; balance payment (type 1) is refused, other types get a payment that never completes. */
    private static Object order(State st, Req r, String[][] packs, String rechargeType) {
        String packId = Util.require(r, "orderId", "id");
        String payType = r.p("payType", "11");
        String[] pack = null;
        for (String[] p : packs) if (p[0].equals(packId)) pack = p;
        if (pack == null) throw error(400, "套餐不存在");
        if ("1".equals(payType)) throw error(1001, "该套餐不支持余额支付");
        String orderNo = "NO" + st.nextId() + Util.seconds();
        r.user.orders.add(obj("orderNo", orderNo, "packageId", packId, "title", pack[1], "price", pack[2],
                "payType", payType, "rechargeType", rechargeType, "status", "unpaid", "createTime", Util.now()));
        String payUrl = r.base + "page/pay?order=" + orderNo;
        return obj("prepayId", orderNo, "appId", "", "partnerId", "", "packageValue", "Sign=WXPay", "nonceStr", orderNo,
                "timeStamp", String.valueOf(Util.seconds()), "sign", "", "orderInfo", "22".equals(payType) ? payUrl : "order_no=" + orderNo,
                "content", "订单已创建，等待支付", "orderNo", orderNo);
    }

    private static Object codeLogin(State st, Req r) {
        String account = Util.require(r, "account").trim();
        String code = r.p("password", "").trim();
        String sent = st.codes.get(account);
        if (sent == null || !sent.equals(code)) throw error(1001, "验证码错误");
        st.codes.remove(account);
        return loginResult(st, account);
    }

    private static Object loginResult(State st, String account) {
        boolean isNew = st.userByAccount(account, false) == null;
        User u = st.userByAccount(account, true);
        String token = st.issueToken(u);
        if (isNew) st.notify(u.id, "欢迎", "欢迎加入！每日签到可领取" + SIGN_REWARD + "糖果", "", "");
        return obj("token", token, "register", isNew ? 1 : 0, "registerState", isNew ? 1 : 0);
    }

    private static void bindInviter(State st, User u, String code) {
        if (!u.invitedBy.isEmpty()) throw error(1001, "已绑定邀请码");
        User inviter = st.users.values().stream().filter(x -> !x.removed && code.equalsIgnoreCase(x.inviteCode)).findFirst().orElse(null);
        if (inviter == null || inviter == u) throw error(1001, "邀请码无效");
        u.invitedBy = inviter.id;
        int reward = Integer.parseInt(config("invite_reward"));
        st.credit(inviter, reward, "邀请好友奖励");
        st.credit(u, reward, "填写邀请码奖励");
    }

    static Object userInfo(State st, User u) {
        String[] m = model(u.chatModelId);
        long created = st.ais.values().stream().filter(a -> u.id.equals(a.get("create_user"))).count();
        int talked = ChatHandlers.conversations(st, u).size();
        return obj("userId", u.id, "uid", u.id, "userIdIm", "im_" + u.id, "imUserId", "im_" + u.id, "userIdImUserSig", "sig_" + u.id,
                "phone", u.phone, "email", u.email, "nickname", u.nickname, "avatar", u.avatar, "signature", u.signature,
                "isMember", 0, "vipStatus", 0, "chatModelName", m == null ? "" : m[1], "userModel", u.userModel,
                "isSetTeenagersPassword", u.teenPassword.isEmpty() ? 0 : 1, "createdCount", (int) created, "createLimit", 10,
                "aiNumber", (int) created, "autoVoiceStatus", u.autoVoiceCount > 0 ? "1" : "0", "registrationId", u.registrationId,
                "talkedNum", String.valueOf(talked), "followNum", String.valueOf(u.follows.size()), "inviteCode", u.inviteCode,
                "invitationCode", u.invitedBy.isEmpty() ? "" : st.users.get(u.invitedBy).inviteCode,
                "authStatus", u.authStatus, "memoryPermStatus", u.permMemory.isEmpty() ? "0" : "1");
    }

    /** The invite poster picture, generated once. */
    private static String poster(State st, String base) {
        return st.asset(base, "poster.png", () -> Util.png(600, 360, "poster", "分享海报"));
    }

    static String[] model(String id) {
        for (String[] m : MODELS) if (m[0].equals(id)) return m;
        return null;
    }

    /** Membership comes only from a paid order, and no order is ever paid here. */
    static boolean isMember(User u) { return false; }

    /** The title of a config whose value is this served page, or null. */
    static String pageTitle(String page) {
        for (String[] c : CONFIGS) if (c[3].equals("page/" + page)) return c[2];
        return null;
    }

    /** The name of the dictionary item with this value, or null. */
    static String dictName(String parent, String value) {
        for (String[] d : DICTS) {
            if (!d[0].equals(parent)) continue;
            for (int i = 1; i < d.length; i++) {
                String[] nv = d[i].split(":");
                if ((nv.length > 1 ? nv[1] : String.valueOf(i)).equals(value)) return nv[0];
            }
        }
        return null;
    }

    /** The value of a "name:value" dictionary item, e.g. a text length limit. */
    static int dictValue(String parent, String name) {
        for (String[] d : DICTS) {
            if (!d[0].equals(parent)) continue;
            for (String item : d) if (item.startsWith(name + ":")) return Integer.parseInt(item.substring(name.length() + 1));
        }
        throw new IllegalArgumentException(name);
    }

    static String config(String code) {
        for (String[] c : CONFIGS) if (c[1].equals(code)) return c[3];
        return "";
    }
}
