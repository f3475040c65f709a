/*
 * Part of the stand-in for the app's server (see ServerStandIn): the merchant's small loans.
 * Applying (LOAN_INFO_QUERY, LOAN_AUTH_STATUS and the steps: the repayment card checked against
 * the holder's name and an SMS code to its phone LOAN_AUTH_FOUR, the face LOAN_AUTH_FACE, the
 * applicant's information and two contacts LOAN_INFO_POST, the ID card's photos when none are on
 * file LOAN_ID_CARD_AUTH); once every step is done the application is reviewed at once and the
 * credit line CREDIT_LINE granted (LOAN_CREDIT_QUERY). Borrowing (LOAN_GIVE_MONEY_APPLY) draws on
 * the line and pays the amount into the customer's JL e-account; each loan is repaid in monthly
 * periods, computed as the borrowing screen shows them (BorrowLoan1Activity): the first period's
 * interest by the day (DAY_RATE) to the 15th of the next month (of the month after when that is 20
 * days or less away), then equal instalments at MONTH_RATE. The bills (LOAN_ALL_BILL_INFO_QUERY,
 * LOAN_REPAY_PLAN_QUERY); a period is repaid by card on the merchant's reader once its bill is out
 * (BILL_DAYS before its repayment date): LOAN_QUERY_ORDER_STATE, an order LOAN_SWAPY_ORDER, the
 * card payment LOAN_SWAPY (the card charged as by PaymentCommands.charge) and the repayments
 * LOAN_SWAPY_QUERY_ORDER_LIST. A period past its repayment date is overdue and owes PENALTY_RATE
 * of its instalment per day. What is repaid of a loan's principal is free on the line again.
 * Amounts are in fen.
 */
package com.renvora.standin.server;

import com.elrinex.mpos.bean.CommandBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LoanCommands {
    /** The credit line granted to an applicant who completed the application. */
    static final long CREDIT_LINE = 5000000;
    /** Interest: per day in the first period, per month in the others. */
    static final double DAY_RATE = 0.00055, MONTH_RATE = 0.0165;
    /** The terms (months) a loan may run. */
    static final int[] TERMS = {3, 6, 12, 24};
    /** A period's bill is out, and the period may be repaid, from this many days before its repayment date. */
    static final int BILL_DAYS = 10;
    /** Overdue: this part of the instalment per day past the repayment date. */
    static final double PENALTY_RATE = 0.0005;

    /** One customer's application, credit line, loans and repayments. */
    static final class Applicant {
        /** The repayment card (LOAN_AUTH_FOUR), its bank, the phone its code went to; null before. */
        String cardNo;
        String bankName;
        boolean face;
        /** INDUSTRY, JOB_TITLE, CONTACTS as posted; null before. */
        JsonObject info;
        boolean idPhotos;
        /** The credit granted: its order id ("" none) and line. */
        String grantOrderId = "";
        long line;
        final List<Loan> loans = new CopyOnWriteArrayList<>();
        /** Repayment orders by ORDER_ID: the period, its amount, whether paid. */
        final Map<String, Order> orders = new ConcurrentHashMap<>();
        /** The repayments: type ("0" by card), amount, repayTime (yyyyMMddHHmmss); oldest first. */
        final List<JsonObject> repayments = new CopyOnWriteArrayList<>();
    }

    static final class Loan {
        String id;
        long amount;
        LocalDate time;
        final List<Period> periods = new ArrayList<>();
    }

    static final class Period {
        Loan loan;
        String planId;
        int number;
        long capital;
        long instalment;
        LocalDate due;
        boolean repaid;
    }

    static final class Order {
        Period period;
        long amount;
        boolean paid;
    }

    /** The applicants by CUSTOMER_ID. */
    private final Map<String, Applicant> applicants = new ConcurrentHashMap<>();
    /** The handler of each server, for the starting states of the tests (granted, lent). */
    private static final Map<ServerStandIn, LoanCommands> OF_SERVER = Collections.synchronizedMap(new WeakHashMap<ServerStandIn, LoanCommands>());

    private LoanCommands() {
    }

    static void register(ServerStandIn server) {
        LoanCommands commands = new LoanCommands();
        OF_SERVER.put(server, commands);
        server.command(CommandBean.LOAN_INFO_QUERY, "LOAN_INFO_QUERY", commands::infoQuery);
        server.command(CommandBean.LOAN_AUTH_STATUS, "LOAN_AUTH_STATUS", commands::authStatus);
        server.command(CommandBean.LOAN_AUTH_FOUR, "LOAN_AUTH_FOUR", commands::authFour);
        server.command(CommandBean.LOAN_AUTH_FACE, "LOAN_AUTH_FACE", commands::authFace);
        server.command(CommandBean.LOAN_INFO_POST, "LOAN_INFO_POST", commands::infoPost);
        server.command(CommandBean.LOAN_ID_CARD_AUTH, "LOAN_ID_CARD_AUTH", commands::idCardAuth);
        server.command(CommandBean.LOAN_CREDIT_QUERY, "LOAN_CREDIT_QUERY", commands::creditQuery);
        server.command(CommandBean.LOAN_ALL_BILL_INFO_QUERY, "LOAN_ALL_BILL_INFO_QUERY", commands::allBills);
        server.command(CommandBean.LOAN_GIVE_MONEY_APPLY, "LOAN_GIVE_MONEY_APPLY", commands::giveMoney);
        server.command(CommandBean.LOAN_REPAY_PLAN_QUERY, "LOAN_REPAY_PLAN_QUERY", commands::repayPlan);
        server.command(CommandBean.LOAN_QUERY_ORDER_STATE, "LOAN_QUERY_ORDER_STATE", commands::orderState);
        server.command(CommandBean.LOAN_SWAPY_ORDER, "LOAN_SWAPY_ORDER", commands::swapyOrder);
        server.command(CommandBean.LOAN_SWAPY, "LOAN_SWAPY", commands::swapy);
        server.command(CommandBean.LOAN_SWAPY_QUERY_ORDER_LIST, "LOAN_SWAPY_QUERY_ORDER_LIST", commands::repayments);
    }

    /** Body {USERMP, LONGITUDE, LATITUDE} -> {IS_NEW "1" while applying, STATUS ("" / "0" information in / "1" approved), CARD_NO, CARD_NAME}. */
    JsonObject infoQuery(Command command) throws Refusal {
        Applicant applicant = applicant(command);
        JsonObject reply = new JsonObject();
        reply.addProperty("IS_NEW", applicant.grantOrderId.isEmpty() ? "1" : "0");
        reply.addProperty("STATUS", !applicant.grantOrderId.isEmpty() ? "1" : applicant.info != null ? "0" : "");
        reply.addProperty("CARD_NO", applicant.cardNo != null ? applicant.cardNo : "");
        reply.addProperty("CARD_NAME", applicant.bankName != null ? applicant.bankName : "");
        return reply;
    }

    /** Body {USERMP, ...} -> {BANK_STATUS, FACE_STATUS, CERT_VALID_STATUS}: "0" done, "1" still to do. */
    JsonObject authStatus(Command command) throws Refusal {
        Applicant applicant = applicant(command);
        JsonObject reply = new JsonObject();
        reply.addProperty("BANK_STATUS", applicant.cardNo != null ? "0" : "1");
        reply.addProperty("FACE_STATUS", applicant.face ? "0" : "1");
        reply.addProperty("CERT_VALID_STATUS", certValid(command.user(), applicant) ? "0" : "1");
        return reply;
    }

    /**
     * Body {USERMP, NAME, CARD_NO, PHONE, VERIFY_CODE, ...} -> {STATUS "0"} (the card is the
     * repayment card now), else {STATUS "1", RetMsg}. A wrong code is refused.
     */
    JsonObject authFour(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        Applicant applicant = applicant(command);
        AccountCommands.useCode(command.server, command.text("PHONE"), command.text("VERIFY_CODE"));
        String[] bin = CardCommands.bin(command.text("CARD_NO"));
        JsonObject reply = new JsonObject();
        if (!command.text("NAME").equals(ServerStandIn.text(user.profile, "REALNAME"))) {
            return status(reply, "1", "姓名与实名信息不符");
        }
        if (bin == null) {
            return status(reply, "1", "暂不支持该银行卡");
        }
        applicant.cardNo = command.text("CARD_NO");
        applicant.bankName = bin[0];
        return status(reply, "0", "");
    }

    /** Body {USERMP, PIC (data URI), TYPE, NAME, ID, ...} -> {STATUS "0"}, else {STATUS "1", RetMsg}. */
    JsonObject authFace(Command command) throws Refusal {
        Applicant applicant = applicant(command);
        JsonObject reply = new JsonObject();
        if (applicant.cardNo == null) {
            return status(reply, "1", "请先绑定还款卡");
        }
        if (command.text("PIC").replaceFirst("data:image/jpg;base64,", "").isEmpty()) {
            return status(reply, "1", "未收到人脸照片");
        }
        applicant.face = true;
        return status(reply, "0", "");
    }

    /**
     * Body {USERMP, INDUSTRY, JOB_TITLE, CONTACTS [{name, phone, relationship} x2], ...} ->
     * {CERT_STATUS "1" when the ID card's photos are still needed, else "0"}.
     */
    JsonObject infoPost(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        Applicant applicant = applicant(command);
        JsonElement contacts = command.body.get("CONTACTS");
        if (command.text("INDUSTRY").isEmpty() || command.text("JOB_TITLE").isEmpty()
                || contacts == null || !contacts.isJsonArray() || contacts.getAsJsonArray().size() < 2) {
            throw new Refusal("请完善个人资料");
        }
        JsonObject info = new JsonObject();
        info.addProperty("INDUSTRY", command.text("INDUSTRY"));
        info.addProperty("JOB_TITLE", command.text("JOB_TITLE"));
        info.add("CONTACTS", contacts.deepCopy());
        applicant.info = info;
        review(command.server, user, applicant);
        JsonObject reply = new JsonObject();
        reply.addProperty("CERT_STATUS", certValid(user, applicant) ? "0" : "1");
        return reply;
    }

    /** Body {USERMP, ID_FRONT, ID_BACK (data URIs)} -> {}. */
    JsonObject idCardAuth(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        Applicant applicant = applicant(command);
        if (command.text("ID_FRONT").isEmpty() || command.text("ID_BACK").isEmpty()) {
            throw new Refusal("请上传身份证正反面照片");
        }
        applicant.idPhotos = true;
        review(command.server, user, applicant);
        return new JsonObject();
    }

    /** Body {USERMP, ...} -> {STATUS "2" granted / "-1" none, LOAN_AMOUNT (what is free on the line), GRANT_ORDER_ID}. */
    JsonObject creditQuery(Command command) throws Refusal {
        Applicant applicant = applicant(command);
        JsonObject reply = new JsonObject();
        reply.addProperty("STATUS", applicant.grantOrderId.isEmpty() ? "-1" : "2");
        reply.addProperty("LOAN_AMOUNT", String.valueOf(available(applicant)));
        reply.addProperty("GRANT_ORDER_ID", applicant.grantOrderId);
        return reply;
    }

    /**
     * Body {USERMP, ...} -> {OVERDUE_FLAG, AMOUNT (due in all), DATAS [the bill of each loan not yet
     * repaid, its first unpaid period: period, plan_id, amount, loan_order_id, capital, interest,
     * status, loanTime, repay_time, overdue_flag, loan_amount]}, the earliest repayment date first.
     */
    JsonObject allBills(Command command) throws Refusal {
        Applicant applicant = applicant(command);
        LocalDate today = LocalDate.now();
        List<Period> bills = new ArrayList<>();
        for (Loan loan : applicant.loans) {
            Period period = current(loan);
            if (period != null) {
                bills.add(period);
            }
        }
        bills.sort((a, b) -> a.due.compareTo(b.due));
        JsonArray datas = new JsonArray();
        long amount = 0;
        boolean overdue = false;
        for (Period period : bills) {
            JsonObject bill = new JsonObject();
            bill.addProperty("period", String.valueOf(period.number));
            bill.addProperty("plan_id", period.planId);
            bill.addProperty("amount", String.valueOf(total(period, today)));
            bill.addProperty("loan_order_id", period.loan.id);
            bill.addProperty("capital", String.valueOf(period.capital));
            bill.addProperty("interest", String.valueOf(period.instalment - period.capital));
            boolean late = period.due.isBefore(today);
            bill.addProperty("status", (late ? "W" : "") + (period.due.getMonth() == today.getMonth() ? "M" : "W"));
            bill.addProperty("loanTime", period.loan.time.toString());
            bill.addProperty("repay_time", period.due.toString());
            bill.addProperty("overdue_flag", late ? "1" : "0");
            bill.addProperty("loan_amount", String.valueOf(period.loan.amount));
            datas.add(bill);
            amount += total(period, today);
            overdue |= late;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("OVERDUE_FLAG", overdue ? "1" : "0");
        reply.addProperty("AMOUNT", String.valueOf(amount));
        reply.add("DATAS", datas);
        return reply;
    }

    /**
     * Body {USERMP, AMOUNT (fen), PERIOD (months), GRANT_ORDER_ID, USE_REMARK, ...} -> {}: a new
     * loan on the credit line, paid into the e-account.
     */
    JsonObject giveMoney(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        Applicant applicant = applicant(command);
        if (applicant.grantOrderId.isEmpty() || !applicant.grantOrderId.equals(command.text("GRANT_ORDER_ID"))) {
            throw new Refusal("授信信息有误，请重新申请");
        }
        long amount = PaymentCommands.fen(command.text("AMOUNT"));
        int months = (int) PaymentCommands.fen(command.text("PERIOD"));
        boolean term = false;
        for (int allowed : TERMS) {
            term |= allowed == months;
        }
        if (!term) {
            throw new Refusal("借款期限有误");
        }
        synchronized (applicant) {
            if (amount <= 0 || amount > available(applicant)) {
                throw new Refusal("可借额度不足");
            }
            String customerId = ServerStandIn.text(user.profile, "CUSTOMER_ID");
            if (!JLCardCommands.payIn(command.server, customerId, amount)) {
                throw new Refusal("请先开通电子账户");
            }
            applicant.loans.add(loan(command.server, amount, months, LocalDate.now()));
        }
        return new JsonObject();
    }

    /**
     * Body {USERMP, LOAN_ORDER_ID, QUERY_TYPE, ...} -> {DATAS {LOAN_AMOUNT, LOAN_TIME (yyyy-MM-dd),
     * DETAILS [{repayed "0", count, amount, currentPeriod, list}, {repayed "1", ...}]}}, each list
     * of {period, planId, loanOrderId, amount, amountTotal (with the penalty), repayTime,
     * overdue_flag, repayed}.
     */
    JsonObject repayPlan(Command command) throws Refusal {
        Applicant applicant = applicant(command);
        Loan loan = null;
        for (Loan known : applicant.loans) {
            if (known.id.equals(command.text("LOAN_ORDER_ID"))) {
                loan = known;
            }
        }
        if (loan == null) {
            throw new Refusal("借款不存在");
        }
        LocalDate today = LocalDate.now();
        Period current = current(loan);
        JsonArray details = new JsonArray();
        for (boolean repaid : new boolean[]{false, true}) {
            JsonArray list = new JsonArray();
            long amount = 0;
            for (Period period : loan.periods) {
                if (period.repaid == repaid) {
                    JsonObject row = new JsonObject();
                    row.addProperty("period", String.valueOf(period.number));
                    row.addProperty("planId", period.planId);
                    row.addProperty("loanOrderId", loan.id);
                    row.addProperty("amount", String.valueOf(period.instalment));
                    row.addProperty("amountTotal", String.valueOf(total(period, today)));
                    row.addProperty("repayTime", period.due.toString());
                    row.addProperty("overdue_flag", !repaid && period.due.isBefore(today) ? "1" : "0");
                    row.addProperty("repayed", repaid ? "1" : "0");
                    list.add(row);
                    amount += total(period, today);
                }
            }
            JsonObject group = new JsonObject();
            group.addProperty("repayed", repaid ? "1" : "0");
            group.addProperty("count", String.valueOf(list.size()));
            group.addProperty("amount", String.valueOf(amount));
            group.addProperty("currentPeriod", current != null ? String.valueOf(current.number) : "");
            group.add("list", list);
            details.add(group);
        }
        JsonObject datas = new JsonObject();
        datas.addProperty("LOAN_AMOUNT", String.valueOf(loan.amount));
        datas.addProperty("LOAN_TIME", loan.time.toString());
        datas.add("DETAILS", details);
        JsonObject reply = new JsonObject();
        reply.add("DATAS", datas);
        return reply;
    }

    /** Body {USERMP, AMOUNT, PLAN_ID, LOAN_ORDER_ID, ...} -> {DATAS {STATUS "1" the period may be repaid now, else "0"}}. */
    JsonObject orderState(Command command) throws Refusal {
        Period period = period(applicant(command), command.text("PLAN_ID"));
        JsonObject datas = new JsonObject();
        datas.addProperty("STATUS", due(period) ? "1" : "0");
        JsonObject reply = new JsonObject();
        reply.add("DATAS", datas);
        return reply;
    }

    /** Body {USERMP, AMOUNT (fen), PLAN_ID, ...} -> {ORDER_ID}: the order the card payment repays the period with. */
    JsonObject swapyOrder(Command command) throws Refusal {
        Applicant applicant = applicant(command);
        Period period = period(applicant, command.text("PLAN_ID"));
        if (!due(period)) {
            throw new Refusal("到还款日才能还款哦");
        }
        long amount = total(period, LocalDate.now());
        if (PaymentCommands.fen(command.text("AMOUNT")) != amount) {
            throw new Refusal("还款金额有误");
        }
        Order order = new Order();
        order.period = period;
        order.amount = amount;
        String orderId = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + command.server.newId(6).toUpperCase();
        applicant.orders.put(orderId, order);
        JsonObject reply = new JsonObject();
        reply.addProperty("ORDER_ID", orderId);
        return reply;
    }

    /**
     * The card payment of a repayment order on the merchant's reader: Body = the reader's trade
     * data {USERMP, POSSN, ORDERID, BIT2, BIT4, BIT52, BIT64, PAYMONEY, SIGNPIC, ...} -> {BIT39,
     * RETURNMSG, FUNDSTATE "0" and FEE "0" when repaid}.
     */
    JsonObject swapy(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        Applicant applicant = applicant(command);
        Order order = applicant.orders.get(command.text("ORDERID"));
        if (order == null) {
            throw new Refusal("订单不存在");
        }
        String code;
        synchronized (applicant) {
            if (order.paid || order.period.repaid) {
                code = "94";
            } else if (PaymentCommands.fen(PaymentCommands.decode(command.text("BIT4"))) != order.amount) {
                code = "13";
            } else {
                code = PaymentCommands.charge(command, user, PaymentCommands.decode(command.text("BIT2")), order.amount);
            }
            if ("00".equals(code)) {
                order.paid = true;
                order.period.repaid = true;
                JsonObject repayment = new JsonObject();
                repayment.addProperty("type", "0");
                repayment.addProperty("amount", String.valueOf(order.amount));
                repayment.addProperty("repayTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                applicant.repayments.add(repayment);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("BIT39", code);
        reply.addProperty("RETURNMSG", PaymentCommands.message(code));
        if ("00".equals(code)) {
            reply.addProperty("FUNDSTATE", "0");
            reply.addProperty("FEE", "0");
        }
        return reply;
    }

    /** Body {USERMP, ...} -> {DATAS [{type, amount, repayTime}]}: the repayments, newest first. */
    JsonObject repayments(Command command) throws Refusal {
        Applicant applicant = applicant(command);
        JsonArray datas = new JsonArray();
        for (int i = applicant.repayments.size() - 1; i >= 0; i--) {
            datas.add(applicant.repayments.get(i).deepCopy());
        }
        JsonObject reply = new JsonObject();
        reply.add("DATAS", datas);
        return reply;
    }

    /**
     * The state a completed application leaves: the user's repayment card and the credit
     * line granted. For the tests' starting state.
     */
    public static void granted(ServerStandIn server, User user, String cardNo) {
        Applicant applicant = OF_SERVER.get(server).applicantOf(user);
        applicant.cardNo = cardNo;
        applicant.bankName = CardCommands.bin(cardNo)[0];
        applicant.face = true;
        applicant.info = new JsonObject();
        applicant.idPhotos = true;
        grant(server, applicant);
    }

    /** A loan of the user borrowed on that day, for the tests' starting state; its LOAN_ORDER_ID. */
    public static String lent(ServerStandIn server, User user, long amount, int months, LocalDate on) {
        Loan loan = loan(server, amount, months, on);
        OF_SERVER.get(server).applicantOf(user).loans.add(loan);
        return loan.id;
    }

    /** A new loan with its repayment plan as BorrowLoan1Activity computes it. */
    private static Loan loan(ServerStandIn server, long amount, int months, LocalDate on) {
        Loan loan = new Loan();
        loan.id = "L" + on.toString().replace("-", "") + server.newId(8).toUpperCase();
        loan.amount = amount;
        loan.time = on;
        double principal = amount / 100.0;
        double growth = Math.pow(1 + MONTH_RATE, months);
        int firstDays = on.lengthOfMonth() - on.getDayOfMonth() + 15;
        if (on.getDayOfMonth() > 15 && firstDays <= 20) {
            firstDays = on.lengthOfMonth() - on.getDayOfMonth() + on.plusMonths(1).lengthOfMonth() + 15;
        }
        LocalDate firstDue = on.plusDays(firstDays);
        long capitalLeft = amount;
        for (int i = 0; i < months; i++) {
            Period period = new Period();
            period.loan = loan;
            period.planId = loan.id + String.format("%02d", i + 1);
            period.number = i + 1;
            double capital = principal * MONTH_RATE * Math.pow(1 + MONTH_RATE, i) / (growth - 1);
            double instalment = i == 0 ? principal * DAY_RATE * firstDays + capital
                    : growth * principal * MONTH_RATE / (growth - 1);
            period.capital = i == months - 1 ? capitalLeft : Math.round(capital * 100);
            capitalLeft -= period.capital;
            period.instalment = Math.round(instalment * 100);
            period.due = firstDue.plusMonths(i);
            loan.periods.add(period);
        }
        return loan;
    }

    /** Every step done: the application is approved and the credit line granted. */
    private static void review(ServerStandIn server, User user, Applicant applicant) {
        if (applicant.grantOrderId.isEmpty() && applicant.cardNo != null && applicant.face && applicant.info != null
                && certValid(user, applicant)) {
            grant(server, applicant);
        }
    }

    private static void grant(ServerStandIn server, Applicant applicant) {
        applicant.grantOrderId = "G" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + server.newId(6).toUpperCase();
        applicant.line = CREDIT_LINE;
    }

    /** The ID card is on file: its photos from the real-name authentication, or sent for the loan. */
    private static boolean certValid(User user, Applicant applicant) {
        return applicant.idPhotos || (!ServerStandIn.text(user.profile, "ID_FRONT").isEmpty()
                && !ServerStandIn.text(user.profile, "ID_BACK").isEmpty());
    }

    /** What is free on the credit line: the line less the principal not yet repaid. */
    private static long available(Applicant applicant) {
        long owed = 0;
        for (Loan loan : applicant.loans) {
            for (Period period : loan.periods) {
                owed += period.repaid ? 0 : period.capital;
            }
        }
        return Math.max(0, applicant.line - owed);
    }

    /** The first period of the loan not yet repaid, or null. */
    private static Period current(Loan loan) {
        for (Period period : loan.periods) {
            if (!period.repaid) {
                return period;
            }
        }
        return null;
    }

    /** The period may be repaid now: not yet repaid and its bill is out. */
    private static boolean due(Period period) {
        return !period.repaid && !LocalDate.now().isBefore(period.due.minusDays(BILL_DAYS));
    }

    /** What the period costs on that day: its instalment, with the penalty when overdue. */
    private static long total(Period period, LocalDate day) {
        long late = period.repaid ? 0 : Math.max(0, ChronoUnit.DAYS.between(period.due, day));
        return period.instalment + Math.round(period.instalment * PENALTY_RATE * late);
    }

    private static Period period(Applicant applicant, String planId) throws Refusal {
        for (Loan loan : applicant.loans) {
            for (Period period : loan.periods) {
                if (period.planId.equals(planId)) {
                    return period;
                }
            }
        }
        throw new Refusal("还款计划不存在");
    }

    private static JsonObject status(JsonObject reply, String status, String message) {
        reply.addProperty("STATUS", status);
        reply.addProperty("RetMsg", message);
        return reply;
    }

    /** The logged-in customer's application (USERMP must name him). */
    private Applicant applicant(Command command) throws Refusal {
        return applicantOf(MerchantCommands.customer(command));
    }

    private Applicant applicantOf(User user) {
        return applicants.computeIfAbsent(ServerStandIn.text(user.profile, "CUSTOMER_ID"), id -> new Applicant());
    }
}
