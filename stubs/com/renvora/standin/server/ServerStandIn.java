/*
 * Stand-in for the app's server (there is none here): a small HTTP server on this machine that
 * speaks the app's protocol as VolleyHelper sends it. It keeps its state in memory and computes
 * every reply from the request and that state:
 *  - the AES key request (POST <root>/down/transfer/key, or /access/down/app/cert for the test
 *    environment): {app_id, context = RSA(JSON {device_uuid, sdk_version, sdk_id, timestamp})},
 *    decrypted with the private key of the pair whose public key is in com.utils.JlpayRsaUtils;
 *    the reply hands out app_key and sdk_key, kept per app and device (a Session);
 *  - the encrypted envelope (POST <root>/, and the member, deposit and account-query servers
 *    under it, see ENVELOPE_PATHS, and the routes handlers register, the loan service's paths):
 *    {app_id, device_uuid, context = Base64(AES(sdk_key,
 *    JSON {CommandID, ..., TokenID, Body, Sign}))}, AES/ECB/PKCS5Padding with the key handling of
 *    the native stand-in stubs/c/secret.c; the reply {context = Base64(AES(sdk_key, JSON
 *    {CommandID, TokenID, ret_code, ret_msg, Body}))}. No key for the device, or one that does not
 *    decrypt the request: HTTP 901, on which the app fetches new keys. Each command (CommandBean
 *    id) has its own CommandHandler (see StartCommands; job issues register theirs in the
 *    constructor below); an envelope with a command_id text instead (the unbind request) goes to
 *    the handler registered under that text;
 *  - the plain GETs of the start, paths as in src/main/res/values/server.xml: app/system_noti.json
 *    (the notices it holds) and app/svr_info.json (the server config that GsonSvrDataBean parses);
 *  - the app's web pages (GET /h5/<page>, /h5_test/<page>, the roots of VolleyHelper.path_h5_pro
 *    and path_h5_test): a plain HTML page naming the page, for the pages listed in settings.json
 *    "h5_pages" (page -> name);
 *  - the plain version check (POST, unencrypted JSON) at CommandBean.CHECK_VERSION_URL, see VersionCommands;
 *  - any other GET: the file of that path under FILES (images of the config, the update package).
 * What it serves comes from settings.json beside this file: the apps (app_id and sdk_id) it knows,
 * the app version it offers, its notices and its config. In the config, a text that starts with
 * "/" is a path on this server and is served as an address under the root.
 */
package com.renvora.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.renvora.creditBorrow.CommonLoan;
import com.renvora.network.volley.VolleyHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ServerStandIn {

    /** settings.json, from the project directory (the working directory of the tests and the start). */
    public static final String SETTINGS = "stubs/com/renvora/standin/server/settings.json";

    public static final String RET_OK = "00";
    /** Any refusal: unknown app or user, wrong password, a request it cannot read. */
    public static final String RET_REFUSED = "01";
    /** HTTP status of a request whose device has no key here, or whose key does not decrypt it. */
    public static final int AES_KEY_ERROR = 901;

    /** PKCS#8, Base64: the private key of the pair whose public key is JlpayRsaUtils.KEY_PUB_PRO/TEST. */
    private static final String RSA_PRIVATE_KEY = ""
            + "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQCxFtu4mzIghAjq/NVJ/0c6xLykJJJXABW1Me1VKgzZ4hsK"
            + "VEPyEzcZEWoGmg6iiNoBXTiDotd4YKCoe5tM79foewVGYqEABggQlWgiqbSKsboHS9PV5RIozH9jHRf3RTWjf6vDODBldzkK"
            + "/pqnVfPQrrdjwKiFPdnnCpcoH9pOLY7tWBzIaxv9RqgOzvhUVYWG0QLCk13Ppu+OhcqFfSzO2Ybx/aB0SD17DvGejSaXyi6J"
            + "Syp3yfWuO4uWGPRUQ6QRl83+o6nryk0eGypIOjtI4Mih63o/4xUPOlNLC7H/YynZSbNm8TFeV7S2VRcWkWqCwkiYWVXi+paZ"
            + "ZZz+19o5AgMBAAECggEADSre8Y4QnxxSMW7VSShDGpqQUEAr5W4rLwrkU8XJqNXIHu9/Edvd5+5EjPMdjXZRh3JwBlGwZdIB"
            + "gCWYuZLH4hBrpv0kbYUFSn5hfNpTg1CNvYck3C2pOQFjo3IBWzB5OYv/sIdYCeNgiXG+/BxHAchL+I3VufqMXkKKVMBxkghv"
            + "Z7zMcdv/8sND5Y53gqz4iaCIH2P/74MOGkrz/16znN7QGNSHaPI+mRi1vPX46SOcF51p+MDaEZKmeIgiPp7UGhYdigm9mIee"
            + "AKcMZH/Pti5qO6c4glE9GxBiElpIhVMH7cR7miPddl6h9Uu4mroMMy/lwyg4o/IBP1RPABpLFQKBgQDnNeCaGyME/ICTg2gT"
            + "JqkTYNgDuQEUVrRw/Q1J1RpDMDJ+6xNy8Q1yyCMpdU5hmoEsWXN+77nwWiyW/ppptlLAwDVkRqxr6rZrcfV1W0uMZ5PTjiJY"
            + "ZrZYiNTUVI2hW3Gf/L4E/bu6Yyco7i9hzV3WAOjE+KY06E94Q2u+VgPJnwKBgQDEE38Q2lUuVzvuyBzReHUQPtFYj1670Bot"
            + "mDEyw3jfc1d++8wQHvWuNRXD+cTy83yIWQ4rfxamRXf4J5B3qjrsaSvMAJsrLsV4550P/ckBQR3dYXXN3sGzoXqAqGhf/Ohi"
            + "XcIxSz1dpbYSOJZzwIZ7stvu8tzMmaf00O4IPr79JwKBgQCmVOkmlD0mOiyZcqBtnpNlwHbGftJa+mFHI5Tqt6b0DPlWuvC7"
            + "8NQ27en1ylFAADHLYPKor/c5BPYtDi6xvBteVShT4k/qNulS9KGb8riv4lfDiu4EYKfvm0hZFBbrrOhaKy3cU1k5JlmmpWtq"
            + "1Z4a9X5/LU4Mo89/+ijJvgFtiwKBgQC4kpG+T4h3wu5L7FwUYwvvavKuJufKbC74VJebbZ5O2ci3ZFfHpR0oDBidDnVzLflA"
            + "cHSCRXQQuLwiATxhKQGmoan0s21dzP1evsh+0Stx3tY6GxBF5zb33T3v9peqI+ytDA1NUcJGcUNfC521ALqXntqhqERo5QvR"
            + "zQsE/+vRaQKBgAyBAUut6ifCSLV6ztPAV4+NsX2dd7FMUwlS77HStOR2ZVNEEDb3mgDt8ZRcXRMABnqNhXNGex4mT3ikRBus"
            + "1tLYhjH1zuTxoOqNmlC4+ltX5e5M+WbHw9Vt2sxbGaXM0Uu1mnx+tMFJalI8YQUw8z3P8ezQGJqJxSstSS1njk5n";

    private static final String NOTI_PATH = "/app/system_noti.json";
    private static final String CONFIG_PATH = "/app/svr_info.json";
    /** The folder whose files the other GETs serve, by their path under it. */
    public static final String FILES = "stubs/com/renvora/standin/server/files";
    /** The envelope goes to the root, to the member, deposit and account-query servers under it, and to the unbind request's address. */
    private static final List<String> ENVELOPE_PATHS = Arrays.asList("POST /",
            "POST /" + CommonLoan.URL_VIP_PRO, "POST /" + CommonLoan.URL_VIP_TEST,
            "POST /" + CommonLoan.URL_DEPOSIT_PRODUCT, "POST /" + CommonLoan.URL_DEPOSIT_TEST,
            "POST /" + CommonLoan.URL_QUERY, "POST /" + VolleyHelper.service_unbind_mpos_request);

    private final SecureRandom random = new SecureRandom();
    private final PrivateKey privateKey;
    /** What it serves, read from settings.json (the operator may change it while it runs, e.g. switch a notice on). */
    public final JsonObject settings;
    private final String root;
    private final PrintStream log;
    private HttpServer httpServer;

    /** Keys, ticket and login per app and device: app_id + "|" + device_uuid. */
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** The customers it holds; none at first. */
    public final List<User> users = new CopyOnWriteArrayList<>();
    /** The accounts at WeChat, QQ, Alipay or Weibo that signed in here, linked to a customer or not yet. */
    public final List<ThirdLoginCommands.ThirdAccount> thirdAccounts = new CopyOnWriteArrayList<>();
    /** One line per request answered, in order (also printed to the log). */
    public final List<String> exchanges = new CopyOnWriteArrayList<>();
    /** The verification code last sent to each phone number (sendCode), until a command uses it up. */
    public final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    /** The phone number each token of CHK_IDENTCODE proved, until the request it was handed out for uses it. */
    public final Map<String, String> checkedPhones = new ConcurrentHashMap<>();
    /** Other SMS the SMS gateway stand-in sent (sendMessage), "phone: text", in order. */
    public final List<String> sentMessages = new CopyOnWriteArrayList<>();

    /** The next free customer id: one above the highest number held, from 100001. */
    String newCustomerId() {
        long highest = 100000;
        for (User user : users) {
            try {
                highest = Math.max(highest, Long.parseLong(text(user.profile, "CUSTOMER_ID")));
            } catch (NumberFormatException e) {
                // not a number: takes no part
            }
        }
        return String.valueOf(highest + 1);
    }

    /** The app version it offers, at first settings.json "version"; a new release changes it (see version()). */
    public final JsonObject offeredVersion;

    private final Map<Integer, CommandHandler> commands = new HashMap<>();
    private final Map<Integer, String> commandNames = new HashMap<>();
    /** Handlers of the requests that name themselves by a command_id text instead of a CommandID. */
    private final Map<String, CommandHandler> namedCommands = new HashMap<>();

    /**
     * @param root the server root, Constants.SERVER_ROOT (http://127.0.0.1:port)
     * @param log  where each answered request is printed, or null
     */
    public ServerStandIn(String root, PrintStream log) throws IOException {
        this.root = root;
        this.log = log;
        File file = new File(SETTINGS);
        if (!file.isFile()) {
            throw new IOException("settings of the server stand-in not found: " + file.getAbsolutePath()
                    + " (run from the project directory)");
        }
        settings = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        offeredVersion = settings.getAsJsonObject("version").deepCopy();
        try {
            privateKey = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(RSA_PRIVATE_KEY)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        StartCommands.register(this);
        LogoutCommands.register(this);
        ThirdLoginCommands.register(this);
        AccountCommands.register(this);
        ProfileCommands.register(this);
        SecurityCommands.register(this);
        AddressCommands.register(this);
        RealnameCommands.register(this);
        CardCommands.register(this);
        MoneyCommands.register(this);
        BillCommands.register(this);
        MerchantCommands.register(this);
        AccountQueryCommands.register(this);
        VipCommands.register(this);
        DepositCommands.register(this);
        InviteCommands.register(this);
        AgentCommands.register(this);
        FeedbackCommands.register(this);
        VersionCommands.register(this);
        JLCardCommands.register(this);
        DeviceCommands.register(this);
        PaymentCommands.register(this);
        LoanCommands.register(this);
        QrPayCommands.register(this);
        TopUpCommands.register(this);
        GoodsCommands.register(this);
        OrderCommands.register(this);
        OnboardingCommands.register(this);
        ProfitCommands.register(this);
        MarketingCommands.register(this);
        CreditBorrowCommands.register(this);
        RepayCardCommands.register(this);
    }

    /** Registers the handler of one command of the envelope (a CommandBean id). */
    /**
     * Registers the handler of the requests whose envelope has this command_id (and no CommandID), or of
     * the envelopes that come to this route ("POST /path", the loan service's paths, see CreditBorrowCommands).
     */
    public void command(String commandId, CommandHandler handler) {
        namedCommands.put(commandId, handler);
    }

    public void command(int commandId, String name, CommandHandler handler) {
        commands.put(commandId, handler);
        commandNames.put(commandId, name);
    }

    public ServerStandIn start() throws IOException {
        URI uri = URI.create(root);
        httpServer = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        httpServer.createContext("/", this::serve);
        httpServer.start();
        print("listening on " + root);
        return this;
    }

    public void stop() {
        if (httpServer != null) {
            httpServer.stop(0);
            httpServer = null;
        }
    }

    /** The app version it offers (VERID, VERNAME, VERREMARK, SYSTEM, FORCEUPT, URL, SIZE). */
    public JsonObject version() {
        JsonObject version = offeredVersion.deepCopy();
        version.add("URL", onThisServer(version.get("URL")));
        return version;
    }

    /** A new random id of the given number of hex digits (keys, tickets, tokens). */
    public String newId(int hexDigits) {
        StringBuilder id = new StringBuilder();
        while (id.length() < hexDigits) {
            id.append(Integer.toHexString(random.nextInt(16)));
        }
        return id.toString();
    }

    /**
     * The stand-in of the SMS gateway: sends a new 6-digit verification code to the phone number
     * (by a voice call when voice; an e-mail address gets an e-mail), that is writes it to the log,
     * and keeps it in sentCodes.
     */
    void sendCode(String phone, boolean voice) {
        String code = String.format("%06d", random.nextInt(1000000));
        sentCodes.put(phone, code);
        print((voice ? "voice call to " : phone.contains("@") ? "e-mail to " : "SMS to ") + phone + ": verification code " + code);
    }

    /** The stand-in of the SMS gateway: sends a text to the phone number, that is writes it to the log and sentMessages. */
    void sendMessage(String phone, String text) {
        sentMessages.add(phone + ": " + text);
        print("SMS to " + phone + ": " + text);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            if (("GET " + NOTI_PATH).equals(route)) {
                JsonObject noti = new JsonObject();
                noti.add("notelist", settings.getAsJsonArray("notelist").deepCopy());
                answer(exchange, 200, noti.toString(), route + " -> " + noti.getAsJsonArray("notelist").size() + " notices");
            } else if (("GET " + CONFIG_PATH).equals(route)) {
                answer(exchange, 200, onThisServer(settings.get("svr_info")).toString(), route + " -> config");
            } else if (("POST /" + CommonLoan.AES_KEY_PRO).equals(route) || ("POST /" + CommonLoan.AES_KEY_TEST).equals(route)) {
                keyRequest(exchange, route);
            } else if (("POST " + VersionCommands.CHECK_VERSION_PATH).equals(route)) {
                JsonObject reply = VersionCommands.checkVersion(this, readJson(exchange));
                answer(exchange, 200, reply.toString(), route + " version check -> " + text(reply, "version_code"));
            } else if (ENVELOPE_PATHS.contains(route) || namedCommands.containsKey(route)) {
                envelope(exchange, route);
            } else if (route.startsWith("GET /h5/") || route.startsWith("GET /h5_test/")) {
                h5Page(exchange, route);
            } else if (route.startsWith("GET /")) {
                file(exchange, route);
            } else {
                answer(exchange, 404, "{}", route + " -> 404");
            }
        } catch (RuntimeException e) {
            answer(exchange, 500, "{}", "failed: " + e);
            throw e;
        }
    }

    /** {app_id, context = RSA(...)} -> {ret_code, ret_msg, app_key, sdk_key} */
    private void keyRequest(HttpExchange exchange, String route) throws IOException {
        JsonObject request = readJson(exchange);
        JsonObject reply = new JsonObject();
        String appId = text(request, "app_id");
        JsonObject app = null;
        for (JsonElement known : settings.getAsJsonArray("apps")) {
            if (appId.equals(text(known.getAsJsonObject(), "app_id"))) {
                app = known.getAsJsonObject();
            }
        }
        JsonObject context = null;
        try {
            context = JsonParser.parseString(new String(rsaDecrypt(text(request, "context")), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (RuntimeException | GeneralSecurityException e) {
            // not our public key, or not JSON
        }
        if (app == null) {
            refuse(reply, "应用未登记");
        } else if (context == null) {
            refuse(reply, "密钥请求无法解密");
        } else if (!text(app, "sdk_id").equals(text(context, "sdk_id")) || text(context, "device_uuid").isEmpty()) {
            refuse(reply, "密钥请求参数错误");
        } else {
            Session session = new Session(appId, text(context, "device_uuid"), newId(16), newId(16));
            sessions.put(session.id(), session);
            reply.addProperty("ret_code", RET_OK);
            reply.addProperty("ret_msg", "成功");
            reply.addProperty("app_key", session.appKey);
            reply.addProperty("sdk_key", session.sdkKey);
        }
        answer(exchange, 200, reply.toString(), route + " key request " + appId + " -> " + text(reply, "ret_code")
                + " " + text(reply, "ret_msg"));
    }

    private static void refuse(JsonObject reply, String message) {
        reply.addProperty("ret_code", RET_REFUSED);
        reply.addProperty("ret_msg", message);
    }

    /** {app_id, device_uuid, context = Base64(AES(sdk_key, envelope))} -> {context = Base64(AES(sdk_key, reply))} */
    private void envelope(HttpExchange exchange, String route) throws IOException {
        JsonObject request = readJson(exchange);
        Session session = sessions.get(text(request, "app_id") + "|" + text(request, "device_uuid"));
        JsonObject envelope = null;
        if (session != null) {
            try {
                byte[] plain = aes(Cipher.DECRYPT_MODE, session.sdkKey, Base64.getDecoder().decode(text(request, "context")));
                envelope = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException | GeneralSecurityException e) {
                // another key, or not an envelope
            }
        }
        if (envelope == null) {
            answer(exchange, AES_KEY_ERROR, "{}", route + " -> " + AES_KEY_ERROR + " (no key for this device)");
            return;
        }
        int commandId = envelope.has("CommandID") ? envelope.get("CommandID").getAsInt() : -1;
        JsonObject body = envelope.has("Body") && envelope.get("Body").isJsonObject()
                ? envelope.getAsJsonObject("Body") : new JsonObject();
        CommandHandler handler = envelope.has("command_id") ? namedCommands.get(text(envelope, "command_id"))
                : namedCommands.containsKey(route) ? namedCommands.get(route) : commands.get(commandId);
        JsonObject reply = new JsonObject();
        reply.addProperty("CommandID", commandId);
        JsonObject replyBody = new JsonObject();
        String replyTokenId = null;
        try {
            if (handler == null) {
                throw new Refusal("未知的交易");
            }
            Command command = new Command(this, session, envelope, body);
            VersionCommands.refuseOutdated(command, commandId);
            replyBody = handler.handle(command);
            replyTokenId = command.replyTokenId;
            reply.addProperty("ret_code", RET_OK);
            reply.addProperty("ret_msg", "成功");
        } catch (Refusal refusal) {
            reply.addProperty("ret_code", refusal.retCode);
            reply.addProperty("ret_msg", refusal.getMessage());
        }
        reply.addProperty("TokenID", replyTokenId != null ? replyTokenId : session.tokenId);
        reply.add("Body", replyBody);
        String context;
        try {
            context = Base64.getEncoder().encodeToString(
                    aes(Cipher.ENCRYPT_MODE, session.sdkKey, reply.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        JsonObject wire = new JsonObject();
        wire.addProperty("context", context);
        String name = commandNames.containsKey(commandId) ? " " + commandNames.get(commandId) : "";
        answer(exchange, 200, wire.toString(), route + " " + commandId + name + " -> " + text(reply, "ret_code")
                + " " + text(reply, "ret_msg"));
    }

    /** AES/ECB/PKCS5Padding; a key of 16, 24 or 32 bytes as is, any other cut or zero-padded to 16 (as stubs/c/secret.c). */
    static byte[] aes(int mode, String key, byte[] data) throws GeneralSecurityException {
        byte[] raw = key.getBytes(StandardCharsets.UTF_8);
        if (raw.length != 16 && raw.length != 24 && raw.length != 32) {
            raw = Arrays.copyOf(raw, 16);
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(raw, "AES"));
        return cipher.doFinal(data);
    }

    /** RSA/ECB/PKCS1Padding block by block, as JlpayRsaUtils.encryptPub writes it. */
    private byte[] rsaDecrypt(String base64) throws GeneralSecurityException {
        byte[] data = Base64.getDecoder().decode(base64);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        int block = (((RSAPrivateKey) privateKey).getModulus().bitLength() + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += block) {
            byte[] part = cipher.doFinal(data, offset, Math.min(block, data.length - offset));
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /** A copy in which every text that starts with "/" is made an address under the root. */
    JsonElement onThisServer(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), onThisServer(entry.getValue()));
            }
            return copy;
        } else if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                copy.add(onThisServer(item));
            }
            return copy;
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                && element.getAsString().startsWith("/")) {
            return new JsonPrimitive(root + element.getAsString());
        }
        return element.deepCopy();
    }

    static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject readJson(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        }
        try {
            return JsonParser.parseString(bytes.toString("UTF-8")).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /** GET /h5/<page> -> a plain HTML page with the name settings.json gives the page; 404 for a page it does not list. */
    private void h5Page(HttpExchange exchange, String route) throws IOException {
        String page = route.substring(route.indexOf('/', "GET /".length()) + 1);
        JsonObject pages = settings.getAsJsonObject("h5_pages");
        if (!pages.has(page)) {
            answer(exchange, 404, "{}", route + " -> 404");
            return;
        }
        String name = pages.get(page).getAsString();
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h1>"
                + name + "</h1></body></html>";
        answer(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), route + " -> page " + name);
    }

    /** GET /<path> -> the file FILES/<path>; 404 when there is none. */
    private void file(HttpExchange exchange, String route) throws IOException {
        File folder = new File(FILES).getCanonicalFile();
        File file = new File(folder, route.substring("GET /".length())).getCanonicalFile();
        if (!file.isFile() || !file.getPath().startsWith(folder.getPath() + File.separator)) {
            answer(exchange, 404, "{}", route + " -> 404");
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        answer(exchange, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file.toPath()),
                route + " -> file of " + file.length() + " bytes");
    }

    private void answer(HttpExchange exchange, int status, String json, String line) throws IOException {
        answer(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8), line);
    }

    private void answer(HttpExchange exchange, int status, String contentType, byte[] bytes, String line)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchanges.add(line);
        print(line);
    }

    private void print(String line) {
        if (log != null) {
            log.println("[server stand-in] " + line);
        }
    }
}
