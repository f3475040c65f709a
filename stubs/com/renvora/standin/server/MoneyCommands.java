/*
 * Part of the stand-in for the app's server (see ServerStandIn): cashing out the balance to the
 * settlement card: QUERY_CASH_BASE_INFO, CASH_STATUS_AND_FEE and USER_CASH_OUT. The trade
 * password is checked before by CHECK_PAY_PWD, whose TokenID (User.payPwdToken) the cash-out
 * carries. A cash-out takes its amount off User.balance and is kept in User.cashOuts; the card
 * gets the amount less the fee.
 */
package com.renvora.standin.server;

import com.elrinex.mpos.bean.CommandBean;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class MoneyCommands {
    /** Fee of a quick cash-out (ORDERTYPE "2"), in fen; other cash-outs are free. */
    static final long QUICK_FEE = 200;
    static final String QUICK = "快速提现";

    private MoneyCommands() {
    }

    static void register(ServerStandIn server) {
        server.command(CommandBean.QUERY_CASH_BASE_INFO, "QUERY_CASH_BASE_INFO", MoneyCommands::cashBaseInfo);
        server.command(CommandBean.CASH_STATUS_AND_FEE, "CASH_STATUS_AND_FEE", MoneyCommands::cashStatusAndFee);
        server.command(CommandBean.USER_CASH_OUT, "USER_CASH_OUT", MoneyCommands::cashOut);
    }

    /**
     * Body {USERMP} -> {TIPFLAG "0", CASHMSG {QUICK, COMMON}, BANK {BANKCODE, CARDNO, BANKNAME}}
     * (the settlement card), or {TIPFLAG "1", TIPMSG} when there is none to cash out to.
     */
    static JsonObject cashBaseInfo(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        JsonObject reply = new JsonObject();
        if (ServerStandIn.text(user.profile, "CARDNO").isEmpty()) {
            reply.addProperty("TIPFLAG", "1");
            reply.addProperty("TIPMSG", "您还没有结算卡，暂不能提现");
            return reply;
        }
        reply.addProperty("TIPFLAG", "0");
        JsonObject cashMsg = new JsonObject();
        cashMsg.addProperty("QUICK", QUICK + "每笔收取" + yuan(QUICK_FEE) + "元手续费");
        cashMsg.addProperty("COMMON", "普通提现免手续费");
        reply.add("CASHMSG", cashMsg);
        JsonObject bank = new JsonObject();
        bank.addProperty("BANKCODE", ServerStandIn.text(user.profile, "BANKCODE"));
        bank.addProperty("CARDNO", ServerStandIn.text(user.profile, "CARDNO"));
        bank.addProperty("BANKNAME", ServerStandIn.text(user.profile, "BRANCHNAME"));
        reply.add("BANK", bank);
        return reply;
    }

    /**
     * Body {USERMP, TXAMT (fen), ORDERTYPE} -> {FLAG, MESSAGE}: "2" and why when the amount cannot
     * be cashed out, "3" and the fee to confirm, "0" when there is no fee.
     */
    static JsonObject cashStatusAndFee(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        long amount = PaymentCommands.fen(command.text("TXAMT"));
        long fee = fee(command.text("ORDERTYPE"));
        JsonObject reply = new JsonObject();
        String refusal = refusal(user, amount, fee);
        if (refusal != null) {
            reply.addProperty("FLAG", "2");
            reply.addProperty("MESSAGE", refusal);
        } else if (fee > 0) {
            reply.addProperty("FLAG", "3");
            reply.addProperty("MESSAGE", QUICK + "将收取" + yuan(fee) + "元的手续费，是否继续提现？");
        } else {
            reply.addProperty("FLAG", "0");
            reply.addProperty("MESSAGE", "");
        }
        return reply;
    }

    /**
     * TokenID = the token of CHECK_PAY_PWD; Body {USERMP, ORDERTYPE, TXAMT (fen), PAYPWD, REMARK,
     * LATITUDE, LONGITUDE} -> {MESSAGE (when it arrives), CARDNO, BANKNAME, AMOUNT, FEE (fen),
     * TIME, ORDERTYPE (its name)}.
     */
    static JsonObject cashOut(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        String token = ServerStandIn.text(command.envelope, "TokenID");
        if (token.isEmpty() || !token.equals(user.payPwdToken)) {
            throw new Refusal("请先验证支付密码");
        }
        user.payPwdToken = "";
        long amount = PaymentCommands.fen(command.text("TXAMT"));
        long fee = fee(command.text("ORDERTYPE"));
        JsonObject cashOut = new JsonObject();
        synchronized (user) {
            String refusal = refusal(user, amount, fee);
            if (refusal != null) {
                throw new Refusal(refusal);
            }
            user.balance -= amount;
            Date now = new Date();
            cashOut.addProperty("ORDERID", "C" + new SimpleDateFormat("yyyyMMddHHmmss").format(now)
                    + ServerStandIn.text(user.profile, "CUSTOMER_ID") + user.cashOuts.size());
            cashOut.addProperty("AMOUNT", amount);
            cashOut.addProperty("FEE", fee);
            cashOut.addProperty("TIME", new SimpleDateFormat("yyyyMMddHHmmss").format(now));
            cashOut.addProperty("CARDNO", ServerStandIn.text(user.profile, "CARDNO"));
            cashOut.addProperty("BANKNAME", ServerStandIn.text(user.profile, "BRANCHNAME"));
            cashOut.addProperty("ORDERTYPE", fee > 0 ? QUICK : "普通提现");
            user.cashOuts.add(cashOut);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("MESSAGE", fee > 0 ? "预计2小时内到账" : "预计下一个工作日到账");
        reply.addProperty("CARDNO", ServerStandIn.text(cashOut, "CARDNO"));
        reply.addProperty("BANKNAME", ServerStandIn.text(cashOut, "BANKNAME"));
        reply.addProperty("AMOUNT", String.valueOf(amount));
        reply.addProperty("FEE", String.valueOf(fee));
        reply.addProperty("TIME", BillCommands.time(ServerStandIn.text(cashOut, "TIME")));
        reply.addProperty("ORDERTYPE", ServerStandIn.text(cashOut, "ORDERTYPE"));
        return reply;
    }

    static long fee(String orderType) {
        return "2".equals(orderType) ? QUICK_FEE : 0;
    }

    /** Why the amount cannot be cashed out, or null. */
    static String refusal(User user, long amount, long fee) {
        if (ServerStandIn.text(user.profile, "CARDNO").isEmpty()) {
            return "您还没有结算卡，暂不能提现";
        }
        if (amount > user.balance) {
            return "可提现余额不足";
        }
        if (amount <= fee) {
            return "提现金额须大于手续费" + yuan(fee) + "元";
        }
        return null;
    }

    static String yuan(long fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }
}
