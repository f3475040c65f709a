/*
 * Part of the stand-in for the app's server (see ServerStandIn): the older profit and cash-out
 * screens. REQUEST_PROFIT (ProfitActivity): the profit shares credited to a customer, kept here per
 * customer id (PROFITS; what credits them, the agent side, has no screen of this app, so a test
 * adds them), ten per page, newest first, grouped by day. CASH_FLAG and TRADE_FEE (1822, shared
 * with payment's GET_SALE_SLIP, which hands a body with TXAMT here) of UserCashOutActivity and
 * GWNewUserCashOutActivity: whether a cash-out may go on, and its fee, by money's rules (MoneyCommands).
 */
package com.renvora.standin.server;

import com.elrinex.mpos.bean.CommandBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ProfitCommands {
    /**
     * The profit shares per customer id, oldest first: PROFIT_AMOUNT (yuan, number), PROFIT_DATE
     * (yyyy-MM-dd HH:mm:ss, as ProfitAdapter reads it), PROFIT_TYPE_NAME, USER_NAME (whose trade it
     * came from), STATUS, STATUS_NAME.
     */
    public static final Map<String, List<JsonObject>> PROFITS = new ConcurrentHashMap<>();

    private static final int PAGE_SIZE = 10;

    private ProfitCommands() {
    }

    static void register(ServerStandIn server) {
        PROFITS.clear();
        server.command(CommandBean.REQUEST_PROFIT, "REQUEST_PROFIT", ProfitCommands::profit);
        server.command(CommandBean.CASH_FLAG, "CASH_FLAG", ProfitCommands::cashFlag);
    }

    /**
     * Body {USERMP, TXAMT (fen), ORDERTYPE} -> {FLAG, MESSAGE}: "1" while no credit card is
     * authenticated (profile CARD_STATUS), "2" and why when the amount cannot be cashed out, else "0".
     */
    static JsonObject cashFlag(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        long amount = PaymentCommands.fen(command.text("TXAMT"));
        String refusal = MoneyCommands.refusal(user, amount, MoneyCommands.fee(command.text("ORDERTYPE")));
        JsonObject reply = new JsonObject();
        if (!"1".equals(ServerStandIn.text(user.profile, "CARD_STATUS"))) {
            reply.addProperty("FLAG", "1");
            reply.addProperty("MESSAGE", "提现前请先认证一张信用卡");
        } else if (refusal != null) {
            reply.addProperty("FLAG", "2");
            reply.addProperty("MESSAGE", refusal);
        } else {
            reply.addProperty("FLAG", "0");
            reply.addProperty("MESSAGE", "");
        }
        return reply;
    }

    /** TRADE_FEE, Body {USERMP, TXAMT (fen), ORDERTYPE} -> {FEE (fen)}. */
    static JsonObject tradeFee(Command command) throws Refusal {
        MerchantCommands.customer(command);
        JsonObject reply = new JsonObject();
        reply.addProperty("FEE", String.valueOf(MoneyCommands.fee(command.text("ORDERTYPE"))));
        return reply;
    }

    /** The list a test or another area adds a customer's profit shares to. */
    public static List<JsonObject> of(String customerId) {
        return PROFITS.computeIfAbsent(customerId, id -> new CopyOnWriteArrayList<>());
    }

    /**
     * Body {USERMP, PAGE (from 1)} -> {SUM: all shares (fen, as ProfitBody reads it), CURPROFIT:
     * this month's (fen), TOTAL: the shares on this page, PAGE, PROFIT: [{DATE yyyy-MM-dd, DATA:
     * [the shares of that day]}]}.
     */
    static JsonObject profit(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        List<JsonObject> shares = new ArrayList<>(of(ServerStandIn.text(user.profile, "CUSTOMER_ID")));
        shares.sort((a, b) -> ServerStandIn.text(b, "PROFIT_DATE").compareTo(ServerStandIn.text(a, "PROFIT_DATE")));
        int page;
        try {
            page = Math.max(1, Integer.parseInt(command.text("PAGE")));
        } catch (NumberFormatException e) {
            throw new Refusal("页码有误");
        }
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        BigDecimal sum = BigDecimal.ZERO;
        BigDecimal current = BigDecimal.ZERO;
        for (JsonObject share : shares) {
            BigDecimal amount = share.get("PROFIT_AMOUNT").getAsBigDecimal();
            sum = sum.add(amount);
            if (ServerStandIn.text(share, "PROFIT_DATE").startsWith(month)) {
                current = current.add(amount);
            }
        }
        List<JsonObject> onPage = shares.subList(Math.min(shares.size(), (page - 1) * PAGE_SIZE),
                Math.min(shares.size(), page * PAGE_SIZE));
        JsonArray days = new JsonArray();
        JsonObject day = null;
        for (JsonObject share : onPage) {
            String date = ServerStandIn.text(share, "PROFIT_DATE").substring(0, 10);
            if (day == null || !date.equals(ServerStandIn.text(day, "DATE"))) {
                day = new JsonObject();
                day.addProperty("DATE", date);
                day.add("DATA", new JsonArray());
                days.add(day);
            }
            day.getAsJsonArray("DATA").add(share);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("SUM", sum.movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString());
        reply.addProperty("CURPROFIT", current.movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString());
        reply.addProperty("TOTAL", onPage.size());
        reply.addProperty("PAGE", page);
        reply.add("PROFIT", days);
        return reply;
    }
}
