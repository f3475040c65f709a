/*
 * Part of the stand-in for the app's server (see ServerStandIn): the loan service of the credit-card
 * cash loan (信用卡代还, creditBorrow). Its requests are envelopes with CommandID COMMONBEAN, told apart
 * by the path they are posted to under VolleyHelper's loan root (<root>/mpos/loan/service, or
 * service_test, + a path of CommonLoan); each path has its handler here.
 * A customer's account: the verification steps (real name and face come from the profile's
 * USER_STATUS; personal information, work, phone number, housing fund and credit report are saved
 * here and pass at once, status "2"), the account audit that grants the credit line once every step
 * has passed (/AccountSave), the credit cards the loans are paid to, the loans (orders) and their
 * repayments. A loan is paid out at once (status 2) and falls due after its term; past due it is
 * overdue (status 8) with a penalty per day. Repayments are paid from the account balance
 * (User.balance) after the trade password was checked (CHECK_PAY_PWD, User.payPwdToken). Requests
 * send amounts in fen; the account, the fee and the repayments are answered in fen (the app's beans
 * divide by 100), the loans (WaitPayBean, shown as they are) in yuan with two decimals.
 */
package com.renvora.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renvora.creditBorrow.CommonLoan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public final class CreditBorrowCommands {
    /** The credit line an audited account gets, in fen. */
    static final long CREDIT_LINE = 2000000;
    /** The loan terms on offer: termId, days. */
    private static final String[][] TERMS = {{"1", "7"}, {"2", "14"}, {"3", "28"}};
    /** Service fee per day of the term, and penalty per overdue day, of the amount. */
    private static final double FEE_PER_DAY = 0.0005;
    private static final double PENALTY_PER_DAY = 0.001;
    /** Rows per page of the lists. */
    private static final int PAGE_SIZE = 10;
    private static final String PASSED = "2";

    /** One customer's loan account. */
    static final class Account {
        final Map<String, String> status = new ConcurrentHashMap<>();
        final JsonObject person = new JsonObject();
        final JsonObject work = new JsonObject();
        volatile String mobile = "";
        volatile String fundAccount = "";
        volatile String creditAccount = "";
        volatile boolean audited;
        /** bankcardId, bankcardNo, bankcode, bankname. */
        final List<JsonObject> cards = new CopyOnWriteArrayList<>();
        final List<Loan> loans = new CopyOnWriteArrayList<>();
        /** The repayments as RepayRecordDetailBean reads them, newest first. */
        final List<JsonObject> payOrders = new CopyOnWriteArrayList<>();
    }

    static final class Loan {
        String id;
        long amount;
        long fee;
        JsonObject card;
        long added;
        long due;
        long paidAt;
    }

    /** The handlers of each server (a test's starting state goes through grant). */
    private static final Map<ServerStandIn, CreditBorrowCommands> OF_SERVER = new ConcurrentHashMap<>();

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private long ids;

    private CreditBorrowCommands() {
    }

    static void register(ServerStandIn server) {
        CreditBorrowCommands commands = new CreditBorrowCommands();
        OF_SERVER.put(server, commands);
        path(server, CommonLoan.AUTH_STATUES, commands::authStatus);
        path(server, CommonLoan.BORROW_NOW, commands::accountSave);
        path(server, CommonLoan.APPLY_ACCOUNT, commands::account);
        path(server, CommonLoan.PERSON_AUTH, commands::personSave);
        path(server, CommonLoan.PERSON_AUTHQUERY, commands::personQuery);
        path(server, CommonLoan.WORK_AUTH, commands::workSave);
        path(server, CommonLoan.WORK_AUTHQUERY, commands::workQuery);
        path(server, CommonLoan.PHONE_AUTH, commands::mobileSave);
        path(server, CommonLoan.PHONE_AUTHQUERY, commands::mobileQuery);
        path(server, CommonLoan.FOUND, commands::fundSave);
        path(server, CommonLoan.FOUNDQUERY, commands::fundQuery);
        path(server, CommonLoan.PERSON_CREDIT, commands::creditSave);
        path(server, CommonLoan.PERSON_CREDITQUERY, commands::creditQuery);
        path(server, CommonLoan.CREDITCARD_LIST, commands::cardList);
        path(server, CommonLoan.CREDIT_SAVE, commands::cardSave);
        path(server, CommonLoan.BORROW_DAY, CreditBorrowCommands::terms);
        path(server, CommonLoan.BORROW_FEE, CreditBorrowCommands::prepareOrder);
        path(server, CommonLoan.ORDER_SAVE, commands::orderSave);
        path(server, CommonLoan.WAITPAY_LIST, commands::orderList);
        path(server, CommonLoan.ORDER_REPAY, commands::orderDetail);
        path(server, CommonLoan.REPAY_NOW, commands::payOrderSave);
        path(server, CommonLoan.PAYLIST_RECORD, commands::payOrderList);
        path(server, CommonLoan.PAY_RECORD_DETAIL, commands::payOrderDetail);
    }

    /** The loan root of the production and of the test environment (VolleyHelper.path_loan1 / path_loan21) + path. */
    private static void path(ServerStandIn server, String path, CommandHandler handler) {
        server.command("POST /" + CommonLoan.URL_LOAN + path, handler);
        server.command("POST /" + CommonLoan.URL_LOAN_163 + path, handler);
    }

    /** The customer's account has passed every step and the audit: he has the credit line (a starting state). */
    public static void grant(ServerStandIn server, User user) {
        Account account = OF_SERVER.get(server).accountOf(user);
        for (String step : Arrays.asList("person", "work", "mobile", "fund", "credit")) {
            account.status.put(step, PASSED);
        }
        account.audited = true;
    }

    private Account accountOf(User user) {
        return accounts.computeIfAbsent(ServerStandIn.text(user.profile, "CUSTOMER_ID"), id -> new Account());
    }

    private synchronized String newId(String prefix) {
        return prefix + new SimpleDateFormat("yyMMddHHmmss").format(new Date()) + String.format("%04d", ++ids % 10000);
    }

    private static String yuan(long fen) {
        return String.format("%.2f", fen / 100.0);
    }

    private static String time(long ms) {
        return ms == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    private static long fen(Command command, String name) throws Refusal {
        try {
            long fen = Long.parseLong(command.text(name));
            if (fen > 0) {
                return fen;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Refusal("金额有误");
    }

    private static int page(Command command) {
        try {
            return Math.max(1, Integer.parseInt(command.text("page")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static String statusName(String status) {
        switch (status) {
            case "0":
            case "1":
                return "认证中";
            case PASSED:
                return "认证完成";
            case "3":
                return "认证未通过";
            default:
                return "未认证";
        }
    }

    private String step(Account account, String step) {
        String status = account.status.get(step);
        return status == null ? "" : status;
    }

    /** Real name passed and the face on file: USER_STATUS "01" (auth's). */
    private static boolean realnamePassed(User user) {
        return "01".equals(ServerStandIn.text(user.profile, "USER_STATUS"));
    }

    private void requireBefore(User user, Account account, String... steps) throws Refusal {
        if (!realnamePassed(user)) {
            throw new Refusal("请先完成实名认证和人脸认证");
        }
        for (String step : steps) {
            if (!PASSED.equals(step(account, step))) {
                throw new Refusal("请先完成前面的认证");
            }
        }
    }

    /** Body {USERMP, region, city, province} -> AccountAuitBean: the status of the audit and of every step. */
    JsonObject authStatus(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        Account account = accountOf(user);
        String userStatus = ServerStandIn.text(user.profile, "USER_STATUS");
        JsonObject reply = new JsonObject();
        reply.addProperty("accountAuditStatus", account.audited ? PASSED : "");
        reply.addProperty("accountAuditStatusName", account.audited ? "审核通过" : "未审核");
        reply.addProperty("authStatus", userStatus);
        reply.addProperty("authStatusName", realnamePassed(user) ? "认证完成" : "未完成");
        boolean face = "01".equals(userStatus) || "13".equals(userStatus);
        reply.addProperty("faceStatus", face ? "1" : "0");
        reply.addProperty("faceStatusName", face ? "认证完成" : "未认证");
        stepStatus(reply, "customerInfoStatus", step(account, "person"));
        stepStatus(reply, "workInfoStatus", step(account, "work"));
        stepStatus(reply, "houseFundStatus", step(account, "fund"));
        stepStatus(reply, "mobileAuthStatus", step(account, "mobile"));
        stepStatus(reply, "creditStatus", step(account, "credit"));
        return reply;
    }

    private static void stepStatus(JsonObject reply, String name, String status) {
        reply.addProperty(name, status);
        reply.addProperty(name + "Name", statusName(status));
    }

    /** Body {USERMP} -> {auditStatus}: every step passed: the account is audited and gets the credit line. */
    JsonObject accountSave(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        Account account = accountOf(user);
        requireBefore(user, account, "person", "work", "fund", "credit", "mobile");
        account.audited = true;
        JsonObject reply = new JsonObject();
        reply.addProperty("auditStatus", PASSED);
        return reply;
    }

    /**
     * Body {USERMP} -> AccountLoanBean {status, credit_ammount, re_credit_ammount (the line less what
     * is borrowed and not repaid), debting_ammount_7day (due within 7 days or overdue),
     * debting_ammount_all, hasPenaltyOrder}.
     */
    JsonObject account(Command command) throws Refusal {
        Account account = accountOf(MerchantCommands.customer(command));
        long now = System.currentTimeMillis();
        long owed = 0;
        long due7 = 0;
        long dueAll = 0;
        boolean overdue = false;
        for (Loan loan : account.loans) {
            if (loan.paidAt == 0) {
                owed += loan.amount;
                dueAll += payAmount(loan, now);
                if (loan.due - now <= TimeUnit.DAYS.toMillis(7)) {
                    due7 += payAmount(loan, now);
                }
                overdue |= now > loan.due;
            }
        }
        long line = account.audited ? CREDIT_LINE : 0;
        JsonObject reply = new JsonObject();
        reply.addProperty("status", account.audited ? PASSED : "");
        reply.addProperty("credit_ammount", String.valueOf(line));
        reply.addProperty("re_credit_ammount", String.valueOf(Math.max(0, line - owed)));
        reply.addProperty("debting_ammount_7day", String.valueOf(due7));
        reply.addProperty("debting_ammount_all", String.valueOf(dueAll));
        reply.addProperty("hasPenaltyOrder", overdue ? "1" : "0");
        return reply;
    }

    /** Body {USERMP, operate save, education, ismarriage, houseType, provinceid, cityid, areaid, addressDetail} -> PersonAuthBean. */
    JsonObject personSave(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        Account account = accountOf(user);
        requireBefore(user, account);
        for (String name : Arrays.asList("education", "ismarriage", "houseType", "provinceid", "cityid", "areaid",
                "addressDetail")) {
            account.person.addProperty(name, command.text(name));
        }
        account.status.put("person", PASSED);
        return personQuery(command);
    }

    /** Body {USERMP, operate query} -> PersonAuthBean: what was saved, the name of the real-name check, the status. */
    JsonObject personQuery(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        Account account = accountOf(user);
        JsonObject reply = account.person.deepCopy();
        reply.addProperty("name", ServerStandIn.text(user.profile, "REALNAME"));
        stepStatus(reply, "customerInfoStatus", step(account, "person"));
        return reply;
    }

    /** Body {USERMP, operate save, fullname, provinceid, cityid, areaid, addressDetail, phone, zipCode, type} -> WorkAuthBean. */
    JsonObject workSave(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        Account account = accountOf(user);
        requireBefore(user, account, "person");
        for (String name : Arrays.asList("fullname", "provinceid", "cityid", "areaid", "addressDetail", "phone", "zipCode", "type")) {
            account.work.addProperty(name, command.text(name));
        }
        account.status.put("work", PASSED);
        return workQuery(command);
    }

    /** Body {USERMP, operate query} -> WorkAuthBean with workInfoStatus. */
    JsonObject workQuery(Command command) throws Refusal {
        Account account = accountOf(MerchantCommands.customer(command));
        JsonObject reply = account.work.deepCopy();
        reply.addProperty("workInfoStatus", step(account, "work"));
        return reply;
    }

    /** Body {USERMP, operate save, mobile} -> PhoneBean {account, mobileAuthStatus(Name)} and phonestatues. */
    JsonObject mobileSave(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        Account account = accountOf(user);
        requireBefore(user, account, "person", "work", "fund", "credit");
        if (!command.text("mobile").matches("1\\d{10}")) {
            throw new Refusal("请输入正确的手机号码");
        }
        account.mobile = command.text("mobile");
        account.status.put("mobile", PASSED);
        JsonObject reply = mobileQuery(command);
        reply.addProperty("phonestatues", PASSED);
        return reply;
    }

    JsonObject mobileQuery(Command command) throws Refusal {
        Account account = accountOf(MerchantCommands.customer(command));
        JsonObject reply = new JsonObject();
        reply.addProperty("account", account.mobile);
        stepStatus(reply, "mobileAuthStatus", step(account, "mobile"));
        return reply;
    }

    /** Body {USERMP, operate save, account, searchId, taskId} (the credit-data import's task) -> FoundBean. */
    JsonObject fundSave(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        Account account = accountOf(user);
        requireBefore(user, account, "person", "work");
        account.fundAccount = command.text("account");
        account.status.put("fund", PASSED);
        return fundQuery(command);
    }

    JsonObject fundQuery(Command command) throws Refusal {
        Account account = accountOf(MerchantCommands.customer(command));
        JsonObject reply = new JsonObject();
        reply.addProperty("account", account.fundAccount);
        stepStatus(reply, "houseFundStatus", step(account, "fund"));
        return reply;
    }

    /** Body {USERMP, operate save, account, searchId, taskId} -> PersonCreditBean. */
    JsonObject creditSave(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        Account account = accountOf(user);
        requireBefore(user, account, "person", "work", "fund");
        account.creditAccount = command.text("account");
        account.status.put("credit", PASSED);
        return creditQuery(command);
    }

    JsonObject creditQuery(Command command) throws Refusal {
        Account account = accountOf(MerchantCommands.customer(command));
        JsonObject reply = new JsonObject();
        reply.addProperty("account", account.creditAccount);
        stepStatus(reply, "creditStatus", step(account, "credit"));
        return reply;
    }

    /** Body {USERMP} -> {loanCreditcards: [{bankcardNo, bankcardId, bankcode, bankname}]}. */
    JsonObject cardList(Command command) throws Refusal {
        Account account = accountOf(MerchantCommands.customer(command));
        JsonArray cards = new JsonArray();
        for (JsonObject card : account.cards) {
            cards.add(card.deepCopy());
        }
        JsonObject reply = new JsonObject();
        reply.add("loanCreditcards", cards);
        return reply;
    }

    /** Body {USERMP, realName, bankname, bankcode, bankcardNo} -> {}: a credit card in the customer's own name. */
    JsonObject cardSave(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        Account account = accountOf(user);
        String cardNo = command.text("bankcardNo");
        String[] bin = CardCommands.bin(cardNo);
        if (bin == null || !CardCommands.CREDIT.equals(bin[2])) {
            throw new Refusal("请填写您的信用卡卡号");
        }
        if (!command.text("realName").equals(ServerStandIn.text(user.profile, "REALNAME"))) {
            throw new Refusal("持卡人须为实名认证本人");
        }
        for (JsonObject card : account.cards) {
            if (ServerStandIn.text(card, "bankcardNo").equals(cardNo)) {
                throw new Refusal("该信用卡已添加");
            }
        }
        JsonObject card = new JsonObject();
        card.addProperty("bankcardId", newId("C"));
        card.addProperty("bankcardNo", cardNo);
        card.addProperty("bankcode", command.text("bankcode"));
        card.addProperty("bankname", command.text("bankname"));
        account.cards.add(card);
        return new JsonObject();
    }

    /** Body {USERMP} -> {loanTerms: [{termId, termLimit (days)}]}. */
    static JsonObject terms(Command command) throws Refusal {
        MerchantCommands.customer(command);
        JsonArray terms = new JsonArray();
        for (String[] term : TERMS) {
            JsonObject item = new JsonObject();
            item.addProperty("termId", term[0]);
            item.addProperty("termLimit", Integer.parseInt(term[1]));
            terms.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("loanTerms", terms);
        return reply;
    }

    private static int termDays(String termId) throws Refusal {
        for (String[] term : TERMS) {
            if (term[0].equals(termId)) {
                return Integer.parseInt(term[1]);
            }
        }
        throw new Refusal("请选择借款期限");
    }

    private static long fee(long amount, int days) {
        return Math.round(amount * FEE_PER_DAY * days);
    }

    /** Body {USERMP, amount (fen), termId} -> BorrowFeeBean {amount (what reaches the card), fee_ammount}. */
    static JsonObject prepareOrder(Command command) throws Refusal {
        MerchantCommands.customer(command);
        long amount = fen(command, "amount");
        long fee = fee(amount, termDays(command.text("termId")));
        JsonObject reply = new JsonObject();
        reply.addProperty("amount", String.valueOf(amount - fee));
        reply.addProperty("fee_ammount", String.valueOf(fee));
        return reply;
    }

    /**
     * Body {USERMP, amount (fen), termId, bankcardId, longitude, latitude, province_name, city_name,
     * area_name} -> {}: within the line left, to one of the customer's cards: the loan is paid out.
     */
    JsonObject orderSave(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        Account account = accountOf(user);
        long amount = fen(command, "amount");
        int days = termDays(command.text("termId"));
        JsonObject card = null;
        for (JsonObject item : account.cards) {
            if (ServerStandIn.text(item, "bankcardId").equals(command.text("bankcardId"))) {
                card = item;
            }
        }
        if (card == null) {
            throw new Refusal("请选择您的借款信用卡");
        }
        if (!account.audited) {
            throw new Refusal("您的借款账户尚未通过审核");
        }
        synchronized (account) {
            long owed = 0;
            for (Loan loan : account.loans) {
                owed += loan.paidAt == 0 ? loan.amount : 0;
            }
            if (amount > CREDIT_LINE - owed) {
                throw new Refusal("超过最高可借额度");
            }
            Loan loan = new Loan();
            loan.id = newId("L");
            loan.amount = amount;
            loan.fee = fee(amount, days);
            loan.card = card;
            loan.added = System.currentTimeMillis();
            loan.due = loan.added + TimeUnit.DAYS.toMillis(days);
            account.loans.add(loan);
        }
        return new JsonObject();
    }

    private static int overdueDays(Loan loan, long now) {
        return loan.paidAt == 0 && now > loan.due ? (int) TimeUnit.MILLISECONDS.toDays(now - loan.due) + 1 : 0;
    }

    private static long penalty(Loan loan, long now) {
        return Math.round(loan.amount * PENALTY_PER_DAY * overdueDays(loan, now));
    }

    /** What is to be repaid: the amount borrowed and the penalty. */
    private static long payAmount(Loan loan, long now) {
        return loan.amount + penalty(loan, now);
    }

    /** 2 paid out, 3 repaid, 8 overdue. */
    private static int status(Loan loan, long now) {
        return loan.paidAt != 0 ? 3 : now > loan.due ? 8 : 2;
    }

    /** WaitPayBean: a loan as the lists and the detail screens read it. */
    private static JsonObject loan(Loan loan, long now) {
        JsonObject item = new JsonObject();
        item.addProperty("order_id", loan.id);
        item.addProperty("status", status(loan, now));
        item.addProperty("cardno", ServerStandIn.text(loan.card, "bankcardNo"));
        item.addProperty("card_type", "信用卡");
        item.addProperty("bankname", ServerStandIn.text(loan.card, "bankname"));
        item.addProperty("ammount", yuan(loan.amount));
        item.addProperty("actual_ammount", yuan(loan.amount - loan.fee));
        item.addProperty("fee", yuan(loan.fee));
        long pay = loan.paidAt == 0 ? payAmount(loan, now) : 0;
        item.addProperty("pay_ammount", yuan(pay));
        item.addProperty("paid_amount", yuan(loan.paidAt == 0 ? 0 : loan.amount));
        item.addProperty("due_amount", yuan(pay));
        int overdue = overdueDays(loan, now);
        item.addProperty("is_penalty", overdue > 0 ? "1" : "0");
        item.addProperty("penalty_ammount", yuan(penalty(loan, now)));
        item.addProperty("penalty_day", String.valueOf(overdue));
        item.addProperty("re_day", String.valueOf(loan.paidAt != 0 || overdue > 0 ? 0
                : TimeUnit.MILLISECONDS.toDays(loan.due - now) + 1));
        item.addProperty("add_time", time(loan.added));
        item.addProperty("start_time", time(loan.added));
        item.addProperty("plan_pay_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date(loan.due)));
        return item;
    }

    /**
     * Body {USERMP, page, status (the statuses wanted, "2,8"), lateday (only those due within so many
     * days)} -> {loanorders: [WaitPayBean]}, newest first.
     */
    JsonObject orderList(Command command) throws Refusal {
        Account account = accountOf(MerchantCommands.customer(command));
        long now = System.currentTimeMillis();
        List<String> wanted = Arrays.asList(command.text("status").split(","));
        List<JsonObject> found = new ArrayList<>();
        for (int i = account.loans.size() - 1; i >= 0; i--) {
            Loan loan = account.loans.get(i);
            if (!command.text("status").isEmpty() && !wanted.contains(String.valueOf(status(loan, now)))) {
                continue;
            }
            if (!command.text("lateday").isEmpty()
                    && loan.due - now > TimeUnit.DAYS.toMillis(Long.parseLong(command.text("lateday")))) {
                continue;
            }
            found.add(loan(loan, now));
        }
        JsonObject reply = new JsonObject();
        reply.add("loanorders", page(found, page(command)));
        return reply;
    }

    private static JsonArray page(List<JsonObject> all, int page) {
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            rows.add(all.get(i));
        }
        return rows;
    }

    private Loan loanOf(Account account, String id) throws Refusal {
        for (Loan loan : account.loans) {
            if (loan.id.equals(id)) {
                return loan;
            }
        }
        throw new Refusal("订单不存在");
    }

    /** Body {USERMP, order_id} -> WaitPayBean. */
    JsonObject orderDetail(Command command) throws Refusal {
        Account account = accountOf(MerchantCommands.customer(command));
        return loan(loanOf(account, command.text("order_id")), System.currentTimeMillis());
    }

    /**
     * Body {USERMP, order_ids ("id,id"), pay_pass} -> {}: after a passed trade-password check
     * (CHECK_PAY_PWD, which it uses up), the loans are repaid from the balance.
     */
    JsonObject payOrderSave(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        Account account = accountOf(user);
        if (user.payPwdToken.isEmpty()) {
            throw new Refusal("请先验证支付密码");
        }
        long now = System.currentTimeMillis();
        List<Loan> loans = new ArrayList<>();
        long total = 0;
        for (String id : command.text("order_ids").split(",")) {
            Loan loan = loanOf(account, id);
            if (loan.paidAt != 0) {
                throw new Refusal("该借款已还清");
            }
            loans.add(loan);
            total += payAmount(loan, now);
        }
        String orderId = newId("P");
        synchronized (user) {
            if (user.balance < total) {
                throw new Refusal("账户余额不足");
            }
            BillCommands.book(user, orderId, "8", "信用卡代还还款", -total, "");
            user.payPwdToken = "";
        }
        for (Loan loan : loans) {
            loan.paidAt = now;
        }
        JsonObject payOrder = new JsonObject();
        payOrder.addProperty("order_id", orderId);
        payOrder.addProperty("title", "信用卡代还还款");
        payOrder.addProperty("ammount", String.valueOf(total));
        payOrder.addProperty("paytime", time(now));
        payOrder.addProperty("add_time", time(now));
        payOrder.addProperty("status", 1);
        payOrder.addProperty("status_desc", "还款成功");
        payOrder.addProperty("pay_account", "账户余额");
        account.payOrders.add(0, payOrder);
        return new JsonObject();
    }

    /** Body {USERMP, page} -> {payorders: [RepayRecordBean]}, newest first. */
    JsonObject payOrderList(Command command) throws Refusal {
        Account account = accountOf(MerchantCommands.customer(command));
        JsonObject reply = new JsonObject();
        reply.add("payorders", page(account.payOrders, page(command)));
        return reply;
    }

    /** Body {USERMP, order_id} -> RepayRecordDetailBean. */
    JsonObject payOrderDetail(Command command) throws Refusal {
        Account account = accountOf(MerchantCommands.customer(command));
        for (JsonObject payOrder : account.payOrders) {
            if (ServerStandIn.text(payOrder, "order_id").equals(command.text("order_id"))) {
                return payOrder.deepCopy();
            }
        }
        throw new Refusal("订单不存在");
    }
}
