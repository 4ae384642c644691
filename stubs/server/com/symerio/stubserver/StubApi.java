/*
 * Computes every endpoint of the app's API from the in-memory StubState, keyed by HTTP method and
 * path, and falls back to file() for uploaded media, bundled images and placeholder pages. A flash
 * sale runs in three calls: startKill records an attempt and freezes any coupon, confirm resolves
 * it into an order or a failure, and done marks the order paid. Every balance change goes through
 * balance(), which also writes a history entry; deposit only creates a recharge, which pay()
 * credits later. A show is created with one upload slot per photo, upload consumes slots by token,
 * and completeShow publishes the show only once none is left. Ids of users, orders, coupons,
 * shows, recharges and upload paths all come from the shared counter s.nextId.
 */
package com.symerio.stubserver;

import static com.symerio.stubserver.StubServer.date;
import static com.symerio.stubserver.StubServer.map;
import static com.symerio.stubserver.StubServer.md5;
import static com.symerio.stubserver.StubServer.page;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.symerio.stubserver.StubServer.Err;
import com.symerio.stubserver.StubServer.Raw;
import com.symerio.stubserver.StubServer.Req;
import com.symerio.stubserver.StubState.*;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stand-in for the app's own backend, which can't be had here: every endpoint of the app's API,
 * computed from the in-memory StubState.
 */
class StubApi {
    private final StubState s;
    private final String base;
    private final Random random = new Random();

    StubApi(StubState s, String base) {
        this.s = s;
        this.base = base;
    }

    Object handle(Req r) throws IOException {
        String key = r.method + " " + r.path.replaceAll("/(\\d+|null)(?=/|$)", "/*");
        return switch (key) {
            // The home page lists only kills that have not ended (status not 0) and at most the
            // first four guides.
            case "GET /main" -> map("slideshow", s.slideshow, "kills", list(s.kills, k -> status(k) != 0, this::kill), "guides", list(s.guides.subList(0, Math.min(4, s.guides.size())), g -> true, this::guide));
            case "GET /categories" -> s.categories;
            // A request without cid defaults the compared value to the guide's own cid, which
            // keeps every guide. The second argument to page is the page number times 10 here and
            // in the other paged lists, but the raw offset for /shows.
            case "GET /guides" -> page(list(s.guides, g -> g.cid == r.num("cid", g.cid), this::guide), r.num("page", 0) * 10);
            case "GET /kills" -> page(list(s.kills, k -> killType(k, r.str("type")), this::kill), r.num("page", 0) * 10);
            case "GET /kills/*" -> killDetail(r, kill(r));
            case "PUT /kills/*/kill" -> startKill(r.need(), kill(r), r);
            case "GET /kills/*/confirm" -> confirm(r.need(), kill(r));
            case "PUT /kills/*/done" -> done(r.need(), kill(r), r);
            case "GET /mine" -> mine(r.need());
            case "GET /mine/balance/basic" -> map("balance", r.need().balance);
            case "GET /mine/balance/history" -> page(list(r.need().history, h -> true, h -> map("action", h.action, "createTime", date(h.at), "balance", h.balance, "value", h.value)), r.num("page", 0) * 10);
            case "POST /mine/balance/deposit" -> deposit(r.need(), r);
            case "POST /mine/balance/withdraw" -> withdraw(r.need(), r);
            case "POST /wechat/query" -> wechatQuery(r.need(), r);
            // An empty status parameter keeps all coupons; otherwise only coupons whose status
            // equals it are kept.
            case "GET /mine/coupons" -> page(list(r.need().coupons, c -> r.str("status").isEmpty() || c.status == r.num("status", -1), this::coupon), r.num("page", 0) * 10);
            case "GET /mine/orders" -> page(list(r.need().orders, o -> orderType(o, r.str("type")), this::order), r.num("page", 0) * 10);
            case "GET /mine/messages/private" -> page(list(r.need().messages, m -> true, this::message), r.num("page", 0) * 10);
            case "GET /mine/messages/public" -> page(list(s.messages, m -> true, this::message), r.num("page", 0) * 10);
            case "GET /phone/token" -> token(r);
            case "GET /phone/captcha" -> captcha(r);
            case "GET /user/phone/bind" -> bind(r);
            case "PUT /report/device" -> device(r);
            // Only published shows are listed, and r.user may be null for an anonymous viewer,
            // which makes every zan flag false.
            case "GET /shows" -> page(list(s.shows, w -> w.published, w -> show(w, r.user)), r.num("offset", 0));
            case "POST /shows/create" -> createShow(r.need(), r);
            case "PUT /shows/*/complete" -> completeShow(r.need(), show(r));
            case "POST /shows/*/zan" -> zan(r.need(), show(r));
            case "GET /shows/*/says" -> page(list(show(r).comments, c -> true, c -> map("avatar", c.avatar, "nickName", c.nickName, "createTime", date(c.at), "content", c.content)), r.num("page", 0) * 10);
            case "POST /shows/*/say" -> say(r.need(), show(r), r.str("content"));
            // The show id comes from the showid parameter here, not the path, and a missing value
            // (-1) ends in a 404.
            case "POST /excellent/comment" -> say(r.need(), show(r.num("showid", -1)), r.str("content"));
            case "POST /guide/prepay" -> report(s.prepays, r);
            case "POST /guide/payment" -> payment(r.need(), r);
            case "POST /guide/orphanpay" -> report(s.orphans, r);
            // Each call reserves a fresh killlog zip path and a slot token without a show, so
            // completeShow never waits on these slots.
            case "GET /report/urlhistory" -> map("uploadUrl", base + "/upload", "formParams", List.of(map("key", "token", "value", slot("/upload/killlog/" + s.nextId++ + ".zip", null))));
            case "POST /upload" -> upload(r);
            default -> file(r);
        };
    }

    /**
     * Filters, then maps each kept element, keeping the source order.
     */
    static <T> List<Object> list(List<T> all, Predicate<T> keep, Function<T, Object> out) {
        return all.stream().filter(keep).map(out).collect(Collectors.toList());
    }

    private static Map<String, Object> ok() {
        return map("result", true);
    }

    /**
     * Drops trailing zeros without scientific notation: 12.50 gives "12.5" and 10.0 gives "10".
     */
    private static String money(double v) {
        return BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
    }

    /**
     * Rounds to cents, e.g. 3.14159 becomes 3.14, so repeated debits don't pile up float noise.
     */
    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static void keys(User u) {
        u.accessKey = "ak_" + UUID.randomUUID().toString().replace("-", "");
        u.secretKey = "sk_" + UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Newest entry goes first; delta is negative for debits, e.g. balance 10 with delta -2.5
     * leaves 7.5 and records value -2.5.
     */
    private void balance(User u, double delta, String action) {
        Hist h = new Hist();
        u.balance = round(u.balance + delta);
        h.action = action;
        h.value = round(delta);
        h.balance = u.balance;
        h.at = System.currentTimeMillis();
        u.history.add(0, h);
    }

    /**
     * Orders are prepended so lists and killOrder see the newest first; seckillId holds the guide
     * id for guide purchases too.
     */
    private Order order(User u, String title, String img, double price, int buyfrom, int itemId, String itemUrl, int status, String statusDescription) {
        Order o = new Order();
        o.orderId = s.nextId++;
        o.title = title;
        o.img = img;
        o.price = price;
        o.buyfrom = buyfrom;
        o.seckillId = itemId;
        o.itemUrl = itemUrl;
        o.status = status;
        o.statusDescription = statusDescription;
        o.at = System.currentTimeMillis();
        u.orders.add(0, o);
        return o;
    }

    private Kill kill(Req r) {
        Kill k = s.kill(id(r));
        if (k == null) throw new Err(404, "40400", "no such kill");
        return k;
    }

    /**
     * The id is the third element of the split path: "/kills/12/kill" splits to "", "kills", "12",
     * "kill". A non-numeric segment such as "null" or a path that is too short is turned into a
     * 404.
     */
    private static int id(Req r) {
        try {
            return Integer.parseInt(r.path.split("/")[2]);
        } catch (RuntimeException e) {
            throw new Err(404, "40400", "no such id");
        }
    }

    /**
     * Checks run in this order, so an ended sale is 0 even when sold out: 0 ended, 2 not started,
     * 3 no stock, 1 running.
     */
    static int status(Kill k) {
        long now = System.currentTimeMillis();
        return now > k.end ? 0 : now < k.begin ? 2 : k.stock <= 0 ? 3 : 1;
    }

    private static boolean killType(Kill k, String type) {
        // Midnight at the start of tomorrow in UTC+8, in epoch milliseconds.
        long tomorrow = LocalDate.now(ZoneOffset.ofHours(8)).plusDays(1).atStartOfDay(ZoneOffset.ofHours(8)).toInstant().toEpochMilli();
        return switch (type) {
            case "ended" -> status(k) == 0;
            // "today" means not ended and beginning before that midnight; "tomorrow" means
            // beginning at or after it; any other type keeps every kill.
            case "today" -> status(k) != 0 && k.begin < tomorrow;
            case "tomorrow" -> k.begin >= tomorrow;
            default -> true;
        };
    }

    private Map<String, Object> kill(Kill k) {
        // killedPercent is the sold fraction: total 50 with stock 20 gives 0.6; a total of 0
        // reports 1.
        return map("id", k.id, "title", k.title, "tags", k.tags, "price", k.price, "img", k.img, "beginTime", date(k.begin), "endTime", date(k.end),
                "status", status(k), "originalPrice", k.originalPrice, "killedPercent", k.total == 0 ? 1 : (k.total - k.stock) / (double) k.total, "cashback", k.cashback);
    }

    private Object killDetail(Req r, Kill k) {
        Map<String, Object> m = kill(k);
        Order o = r.user == null ? null : killOrder(r.user, k.id);
        Attempt a = r.user == null ? null : r.user.attempts.get(k.id);
        // The detail view replaces the numeric price with money()'s string and sends the stock as
        // a string.
        m.put("price", money(k.price));
        m.put("urlToBuy", k.urlToBuy);
        m.put("picsPath", k.pics);
        m.put("remainder", String.valueOf(k.stock));
        // Reports 2 while the user's order still awaits daifu (status 100), 1 while an attempt is
        // pending, otherwise 0, so a completed order (300) reports 0 again.
        m.put("killResultCode", o != null && o.status == 100 ? 2 : a != null && a.state == 0 ? 1 : 0);
        return m;
    }

    /**
     * buyfrom 1 marks orders that came from a flash sale; the first match is the newest order.
     */
    private static Order killOrder(User u, int killId) {
        for (Order o : u.orders) if (o.buyfrom == 1 && o.seckillId == killId) return o;
        return null;
    }

    /**
     * A null id (no coupon used) always yields null.
     */
    private static Coupon coupon(User u, Integer id) {
        for (Coupon c : u.coupons) if (id != null && c.id == id) return c;
        return null;
    }

    /**
     * Repeating the call is harmless: with an order already made or an attempt still pending it
     * returns ok and changes nothing. A failed attempt (state 2) is replaced by the new one.
     */
    private Object startKill(User u, Kill k, Req r) {
        Attempt old = u.attempts.get(k.id);
        if (killOrder(u, k.id) != null || old != null && old.state == 0) return ok();
        Attempt a = new Attempt();
        if (!r.str("couponId").isEmpty()) {
            a.couponId = r.num("couponId", -1);
            Coupon c = coupon(u, a.couponId);
            // Only status 0 (usable) or 3 (frozen) passes the first check; a frozen coupon then
            // gives 409, and a usable one is frozen until resolve settles it.
            if (c == null || c.status != 0 && c.status != 3) throw new Err(400, "40401", "invalid coupon");
            if (c.status == 3) throw new Err(409, "40402", "coupon already frozen");
            c.status = 3;
        }
        u.attempts.put(k.id, a);
        return ok();
    }

    /**
     * With no order and no attempt the answer is killResult 0; a pending attempt is resolved here,
     * and a failed one returns killResult 2 with its code and text.
     */
    private Object confirm(User u, Kill k) {
        Attempt a = u.attempts.get(k.id);
        if (killOrder(u, k.id) == null) {
            if (a == null) return map("killResult", 0);
            if (a.state == 0) resolve(u, k, a);
            if (a.state == 2) return map("killResult", 2, "killResultCode", a.code, "killResultDesc", a.desc);
        }
        // Reached only when an order exists, made earlier or by resolve just now, since a
        // successful resolve removes the attempt and creates the order.
        Order o = killOrder(u, k.id);
        // killResultCode carries the order id on success; an order past status 100 shows its own
        // description, otherwise a fixed prompt to finish daifu.
        return map("killResult", 1, "killResultCode", o.orderId, "killResultDesc", "秒杀成功", "orderStatus", o.status,
                "orderDescription", o.status > 100 ? "订单" + o.statusDescription : "请在30分钟内完成代付", "urlToBuy", k.urlToBuy, "daifuAccount", s.daifuAccount);
    }

    /**
     * The charge is the price minus any coupon value, floored at 0: price 3 with a 5 coupon
     * charges 0 and writes no history entry. A sale that is not running fails with code 2 when
     * sold out and 1 otherwise; a short balance fails with code 6.
     */
    private void resolve(User u, Kill k, Attempt a) {
        Coupon c = coupon(u, a.couponId);
        double pay = round(Math.max(0, k.price - (c == null ? 0 : c.value)));
        int st = status(k);
        a.state = 2;
        if (st != 1) {
            a.code = st == 3 ? 2 : 1;
            a.desc = st == 3 ? "很遗憾，商品已被抢光" : st == 2 ? "秒杀还没有开始" : "秒杀已经结束";
        } else if (u.balance < pay) {
            a.code = 6;
            a.desc = "余额不足，请先充值";
        } else {
            // On success stock drops by one, the charge is debited, an order awaiting daifu
            // (status 100) is added and the attempt is removed.
            a.state = 1;
            k.stock--;
            if (pay > 0) balance(u, -pay, "秒杀");
            Order o = order(u, k.title, k.img, k.price, 1, k.id, k.urlToBuy, 100, "待代付");
            o.cashback = k.cashback;
            u.attempts.remove(k.id);
        }
        // An attempt left in the map means failure, so the coupon is unfrozen to 0; on success it
        // becomes used (1).
        if (c != null) c.status = u.attempts.containsKey(k.id) ? 0 : 1;
    }

    /**
     * Only an order awaiting daifu can be completed; the stored payOrderId is what report and
     * payment later match against.
     */
    private Object done(User u, Kill k, Req r) {
        Order o = killOrder(u, k.id);
        if (o == null || o.status != 100) throw new Err(404, "40400", "no order awaiting daifu");
        o.status = 300;
        o.statusDescription = "已完成，可晒单";
        o.payOrderId = r.str("payOrderId");
        return ok();
    }

    private Map<String, Object> mine(User u) {
        return map("id", u.id, "nickname", u.nickname, "avatar", u.avatar, "phone", u.phone, "balance", u.balance, "totalCashBack", u.totalCashBack,
                "inviteFriendUrl", base + "/page/invite?code=" + u.inviteCode, "inviteCode", u.inviteCode);
    }

    /**
     * The 12-character token maps to the initiator string that captcha needs to check auth.
     */
    private Object token(Req r) {
        String token = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        s.tokens.put(token, r.str("initiator"));
        return map("token", token);
    }

    private Object captcha(Req r) {
        String phone = r.str("phone"), token = r.str("token"), initiator = s.tokens.get(token);
        if (!phone.matches("1\\d{10}")) throw new Err(400, "40010", "bad phone number");
        // auth must equal, in any case, the MD5 of the token's non-digits, the initiator, the
        // token's digits and the whole token: token "a1b2" hashes "ab" + initiator + "12" +
        // "a1b2".
        if (initiator == null || !md5(token.replaceAll("\\d", "") + initiator + token.replaceAll("\\D", "") + token).equalsIgnoreCase(r.str("auth")))
            throw new Err(400, "40001", "bad token");
        // The six-digit zero-padded code goes to codes, which useCode and withdraw consume, and to
        // outbox.
        String code = String.format("%06d", random.nextInt(1000000));
        s.codes.put(phone, code);
        s.outbox.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        User u = s.user(phone);
        return map("isNew", u == null, "nickName", u == null ? "" : u.nickname);
    }

    /**
     * An empty code is refused outright; a correct one is removed, so each code works only once.
     */
    private void useCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(s.codes.get(phone))) throw new Err(400, "40011", "wrong sms code");
        s.codes.remove(phone);
    }

    /**
     * Signs the phone in, creating the user on first use; a new user's default nickname ends with
     * the phone's last four digits.
     */
    private Object bind(Req r) {
        String phone = r.str("phone");
        useCode(phone, r.str("code"));
        User u = s.user(phone);
        if (u == null) {
            u = new User();
            u.id = s.nextId++;
            u.phone = phone;
            u.nickname = r.str("nickName").isEmpty() ? "用户" + phone.substring(7) : r.str("nickName");
            u.avatar = base + "/img/avatar.png";
            // Invite code is the id in upper-case base 36 plus the last four phone digits, e.g. id
            // 100 with phone ending 5678 gives "2S5678".
            u.inviteCode = Integer.toString(u.id, 36).toUpperCase() + phone.substring(7);
            // Matching is case-insensitive, and every user whose code matches receives an invite
            // coupon.
            for (User inviter : s.users) if (inviter.inviteCode.equalsIgnoreCase(r.str("inviteCode"))) giveCoupon(inviter, "邀请好友券");
            giveCoupon(u, "新人注册券");
            s.users.add(u);
        }
        // Keys are made only once, so later sign-ins return the same pair.
        if (u.accessKey == null) keys(u);
        Map<String, Object> m = mine(u);
        m.put("accessKey", u.accessKey);
        m.put("secretKey", u.secretKey);
        return m;
    }

    /**
     * Each coupon is worth 5 and expires 30 days after it is given; it is prepended, so newest
     * first.
     */
    private void giveCoupon(User u, String type) {
        Coupon c = new Coupon();
        c.id = s.nextId++;
        c.value = 5;
        c.typeDescr = type;
        c.expire = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
        u.coupons.add(0, c);
    }

    private Object device(Req r) {
        // The body is deep-copied so adding the phone leaves r.body unchanged; a repeat report for
        // the same androidId replaces the earlier one.
        JsonObject d = r.body.deepCopy();
        User u = s.userByKey(r.str("accessKey"));
        if (u != null) d.addProperty("phone", u.phone);
        s.devices.put(r.str("androidId"), d);
        return ok();
    }

    private Object coupon(Coupon c) {
        // Status 0 shows the expiry date (first ten characters of date()), 1 used, 3 frozen, and
        // any other value expired.
        String descr = switch (c.status) {
            case 0 -> date(c.expire).substring(0, 10) + "前有效";
            case 1 -> "已使用";
            case 3 -> "冻结中";
            default -> "已过期";
        };
        return map("id", c.id, "value", c.value, "typeDescr", c.typeDescr, "statusDescr", descr, "status", c.status);
    }

    private static boolean orderType(Order o, String type) {
        return switch (type) {
            case "kill" -> o.buyfrom == 1;
            case "cashback" -> o.buyfrom != 1;
            case "complete" -> o.status == 300;
            default -> true;
        };
    }

    private Object order(Order o) {
        return map("orderId", o.orderId, "seckillId", o.seckillId, "title", o.title, "img", o.img, "createTime", date(o.at), "price", o.price,
                "priceUnits", List.of(map("price", money(o.price))), "status", o.status, "statusDescription", o.statusDescription, "cashback", o.cashback,
                "lotteryUrl", o.lotteryUrl, "buyfrom", o.buyfrom, "itemUrl", o.itemUrl);
    }

    private Object message(Msg m) {
        // params are sent as Base64 of their UTF-8 text, or an empty string when there are none.
        String params = m.params == null ? "" : Base64.getEncoder().encodeToString(m.params.toString().getBytes(StandardCharsets.UTF_8));
        return map("title", m.title, "content", m.content, "action", m.action, "params", params, "createTime", date(m.at));
    }

    /**
     * The recharge stays unpaid until pay() is called with its outTradeNo; outTradeNo is "R", the
     * digits of the current date text and a fresh id.
     */
    private Object deposit(User u, Req r) {
        Recharge c = new Recharge();
        c.amount = r.num("amount", 0);
        c.payway = r.str("payway");
        if (c.amount <= 0 || !c.payway.matches("alipay|wechat")) throw new Err(400, "40012", "bad amount or payway");
        c.phone = u.phone;
        c.outTradeNo = "R" + date(System.currentTimeMillis()).replaceAll("\\D", "") + s.nextId++;
        s.recharges.put(c.outTradeNo, c);
        Map<String, Object> m = map("outTradeNo", c.outTradeNo);
        if (c.payway.equals("alipay")) {
            String order = "partner=\"2088000000000000\"&seller_id=\"pay@symerio.example\"&out_trade_no=\"" + c.outTradeNo + "\"&subject=\"余额充值\"&body=\"余额充值"
                    + c.amount + "元\"&total_fee=\"" + c.amount + ".00\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
            // The sign is the MD5 of the order string itself.
            m.put("params", order + "&sign=\"" + md5(order) + "\"&sign_type=\"RSA\"");
        } else {
            String nonce = UUID.randomUUID().toString().replace("-", "");
            long ts = System.currentTimeMillis() / 1000;
            m.putAll(map("appid", "wx0000000000000000", "partnerid", "1230000000", "prepayid", "wx" + c.outTradeNo, "packagevalue", "Sign=WXPay", "noncestr", nonce, "timestamp", ts));
            // The WeChat sign is the upper-case MD5 of the same parameters joined in key order.
            m.put("sign", md5("appid=wx0000000000000000&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1230000000&prepayid=wx" + c.outTradeNo + "&timestamp=" + ts).toUpperCase());
        }
        return m;
    }

    /**
     * Returns false for an unknown or already paid recharge, so each recharge is credited at most
     * once.
     */
    boolean pay(String outTradeNo) {
        Recharge c = s.recharges.get(outTradeNo);
        if (c == null || c.paid) return false;
        c.paid = true;
        balance(s.user(c.phone), c.amount, "充值");
        return true;
    }

    private Object wechatQuery(User u, Req r) {
        Recharge c = s.recharges.get(r.str("outTradeNo"));
        // A trade is visible only to the user who started it; any other caller gets a 404.
        if (c == null || !c.phone.equals(u.phone)) throw new Err(404, "40400", "no such trade");
        return map("tradeState", c.paid ? "SUCCESS" : "NOTPAY", "tradeDescription", c.paid ? "支付成功" : "订单未支付");
    }

    /**
     * The amount must be a whole number of at least 1 and the SMS code must be the one issued for
     * the user's phone; the code is consumed only after every check passes.
     */
    private Object withdraw(User u, Req r) {
        int amount = r.num("amount", 0);
        if (amount < 1 || r.str("alipayAccount").isEmpty()) throw new Err(400, "40012", "bad account or amount");
        if (!r.str("smsCode").equals(s.codes.get(u.phone))) throw new Err(400, "40011", "wrong sms code");
        if (amount > u.balance) throw new Err(400, "40013", "amount over balance");
        s.codes.remove(u.phone);
        balance(u, -amount, "提现");
        return map("resultMessage", "提现申请已提交，1-3个工作日到账");
    }

    private Object guide(Guide g) {
        return map("id", g.id, "title", g.title, "img", g.img, "source", g.source, "cashback", g.cashback, "priceUnits", List.of(map("price", money(g.price))),
                "urlToBuy", g.urlToBuy, "auction", g.auction);
    }

    /**
     * A report needs a payOrderId. Prepays are always stored, replacing any earlier one; orphans
     * are stored only when no user's order has claimed that payOrderId yet.
     */
    private Object report(Map<String, JsonObject> into, Req r) {
        String payOrderId = r.str("payOrderId");
        if (payOrderId.isEmpty()) throw new Err(400, "40001", "payOrderId missing");
        boolean claimed = false;
        for (User u : s.users) for (Order o : u.orders) claimed |= payOrderId.equals(o.payOrderId);
        if (into == s.prepays || !claimed) into.put(payOrderId, r.body);
        return ok();
    }

    /**
     * A payOrderId the user already holds returns ok at once, so repeats make no second order.
     */
    private Object payment(User u, Req r) {
        String payOrderId = r.str("payOrderId");
        for (Order o : u.orders) if (payOrderId.equals(o.payOrderId)) return ok();
        // The guide id comes from this body, else from an earlier prepay report; with neither, id
        // is null and the request fails with 400.
        JsonObject prepay = s.prepays.getOrDefault(payOrderId, new JsonObject());
        JsonElement id = r.body.has("id") ? r.body.get("id") : prepay.get("id");
        Guide g = null;
        for (Guide x : s.guides) if (id != null && !id.isJsonNull() && x.id == id.getAsInt()) g = x;
        if (payOrderId.isEmpty() || g == null) throw new Err(400, "40001", "unknown payment");
        // buyfrom defaults to 3; the new order starts completed (300) and so can be shown at once,
        // and any orphan report for it is dropped.
        Order o = order(u, g.title, g.img, g.price, r.num("buyfrom", 3), g.id, g.urlToBuy, 300, "已付款，晒单可返现");
        o.cashback = g.cashback;
        o.payOrderId = payOrderId;
        s.orphans.remove(payOrderId);
        return ok();
    }

    private Show show(Req r) {
        return show(id(r));
    }

    private Show show(int id) {
        Show w = s.show(id);
        if (w == null) throw new Err(404, "40400", "no such show");
        return w;
    }

    private Object show(Show w, User u) {
        // zan tells whether this viewer, matched by phone, has already liked the show.
        boolean zan = u != null && w.zans.contains(u.phone);
        return map("showId", w.showId, "avatar", w.avatar, "nickName", w.nickName, "createTime", date(w.at), "content", w.content, "orderCashback", w.orderCashback,
                "audit", w.audit, "zan", zan, "zanCount", w.zanCount, "sayCount", w.comments.size(),
                "medias", list(w.medias, x -> true, x -> map("url", x)), "itemId", w.itemId, "itemTitle", w.itemTitle, "itemUrl", w.itemUrl, "buyfrom", w.buyfrom);
    }

    private String slot(String path, Show w) {
        Slot slot = new Slot();
        slot.path = path;
        slot.show = w;
        // The token is the MD5 of the path plus a random long, and upload() finds the slot by it.
        String token = md5(path + random.nextLong());
        s.slots.put(token, slot);
        return token;
    }

    private Object createShow(User u, Req r) {
        Order o = null;
        // Only a completed order (300) qualifies; completeShow moves it to 400, so one order
        // yields at most one published show.
        for (Order x : u.orders) if (String.valueOf(x.orderId).equals(r.str("orderId")) && x.status == 300) o = x;
        if (o == null || !r.body.has("medias")) throw new Err(400, "40001", "no such order to show");
        Show w = new Show();
        w.showId = s.nextId++;
        w.orderId = o.orderId;
        w.phone = u.phone;
        w.published = false;
        w.content = r.str("content");
        w.itemId = o.seckillId;
        w.itemTitle = o.title;
        w.itemUrl = o.itemUrl;
        w.buyfrom = o.buyfrom;
        w.orderCashback = money(o.cashback);
        List<Object> units = new ArrayList<>();
        for (JsonElement e : r.body.getAsJsonArray("medias")) {
            // Media paths number from 0 in request order, e.g. "/media/7/0" and "/media/7/1" for
            // show 7, each with its own upload slot.
            String path = "/media/" + w.showId + "/" + w.medias.size();
            w.medias.add(base + path);
            // extraValue is echoed back so the client can tell which upload slot belongs to which
            // of its photos.
            JsonElement extra = e.getAsJsonObject().get("extraValue");
            units.add(map("extraValue", extra == null ? "" : extra.getAsString(), "uploadUrl", base + "/upload", "formParams", List.of(map("key", "token", "value", slot(path, w)))));
        }
        s.shows.add(0, w);
        return map("showId", w.showId, "mediaUnit", units);
    }

    /**
     * Parses a multipart form. Reading the bytes as ISO-8859-1 maps each byte to one char, so file
     * bytes survive the string split and getBytes back.
     */
    private Object upload(Req r) {
        Map<String, Object> form = new HashMap<>();
        String boundary = "--" + r.contentType.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
        Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher("");
        for (String part : new String(r.raw, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0 || !name.reset(part.substring(0, h)).find()) continue;
            // The value runs from after the blank line to before the part's trailing CRLF, floored
            // at an empty value; parts with a filename stay bytes, others become UTF-8 text.
            byte[] value = part.substring(h + 4, Math.max(h + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            form.put(name.group(1), part.substring(0, h).contains("filename=") ? value : new String(value, StandardCharsets.UTF_8));
        }
        // The token is single-use: its slot is removed from the map here.
        Slot slot = s.slots.remove(String.valueOf(form.get("token")));
        if (slot == null || !(form.get("file") instanceof byte[])) throw new Err(403, "40300", "bad upload token or no file");
        s.files.put(slot.path, (byte[]) form.get("file"));
        return map("code", "200", "message", "ok", "url", slot.path, "time", System.currentTimeMillis() / 1000);
    }

    private Object completeShow(User u, Show w) {
        // Only the author can publish, and only after no slot still points at the show, i.e. every
        // photo is uploaded.
        if (!u.phone.equals(w.phone)) throw new Err(403, "40300", "not your show");
        for (Slot slot : s.slots.values()) if (slot.show == w) throw new Err(400, "40001", "photos not all uploaded");
        // Publishing happens once; it stamps the author's current nickname, avatar and time and
        // marks the order as shown (400).
        if (!w.published) {
            w.published = true;
            w.nickName = u.nickname;
            w.avatar = u.avatar;
            w.at = System.currentTimeMillis();
            for (Order o : u.orders) if (o.orderId == w.orderId) { o.status = 400; o.statusDescription = "已晒单"; }
        }
        return ok();
    }

    private Object zan(User u, Show w) {
        // The set refuses a repeat phone, so each user adds at most one like.
        if (w.zans.add(u.phone)) w.zanCount++;
        return ok();
    }

    private Object say(User u, Show w, String content) {
        if (content.isEmpty()) throw new Err(400, "40001", "empty comment");
        Comment c = new Comment();
        c.nickName = u.nickname;
        c.avatar = u.avatar;
        c.content = content;
        c.at = System.currentTimeMillis();
        // Comments are prepended, so /says lists the newest first.
        w.comments.add(0, c);
        return ok();
    }

    private Object file(Req r) throws IOException {
        // A trailing "_200" is stripped, so that suffixed URL serves the same stored bytes.
        String path = r.path.replaceAll("_200$", "");
        if (r.method.equals("GET") && s.files.containsKey(path)) return new Raw("image/png", s.files.get(path));
        // Bundled images are read from stubs/server/img relative to the working directory.
        if (r.method.equals("GET") && path.matches("/img/\\w+\\.png") && Files.exists(Paths.get("stubs/server" + path)))
            return new Raw("image/png", Files.readAllBytes(Paths.get("stubs/server" + path)));
        // Any /page/<word> gets a tiny HTML page titled with the word and the query text, with "<"
        // escaped.
        if (r.method.equals("GET") && path.matches("/page/\\w+")) {
            String title = path.substring(6) + (r.q.isEmpty() ? "" : " " + r.q.toString().replace("<", "&lt;"));
            return new Raw("text/html; charset=UTF-8", ("<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>" + title
                    + "</h3></body></html>").getBytes(StandardCharsets.UTF_8));
        }
        throw new Err(404, "40400", "no such endpoint: " + r.method + " " + r.path);
    }
}
