/*
 * Part of the stand-in for the app's server (see ServerStandIn): credit-card repayment (信用卡还款,
 * repaycreditcard): the bank of a card number (GET_BANKCODE), the credit cards a customer keeps for
 * repayment with their reminder day (ADD_CREDIT_CARD, CREDIT_CARD_LIST, REMIND_CREDIT_CARD,
 * DELETE_CREDIT_CARD), and a repayment paid from the account balance (User.balance, fen), confirmed by
 * the trade password signed with the PIN certificate (PAYMENT_CREDIT_CARD, see SignedPassword).
 */
package com.renvora.standin.server;

import com.elrinex.mpos.bean.CommandBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RepayCardCommands {
    /** The cards per customer id, oldest first: CARDNO, CARDHOLDER, BANKNAME, BANKCODE, REMIND (day, "0" none). */
    private final Map<String, List<JsonObject>> cards = new ConcurrentHashMap<>();

    private RepayCardCommands() {
    }

    static void register(ServerStandIn server) {
        RepayCardCommands commands = new RepayCardCommands();
        server.command(CommandBean.GET_BANKCODE, "GET_BANKCODE", RepayCardCommands::bankCode);
        server.command(CommandBean.ADD_CREDIT_CARD, "ADD_CREDIT_CARD", commands::addCard);
        server.command(CommandBean.CREDIT_CARD_LIST, "CREDIT_CARD_LIST", commands::cardList);
        server.command(CommandBean.REMIND_CREDIT_CARD, "REMIND_CREDIT_CARD", commands::remind);
        server.command(CommandBean.DELETE_CREDIT_CARD, "DELETE_CREDIT_CARD", commands::deleteCard);
        server.command(CommandBean.PAYMENT_CREDIT_CARD, "PAYMENT_CREDIT_CARD", commands::payment);
    }

    private List<JsonObject> cardsOf(User user) {
        return cards.computeIfAbsent(ServerStandIn.text(user.profile, "CUSTOMER_ID"), id -> new CopyOnWriteArrayList<>());
    }

    private JsonObject card(User user, String cardNo) throws Refusal {
        for (JsonObject card : cardsOf(user)) {
            if (ServerStandIn.text(card, "CARDNO").equals(cardNo)) {
                return card;
            }
        }
        throw new Refusal("未找到该信用卡");
    }

    /** Body {USERMP, CARDNO} -> {BANKNAME}: the bank of a credit card it knows by its BIN. */
    static JsonObject bankCode(Command command) throws Refusal {
        MerchantCommands.customer(command);
        String[] bin = CardCommands.bin(command.text("CARDNO"));
        if (bin == null || !CardCommands.CREDIT.equals(bin[2])) {
            throw new Refusal("请输入正确的信用卡卡号");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("BANKNAME", bin[0]);
        return reply;
    }

    /** Body {USERMP, CARDNO, CARDHOLDER, BANKNAME, REMIND} -> {MESSAGE}; a card already kept is refused. */
    JsonObject addCard(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        String cardNo = command.text("CARDNO");
        String[] bin = CardCommands.bin(cardNo);
        if (bin == null || !CardCommands.CREDIT.equals(bin[2])) {
            throw new Refusal("请输入正确的信用卡卡号");
        }
        for (JsonObject card : cardsOf(user)) {
            if (ServerStandIn.text(card, "CARDNO").equals(cardNo)) {
                throw new Refusal("此卡号已添加");
            }
        }
        JsonObject card = new JsonObject();
        card.addProperty("CARDNO", cardNo);
        card.addProperty("CARDHOLDER", command.text("CARDHOLDER"));
        card.addProperty("BANKNAME", bin[0]);
        card.addProperty("BANKCODE", bin[1]);
        card.addProperty("REMIND", remindDay(command.text("REMIND")));
        cardsOf(user).add(card);
        JsonObject reply = new JsonObject();
        reply.addProperty("MESSAGE", "信用卡添加成功");
        return reply;
    }

    /** The reminder day 1-28 as text, "0" for none. */
    private static String remindDay(String remind) throws Refusal {
        try {
            int day = Integer.parseInt(remind);
            if (day >= 0 && day <= 28) {
                return String.valueOf(day);
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Refusal("提醒日有误");
    }

    /** Body {USERMP} -> {DATA: [{BANKNAME, CARDNO, CARDHOLDER, BANKCODE, REMIND, REMINDTIP}]}. */
    JsonObject cardList(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        JsonArray data = new JsonArray();
        for (JsonObject card : cardsOf(user)) {
            JsonObject item = card.deepCopy();
            String remind = ServerStandIn.text(card, "REMIND");
            item.addProperty("REMINDTIP", "0".equals(remind) ? "" : "每月" + remind + "日提醒还款");
            data.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("DATA", data);
        return reply;
    }

    /** Body {USERMP, CARDNO, REMIND} -> {MESSAGE}: the card's reminder day ("0" off). */
    JsonObject remind(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        JsonObject card = card(user, command.text("CARDNO"));
        String remind = remindDay(command.text("REMIND"));
        card.addProperty("REMIND", remind);
        JsonObject reply = new JsonObject();
        reply.addProperty("MESSAGE", "0".equals(remind) ? "已关闭还款提醒" : "已设置每月" + remind + "日提醒还款");
        return reply;
    }

    /** Body {USERMP, CARDNO} -> {MESSAGE}: the card is kept no more. */
    JsonObject deleteCard(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        cardsOf(user).remove(card(user, command.text("CARDNO")));
        JsonObject reply = new JsonObject();
        reply.addProperty("MESSAGE", "信用卡已删除");
        return reply;
    }

    /**
     * Sign (the signed trade password) and Body {USERMP, CARDNO, AMOUNT (fen), DATA_CERTNO, DATA_LENGTH}
     * -> {MESSAGE}: AMOUNT is taken off the balance and paid to the card.
     */
    JsonObject payment(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        JsonObject card = card(user, command.text("CARDNO"));
        SignedPassword.check(command, user);
        long amount;
        try {
            amount = Long.parseLong(command.text("AMOUNT"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            throw new Refusal("还款金额有误");
        }
        synchronized (user) {
            if (user.balance < amount) {
                throw new Refusal("余额不足");
            }
            BillCommands.book(user, "H" + command.server.newId(12).toUpperCase(), "8", "信用卡还款", -amount,
                    command.text("CARDNO"));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("MESSAGE", "还款成功，" + String.format("%.2f", amount / 100.0) + "元已还入"
                + ServerStandIn.text(card, "BANKNAME") + "信用卡");
        return reply;
    }
}
