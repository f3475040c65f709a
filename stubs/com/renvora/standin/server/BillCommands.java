/*
 * Part of the stand-in for the app's server (see ServerStandIn): the merchant's account entries as
 * the income statement and the bills show them: TRADE_LIST (1635), QUERY_BILL_TODAY (1636, the
 * id of UNFREEZE_FUNDS too), QUERY_BILL_HISTORY (1637) and QUERY_BILL_DETAIL / TRADE_TRADETIAL
 * (1837). The entries are computed from User.payments (the paid ones: card TYPE 1, QR code TYPE
 * 10; a payment whose funds are frozen adds nothing to the balance until they are unfrozen),
 * User.cashOuts (TYPE 2) and User.balanceChanges (see book: top-ups TYPE 5, repayments from the
 * balance TYPE 8, the deposit refund DEPOSIT_BACK), newest first, each with the balance after it
 * (AMOUNT_BAL), worked back from User.balance. Amounts in fen.
 */
package com.renvora.standin.server;

import com.elrinex.mpos.bean.CommandBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public final class BillCommands {
    static final int PAGE_SIZE = 10;
    /** The entry TYPE of the deposit refund: the app knows none, so one it branches on nowhere (shown as income, no detail). */
    static final String DEPOSIT_BACK = "12";

    private BillCommands() {
    }

    static void register(ServerStandIn server) {
        server.command(CommandBean.TRADE_LIST, "TRADE_LIST", BillCommands::tradeList);
        server.command(1636, "QUERY_BILL_TODAY", BillCommands::billToday);
        server.command(1637, "QUERY_BILL_HISTORY", BillCommands::billHistory);
        server.command(1837, "QUERY_BILL_DETAIL", BillCommands::detail);
    }

    /**
     * Body {USERMP, PAGE, TYPE (0 all, else an entry TYPE), LASTDATE} -> {TRADES [{DATE (yyyy-MM),
     * DATA [{ID, TYPE, TIME, ORDERID, AMOUNT, AMOUNT_BAL, FEE, TYPEMSG}]}], total, PAGESIZE}: one
     * page of the entries, by month.
     */
    static JsonObject tradeList(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        return page(entries(user, command.text("TYPE"), "", ""), command.text("PAGE"), 7);
    }

    /**
     * Body {USERMP, PAGE, TYPE} -> as TRADE_LIST, of today, by day (DATE yyyy-MM-dd). A body
     * without PAGE is the UNFREEZE_FUNDS of the same id (PaymentCommands).
     */
    static JsonObject billToday(Command command) throws Refusal {
        if (!command.body.has("PAGE")) {
            return PaymentCommands.unfreeze(command);
        }
        User user = MerchantCommands.customer(command);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return page(entries(user, command.text("TYPE"), today, today), command.text("PAGE"), 10);
    }

    /** Body {USERMP, PAGE, START_TIME, END_TIME (yyyy-MM-dd), TYPE} -> as QUERY_BILL_TODAY, of those days. */
    static JsonObject billHistory(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        return page(entries(user, command.text("TYPE"), command.text("START_TIME"), command.text("END_TIME")),
                command.text("PAGE"), 10);
    }

    /**
     * Body {USERMP, ORDERID, TRADE_TIME} (or ORDERID, TYPE, ID) -> the entry: {TIME, AMOUNT, FEE,
     * AMOUNT_BAL, STATUS (payment: 0 booked, 1 frozen; cash-out: 1 done), CARDNO, BANKNAME,
     * SUB_TYPE_MSG (the kind of cash-out); a top-up's RETYPE and its face value as FEE}.
     */
    static JsonObject detail(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        for (JsonObject entry : entries(user, "0", "", "")) {
            if (ServerStandIn.text(entry, "ORDERID").equals(command.text("ORDERID"))) {
                JsonObject reply = new JsonObject();
                for (String field : new String[]{"TIME", "AMOUNT", "FEE", "AMOUNT_BAL", "STATUS", "CARDNO", "BANKNAME",
                        "SUB_TYPE_MSG"}) {
                    reply.addProperty(field, ServerStandIn.text(entry, field));
                }
                for (JsonObject change : user.balanceChanges) {
                    if (change.has("RETYPE") && change.get("ORDERID").equals(entry.get("ORDERID"))) {
                        reply.addProperty("RETYPE", ServerStandIn.text(change, "RETYPE"));
                        reply.addProperty("FEE", ServerStandIn.text(change, "FACE"));
                    }
                }
                return reply;
            }
        }
        throw new Refusal("交易不存在");
    }

    /**
     * The user's entries of that TYPE ("0" or "" all) between the two days (yyyy-MM-dd, "" open),
     * newest first; each with the list fields and those of the detail.
     */
    static List<JsonObject> entries(User user, String type, String from, String to) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject payment : user.payments) {
            if (!"00".equals(ServerStandIn.text(payment, "BIT39"))) {
                continue;
            }
            JsonObject entry = new JsonObject();
            boolean frozen = "1".equals(ServerStandIn.text(payment, "FUNDSTATE"));
            boolean qr = "qr".equals(ServerStandIn.text(payment, "TYPE"));
            entry.addProperty("TYPE", qr ? "10" : "1");
            entry.addProperty("TYPEMSG", qr ? "扫码收款" : "刷卡收款");
            entry.addProperty("STATUS", frozen ? "1" : "0");
            entry.addProperty("CHANGE", frozen ? 0 : PaymentCommands.fen(ServerStandIn.text(payment, "SETTLED")));
            add(all, entry, payment);
        }
        for (JsonObject cashOut : user.cashOuts) {
            JsonObject entry = new JsonObject();
            entry.addProperty("TYPE", "2");
            entry.addProperty("TYPEMSG", "提现");
            entry.addProperty("STATUS", "1");
            entry.addProperty("SUB_TYPE_MSG", ServerStandIn.text(cashOut, "ORDERTYPE"));
            entry.addProperty("CHANGE", -PaymentCommands.fen(ServerStandIn.text(cashOut, "AMOUNT")));
            add(all, entry, cashOut);
        }
        for (JsonObject change : user.balanceChanges) {
            JsonObject entry = new JsonObject();
            entry.addProperty("TYPE", ServerStandIn.text(change, "TYPE"));
            entry.addProperty("TYPEMSG", ServerStandIn.text(change, "TYPEMSG"));
            entry.addProperty("STATUS", "1");
            entry.addProperty("CHANGE", change.get("CHANGE").getAsLong());
            add(all, entry, change);
        }
        all.sort(Comparator.comparing((JsonObject entry) -> ServerStandIn.text(entry, "TIME")).reversed());
        long balance = user.balance;
        List<JsonObject> chosen = new ArrayList<>();
        for (JsonObject entry : all) {
            entry.addProperty("AMOUNT_BAL", String.valueOf(balance));
            balance -= entry.remove("CHANGE").getAsLong();
            String day = ServerStandIn.text(entry, "TIME").substring(0, 10);
            if (("0".equals(type) || type.isEmpty() || type.equals(ServerStandIn.text(entry, "TYPE")))
                    && (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)) {
                chosen.add(entry);
            }
        }
        return chosen;
    }

    /**
     * A change of the balance other than a payment or a cash-out: adds it (fen, negative to take
     * off) and records it for its entry (User.balanceChanges), with that TYPE and TYPEMSG; the record.
     */
    static JsonObject book(User user, String orderId, String type, String typeMsg, long change, String cardNo) {
        JsonObject record = new JsonObject();
        record.addProperty("ORDERID", orderId);
        record.addProperty("TYPE", type);
        record.addProperty("TYPEMSG", typeMsg);
        record.addProperty("AMOUNT", Math.abs(change));
        record.addProperty("CHANGE", change);
        record.addProperty("TIME", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        record.addProperty("CARDNO", cardNo);
        user.balance += change;
        user.balanceChanges.add(record);
        return record;
    }

    private static void add(List<JsonObject> all, JsonObject entry, JsonObject record) {
        String orderId = ServerStandIn.text(record, "ORDERID");
        entry.addProperty("ID", orderId);
        entry.addProperty("ORDERID", orderId);
        entry.addProperty("TIME", time(ServerStandIn.text(record, "TIME")));
        entry.addProperty("AMOUNT", ServerStandIn.text(record, "AMOUNT"));
        entry.addProperty("FEE", ServerStandIn.text(record, "FEE"));
        entry.addProperty("CARDNO", ServerStandIn.text(record, "CARDNO"));
        entry.addProperty("BANKNAME", ServerStandIn.text(record, "BANKNAME"));
        all.add(entry);
    }

    /** Page PAGE (from 1) of the entries, grouped by the first dateLength characters of their TIME. */
    private static JsonObject page(List<JsonObject> entries, String page, int dateLength) {
        int from = (int) Math.max(0, (PaymentCommands.fen(page) - 1) * PAGE_SIZE);
        JsonArray trades = new JsonArray();
        JsonObject group = null;
        for (JsonObject entry : entries.subList(Math.min(from, entries.size()), Math.min(from + PAGE_SIZE, entries.size()))) {
            String date = ServerStandIn.text(entry, "TIME").substring(0, dateLength);
            if (group == null || !date.equals(ServerStandIn.text(group, "DATE"))) {
                group = new JsonObject();
                group.addProperty("DATE", date);
                group.add("DATA", new JsonArray());
                trades.add(group);
            }
            JsonObject row = new JsonObject();
            for (String field : new String[]{"ID", "TYPE", "TIME", "ORDERID", "AMOUNT", "AMOUNT_BAL", "FEE", "TYPEMSG"}) {
                row.addProperty(field, ServerStandIn.text(entry, field));
            }
            group.getAsJsonArray("DATA").add(row);
        }
        JsonObject reply = new JsonObject();
        reply.add("TRADES", trades);
        reply.addProperty("total", entries.size());
        reply.addProperty("PAGESIZE", PAGE_SIZE);
        return reply;
    }

    /** yyyyMMddHHmmss -> yyyy-MM-dd HH:mm:ss */
    static String time(String stamp) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new SimpleDateFormat("yyyyMMddHHmmss").parse(stamp));
        } catch (ParseException e) {
            return stamp;
        }
    }
}
