/*
 * Part of the stand-in for the app's server (see ServerStandIn): VIP membership, answered on the
 * member server: VIP_QUERY_VIP_INFO (3100), the packages on offer VIP_QUERY_LIST (3101) and
 * VIP_QUERY_VIP_FEE_INFO (3110), an order for one VIP_CREATE_ORDER_ID (3104), paid by card on the
 * merchant's reader VIP_PAY (3105, the card charged as by PaymentCommands.charge), the orders
 * VIP_ORDER_LIST (3109) and the free membership VIP_MEMBER_FREE (3111). The membership is
 * User.vipUntil and User.freeVipOffered; a paid package or the free one extends it by its months
 * from its end (from now when it is over).
 */
package com.renvora.standin.server;

import com.elrinex.mpos.bean.CommandBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VipCommands {
    /** The packages on offer: PACKAGE_ID, months, price and price without the offer (fen). */
    static final String[][] PACKAGES = {{"P12", "12", "9900", "19800"}, {"P24", "24", "16800", "39600"}};
    /** The card rate (percent) of members that VIP_QUERY_VIP_FEE_INFO tells. */
    static final String MEMBER_RATE = "0.38";
    /** The months the free membership gives. */
    static final int FREE_MONTHS = 1;
    /**
     * The VIP orders of each customer by CUSTOMER_ID, oldest first: ORDERID, PACKAGEID, OPMON,
     * AMOUNT (fen), STATUS ("1" unpaid, "3" paid), CREATETIME, UPDATETIME (ms), POSMERCHNO (the
     * reader it was paid on).
     */
    private final Map<String, List<JsonObject>> orders = new ConcurrentHashMap<>();

    private VipCommands() {
    }

    static void register(ServerStandIn server) {
        VipCommands commands = new VipCommands();
        server.command(CommandBean.VIP_QUERY_VIP_INFO, "VIP_QUERY_VIP_INFO", VipCommands::vipInfo);
        server.command(CommandBean.VIP_QUERY_LIST, "VIP_QUERY_LIST", VipCommands::packages);
        server.command(CommandBean.VIP_QUERY_VIP_FEE_INFO, "VIP_QUERY_VIP_FEE_INFO", VipCommands::feeInfo);
        server.command(CommandBean.VIP_CREATE_ORDER_ID, "VIP_CREATE_ORDER_ID", commands::createOrder);
        server.command(CommandBean.VIP_PAY, "VIP_PAY", commands::pay);
        server.command(CommandBean.VIP_ORDER_LIST, "VIP_ORDER_LIST", commands::orderList);
        server.command(CommandBean.VIP_MEMBER_FREE, "VIP_MEMBER_FREE", VipCommands::memberFree);
    }

    /**
     * Body {USERMP} -> {IS_EXIST: "1" once a member, STATUS: "1" while the membership lasts,
     * EXPIRE_TIME (yyyy-MM-dd, "" when never a member), MEMBER_FREE_STATUS: "1" when a free
     * membership is on offer}.
     */
    static JsonObject vipInfo(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        JsonObject reply = new JsonObject();
        reply.addProperty("IS_EXIST", user.vipUntil > 0 ? "1" : "0");
        reply.addProperty("STATUS", user.vipUntil > System.currentTimeMillis() ? "1" : "0");
        reply.addProperty("EXPIRE_TIME", user.vipUntil > 0 ? new SimpleDateFormat("yyyy-MM-dd").format(new Date(user.vipUntil)) : "");
        reply.addProperty("MEMBER_FREE_STATUS", user.freeVipOffered ? "1" : "0");
        return reply;
    }

    /**
     * Body {USERMP} -> {PACKAGE_LIST [{PACKAGE_ID, MON, AMOUNT, ORIGIN_AMOUNT (fen), EXPIRE_TIME
     * (yyyy-MM-dd, the end of the membership when bought now)}]}.
     */
    static JsonObject packages(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        JsonArray list = new JsonArray();
        for (String[] offer : PACKAGES) {
            JsonObject item = new JsonObject();
            item.addProperty("PACKAGE_ID", offer[0]);
            item.addProperty("MON", offer[1]);
            item.addProperty("AMOUNT", offer[2]);
            item.addProperty("ORIGIN_AMOUNT", offer[3]);
            item.addProperty("EXPIRE_TIME", day(extended(user.vipUntil, Integer.parseInt(offer[1]))));
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("PACKAGE_LIST", list);
        return reply;
    }

    /** Body {USERMP} -> {AMOUNT, ORIGIN_AMOUNT (fen, of the one-year package), FEE_RATE (members), ORIGIN_RATE (others)}. */
    static JsonObject feeInfo(Command command) throws Refusal {
        MerchantCommands.customer(command);
        JsonObject reply = new JsonObject();
        reply.addProperty("AMOUNT", PACKAGES[0][2]);
        reply.addProperty("ORIGIN_AMOUNT", PACKAGES[0][3]);
        reply.addProperty("FEE_RATE", MEMBER_RATE);
        reply.addProperty("ORIGIN_RATE", PaymentCommands.RATES[0][2]);
        return reply;
    }

    /** Body {USERMP, PACKAGE_ID} -> {ORDERID}: a new unpaid order for the package. */
    JsonObject createOrder(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        String[] offer = null;
        for (String[] each : PACKAGES) {
            if (each[0].equals(command.text("PACKAGE_ID"))) {
                offer = each;
            }
        }
        if (offer == null) {
            throw new Refusal("套餐不存在");
        }
        long now = System.currentTimeMillis();
        JsonObject order = new JsonObject();
        order.addProperty("ORDERID", "V" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now))
                + command.server.newId(6).toUpperCase());
        order.addProperty("PACKAGEID", offer[0]);
        order.addProperty("OPMON", offer[1]);
        order.addProperty("AMOUNT", offer[2]);
        order.addProperty("STATUS", "1");
        order.addProperty("CREATETIME", now);
        order.addProperty("UPDATETIME", now);
        orders.computeIfAbsent(ServerStandIn.text(user.profile, "CUSTOMER_ID"), id -> new CopyOnWriteArrayList<>()).add(order);
        JsonObject reply = new JsonObject();
        reply.addProperty("ORDERID", order.get("ORDERID").getAsString());
        return reply;
    }

    /**
     * The card payment of an order (OrderConfirmByNFCActivity), Body = the reader's trade data as
     * for MPOS_CONSUME {USERMP, POSSN, ORDERID, BIT2, BIT4, BIT52, BIT64, ...} -> {BIT39 "00" paid
     * (else the refusal code), RETURNMSG, FUNDSTATE "0" when paid}: the membership grows by the
     * package's months.
     */
    JsonObject pay(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        JsonObject order = null;
        for (JsonObject each : orders.getOrDefault(ServerStandIn.text(user.profile, "CUSTOMER_ID"), new ArrayList<JsonObject>())) {
            if (ServerStandIn.text(each, "ORDERID").equals(command.text("ORDERID"))) {
                order = each;
            }
        }
        if (order == null) {
            throw new Refusal("订单不存在");
        }
        String code;
        if (!"1".equals(ServerStandIn.text(order, "STATUS"))) {
            code = "94";
        } else if (PaymentCommands.fen(PaymentCommands.decode(command.text("BIT4"))) != order.get("AMOUNT").getAsLong()) {
            code = "13";
        } else {
            code = PaymentCommands.charge(command, user, PaymentCommands.decode(command.text("BIT2")), order.get("AMOUNT").getAsLong());
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("BIT39", code);
        reply.addProperty("RETURNMSG", PaymentCommands.message(code));
        if ("00".equals(code)) {
            user.vipUntil = extended(user.vipUntil, order.get("OPMON").getAsInt());
            order.addProperty("STATUS", "3");
            order.addProperty("UPDATETIME", System.currentTimeMillis());
            order.addProperty("POSMERCHNO", command.text("POSSN"));
            reply.addProperty("FUNDSTATE", "0");
        }
        return reply;
    }

    /** Body {USERMP} -> {list [{ORDERID, STATUS, AMOUNT, OPMON, POSMERCHNO, CREATETIME, UPDATETIME}]}: the customer's orders. */
    JsonObject orderList(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        JsonArray list = new JsonArray();
        for (JsonObject order : orders.getOrDefault(ServerStandIn.text(user.profile, "CUSTOMER_ID"), new ArrayList<JsonObject>())) {
            JsonObject item = order.deepCopy();
            item.remove("PACKAGEID");
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /** Body {USERMP} -> {}: the free membership on offer is claimed; none on offer: refused with "03". */
    static JsonObject memberFree(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        if (!user.freeVipOffered) {
            throw new Refusal("03", "您没有可领取的免费会员");
        }
        user.freeVipOffered = false;
        user.vipUntil = extended(user.vipUntil, FREE_MONTHS);
        return new JsonObject();
    }

    /** The end of a membership that ends at until (ms) extended by months, from now when it is over. */
    static long extended(long until, int months) {
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(Math.max(until, System.currentTimeMillis()));
        end.add(Calendar.MONTH, months);
        return end.getTimeInMillis();
    }

    private static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }
}
