/*
 * Part of the stand-in for the app's server (see ServerStandIn): the customer's device orders
 * (GoodsCommands.createOrder makes them): MY_ORDER (the list), ORDERDETAIL, CANCELORDER (an unpaid
 * order; its coupon can be used again) and REGOODS (receipt of a delivered order confirmed). They
 * are kept per customer id in ORDERS, oldest first: ORDER_ID, ORDER_NUMBER, ORDER_DATE,
 * ORDER_STATUS and STATUS_NAME (the list's codes: -1 cancelled, 0 to pay, 2 delivered, 3 to be
 * shipped, 5 finished), BUY_STATUS, GOODSID, GOODSNAME, GOODSTYPE, NUM, DISCOUNT_AMOUNT (yuan),
 * PAY_MODE, PAY_DATE, COLOR, CUSGIFTID, ADDRESS {ACCEPT_PERSON, PHONE, ADDRESS_DETAIL}. The detail
 * answers in its own codes: 0 to pay, 8 closed (a cancelled order), others as the list.
 */
package com.renvora.standin.server;

import com.elrinex.mpos.bean.CommandBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class OrderCommands {
    static final int CANCELLED = -1;
    static final int TO_PAY = 0;
    static final int DELIVERED = 2;
    static final int TO_SHIP = 3;
    static final int FINISHED = 5;
    /** The detail's code of a cancelled order. */
    static final int CLOSED = 8;
    /** The device orders per customer id. */
    public static final Map<String, List<JsonObject>> ORDERS = new ConcurrentHashMap<>();

    private OrderCommands() {
    }

    static void register(ServerStandIn server) {
        ORDERS.clear(); // a server starts with none
        server.command(CommandBean.MY_ORDER, "MY_ORDER", OrderCommands::list);
        server.command(CommandBean.ORDERDETAIL, "ORDERDETAIL", OrderCommands::detail);
        server.command(CommandBean.CANCELORDER, "CANCELORDER", OrderCommands::cancel);
        server.command(CommandBean.REGOODS, "REGOODS", OrderCommands::received);
    }

    /**
     * Body {USERMP, PAGE, PERPAGE} -> {CUSORDER: {ORDER: that page, newest first, of [ORDER_ID,
     * ORDER_STATUS, STATUS_NAME, BUY_STATUS, ACCEPT_PERSON_PHONE, GOODSNAME, NUM, DISCOUNT_AMOUNT]}}.
     */
    static JsonObject list(Command command) throws Refusal {
        List<JsonObject> orders = ordersOf(MerchantCommands.customer(command));
        int page = Math.max(1, (int) PaymentCommands.fen(command.text("PAGE")));
        int perPage = Math.max(1, (int) PaymentCommands.fen(command.text("PERPAGE")));
        JsonArray shown = new JsonArray();
        for (int i = orders.size() - 1 - (page - 1) * perPage, n = 0; i >= 0 && n < perPage; i--, n++) {
            JsonObject order = orders.get(i);
            JsonObject item = new JsonObject();
            for (String field : new String[]{"ORDER_ID", "ORDER_STATUS", "STATUS_NAME", "BUY_STATUS", "GOODSNAME", "NUM",
                    "DISCOUNT_AMOUNT"}) {
                item.add(field, order.get(field).deepCopy());
            }
            item.addProperty("ACCEPT_PERSON_PHONE", ServerStandIn.text(order.getAsJsonObject("ADDRESS"), "PHONE"));
            shown.add(item);
        }
        JsonObject list = new JsonObject();
        list.add("ORDER", shown);
        JsonObject reply = new JsonObject();
        reply.add("CUSORDER", list);
        return reply;
    }

    /**
     * Body {USERMP, ORDER_ID} -> {ORDERDETAIL: {ORDER: {ORDER_ID, ORDER_NUMBER, ORDER_DATE,
     * ORDER_STATUS (the detail's code), ORDER_STATUS_NAME, BUY_STATUS, GOODSNAME, GOODSTYPE, NUM,
     * DISCOUNT_AMOUNT, PAY_MODE, PAY_DATE}, ADDRESS: {ACCEPT_PERSON, PHONE, ADDRESS_DETAIL}}}.
     */
    static JsonObject detail(Command command) throws Refusal {
        JsonObject order = order(MerchantCommands.customer(command), command.text("ORDER_ID"));
        JsonObject shown = new JsonObject();
        for (String field : new String[]{"ORDER_ID", "ORDER_NUMBER", "ORDER_DATE", "BUY_STATUS", "GOODSNAME", "GOODSTYPE",
                "NUM", "DISCOUNT_AMOUNT", "PAY_MODE", "PAY_DATE"}) {
            shown.add(field, order.get(field).deepCopy());
        }
        int status = order.get("ORDER_STATUS").getAsInt();
        shown.addProperty("ORDER_STATUS", status == CANCELLED ? CLOSED : status);
        shown.addProperty("ORDER_STATUS_NAME", ServerStandIn.text(order, "STATUS_NAME"));
        JsonObject detail = new JsonObject();
        detail.add("ORDER", shown);
        detail.add("ADDRESS", order.get("ADDRESS").deepCopy());
        JsonObject reply = new JsonObject();
        reply.add("ORDERDETAIL", detail);
        return reply;
    }

    /** Body {USERMP, ORDER_ID} -> {MESSAGE}: an unpaid order is cancelled and its coupon freed. */
    static JsonObject cancel(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        JsonObject order = order(user, command.text("ORDER_ID"));
        synchronized (user) {
            if (order.get("ORDER_STATUS").getAsInt() != TO_PAY) {
                throw new Refusal("该订单不能取消");
            }
            status(order, CANCELLED);
            for (JsonObject coupon : GoodsCommands.couponsOf(user)) {
                if (ServerStandIn.text(coupon, "ORDER_ID").equals(ServerStandIn.text(order, "ORDER_ID"))) {
                    coupon.addProperty("ORDER_ID", "");
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("MESSAGE", "订单已取消");
        return reply;
    }

    /** Body {USERMP, ORDER_ID} -> {MESSAGE}: a delivered order is finished. */
    static JsonObject received(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        JsonObject order = order(user, command.text("ORDER_ID"));
        synchronized (user) {
            if (order.get("ORDER_STATUS").getAsInt() != DELIVERED) {
                throw new Refusal("该订单尚未发货");
            }
            status(order, FINISHED);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("MESSAGE", "已确认收货");
        return reply;
    }

    static void status(JsonObject order, int status) {
        order.addProperty("ORDER_STATUS", status);
        order.addProperty("STATUS_NAME", status == CANCELLED ? "已取消" : status == TO_PAY ? "待付款"
                : status == DELIVERED ? "已发货" : status == TO_SHIP ? "待发货" : "已完结");
    }

    static List<JsonObject> ordersOf(User user) {
        return ORDERS.computeIfAbsent(ServerStandIn.text(user.profile, "CUSTOMER_ID"), id -> new CopyOnWriteArrayList<>());
    }

    /** The customer's order ORDER_ID names; else a refusal. */
    static JsonObject order(User user, String orderId) throws Refusal {
        for (JsonObject order : ordersOf(user)) {
            if (ServerStandIn.text(order, "ORDER_ID").equals(orderId)) {
                return order;
            }
        }
        throw new Refusal("订单不存在");
    }
}
