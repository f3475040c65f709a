/*
 * Part of the stand-in for the app's server (see ServerStandIn): topping up a mobile phone, call
 * credit or data, paid from the balance (User.balance) with the trade password: TEL_QUERY (the
 * price of a face value), TEL_CHECK (the balance to pay with), TEL_ORDER (call credit),
 * FLOW_LIST_QUERY (the data packages of the number's carrier), FLOW_CHARGE (data) and TEL_LIST
 * (the top-up orders). The carrier is told by the number's first three digits; a top-up costs
 * PRICE_PERMILLE of its face value. The orders are kept per customer id in ORDERS, newest last,
 * each as TEL_LIST hands it out.
 */
package com.renvora.standin.server;

import com.elrinex.mpos.bean.CommandBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TopUpCommands {
    /** What a top-up costs, in thousandths of its face value. */
    static final long PRICE_PERMILLE = 995;
    /** The face values of call credit it sells, in yuan. */
    static final List<Integer> FACE_VALUES = Arrays.asList(50, 100, 300, 500);
    /** The data packages: ID, the data (P) and the face value in yuan (v); they cost PRICE_PERMILLE of v. */
    static final Object[][] PACKAGES = {{1, "100M", 5}, {2, "500M", 20}, {3, "1G", 30}};
    /** The top-up orders per customer id, oldest first. */
    static final Map<String, List<JsonObject>> ORDERS = new ConcurrentHashMap<>();

    private TopUpCommands() {
    }

    static void register(ServerStandIn server) {
        ORDERS.clear(); // a server starts with none
        server.command(CommandBean.TEL_QUERY, "TEL_QUERY", TopUpCommands::telQuery);
        server.command(CommandBean.TEL_CHECK, "TEL_CHECK", TopUpCommands::telCheck);
        server.command(CommandBean.TEL_ORDER, "TEL_ORDER", TopUpCommands::telOrder);
        server.command(CommandBean.FLOW_LIST_QUERY, "FLOW_LIST_QUERY", TopUpCommands::flowList);
        server.command(CommandBean.FLOW_CHARGE, "FLOW_CHARGE", TopUpCommands::flowCharge);
        server.command(CommandBean.TEL_LIST, "TEL_LIST", TopUpCommands::telList);
    }

    /** Body {USERMP, PHONE, CARDNUM (face value, yuan)} -> {INPIRCE (price, yuan), CARRIER}. */
    static JsonObject telQuery(Command command) throws Refusal {
        MerchantCommands.customer(command);
        JsonObject reply = new JsonObject();
        reply.addProperty("INPIRCE", price(faceValue(command)) / 100.0);
        reply.addProperty("CARRIER", carrier(command.text("PHONE")));
        return reply;
    }

    /** Body {USERMP, PHONE, CARDNUM} -> {CASH: the balance to pay with, yuan}. */
    static JsonObject telCheck(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        faceValue(command);
        carrier(command.text("PHONE"));
        JsonObject reply = new JsonObject();
        reply.addProperty("CASH", user.balance / 100.0);
        return reply;
    }

    /** Body {USERMP, PHONE, CARDNUM, PAYPWD, DATA_CERTNO, DATA_LENGTH} -> {MESSAGE}: the price is taken off the balance. */
    static JsonObject telOrder(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        int face = faceValue(command);
        String phone = command.text("PHONE");
        JsonObject order = pay(user, command, "1", phone, carrier(phone), face + "", price(face));
        JsonObject reply = new JsonObject();
        reply.addProperty("MESSAGE", "已为" + phone + "充值" + face + "元话费，实付" + order.get("DISCOUNT_AMOUNT").getAsString() + "元");
        return reply;
    }

    /** Body {USERMP, MOBILE} -> {COMPANY (the carrier), CITY (where the packages are valid), FLOW: [{ID, P, v, INPRICE}]}. */
    static JsonObject flowList(Command command) throws Refusal {
        MerchantCommands.customer(command);
        JsonObject reply = new JsonObject();
        reply.addProperty("COMPANY", carrier(command.text("MOBILE")));
        reply.addProperty("CITY", "全国");
        JsonArray flow = new JsonArray();
        for (Object[] offered : PACKAGES) {
            JsonObject item = new JsonObject();
            item.addProperty("ID", (Integer) offered[0]);
            item.addProperty("P", (String) offered[1]);
            item.addProperty("v", (Integer) offered[2]);
            item.addProperty("INPRICE", yuan(price((Integer) offered[2])));
            flow.add(item);
        }
        reply.add("FLOW", flow);
        return reply;
    }

    /** Body {USERMP, MOBILE, ID (the package), PAYPWD, DATA_CERTNO, DATA_LENGTH} -> {CAMSG "00", MESSAGE}. */
    static JsonObject flowCharge(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        Object[] chosen = null;
        for (Object[] offered : PACKAGES) {
            if (String.valueOf(offered[0]).equals(command.text("ID"))) {
                chosen = offered;
            }
        }
        if (chosen == null) {
            throw new Refusal("流量套餐不存在");
        }
        String phone = command.text("MOBILE");
        pay(user, command, "2", phone, carrier(phone), (String) chosen[1], price((Integer) chosen[2]));
        JsonObject reply = new JsonObject();
        reply.addProperty("CAMSG", "00");
        reply.addProperty("MESSAGE", "已为" + phone + "充值" + chosen[1] + "流量");
        return reply;
    }

    /** Body {USERMP, PAGE, PERPAGE} -> {CUSORDER: {ORDER: that page of the orders, newest first; PAGE; TOTAL}}. */
    static JsonObject telList(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        List<JsonObject> orders = ordersOf(user);
        int page = Math.max(1, (int) PaymentCommands.fen(command.text("PAGE")));
        int perPage = Math.max(1, (int) PaymentCommands.fen(command.text("PERPAGE")));
        JsonArray shown = new JsonArray();
        for (int i = orders.size() - 1 - (page - 1) * perPage, n = 0; i >= 0 && n < perPage; i--, n++) {
            shown.add(orders.get(i).deepCopy());
        }
        JsonObject list = new JsonObject();
        list.add("ORDER", shown);
        list.addProperty("PAGE", page);
        list.addProperty("TOTAL", orders.size());
        JsonObject reply = new JsonObject();
        reply.add("CUSORDER", list);
        return reply;
    }

    /**
     * Checks the trade password and the balance, takes the price (fen) off the balance (its account
     * entry TYPE 5) and records the order: RE_TYPE "1" call credit (amount in yuan) or "2" data (amount the data).
     */
    private static JsonObject pay(User user, Command command, String type, String phone, String carrier, String amount,
                                  long price) throws Refusal {
        if (user.tradePassword.isEmpty()) {
            throw new Refusal("请先设置支付密码");
        }
        if (!SecurityCommands.payPasswordMatches(user, command.text("PAYPWD"))) {
            throw new Refusal("支付密码错误");
        }
        JsonObject order = new JsonObject();
        synchronized (user) {
            if (user.balance < price) {
                throw new Refusal("您的账户余额不足，无法支付");
            }
            List<JsonObject> orders = ordersOf(user);
            Date now = new Date();
            String number = "T" + new SimpleDateFormat("yyyyMMddHHmmss").format(now)
                    + ServerStandIn.text(user.profile, "CUSTOMER_ID") + orders.size();
            JsonObject entry = BillCommands.book(user, number, "5", "1".equals(type) ? "话费充值" : "流量充值", -price, phone);
            entry.addProperty("RETYPE", type);
            // the face value in hundredths of a yuan or of a megabyte, as the bill detail's FEE
            entry.addProperty("FACE", Long.parseLong(amount.replaceAll("\\D", "")) * (amount.endsWith("G") ? 1024 : 1) * 100);
            order.addProperty("RE_TYPE", type);
            order.addProperty("ORDER_ID", number);
            order.addProperty("ORDER_NUMBER", number);
            order.addProperty("CARRIER", carrier);
            order.addProperty("ORDER_AMOUNT", amount);
            order.addProperty("DISCOUNT_AMOUNT", yuan(price));
            order.addProperty("ORDER_STATUS", "1");
            order.addProperty("STATUS_NAME", "充值成功");
            order.addProperty("ORDER_DATE", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
            order.addProperty("PHONE", phone);
            order.addProperty("PAY_MODE", "1");
            orders.add(order);
        }
        return order;
    }

    private static List<JsonObject> ordersOf(User user) {
        return ORDERS.computeIfAbsent(ServerStandIn.text(user.profile, "CUSTOMER_ID"), id -> new CopyOnWriteArrayList<>());
    }

    /** CARDNUM, one of FACE_VALUES; else a refusal. */
    private static int faceValue(Command command) throws Refusal {
        int face = (int) PaymentCommands.fen(command.text("CARDNUM"));
        if (!FACE_VALUES.contains(face)) {
            throw new Refusal("不支持的充值面额");
        }
        return face;
    }

    /** The price of a face value in yuan, in fen. */
    private static long price(int face) {
        return face * 100L * PRICE_PERMILLE / 1000;
    }

    /** The carrier of a mainland mobile number, by its first three digits; else a refusal. */
    static String carrier(String phone) throws Refusal {
        if (phone.matches("1\\d{10}")) {
            String prefix = phone.substring(0, 3);
            if ("134 135 136 137 138 139 147 150 151 152 157 158 159 172 178 182 183 184 187 188 198".contains(prefix)) {
                return "中国移动";
            }
            if ("130 131 132 145 155 156 166 171 175 176 185 186".contains(prefix)) {
                return "中国联通";
            }
            if ("133 149 153 173 177 180 181 189 191 199".contains(prefix)) {
                return "中国电信";
            }
        }
        throw new Refusal("暂不支持该号码充值");
    }

    private static String yuan(long fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }
}
