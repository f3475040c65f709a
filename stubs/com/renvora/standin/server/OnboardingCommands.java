/*
 * Part of the stand-in for the app's server (see ServerStandIn): the older onboarding screens'
 * bank cards (BankcardAddActivity, RealnameCard, MyJLCardStatementActivity, BankCardDetailActivity):
 * FIND_BANK_BY_CARDNO (the bank of a card number, by CardCommands' BINs), QUERY_BANK (the banks of
 * those BINs), QUERY_PROVINCE_CITY (provinces, then the cities of one), QUERY_SUBBANK (the branches
 * of a bank in a city), ADD_AUTH_CARD (binds a card to the customer), CODEPAY_BANK_LIST (the bound
 * cards) and CODEPAY_DELETE_BANK_CARD (unbinds one by its bindId). The bound cards are kept here
 * per customer id.
 */
package com.renvora.standin.server;

import com.elrinex.mpos.bean.CommandBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class OnboardingCommands {
    /** The provinces (AREALEVEL 1) and their cities (AREALEVEL 2): code -> name; a city code starts with its province's. */
    private static final Map<String, String> AREAS = new LinkedHashMap<>();

    static {
        String[][] areas = {{"11", "北京市"}, {"1100", "北京市"}, {"31", "上海市"}, {"3100", "上海市"},
                {"44", "广东省"}, {"4401", "广州市"}, {"4403", "深圳市"}, {"33", "浙江省"}, {"3301", "杭州市"}};
        for (String[] area : areas) {
            AREAS.put(area[0], area[1]);
        }
    }

    /** The bound cards per customer id, oldest first: bindId, cardNo, bankCode, bankName, cardType, ... */
    private final Map<String, List<JsonObject>> cards = new ConcurrentHashMap<>();

    private OnboardingCommands() {
    }

    static void register(ServerStandIn server) {
        OnboardingCommands commands = new OnboardingCommands();
        server.command(CommandBean.FIND_BANK_BY_CARDNO, "FIND_BANK_BY_CARDNO", OnboardingCommands::findBank);
        server.command(CommandBean.QUERY_BANK, "QUERY_BANK", OnboardingCommands::banks);
        server.command(CommandBean.QUERY_PROVINCE_CITY, "QUERY_PROVINCE_CITY", OnboardingCommands::areas);
        server.command(CommandBean.QUERY_SUBBANK, "QUERY_SUBBANK", OnboardingCommands::branches);
        server.command(CommandBean.ADD_AUTH_CARD, "ADD_AUTH_CARD", commands::addCard);
        server.command(CommandBean.CODEPAY_BANK_LIST, "CODEPAY_BANK_LIST", commands::cardList);
        server.command(CommandBean.CODEPAY_DELETE_BANK_CARD, "CODEPAY_DELETE_BANK_CARD", commands::deleteCard);
    }

    /** Body {CARDNO} -> {BANKNAME, BANKCODE, CARDTYPE}; a card of no known bank is refused. */
    static JsonObject findBank(Command command) throws Refusal {
        String[] bin = CardCommands.bin(command.text("CARDNO"));
        if (bin == null) {
            throw new Refusal("暂不支持该银行卡");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("BANKNAME", bin[0]);
        reply.addProperty("BANKCODE", bin[1]);
        reply.addProperty("CARDTYPE", bin[2]);
        return reply;
    }

    /** Body {USERMP} -> {BANK_INFOS: [{BANK_CODE, BANK_NAME}]}, each bank once. */
    static JsonObject banks(Command command) throws Refusal {
        MerchantCommands.customer(command);
        Map<String, String> banks = new LinkedHashMap<>();
        for (String[] bin : CardCommands.BINS) {
            banks.put(bin[2], bin[1]);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> bank : banks.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("BANK_CODE", bank.getKey());
            item.addProperty("BANK_NAME", bank.getValue());
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("BANK_INFOS", list);
        return reply;
    }

    /** Body {AREACODE, AREALEVEL "1" provinces / "2" the cities of AREACODE, USERMP} -> {INFOS: [{CODE, NAME}]}. */
    static JsonObject areas(Command command) throws Refusal {
        MerchantCommands.customer(command);
        boolean cities = "2".equals(command.text("AREALEVEL"));
        String province = command.text("AREACODE");
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> area : AREAS.entrySet()) {
            String code = area.getKey();
            if (cities ? code.length() == 4 && code.startsWith(province) : code.length() == 2) {
                JsonObject item = new JsonObject();
                item.addProperty("CODE", code);
                item.addProperty("NAME", area.getValue());
                list.add(item);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("INFOS", list);
        return reply;
    }

    /**
     * Body {BANKCODE, AREACODE (a city), STR_KEY (a word of the branch name, may be empty)} ->
     * {SUBBANK_LST: [{SUBBANK_CODE, SUBBANK_NAME}]}: the bank's branch in that city and its sub-branches.
     */
    static JsonObject branches(Command command) throws Refusal {
        String bankCode = command.text("BANKCODE");
        String city = command.text("AREACODE");
        String bankName = null;
        for (String[] bin : CardCommands.BINS) {
            if (bin[2].equals(bankCode)) {
                bankName = bin[1];
            }
        }
        if (bankName == null || AREAS.get(city) == null || city.length() != 4) {
            throw new Refusal("未查询到支行信息");
        }
        String key = command.text("STR_KEY");
        JsonArray list = new JsonArray();
        String[] branches = {"分行营业部", "分行第一支行", "分行第二支行"};
        for (int i = 0; i < branches.length; i++) {
            String name = bankName + AREAS.get(city) + branches[i];
            if (name.contains(key)) {
                JsonObject item = new JsonObject();
                item.addProperty("SUBBANK_CODE", bankCode + city + i);
                item.addProperty("SUBBANK_NAME", name);
                list.add(item);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("SUBBANK_LST", list);
        return reply;
    }

    /**
     * Body {USERMP, CARDNO, BANKCODE, SUBBANKCODE, BRANCHNAME, PROVINCE, CITY, BANKNAME} -> {MESSAGE}:
     * binds the card (refused when the number is of no known bank or of another bank, or already bound).
     */
    JsonObject addCard(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        String cardNo = command.text("CARDNO");
        String[] bin = CardCommands.bin(cardNo);
        if (bin == null || !bin[1].equals(command.text("BANKCODE"))) {
            throw new Refusal("卡号与所选银行不符");
        }
        List<JsonObject> bound = cardsOf(user);
        for (JsonObject card : bound) {
            if (cardNo.equals(ServerStandIn.text(card, "cardNo"))) {
                throw new Refusal("该卡已添加");
            }
        }
        JsonObject card = new JsonObject();
        card.addProperty("bindId", command.server.newId(12));
        card.addProperty("cardNo", cardNo);
        card.addProperty("bankCode", bin[1]);
        card.addProperty("bankName", bin[0]);
        card.addProperty("cardType", CardCommands.CREDIT.equals(bin[2]) ? "1" : "0");
        card.addProperty("phoneNo", user.phone);
        card.addProperty("ctime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        card.addProperty("STATUS", "1");
        card.addProperty("isEnabled", "1");
        card.addProperty("isDefault", bound.isEmpty() ? "1" : "0");
        card.addProperty("expired", "");
        card.addProperty("BRANCHNAME", command.text("BRANCHNAME"));
        bound.add(card);
        JsonObject reply = new JsonObject();
        reply.addProperty("MESSAGE", "银行卡添加成功");
        return reply;
    }

    /** Body {USERMP, onlySuccess} -> {list: the bound cards}. */
    JsonObject cardList(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        JsonArray list = new JsonArray();
        for (JsonObject card : cardsOf(user)) {
            list.add(card);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /** Body {USERMP, bindBankCardId} -> {MESSAGE}: unbinds that card. */
    JsonObject deleteCard(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        String bindId = command.text("bindBankCardId");
        List<JsonObject> bound = cardsOf(user);
        for (JsonObject card : bound) {
            if (bindId.equals(ServerStandIn.text(card, "bindId"))) {
                bound.remove(card);
                JsonObject reply = new JsonObject();
                reply.addProperty("MESSAGE", "银行卡已解绑");
                return reply;
            }
        }
        throw new Refusal("银行卡不存在");
    }

    private List<JsonObject> cardsOf(User user) {
        return cards.computeIfAbsent(ServerStandIn.text(user.profile, "CUSTOMER_ID"), id -> new CopyOnWriteArrayList<>());
    }
}
