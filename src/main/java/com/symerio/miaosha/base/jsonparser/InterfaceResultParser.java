/*
 * Maps request paths to the Java types their replies parse into, and supplies a Gson with a fixed
 * date format. The static block fills RESPONSE_TYPES through bean and list, turning each {name}
 * placeholder into a regular expression. getResponseType tries the patterns in insertion order and
 * falls back to Object. generateDateFormatGson builds a new Gson whose Date fields go through
 * DateAdapter.
 */
package com.symerio.miaosha.base.jsonparser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.symerio.miaosha.bean.BalanceHistoryBean;
import com.symerio.miaosha.bean.CreateUploadKillLogResourceBean;
import com.symerio.miaosha.bean.MineBean;
import com.symerio.miaosha.bean.MyBalanceBean;
import com.symerio.miaosha.bean.MyCouponsBean;
import com.symerio.miaosha.bean.OrdersBean;
import com.symerio.miaosha.bean.RechargeOrderInfoBean;
import com.symerio.miaosha.bean.ShowOrderBean;
import com.symerio.miaosha.bean.WXCheckResultBean;
import com.symerio.miaosha.bean.WithDrawResponseBean;
import com.symerio.miaosha.bean.WorthBuyBean;
import com.symerio.miaosha.bean.WorthBuyCategoryBean;
import com.symerio.miaosha.bean.kill.ConfirmKillResultBean;
import com.symerio.miaosha.bean.kill.KillBean;
import com.symerio.miaosha.bean.kill.KillDetailBean;
import com.symerio.miaosha.bean.kill.MainBean;
import com.symerio.miaosha.bean.login.BindUserBean;
import com.symerio.miaosha.bean.login.FetchSmsCodeBean;
import com.symerio.miaosha.bean.login.SendSmsTokenBean;
import com.symerio.miaosha.bean.mipush.MiPushMessageBean;
import com.symerio.miaosha.bean.showorders.ShowOrderCreationBean;
import com.symerio.miaosha.bean.showorders.ShowOrderItemCommentBean;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * How the server's replies are read: dates as "yyyy-MM-dd HH:mm:ss" in GMT+8, and each request
 * path's reply as its bean (a list of beans for list paths).
 */
public class InterfaceResultParser {

    /**
     * Path pattern ({name} stands for one path segment) → reply type, in match order.
     */
    private static final Map<String, Type> RESPONSE_TYPES = new LinkedHashMap<String, Type>();

    static {
        // matches needs the whole path to fit, so "/kills" does not catch "/kills/7"; the order
        // only decides when two patterns fit the same path.
        bean("/main", MainBean.class);
        list("/categories", WorthBuyCategoryBean.class);
        list("/guides", WorthBuyBean.class);
        list("/kills", KillBean.class);
        bean("/kills/{id}", KillDetailBean.class);
        bean("/kills/{id}/confirm", ConfirmKillResultBean.class);
        bean("/mine", MineBean.class);
        bean("/mine/balance/basic", MyBalanceBean.class);
        list("/mine/balance/history", BalanceHistoryBean.class);
        bean("/mine/balance/deposit", RechargeOrderInfoBean.class);
        bean("/mine/balance/withdraw", WithDrawResponseBean.class);
        bean("/wechat/query", WXCheckResultBean.class);
        list("/mine/coupons", MyCouponsBean.class);
        list("/mine/orders", OrdersBean.class);
        list("/mine/messages/{kind}", MiPushMessageBean.class);
        bean("/phone/token", SendSmsTokenBean.class);
        bean("/phone/captcha", FetchSmsCodeBean.class);
        bean("/user/phone/bind", BindUserBean.class);
        list("/shows", ShowOrderBean.class);
        bean("/shows/create", ShowOrderCreationBean.class);
        list("/shows/{showId}/says", ShowOrderItemCommentBean.class);
        bean("/report/urlhistory", CreateUploadKillLogResourceBean.class);
    }

    private static void bean(String path, Type type) {
        // "/kills/{id}/confirm" becomes "/kills/[^/]+/confirm", which matches "/kills/42/confirm"
        // but not "/kills/42/x/confirm"; the rest of the path is used as regex text as it stands.
        RESPONSE_TYPES.put(path.replaceAll("\\{\\w+\\}", "[^/]+"), type);
    }

    private static void list(String path, Class<?> itemClass) {
        // Builds the type ArrayList<itemClass>, so Gson yields typed items instead of maps.
        bean(path, TypeToken.getParameterized(ArrayList.class, itemClass).getType());
    }

    /**
     * The type a reply to this path is parsed into; plain JSON values (Object) for the paths whose
     * reply nobody reads.
     */
    public static Type getResponseType(String requestType) {
        // The whole string must match, so a path carrying a query such as "/kills?page=2" matches
        // no pattern and gets Object; a null requestType throws.
        for (Map.Entry<String, Type> entry : RESPONSE_TYPES.entrySet()) {
            if (requestType.matches(entry.getKey())) {
                return entry.getValue();
            }
        }
        // With Object, Gson yields plain maps, lists, strings, Double and Boolean values.
        return Object.class;
    }

    public static Gson generateDateFormatGson() {
        // Each call builds a new Gson with its own DateAdapter and date format.
        return new GsonBuilder().registerTypeAdapter(Date.class, new DateAdapter()).create();
    }

    private static class DateAdapter extends TypeAdapter<Date> {

        /**
         * Locale.US keeps the pattern's digits independent of the device language.
         */
        private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        DateAdapter() {
            // Times are read as GMT+8, so a reply time of 08:00:00 is midnight UTC of the same
            // day.
            format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        }

        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            // A null Date is written as JSON null.
            if (value == null) {
                out.nullValue();
            } else {
                out.value(format.format(value));
            }
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            // A JSON null is consumed and returned as null instead of being parsed.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            String text = in.nextString();
            try {
                // parse reads from the start of the text and ignores anything after a valid
                // date-time.
                return format.parse(text);
            } catch (ParseException e) {
                // The ParseException is wrapped with the bad text as its message, so Gson callers
                // only need to handle JsonSyntaxException.
                throw new JsonSyntaxException(text, e);
            }
        }
    }
}
