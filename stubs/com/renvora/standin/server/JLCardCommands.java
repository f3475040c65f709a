/*
 * Part of the stand-in for the app's server (see ServerStandIn): the JL e-account (嘉联财富卡, an
 * e-account at Baixin bank, EBANK_TYPE "baixin"): the debit card it is opened with (CARD_CONFIRM
 * tells a card's bank and type from its number), the SMS code to the card's phone and the opening
 * (JLCARD_MESSAGE_CODE, JLCARD_OPEN_ACOUNT), whether it is open (JLCARD_INFO_QUERY), the bound
 * card, the balance, transfers in from and out to the bound card, loans paid in (LoanCommands,
 * payIn), and the statement. A customer may have one when his profile's IS_EBANK_WHITE is "1".
 * Amounts are in fen. Transfers are confirmed by the trade password: their TokenID is the one the
 * reply of CHECK_PAY_PWD handed out.
 */
package com.renvora.standin.server;

import com.elrinex.mpos.bean.CommandBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class JLCardCommands {
    /** The cards it knows by their first digits (BIN): bank code, bank name, card type. */
    private static final String[][] CARD_BINS = {
            {"622202", "0102", "工商银行", "借记卡"},
            {"622848", "0103", "农业银行", "借记卡"},
            {"621700", "0105", "建设银行", "借记卡"},
            {"436742", "0105", "建设银行", "借记卡"},
            {"621483", "0308", "招商银行", "借记卡"},
            {"622575", "0308", "招商银行", "贷记卡"},
    };
    private static final String DEBIT = "借记卡";

    /** One customer's e-account. */
    static final class Account {
        String number;
        String name;
        String cardNo;
        String bankCode;
        String bankName;
        String phone;
        /** fen */
        long balance;
        /** TRADE_SEQ_NO, TRADE_STATUS, TRADE_AMOUNT, TRADE_DATE, TRANS_TYPE, ..., oldest first. */
        final List<JsonObject> trades = new ArrayList<>();
    }

    /** The e-accounts, by CUSTOMER_ID. */
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** The handler of each server (LoanCommands pays loans into the e-account). */
    private static final Map<ServerStandIn, JLCardCommands> OF_SERVER =
            java.util.Collections.synchronizedMap(new java.util.WeakHashMap<ServerStandIn, JLCardCommands>());
    private final AtomicLong accountNumbers = new AtomicLong(100000000000L);

    private JLCardCommands() {
    }

    static void register(ServerStandIn server) {
        JLCardCommands commands = new JLCardCommands();
        OF_SERVER.put(server, commands);
        server.command(CommandBean.CARD_CONFIRM, "CARD_CONFIRM", commands::cardConfirm);
        server.command(CommandBean.JLCARD_MESSAGE_CODE, "JLCARD_MESSAGE_CODE", commands::messageCode);
        server.command(CommandBean.JLCARD_OPEN_ACOUNT, "JLCARD_OPEN_ACOUNT", commands::openAccount);
        server.command(CommandBean.JLCARD_INFO_QUERY, "JLCARD_INFO_QUERY", commands::infoQuery);
        server.command(CommandBean.JLCARD_BIND_BANKCARD, "JLCARD_BIND_BANKCARD", commands::bindBankcard);
        server.command(CommandBean.JLCARD_QUERY_BALANCE, "JLCARD_QUERY_BALANCE", commands::queryBalance);
        server.command(CommandBean.JLCARD_CHARGE, "JLCARD_CHARGE", commands::charge);
        server.command(CommandBean.JLCARD_CASH_OUT, "JLCARD_CASH_OUT", commands::cashOut);
        server.command(CommandBean.JLCARD_TRADE_INCOMMENT_PAGE, "JLCARD_TRADE_INCOMMENT_PAGE", commands::tradePage);
    }

    /** Body {USERMP, cardNo} -> {bankname, bankcode, bankcardNo, cardType}. */
    JsonObject cardConfirm(Command command) throws Refusal {
        customerId(command);
        String[] bin = bin(command.text("cardNo"));
        JsonObject reply = new JsonObject();
        reply.addProperty("bankname", bin[2]);
        reply.addProperty("bankcode", bin[1]);
        reply.addProperty("bankcardNo", command.text("cardNo"));
        reply.addProperty("cardType", bin[3]);
        return reply;
    }

    /** Body {USERMP, BANK_PHONE, CAPTCHA_TYPE} -> {}: a code to the phone number of the card. */
    JsonObject messageCode(Command command) throws Refusal {
        customerId(command);
        if (command.text("BANK_PHONE").isEmpty()) {
            throw new Refusal("手机号不能为空");
        }
        command.server.sendCode(command.text("BANK_PHONE"), false);
        return new JsonObject();
    }

    /**
     * Body {USERMP, EBANK_TYPE, BANKNO, BANK_ACC_NAME, BANK_PHONE, CAPTCHA, ...} -> {MESSAGE,
     * EBANK_ACCOUNT, EBANK_BANKCARD}: a new e-account bound to the debit card BANKNO.
     */
    JsonObject openAccount(Command command) throws Refusal {
        String customerId = customerId(command);
        if (!"1".equals(ServerStandIn.text(command.user().profile, "IS_EBANK_WHITE"))) {
            throw new Refusal("暂不支持开通电子账户");
        }
        if (accounts.containsKey(customerId)) {
            throw new Refusal("电子账户已开通");
        }
        String[] bin = bin(command.text("BANKNO"));
        if (!DEBIT.equals(bin[3])) {
            throw new Refusal("请使用储蓄卡");
        }
        String phone = command.text("BANK_PHONE");
        String sent = command.server.sentCodes.get(phone);
        if (sent == null) {
            throw new Refusal("请先获取验证码");
        }
        if (!sent.equals(command.text("CAPTCHA"))) {
            throw new Refusal("验证码错误");
        }
        command.server.sentCodes.remove(phone);
        Account account = new Account();
        account.number = "6236810" + accountNumbers.incrementAndGet();
        account.name = command.text("BANK_ACC_NAME");
        account.cardNo = command.text("BANKNO");
        account.bankCode = bin[1];
        account.bankName = bin[2];
        account.phone = phone;
        accounts.put(customerId, account);
        JsonObject reply = new JsonObject();
        reply.addProperty("MESSAGE", "开户成功");
        reply.addProperty("EBANK_ACCOUNT", account.number);
        reply.addProperty("EBANK_BANKCARD", account.cardNo);
        return reply;
    }

    /** Body {USERMP} -> {IS_EBANK_WHITE, IS_OPEN_EBANK, EBANK_ACCOUNT}. */
    JsonObject infoQuery(Command command) throws Refusal {
        Account account = accounts.get(customerId(command));
        JsonObject reply = new JsonObject();
        reply.addProperty("IS_EBANK_WHITE", ServerStandIn.text(command.user().profile, "IS_EBANK_WHITE"));
        reply.addProperty("IS_OPEN_EBANK", account != null ? "1" : "0");
        reply.addProperty("EBANK_ACCOUNT", account != null ? account.number : "");
        return reply;
    }

    /** Body {USERMP, EBANK_TYPE} -> {BIND_BANK_CODE, BIND_BANK_NAME, BIND_BANK_ACCTNO, EBANK_TYPE}. */
    JsonObject bindBankcard(Command command) throws Refusal {
        Account account = account(command);
        JsonObject reply = new JsonObject();
        reply.addProperty("BIND_BANK_CODE", account.bankCode);
        reply.addProperty("BIND_BANK_NAME", account.bankName);
        reply.addProperty("BIND_BANK_ACCTNO", account.cardNo);
        reply.addProperty("EBANK_TYPE", command.text("EBANK_TYPE"));
        return reply;
    }

    /** Body {USERMP, EBANK_TYPE} -> {EBANK_BALANCE, EBANK_AVAILABLE_BALANCE} (fen). */
    JsonObject queryBalance(Command command) throws Refusal {
        Account account = account(command);
        JsonObject reply = new JsonObject();
        reply.addProperty("EBANK_BALANCE", String.valueOf(account.balance));
        reply.addProperty("EBANK_AVAILABLE_BALANCE", String.valueOf(account.balance));
        return reply;
    }

    /** TokenID of CHECK_PAY_PWD; Body {USERMP, EBANK_TYPE, AMOUNT (fen), ...}: from the bound card into the e-account. */
    JsonObject charge(Command command) throws Refusal {
        Account account = account(command);
        checkTradePassword(command);
        long amount = amount(command.text("AMOUNT"));
        synchronized (account) {
            account.balance += amount;
            return trade(account, "1", "C", amount, "转入成功");
        }
    }

    /** TokenID of CHECK_PAY_PWD; Body {USERMP, EBANK_TYPE, TRADE_AMOUNT (fen), ...}: from the e-account to the bound card. */
    JsonObject cashOut(Command command) throws Refusal {
        Account account = account(command);
        checkTradePassword(command);
        long amount = amount(command.text("TRADE_AMOUNT"));
        synchronized (account) {
            if (amount > account.balance) {
                throw new Refusal("可用余额不足");
            }
            account.balance -= amount;
            return trade(account, "0", "D", amount, "转出成功");
        }
    }

    /**
     * Body {USERMP, EBANK_TYPE, TRANS_TYPE ("" = all), BEGIN_TRADE_DATE, END_TRADE_DATE (yyyyMMdd or
     * ""), PAGE_NO, PAGE_SIZE} -> {TOTAL_COUNT, PAGE_NO, PAGE_SIZE, tradeList}: the trades newest
     * first, the page's grouped by month, {DATE = yyyy-MM, DATA = [trade...]}.
     */
    JsonObject tradePage(Command command) throws Refusal {
        Account account = account(command);
        String type = command.text("TRANS_TYPE");
        String begin = command.text("BEGIN_TRADE_DATE");
        String end = command.text("END_TRADE_DATE");
        List<JsonObject> found = new ArrayList<>();
        synchronized (account) {
            for (int i = account.trades.size() - 1; i >= 0; i--) {
                JsonObject trade = account.trades.get(i);
                String day = ServerStandIn.text(trade, "TRADE_DATE").substring(0, 8);
                if ((type.isEmpty() || type.equals(ServerStandIn.text(trade, "TRANS_TYPE")))
                        && (begin.isEmpty() || day.compareTo(begin) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0)) {
                    found.add(trade);
                }
            }
        }
        int pageNo = number(command.text("PAGE_NO"), 1);
        int pageSize = number(command.text("PAGE_SIZE"), 15);
        JsonArray groups = new JsonArray();
        JsonObject group = null;
        for (int i = (pageNo - 1) * pageSize; i < Math.min(found.size(), pageNo * pageSize); i++) {
            String date = ServerStandIn.text(found.get(i), "TRADE_DATE");
            String month = date.substring(0, 4) + "-" + date.substring(4, 6);
            if (group == null || !month.equals(ServerStandIn.text(group, "DATE"))) {
                group = new JsonObject();
                group.addProperty("DATE", month);
                group.add("DATA", new JsonArray());
                groups.add(group);
            }
            group.getAsJsonArray("DATA").add(found.get(i).deepCopy());
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("TOTAL_COUNT", found.size());
        reply.addProperty("PAGE_NO", pageNo);
        reply.addProperty("PAGE_SIZE", pageSize);
        reply.add("tradeList", groups);
        return reply;
    }

    /** A loan paid out into the customer's e-account (立贷放款, TRANS_TYPE "6"); false when he has none. */
    static boolean payIn(ServerStandIn server, String customerId, long amount) {
        Account account = OF_SERVER.get(server).accounts.get(customerId);
        if (account == null) {
            return false;
        }
        synchronized (account) {
            account.balance += amount;
            trade(account, "6", "C", amount, "借款放款");
        }
        return true;
    }

    /** The state opening the e-account leaves, for the tests' starting state: the user's e-account opened with this debit card; its number. */
    public static String opened(ServerStandIn server, User user, String cardNo, String phone) throws Refusal {
        Account account = new Account();
        account.number = "6236810" + OF_SERVER.get(server).accountNumbers.incrementAndGet();
        account.name = ServerStandIn.text(user.profile, "REALNAME");
        account.cardNo = cardNo;
        account.bankCode = bin(cardNo)[1];
        account.bankName = bin(cardNo)[2];
        account.phone = phone;
        OF_SERVER.get(server).accounts.put(ServerStandIn.text(user.profile, "CUSTOMER_ID"), account);
        return account.number;
    }

    /** Records a trade of the account and answers it: {TRADE_SEQ_NO, TRADE_AMOUNT, TRADE_STATUS, MESSAGE}. */
    private static JsonObject trade(Account account, String transType, String crDr, long amount, String message) {
        Date now = new Date();
        JsonObject trade = new JsonObject();
        trade.addProperty("TRADE_SEQ_NO", new SimpleDateFormat("yyMMddHHmmss").format(now) + "P"
                + String.format("%06d", account.trades.size() + 1));
        trade.addProperty("TRADE_STATUS", "2");
        trade.addProperty("TRADE_AMOUNT", amount);
        trade.addProperty("TRADE_DATE", new SimpleDateFormat("yyyyMMddHHmmss").format(now));
        trade.addProperty("TRANS_TYPE", transType);
        trade.addProperty("CR_DR_TYPE", crDr);
        trade.addProperty("EBANK_ACCTNO", account.number);
        trade.addProperty("EBANK_ACCT_NAME", account.name);
        trade.addProperty("BIND_BANK_CODE", account.bankCode);
        trade.addProperty("BIND_BANK_NAME", account.bankName);
        trade.addProperty("BIND_BANK_ACCTNO", account.cardNo);
        account.trades.add(trade);
        JsonObject reply = new JsonObject();
        reply.addProperty("TRADE_SEQ_NO", ServerStandIn.text(trade, "TRADE_SEQ_NO"));
        reply.addProperty("TRADE_AMOUNT", String.valueOf(amount));
        reply.addProperty("TRADE_STATUS", "2");
        reply.addProperty("MESSAGE", message);
        return reply;
    }

    /** The logged-in customer's id, which USERMP must name. */
    private static String customerId(Command command) throws Refusal {
        String customerId = ServerStandIn.text(command.user().profile, "CUSTOMER_ID");
        if (!customerId.equals(command.text("USERMP"))) {
            throw new Refusal("用户不存在");
        }
        return customerId;
    }

    /** The e-account of the logged-in customer; refused when he has none. */
    private Account account(Command command) throws Refusal {
        Account account = accounts.get(customerId(command));
        if (account == null) {
            throw new Refusal("电子账户未开通");
        }
        return account;
    }

    /** The bank and type of a card number (spaces left out) by its BIN: {BIN, bank code, bank name, card type}. */
    private static String[] bin(String cardNo) throws Refusal {
        String digits = cardNo.replace(" ", "");
        for (String[] bin : CARD_BINS) {
            if (digits.startsWith(bin[0]) && digits.length() >= 16) {
                return bin;
            }
        }
        throw new Refusal("暂不支持该银行卡");
    }

    private static long amount(String fen) throws Refusal {
        long amount = number(fen, 0);
        if (amount <= 0) {
            throw new Refusal("金额有误");
        }
        return amount;
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The request's TokenID must be the one CHECK_PAY_PWD last handed out to the customer (User.payPwdToken); used up. */
    private static void checkTradePassword(Command command) throws Refusal {
        User user = command.user();
        String token = ServerStandIn.text(command.envelope, "TokenID");
        if (token.isEmpty() || !token.equals(user.payPwdToken)) {
            throw new Refusal("请先验证交易密码");
        }
        user.payPwdToken = "";
    }
}
