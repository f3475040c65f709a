/*
 * Part of the stand-in for the app's server (see ServerStandIn): the customer's authenticated
 * credit cards: SWIPE_AUTH (authenticate a card by its number), CREDIT_CARD_STATUS,
 * QUERY_CERTIFIED_CREDIT_CARD (1603; with the reader's trade data the same id is payment's
 * MPOS_QUERY, handed on to PaymentCommands), BANKCARD_BROW and DEL_AUTH_CARD; and the card BINs it knows
 * (bin), which the settlement card checks of RealnameCommands use too. The cards are kept here
 * per customer id; the profile's CARD_STATUS ("1" while one is authenticated, else "0") is what
 * the login and the authentication gate read.
 */
package com.renvora.standin.server;

import com.elrinex.mpos.bean.CommandBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CardCommands {
    static final String DEBIT = "借记卡";
    static final String CREDIT = "信用卡";

    /** The card BINs it knows: leading digits, bank name, bank code, card type. */
    static final String[][] BINS = {
            {"622202", "中国工商银行", "102", DEBIT},
            {"622155", "中国工商银行", "102", CREDIT},
            {"622848", "中国农业银行", "103", DEBIT},
            {"621700", "中国建设银行", "105", DEBIT},
            {"622260", "交通银行", "301", DEBIT},
            {"622588", "招商银行", "308", DEBIT},
            {"622575", "招商银行", "308", CREDIT},
    };

    /** The authenticated credit cards per customer id, oldest first: CARDNO, BANKNAME, BANKCODE, CARD_TYPE. */
    private final Map<String, List<JsonObject>> cards = new ConcurrentHashMap<>();

    private CardCommands() {
    }

    static void register(ServerStandIn server) {
        CardCommands commands = new CardCommands();
        server.command(CommandBean.SWIPE_AUTH, "SWIPE_AUTH", commands::swipeAuth);
        server.command(CommandBean.CREDIT_CARD_STATUS, "CREDIT_CARD_STATUS", CardCommands::creditCardStatus);
        server.command(CommandBean.MPOS_QUERY, "QUERY_CERTIFIED_CREDIT_CARD/MPOS_QUERY", commands::certifiedCards);
        server.command(CommandBean.BANKCARD_BROW, "BANKCARD_BROW", commands::bankcardBrow);
        server.command(CommandBean.DEL_AUTH_CARD, "DEL_AUTH_CARD", commands::deleteCard);
    }

    /** The bank of a card number by its BIN: {bank name, bank code, card type}, or null when unknown. */
    static String[] bin(String cardNo) {
        for (String[] bin : BINS) {
            if (cardNo.startsWith(bin[0])) {
                return new String[]{bin[1], bin[2], bin[3]};
            }
        }
        return null;
    }

    /** The number as a list shows it: first four and last four digits. */
    static String masked(String cardNo) {
        return cardNo.length() < 8 ? cardNo
                : cardNo.substring(0, 4) + " **** **** " + cardNo.substring(cardNo.length() - 4);
    }

    private List<JsonObject> cardsOf(User user) {
        return cards.computeIfAbsent(ServerStandIn.text(user.profile, "CUSTOMER_ID"),
                id -> new CopyOnWriteArrayList<>());
    }

    /**
     * Body {USERMP, CARDNO} -> {AUTHFLAG: 1 passed, 2 not; MESSAGE, MSGTIP, CARDTYPE, CARDNO (masked),
     * BANKNAME}: a credit card of a bank it knows passes and is kept; the profile's CARD_STATUS becomes "1".
     */
    JsonObject swipeAuth(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        String cardNo = command.text("CARDNO");
        String[] bin = bin(cardNo);
        JsonObject reply = new JsonObject();
        reply.addProperty("CARDNO", masked(cardNo));
        reply.addProperty("BANKNAME", bin == null ? "" : bin[0]);
        reply.addProperty("CARDTYPE", bin == null ? "" : bin[2]);
        if (bin == null || !CREDIT.equals(bin[2])) {
            reply.addProperty("AUTHFLAG", "2");
            reply.addProperty("MESSAGE", "认证失败");
            reply.addProperty("MSGTIP", bin == null ? "暂不支持该卡，请更换信用卡认证" : "该卡不是信用卡，请使用信用卡认证");
            return reply;
        }
        List<JsonObject> list = cardsOf(user);
        if (find(list, cardNo) == null) {
            JsonObject card = new JsonObject();
            card.addProperty("CARDNO", cardNo);
            card.addProperty("BANKNAME", bin[0]);
            card.addProperty("BANKCODE", bin[1]);
            card.addProperty("CARD_TYPE", bin[2]);
            list.add(card);
        }
        user.profile.addProperty("CARD_STATUS", "1");
        reply.addProperty("AUTHFLAG", "1");
        reply.addProperty("MESSAGE", "认证成功");
        reply.addProperty("MSGTIP", "");
        return reply;
    }

    /** Body {USERMP} -> {AUTHSTATUS}: the profile's CARD_STATUS ("0" before any card). */
    static JsonObject creditCardStatus(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        String status = ServerStandIn.text(user.profile, "CARD_STATUS");
        JsonObject reply = new JsonObject();
        reply.addProperty("AUTHSTATUS", status.isEmpty() ? "0" : status);
        return reply;
    }

    /**
     * Body {USERMP} -> {CARD_LIST: [{BANK_NAME, CARD_TYPE, CARD_NO (masked)}]}: the authenticated
     * cards. The same id with the reader's trade data (BIT2...) is the balance query, MPOS_QUERY.
     */
    JsonObject certifiedCards(Command command) throws Refusal {
        if (command.body.has("BIT2")) {
            return PaymentCommands.mposQuery(command);
        }
        JsonArray list = new JsonArray();
        for (JsonObject card : cardsOf(MerchantCommands.customer(command))) {
            JsonObject item = new JsonObject();
            item.addProperty("BANK_NAME", ServerStandIn.text(card, "BANKNAME"));
            item.addProperty("CARD_TYPE", ServerStandIn.text(card, "CARD_TYPE"));
            item.addProperty("CARD_NO", masked(ServerStandIn.text(card, "CARDNO")));
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("CARD_LIST", list);
        return reply;
    }

    /**
     * Body {USERMP} -> {CARDLIST: [{AUTHCARD_ID, CARDNO, BRANCHNAME (the bank), BANKACCNAME (the
     * holder: the real name), CARD_TYPE, STATUS (4 activated), BANKCODE, CARDFLAG (1 authenticated)}]}.
     */
    JsonObject bankcardBrow(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        JsonArray list = new JsonArray();
        int id = 0;
        for (JsonObject card : cardsOf(user)) {
            JsonObject item = new JsonObject();
            item.addProperty("AUTHCARD_ID", String.valueOf(++id));
            item.addProperty("CARDNO", ServerStandIn.text(card, "CARDNO"));
            item.addProperty("BRANCHNAME", ServerStandIn.text(card, "BANKNAME"));
            item.addProperty("BANKACCNAME", ServerStandIn.text(user.profile, "REALNAME"));
            item.addProperty("CARD_TYPE", ServerStandIn.text(card, "CARD_TYPE"));
            item.addProperty("STATUS", "4");
            item.addProperty("BANKCODE", ServerStandIn.text(card, "BANKCODE"));
            item.addProperty("CARDFLAG", "1");
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("CARDLIST", list);
        return reply;
    }

    /** Body {USERMP, CARDNO} -> {MESSAGE}: the card is no longer authenticated; with none left CARD_STATUS is "0". */
    JsonObject deleteCard(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        List<JsonObject> list = cardsOf(user);
        JsonObject card = find(list, command.text("CARDNO"));
        if (card == null) {
            throw new Refusal("该卡不存在");
        }
        list.remove(card);
        if (list.isEmpty()) {
            user.profile.addProperty("CARD_STATUS", "0");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("MESSAGE", "删除成功");
        return reply;
    }

    private static JsonObject find(List<JsonObject> list, String cardNo) {
        for (JsonObject card : list) {
            if (ServerStandIn.text(card, "CARDNO").equals(cardNo)) {
                return card;
            }
        }
        return null;
    }
}
