/*
 * Part of the stand-in for the app's server (see ServerStandIn): the service deposit, answered on
 * the deposit server: GET_MY_DEPOSIT_INFO (3102), an order for it DEPOSIT_CREATE_ORDER_ID (3107),
 * paid by card on the merchant's reader DEPOSIT_PAY (3108, the card charged as by
 * PaymentCommands.charge), and its refund BACK_DEPOSIT (3106) into the balance once the card
 * takings within PERIOD reached TARGET and the period is over. The deposit of a customer is
 * User.depositStatus and User.depositPaidAt.
 */
package com.renvora.standin.server;

import com.elrinex.mpos.bean.CommandBean;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public final class DepositCommands {
    /** The deposit asked of a merchant, in fen. */
    static final long AMOUNT = 19900;
    /** The card takings (fen) within PERIOD after paying that earn the deposit back. */
    static final long TARGET = 5000000;
    static final long PERIOD = TimeUnit.DAYS.toMillis(365);

    /** The deposit orders (DEPOSIT_CREATE_ORDER_ID) by ORDERID: CUSTOMER_ID, STATUS ("0" open, "1" paid). */
    private final Map<String, JsonObject> orders = new ConcurrentHashMap<>();

    private DepositCommands() {
    }

    static void register(ServerStandIn server) {
        DepositCommands commands = new DepositCommands();
        server.command(CommandBean.GET_MY_DEPOSIT_INFO, "GET_MY_DEPOSIT_INFO", DepositCommands::depositInfo);
        server.command(CommandBean.DEPOSIT_CREATE_ORDER_ID, "DEPOSIT_CREATE_ORDER_ID", commands::createOrder);
        server.command(CommandBean.DEPOSIT_PAY, "DEPOSIT_PAY", commands::pay);
        server.command(CommandBean.BACK_DEPOSIT, "BACK_DEPOSIT", DepositCommands::backDeposit);
    }

    /**
     * Body {USERMP} -> {STATUS: 0 not paid, 1 paid, 2 refunded; RENT_AMOUNT, TARGET_AMOUNT,
     * CURRENT_AMOUNTS (card takings within the period), in fen; EXPIRE_TIME
     * (yyyy-MM-dd, the end of the period, "" when not paid); IS_EXPIRE and IS_FINISH: 1 when the
     * period is over, when the takings reached the target}.
     */
    static JsonObject depositInfo(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        long current = takings(user);
        long expires = user.depositPaidAt + PERIOD;
        JsonObject reply = new JsonObject();
        reply.addProperty("STATUS", user.depositStatus);
        reply.addProperty("RENT_AMOUNT", AMOUNT);
        reply.addProperty("TARGET_AMOUNT", TARGET);
        reply.addProperty("CURRENT_AMOUNTS", current);
        reply.addProperty("EXPIRE_TIME", user.depositStatus == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd").format(new Date(expires)));
        reply.addProperty("IS_EXPIRE", user.depositStatus != 0 && System.currentTimeMillis() > expires ? 1 : 0);
        reply.addProperty("IS_FINISH", current >= TARGET ? 1 : 0);
        return reply;
    }

    /** The card takings (fen) within the period of the deposit paid; 0 while none is paid. */
    static long takings(User user) {
        long sum = 0;
        for (JsonObject payment : user.payments) {
            try {
                long time = new SimpleDateFormat("yyyyMMddHHmmss").parse(ServerStandIn.text(payment, "TIME")).getTime();
                if (user.depositStatus != 0 && "card".equals(ServerStandIn.text(payment, "TYPE"))
                        && "00".equals(ServerStandIn.text(payment, "BIT39"))
                        && time >= user.depositPaidAt && time <= user.depositPaidAt + PERIOD) {
                    sum += payment.get("AMOUNT").getAsLong();
                }
            } catch (ParseException e) {
                // no time: takes no part
            }
        }
        return sum;
    }

    /** Body {USERMP} -> {ORDERID, AMOUNT (fen)}: a new order for the deposit. */
    JsonObject createOrder(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        String orderId = "D" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + command.server.newId(6).toUpperCase();
        JsonObject order = new JsonObject();
        order.addProperty("CUSTOMER_ID", ServerStandIn.text(user.profile, "CUSTOMER_ID"));
        order.addProperty("STATUS", "0");
        orders.put(orderId, order);
        JsonObject reply = new JsonObject();
        reply.addProperty("ORDERID", orderId);
        reply.addProperty("AMOUNT", String.valueOf(AMOUNT));
        return reply;
    }

    /**
     * The card payment of a deposit order (OrderConfirmByNFCActivity), Body = the reader's trade
     * data as for MPOS_CONSUME {USERMP, POSSN, ORDERID, BIT2, BIT4, BIT52, BIT64, ...} -> {BIT39
     * "00" paid (else the refusal code), RETURNMSG, FUNDSTATE "0" when paid}: the deposit is paid now.
     */
    JsonObject pay(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        JsonObject order = orders.get(command.text("ORDERID"));
        if (order == null || !ServerStandIn.text(user.profile, "CUSTOMER_ID").equals(ServerStandIn.text(order, "CUSTOMER_ID"))) {
            throw new Refusal("订单不存在");
        }
        String code;
        if (!"0".equals(ServerStandIn.text(order, "STATUS"))) {
            code = "94";
        } else if (PaymentCommands.fen(PaymentCommands.decode(command.text("BIT4"))) != AMOUNT) {
            code = "13";
        } else {
            code = PaymentCommands.charge(command, user, PaymentCommands.decode(command.text("BIT2")), AMOUNT);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("BIT39", code);
        reply.addProperty("RETURNMSG", PaymentCommands.message(code));
        if ("00".equals(code)) {
            order.addProperty("STATUS", "1");
            user.depositStatus = 1;
            user.depositPaidAt = System.currentTimeMillis();
            reply.addProperty("FUNDSTATE", "0");
        }
        return reply;
    }

    /**
     * Body {USERMP} -> {STATUS "0"}: the deposit goes back into the balance, when paid, its takings
     * reached TARGET and its period is over; refused otherwise.
     */
    static JsonObject backDeposit(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        if (user.depositStatus != 1 || takings(user) < TARGET || System.currentTimeMillis() <= user.depositPaidAt + PERIOD) {
            throw new Refusal("未达到服务保证金退还条件");
        }
        user.depositStatus = 2;
        String orderId = "R" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + command.server.newId(6).toUpperCase();
        BillCommands.book(user, orderId, BillCommands.DEPOSIT_BACK, "服务保证金退还", AMOUNT, "");
        JsonObject reply = new JsonObject();
        reply.addProperty("STATUS", "0");
        return reply;
    }
}
