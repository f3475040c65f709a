/*
 * Part of the stand-in for the app's server (see ServerStandIn): the older marketing screens.
 * AD_LIST (the old home tab HomePageFragment's banner, whose ads ADActivity shows): one ad for each
 * of the goods on sale (GoodsCommands.GOODS), its picture on this server, leading to that goods' order.
 * LUCKY_TABLE (LuckyTurnTableActivity, the lucky wheel): the wheel's gifts (coupons for a device
 * order, with their pictures) and the prize the customer won today; the first request of a day
 * draws it and adds it to the customer's coupons (shop's GoodsCommands.COUPONS, which GETGIFT and
 * the device order read), later requests that day hand back the same prize.
 */
package com.renvora.standin.server;

import com.elrinex.mpos.bean.CommandBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MarketingCommands {
    /** The wheel's gifts: name, G_TYPE (as GoodsCommands' coupons: 1 so much off), value (yuan). */
    private static final Object[][] GIFTS = {{"10元代金券", 1, 10}, {"20元代金券", 1, 20}, {"50元代金券", 1, 50}};
    /** The picture of every gift, under ServerStandIn.FILES. */
    private static final String PICTURE = "images/advise/safety.png";

    /** The prize each customer drew, by CUSTOMER_ID: {day yyyyMMdd, index of the gift}. */
    private final Map<String, String[]> draws = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private MarketingCommands() {
    }

    static void register(ServerStandIn server) {
        server.command(CommandBean.AD_LIST, "AD_LIST", MarketingCommands::ads);
        server.command(CommandBean.LUCKY_TABLE, "LUCKY_TABLE", new MarketingCommands()::luckyTable);
    }

    /**
     * Body {USERMP} -> {AD: [{ADID (1, 2, ...), TAG "GOODS", SKIP_ADDRESS (the GOODSID), IMAGE_BIG and
     * IMAGE_SMAILL (the goods' picture on this server)}]}.
     */
    static JsonObject ads(Command command) throws Refusal {
        MerchantCommands.customer(command);
        JsonArray goods;
        try {
            goods = JsonParser.parseString(new String(Files.readAllBytes(new File(GoodsCommands.GOODS).toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("goods");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        JsonArray ads = new JsonArray();
        for (JsonElement element : goods) {
            JsonObject item = element.getAsJsonObject();
            JsonElement picture = command.server.onThisServer(new JsonPrimitive("/" + ServerStandIn.text(item, "IMG")));
            JsonObject ad = new JsonObject();
            ad.addProperty("ADID", String.valueOf(ads.size() + 1));
            ad.addProperty("TAG", "GOODS");
            ad.addProperty("SKIP_ADDRESS", ServerStandIn.text(item, "GOODSID"));
            ad.add("IMAGE_BIG", picture);
            ad.add("IMAGE_SMAILL", picture.deepCopy());
            ads.add(ad);
        }
        JsonObject reply = new JsonObject();
        reply.add("AD", ads);
        return reply;
    }

    /** Body {USERMP} -> {MESSAGE, PRIZE: {GIFTNAME, GIFTVALUE}, GIFT: [{GIFTNAME, GIFTVALUE, IMG (data URI)}]}. */
    JsonObject luckyTable(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        String customerId = ServerStandIn.text(user.profile, "CUSTOMER_ID");
        String today = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
        String[] draw = draws.get(customerId);
        boolean drawn = draw != null && draw[0].equals(today);
        if (!drawn) {
            draw = new String[]{today, String.valueOf(random.nextInt(GIFTS.length))};
            draws.put(customerId, draw);
            Object[] gift = GIFTS[Integer.parseInt(draw[1])];
            Calendar end = Calendar.getInstance();
            end.add(Calendar.DAY_OF_MONTH, 30);
            JsonObject coupon = new JsonObject();
            coupon.addProperty("CUSGIFTID", command.server.newId(8));
            coupon.addProperty("GIFT_TYPE", (String) gift[0]);
            coupon.addProperty("G_TYPE", (Integer) gift[1]);
            coupon.addProperty("GIFTVALUE", (Integer) gift[2]);
            coupon.addProperty("START_DATE", today);
            coupon.addProperty("END_DATE", new SimpleDateFormat("yyyyMMdd").format(end.getTime()));
            coupon.addProperty("ORDER_ID", "");
            GoodsCommands.couponsOf(user).add(coupon);
        }
        String picture;
        try {
            picture = "data:image/png;base64," + Base64.getEncoder().encodeToString(
                    Files.readAllBytes(new File(ServerStandIn.FILES, PICTURE).toPath()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        JsonArray gifts = new JsonArray();
        for (Object[] gift : GIFTS) {
            JsonObject item = new JsonObject();
            item.addProperty("GIFTNAME", (String) gift[0]);
            item.addProperty("GIFTVALUE", String.valueOf(gift[2]));
            item.addProperty("IMG", picture);
            gifts.add(item);
        }
        Object[] prize = GIFTS[Integer.parseInt(draw[1])];
        JsonObject won = new JsonObject();
        won.addProperty("GIFTNAME", (String) prize[0]);
        won.addProperty("GIFTVALUE", String.valueOf(prize[2]));
        JsonObject reply = new JsonObject();
        reply.addProperty("MESSAGE", drawn ? "今天已抽过奖" : "恭喜获得" + prize[0]);
        reply.add("PRIZE", won);
        reply.add("GIFT", gifts);
        return reply;
    }
}
