/*
 * Part of the stand-in for the app's server (see ServerStandIn): buying a POS device: GOODS_LIST
 * and GOODS_DETAIL (the goods of goods.json beside this file, their pictures under FILES),
 * ADENTER (what the order form offers, or the unpaid order of the same goods that is waiting),
 * GETGIFT and USECOUPONS (the customer's coupons), PAYORDER (the order is created, unpaid, in
 * OrderCommands.ORDERS) and ALIPAY (the signed Alipay order string of an unpaid order; Alipay
 * itself is outside, and no payment ever reaches this server, so the order stays unpaid).
 * Coupons are kept per customer id in COUPONS (none at first): CUSGIFTID, GIFT_TYPE (its name),
 * G_TYPE (1 so much off, 2 a price of GIFTVALUE, 3 free), GIFTVALUE (yuan), START_DATE, END_DATE,
 * and ORDER_ID, the order it is used for ("" while unused). The bank-card (YeePay) payment:
 * GETMYCARD (the customer's quick-pay cards, QUICK_CARDS), CHBINDBANK (whether to offer binding a
 * card) and PAYCARD (the address of the YeePay page of an unpaid order, an H5 page of this server;
 * nothing is paid there either).
 */
package com.renvora.standin.server;

import com.elrinex.mpos.bean.CommandBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvora.network.volley.VolleyHelper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GoodsCommands {
    /** The goods on sale: GOODSID, GOODSNAME, GOODSTYPE, AMOUNT (yuan), MAXNUM, OPNUM, ORDER_EXPLAIN, IMG, GOODSDETAIL_IMG. */
    public static final String GOODS = "stubs/com/renvora/standin/server/goods.json";
    /** The coupons per customer id. */
    public static final Map<String, List<JsonObject>> COUPONS = new ConcurrentHashMap<>();
    /** The quick-pay cards per customer id: CARDNO, BANKNAME, BANKCODE, CARD_TYPE, BANK_ACC_NAME, IDENTCARD. */
    static final Map<String, List<JsonObject>> QUICK_CARDS = new ConcurrentHashMap<>();

    private final JsonArray goods;

    private GoodsCommands(JsonArray goods) {
        this.goods = goods;
    }

    static void register(ServerStandIn server) {
        COUPONS.clear(); // a server starts with none
        QUICK_CARDS.clear();
        GoodsCommands commands;
        try {
            commands = new GoodsCommands(JsonParser.parseString(new String(Files.readAllBytes(new File(GOODS).toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("goods"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.command(CommandBean.GOODS_LIST, "GOODS_LIST", commands::goodsList);
        server.command(CommandBean.GOODS_DETAIL, "GOODS_DETAIL", commands::goodsDetail);
        server.command(CommandBean.ADENTER, "ADENTER", commands::orderForm);
        server.command(CommandBean.GETGIFT, "GETGIFT", GoodsCommands::coupons);
        server.command(CommandBean.USECOUPONS, "USECOUPONS", commands::useCoupon);
        server.command(CommandBean.PAYORDER, "PAYORDER", commands::createOrder);
        server.command(CommandBean.ALIPAY, "ALIPAY", GoodsCommands::alipay);
        server.command(CommandBean.GETMYCARD, "GETMYCARD", GoodsCommands::quickCards);
        server.command(CommandBean.CHBINDBANK, "CHBINDBANK", GoodsCommands::offerBinding);
        server.command(CommandBean.PAYCARD, "PAYCARD", GoodsCommands::payByCard);
    }

    /** Body {USERMP} -> {GOODS: [{GOODSID, GOODSNAME, IMG (data URI)}]}. */
    JsonObject goodsList(Command command) throws Refusal {
        MerchantCommands.customer(command);
        JsonArray list = new JsonArray();
        for (JsonElement element : goods) {
            JsonObject item = new JsonObject();
            item.addProperty("GOODSID", text(element, "GOODSID"));
            item.addProperty("GOODSNAME", text(element, "GOODSNAME"));
            item.addProperty("IMG", picture(text(element, "IMG")));
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("GOODS", list);
        return reply;
    }

    /** Body {USERMP, GOODSID} -> {GOODSID, GOODSNAME, GOODSPRICE (yuan), GOODSDETAIL_IMG (data URI)}. */
    JsonObject goodsDetail(Command command) throws Refusal {
        MerchantCommands.customer(command);
        JsonObject item = goods(command.text("GOODSID"));
        JsonObject reply = new JsonObject();
        reply.addProperty("GOODSID", text(item, "GOODSID"));
        reply.addProperty("GOODSNAME", text(item, "GOODSNAME"));
        reply.addProperty("GOODSPRICE", item.get("AMOUNT").getAsBigDecimal().setScale(2).toPlainString());
        reply.addProperty("GOODSDETAIL_IMG", picture(text(item, "GOODSDETAIL_IMG")));
        return reply;
    }

    /**
     * Body {USERMP, GOODSID} -> the order form (RequestOrder): ORDER_ISEXIST "1" and
     * WAIT_PAY_ORDER_ID while an order of these goods waits for payment; else BUYSTATUS 1, the
     * goods' GOODSTYPE, GOODSNAME, AMOUNT, MAXNUM, OPNUM, ORDER_EXPLAIN, and OPGIFT 1 with the first
     * unused coupon as GIFT while the customer has one (0 otherwise).
     */
    JsonObject orderForm(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        JsonObject item = goods(command.text("GOODSID"));
        JsonObject reply = new JsonObject();
        for (JsonObject order : OrderCommands.ordersOf(user)) {
            if (order.get("ORDER_STATUS").getAsInt() == 0 && text(order, "GOODSID").equals(text(item, "GOODSID"))) {
                reply.addProperty("ORDER_ISEXIST", 1);
                reply.addProperty("WAIT_PAY_ORDER_ID", text(order, "ORDER_ID"));
                return reply;
            }
        }
        reply.addProperty("ORDER_ISEXIST", 0);
        reply.addProperty("BUYSTATUS", 1);
        for (String field : new String[]{"GOODSID", "GOODSTYPE", "GOODSNAME", "AMOUNT", "MAXNUM", "OPNUM", "ORDER_EXPLAIN"}) {
            reply.add(field, item.get(field).deepCopy());
        }
        JsonObject coupon = null;
        for (JsonObject unused : couponsOf(user)) {
            if (text(unused, "ORDER_ID").isEmpty()) {
                coupon = unused;
                break;
            }
        }
        reply.addProperty("OPGIFT", coupon != null ? 1 : 0);
        if (coupon != null) {
            JsonObject gift = new JsonObject();
            for (String field : new String[]{"CUSGIFTID", "GIFT_TYPE", "G_TYPE", "GIFTVALUE"}) {
                gift.add(field, coupon.get(field).deepCopy());
            }
            reply.add("GIFT", gift);
        }
        return reply;
    }

    /** Body {USERMP} -> {COUPONS: the unused coupons [{CUSGIFTID, START_DATE, END_DATE, GIFT_TYPE, GIFTVALUE}]}. */
    static JsonObject coupons(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        JsonArray list = new JsonArray();
        for (JsonObject coupon : couponsOf(user)) {
            if (text(coupon, "ORDER_ID").isEmpty()) {
                JsonObject item = new JsonObject();
                for (String field : new String[]{"CUSGIFTID", "START_DATE", "END_DATE", "GIFT_TYPE", "GIFTVALUE"}) {
                    item.addProperty(field, text(coupon, field));
                }
                list.add(item);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("COUPONS", list);
        return reply;
    }

    /**
     * Body {USERMP, CUSGIFTID, GOODSID} -> the order form of ADENTER with the coupon chosen:
     * CUSGIFTID, GIFT_TYPE, G_TYPE, G_VALUE; refused for a coupon the customer cannot use.
     */
    JsonObject useCoupon(Command command) throws Refusal {
        JsonObject coupon = unusedCoupon(MerchantCommands.customer(command), command.text("CUSGIFTID"));
        JsonObject reply = orderForm(command);
        reply.addProperty("CUSGIFTID", text(coupon, "CUSGIFTID"));
        reply.addProperty("GIFT_TYPE", text(coupon, "GIFT_TYPE"));
        reply.add("G_TYPE", coupon.get("G_TYPE").deepCopy());
        reply.add("G_VALUE", coupon.get("GIFTVALUE").deepCopy());
        return reply;
    }

    /**
     * Body {USERMP, CUSGIFTID ("-1" or none: no coupon), ADDRESS_ID, ACTID, NUM, PAY_MODE, COLOR
     * (K100 form), GOODSID} -> {ORDERID, OPEN}: a new order of NUM at the goods' price less the
     * coupon (as the app works it out), unpaid (OPEN 1: to be paid), or, when nothing is left to
     * pay, paid and waiting for delivery (OPEN 2: its detail is shown).
     */
    JsonObject createOrder(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        JsonObject item = goods(command.text("GOODSID"));
        int num = (int) PaymentCommands.fen(command.text("NUM"));
        if (num < 1 || num > item.get("MAXNUM").getAsInt()) {
            throw new Refusal("数量超过限制，最多可以购买" + item.get("MAXNUM").getAsInt() + "台");
        }
        JsonObject address = null;
        for (JsonObject held : user.addresses) {
            if (text(held, "ADDRESS_ID").equals(command.text("ADDRESS_ID"))) {
                address = held;
            }
        }
        if (address == null) {
            throw new Refusal("收货地址不存在");
        }
        long price = Math.round(item.get("AMOUNT").getAsDouble() * 100);
        long amount = num * price;
        String couponId = command.text("CUSGIFTID");
        synchronized (user) {
            JsonObject coupon = couponId.isEmpty() || "-1".equals(couponId) ? null : unusedCoupon(user, couponId);
            if (coupon != null) {
                long value = Math.round(coupon.get("GIFTVALUE").getAsDouble() * 100);
                int type = coupon.get("G_TYPE").getAsInt();
                amount -= type == 1 ? value : type == 2 ? price - value : type == 3 ? price : 0;
            }
            List<JsonObject> orders = OrderCommands.ordersOf(user);
            Date now = new Date();
            String number = "D" + new SimpleDateFormat("yyyyMMddHHmmss").format(now)
                    + text(user.profile, "CUSTOMER_ID") + orders.size();
            JsonObject order = new JsonObject();
            order.addProperty("ORDER_ID", number);
            order.addProperty("ORDER_NUMBER", number);
            order.addProperty("ORDER_DATE", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
            order.addProperty("BUY_STATUS", 1);
            order.addProperty("GOODSID", text(item, "GOODSID"));
            order.addProperty("GOODSNAME", text(item, "GOODSNAME"));
            order.addProperty("GOODSTYPE", text(item, "GOODSTYPE"));
            order.addProperty("NUM", num);
            order.addProperty("DISCOUNT_AMOUNT", Math.max(0, amount) / 100.0);
            order.addProperty("PAY_MODE", command.text("PAY_MODE"));
            order.addProperty("COLOR", command.text("COLOR"));
            order.addProperty("CUSGIFTID", coupon != null ? couponId : "");
            JsonObject shipTo = new JsonObject();
            for (String field : new String[]{"ACCEPT_PERSON", "PHONE", "ADDRESS_DETAIL"}) {
                shipTo.addProperty(field, text(address, field));
            }
            order.add("ADDRESS", shipTo);
            OrderCommands.status(order, amount > 0 ? OrderCommands.TO_PAY : OrderCommands.TO_SHIP);
            order.addProperty("PAY_DATE", amount > 0 ? "" : text(order, "ORDER_DATE"));
            if (coupon != null) {
                coupon.addProperty("ORDER_ID", number);
            }
            orders.add(order);
            JsonObject reply = new JsonObject();
            reply.addProperty("ORDERID", number);
            reply.addProperty("OPEN", amount > 0 ? 1 : 2);
            return reply;
        }
    }

    /**
     * Body {USERMP, ORDER_ID} -> {ORDER_INFO}: the Alipay app-payment order string of an unpaid
     * order (out_trade_no, total_amount, subject), signed by this server (RSA2).
     */
    static JsonObject alipay(Command command) throws Refusal {
        JsonObject order = OrderCommands.order(MerchantCommands.customer(command), command.text("ORDER_ID"));
        if (order.get("ORDER_STATUS").getAsInt() != OrderCommands.TO_PAY) {
            throw new Refusal("该订单无需支付");
        }
        JsonObject content = new JsonObject();
        content.addProperty("out_trade_no", text(order, "ORDER_ID"));
        content.addProperty("total_amount", String.format("%.2f", order.get("DISCOUNT_AMOUNT").getAsDouble()));
        content.addProperty("subject", text(order, "GOODSNAME"));
        content.addProperty("product_code", "QUICK_MSECURITY_PAY");
        String data = "app_id=YOUR_ALIPAY_APP_ID&biz_content=" + content + "&charset=utf-8&method=alipay.trade.app.pay"
                + "&sign_type=RSA2&timestamp=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "&version=1.0";
        String sign;
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(ThirdLoginCommands.signKey());
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            sign = Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder info = new StringBuilder();
        for (String pair : data.split("&")) {
            int separator = pair.indexOf('=');
            info.append(pair, 0, separator + 1).append(ThirdLoginCommands.encode(pair.substring(separator + 1))).append('&');
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("ORDER_INFO", info + "sign=" + ThirdLoginCommands.encode(sign));
        return reply;
    }

    /** Body {USERMP} -> {QUICK: the customer's quick-pay cards}. */
    static JsonObject quickCards(Command command) throws Refusal {
        JsonArray cards = new JsonArray();
        for (JsonObject card : quickCardsOf(MerchantCommands.customer(command))) {
            cards.add(card.deepCopy());
        }
        JsonObject reply = new JsonObject();
        reply.add("QUICK", cards);
        return reply;
    }

    /** Body {USERMP, BANKCARD, NAME, IDENTCARD} -> {bind}: 1 for a quick-pay card already, 2 to offer binding it. */
    static JsonObject offerBinding(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        bank(command.text("BANKCARD"));
        JsonObject reply = new JsonObject();
        reply.addProperty("bind", quickCard(user, command.text("BANKCARD")) != null ? 1 : 2);
        return reply;
    }

    /**
     * Body {USERMP, ORDER_ID, BANKCARD, NAME, IDENTCARD, BINDTYPE (1 bind the card for quick pay,
     * 2 not)} -> {PAY_URL}: the YeePay page of the unpaid order.
     */
    static JsonObject payByCard(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        JsonObject order = OrderCommands.order(user, command.text("ORDER_ID"));
        if (order.get("ORDER_STATUS").getAsInt() != OrderCommands.TO_PAY) {
            throw new Refusal("该订单无需支付");
        }
        String[] bank = bank(command.text("BANKCARD"));
        if ("1".equals(command.text("BINDTYPE")) && quickCard(user, command.text("BANKCARD")) == null) {
            JsonObject card = new JsonObject();
            card.addProperty("CARDNO", command.text("BANKCARD"));
            card.addProperty("BANKNAME", bank[0]);
            card.addProperty("BANKCODE", bank[1]);
            card.addProperty("CARD_TYPE", bank[2]);
            card.addProperty("BANK_ACC_NAME", command.text("NAME"));
            card.addProperty("IDENTCARD", command.text("IDENTCARD"));
            quickCardsOf(user).add(card);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("PAY_URL", VolleyHelper.path_h5_pro + "yeepay/pay.html?ORDER_ID=" + text(order, "ORDER_ID"));
        return reply;
    }

    private static List<JsonObject> quickCardsOf(User user) {
        return QUICK_CARDS.computeIfAbsent(text(user.profile, "CUSTOMER_ID"), id -> new CopyOnWriteArrayList<>());
    }

    private static JsonObject quickCard(User user, String cardNo) {
        for (JsonObject card : quickCardsOf(user)) {
            if (text(card, "CARDNO").equals(cardNo)) {
                return card;
            }
        }
        return null;
    }

    /** The bank of a card number (CardCommands.bin); else a refusal. */
    private static String[] bank(String cardNo) throws Refusal {
        String[] bank = CardCommands.bin(cardNo);
        if (bank == null) {
            throw new Refusal("暂不支持该银行卡");
        }
        return bank;
    }

    /** The goods GOODSID names; else a refusal. */
    private JsonObject goods(String goodsId) throws Refusal {
        for (JsonElement element : goods) {
            if (text(element, "GOODSID").equals(goodsId)) {
                return element.getAsJsonObject();
            }
        }
        throw new Refusal("商品不存在");
    }

    static List<JsonObject> couponsOf(User user) {
        return COUPONS.computeIfAbsent(text(user.profile, "CUSTOMER_ID"), id -> new CopyOnWriteArrayList<>());
    }

    private static JsonObject unusedCoupon(User user, String couponId) throws Refusal {
        for (JsonObject coupon : couponsOf(user)) {
            if (text(coupon, "CUSGIFTID").equals(couponId) && text(coupon, "ORDER_ID").isEmpty()) {
                return coupon;
            }
        }
        throw new Refusal("优惠券不可用");
    }

    /** A picture under ServerStandIn.FILES as a data URI. */
    private static String picture(String path) {
        try {
            return "data:image/png;base64," + Base64.getEncoder().encodeToString(
                    Files.readAllBytes(new File(ServerStandIn.FILES, path).toPath()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String text(JsonElement object, String name) {
        return ServerStandIn.text(object.getAsJsonObject(), name);
    }
}
