package com.symerio.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's own backend, which can't be had here: the in-memory state of the stub
 * server, seeded from stubs/server/seed.json. Times in the seed are minutes from server start.
 */
public class StubState {
    public static class Category { public int id; public String title; }
    public static class Guide { public int id, cid; public String title, img, source, urlToBuy; public double price, cashback; public boolean auction; }
    public static class Slide { public int id; public String title, img, url; }
    public static class Tag { public String title, color, detail; public int position; }
    public static class Kill { public int id, stock, total; public String title, img, urlToBuy; public List<Tag> tags = new ArrayList<>(); public List<String> pics = new ArrayList<>(); public double price, originalPrice, cashback; public long begin, end; }
    public static class Msg { public String title, content, action; public JsonObject params; public long at; }
    public static class Coupon { public int id, status; public double value; public String typeDescr; public long expire; }
    public static class Order { public int orderId, seckillId, status, buyfrom; public String title, img, statusDescription, lotteryUrl = "", itemUrl, payOrderId; public double price, cashback; public long at; }
    public static class Hist { public String action; public double value, balance; public long at; }
    public static class Attempt { public int state, code; public Integer couponId; public String desc; }
    public static class User {
        public int id; public String phone, nickname, avatar, inviteCode, accessKey, secretKey;
        public double balance, totalCashBack;
        public List<Coupon> coupons = new ArrayList<>(); public List<Order> orders = new ArrayList<>();
        public List<Hist> history = new ArrayList<>(); public List<Msg> messages = new ArrayList<>();
        public Map<Integer, Attempt> attempts = new HashMap<>();
    }
    public static class Comment { public String nickName, avatar, content; public long at; }
    public static class Show {
        public int showId, itemId, buyfrom, zanCount, orderId; public String phone, nickName, avatar, content, orderCashback = "0", itemTitle, itemUrl;
        public boolean audit, published = true; public long at;
        public List<String> medias = new ArrayList<>(); public Set<String> zans = new HashSet<>(); public List<Comment> comments = new ArrayList<>();
    }
    public static class Recharge { public String outTradeNo, phone, payway; public int amount; public boolean paid; }
    public static class Slot { public String path; public Show show; }

    public String daifuAccount;
    public List<Category> categories = new ArrayList<>();
    public List<Guide> guides = new ArrayList<>();
    public List<Slide> slideshow = new ArrayList<>();
    public List<Kill> kills = new ArrayList<>();
    public List<Msg> messages = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Show> shows = new ArrayList<>();
    public Map<String, Recharge> recharges = new HashMap<>();
    public Map<String, String> tokens = new HashMap<>(), codes = new HashMap<>(), outbox = new HashMap<>();
    public Map<String, JsonObject> prepays = new HashMap<>(), orphans = new HashMap<>(), devices = new HashMap<>();
    public Map<String, Slot> slots = new HashMap<>();
    public Map<String, byte[]> files = new HashMap<>();
    public int nextId = 1000;

    static StubState load(String base, long start) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
        StubState s = new Gson().fromJson(text.replace("$BASE", base), StubState.class);
        for (Kill k : s.kills) { k.begin = start + k.begin * 60000; k.end = start + k.end * 60000; }
        for (Msg m : s.messages) m.at = start + m.at * 60000;
        for (Show w : s.shows) { w.at = start + w.at * 60000; for (Comment c : w.comments) c.at = start + c.at * 60000; }
        for (User u : s.users) {
            for (Coupon c : u.coupons) c.expire = start + c.expire * 60000;
            for (Order o : u.orders) o.at = start + o.at * 60000;
            for (Hist h : u.history) h.at = start + h.at * 60000;
            for (Msg m : u.messages) m.at = start + m.at * 60000;
        }
        return s;
    }

    public User user(String phone) {
        for (User u : users) if (u.phone.equals(phone)) return u;
        return null;
    }

    public User userByKey(String accessKey) {
        for (User u : users) if (accessKey.equals(u.accessKey)) return u;
        return null;
    }

    public Kill kill(int id) {
        for (Kill k : kills) if (k.id == id) return k;
        return null;
    }

    public Show show(int id) {
        for (Show w : shows) if (w.showId == id) return w;
        return null;
    }
}
