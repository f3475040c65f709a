/*
 * Part of the stand-in for the app's server (see ServerStandIn): binding a card reader to a
 * customer and handing out its keys: BIND_MPOS (TYPE 1 check, TYPE 2 bind), K100 (a K100's master
 * key TEK1), REQUEST_PK_TMK (the terminal master key, encrypted under the reader's public key),
 * MPOS_SIGN (the reader's sign-in: working keys under its master key), UPDATE_ICPARAM (the chip
 * card parameters), SIGN_CSR (the PIN certificate of the customer) and the unbind request
 * (command_id unBindMposRpc on VolleyHelper.service_unbind_mpos_request). The readers it has issued and the chip card
 * parameters come from devices.json beside this file. The bound reader and its keys are
 * User.device; the certificates User.certificates.
 */
package com.renvora.standin.server;

import com.elrinex.mpos.bean.CommandBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;

import simreader.SimCard;
import simreader.SimKeys;

public final class DeviceCommands {
    /** The readers the server has issued and the chip card parameters (devices.json). */
    public static final String DEVICES = "stubs/com/renvora/standin/server/devices.json";
    /** The command_id of the unbind request. */
    static final String UNBIND = "unBindMposRpc";
    /** BIND_MPOS EXIST: free to bind, bound to another merchant, not a reader it issued, not this merchant. */
    static final int FREE = 0, TAKEN = 1, UNKNOWN = 2, WRONG_MERCHANT = 3;
    private static final String[] EXIST_TEXT = {"", "该设备不可用", "设备不存在，请核对机身号", "商户不可用，请联系客服"};

    private final JsonObject devices;
    private final SecureRandom random = new SecureRandom();
    /** A K100's keys from the K100 command before it is bound (TYPE 2), by CUSTOMER_ID + "|" + serial. */
    private final Map<String, Device> unbound = new ConcurrentHashMap<>();
    /** The unbind requests waiting for review, by serial: the request as sent. */
    final Map<String, JsonObject> unbindRequests = new ConcurrentHashMap<>();
    /** The platform's key pair: its public key goes to the readers (PK), it signs the PIN certificates. */
    private KeyPair platform;
    /** The last terminal number handed out. */
    private static final AtomicLong TERMINALS = new AtomicLong(10000000);

    private DeviceCommands(JsonObject devices) {
        this.devices = devices;
    }

    static void register(ServerStandIn server) throws IOException {
        DeviceCommands commands = new DeviceCommands(JsonParser.parseString(
                new String(Files.readAllBytes(new File(DEVICES).toPath()), StandardCharsets.UTF_8)).getAsJsonObject());
        server.command(CommandBean.BIND_MPOS, "BIND_MPOS", commands::bindMpos);
        server.command(CommandBean.K100, "K100", commands::k100);
        server.command(CommandBean.REQUEST_PK_TMK, "REQUEST_PK_TMK", commands::requestPkTmk);
        server.command(CommandBean.MPOS_SIGN, "MPOS_SIGN", commands::mposSign);
        server.command(CommandBean.UPDATE_ICPARAM, "UPDATE_ICPARAM", commands::updateIcParam);
        server.command(CommandBean.SIGN_CSR, "SIGN_CSR", commands::signCsr);
        server.command(UNBIND, commands::unbind);
    }

    /**
     * Binds the reader to the customer (what BIND_MPOS TYPE 2 does; a test may call it to start
     * with a bound reader): User.device, and POSSN, TERMNO and ISQUICK ("1" for a K100) in the
     * profile. The reader gets its keys at its first sign-in, as the app runs it.
     */
    public static Device bind(User user, String serial) {
        return bind(user, serial, null);
    }

    /** As bind, with the keys a K100 got before binding (K100 command), if any. */
    private static synchronized Device bind(User user, String serial, Device unboundKeys) {
        Device device = user.device;
        if (device == null || !device.serial.equals(serial)) {
            device = unboundKeys != null ? unboundKeys : newDevice(serial);
        }
        user.device = device;
        user.profile.addProperty("POSSN", serial);
        user.profile.addProperty("TERMNO", device.termNo);
        user.profile.addProperty("ISQUICK", device.isK100() ? "1" : "0");
        return device;
    }

    private static Device newDevice(String serial) {
        return new Device(serial, String.valueOf(TERMINALS.incrementAndGet()));
    }

    /** Whether the logged-in customer (USERMP) may bind the serial: FREE, TAKEN, UNKNOWN or WRONG_MERCHANT. */
    private int exist(Command command, User user, String serial) {
        if (!ServerStandIn.text(user.profile, "CUSTOMER_ID").equals(command.text("USERMP"))) {
            return WRONG_MERCHANT;
        }
        boolean issued = false;
        for (JsonElement known : devices.getAsJsonArray("devices")) {
            issued |= known.getAsString().equals(serial);
        }
        if (!issued) {
            return UNKNOWN;
        }
        for (User other : command.server.users) {
            if (other != user && other.device != null && other.device.serial.equals(serial)) {
                return TAKEN;
            }
        }
        return FREE;
    }

    /**
     * Body {USERMP, POSSN, TYPE, LONGITUDE, LATITUDE, ADDRESS[, ADDRESS_DETAIL]}. TYPE 1 -> {EXIST};
     * TYPE 2 binds the reader -> {TERMO (the terminal number), ISQUICK}, refused when it may not be
     * bound.
     */
    JsonObject bindMpos(Command command) throws Refusal {
        User user = command.user();
        String serial = command.text("POSSN");
        int exist = exist(command, user, serial);
        JsonObject reply = new JsonObject();
        if (!"2".equals(command.text("TYPE"))) {
            reply.addProperty("EXIST", exist);
            return reply;
        }
        if (exist != FREE) {
            throw new Refusal(EXIST_TEXT[exist]);
        }
        Device device = bind(user, serial, unbound.remove(ServerStandIn.text(user.profile, "CUSTOMER_ID") + "|" + serial));
        reply.addProperty("TERMO", device.termNo);
        reply.addProperty("ISQUICK", ServerStandIn.text(user.profile, "ISQUICK"));
        return reply;
    }

    /** The reader named by POSSN, which must be the one bound to the logged-in customer (USERMP). */
    private static Device bound(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        Device device = user.device;
        if (device == null || !device.serial.equals(command.text("POSSN"))) {
            throw new Refusal("设备未绑定");
        }
        return device;
    }

    /**
     * Body {POSSN, USERMP} -> {ENC_TEK1, CV_TEK1}: a new master key (TEK1) for a K100, encrypted
     * under its factory transport key, with its check value (Base64). Sent before binding, or for
     * the bound reader again.
     */
    JsonObject k100(Command command) throws Refusal {
        User user = command.user();
        String serial = command.text("POSSN");
        Device device = user.device;
        if (device == null || !device.serial.equals(serial)) {
            int exist = exist(command, user, serial);
            if (exist != FREE) {
                throw new Refusal(EXIST_TEXT[exist]);
            }
            device = unbound.computeIfAbsent(ServerStandIn.text(user.profile, "CUSTOMER_ID") + "|" + serial,
                    key -> newDevice(serial));
        }
        byte[] tek1 = newKey();
        newMasterKey(device, tek1);
        JsonObject reply = new JsonObject();
        reply.addProperty("ENC_TEK1", base64(SimKeys.tdes(transportKey(), tek1, true)));
        reply.addProperty("CV_TEK1", base64(checkValue(tek1)));
        return reply;
    }

    /**
     * Body {POSSN, PK_CSR, USERMP}: PK_CSR the reader's public key (X.509 SubjectPublicKeyInfo) or a
     * PKCS#10 request for it, DER in Base64 -> {PK: the platform's public key, TMK: a new terminal
     * master key encrypted under the reader's public key (RSA PKCS#1), both Base64}.
     */
    JsonObject requestPkTmk(Command command) throws Refusal {
        Device device = bound(command);
        PublicKey readerKey;
        try {
            byte[] der = Base64.getMimeDecoder().decode(command.text("PK_CSR"));
            SubjectPublicKeyInfo info;
            try {
                info = CertificationRequest.getInstance(der).getCertificationRequestInfo().getSubjectPublicKeyInfo();
            } catch (RuntimeException notPkcs10) {
                info = SubjectPublicKeyInfo.getInstance(der);
            }
            readerKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(info.getEncoded(ASN1Encoding.DER)));
        } catch (RuntimeException | IOException | GeneralSecurityException e) {
            throw new Refusal("证书请求文件无法解析");
        }
        byte[] tmk = newKey();
        byte[] encrypted;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, readerKey);
            encrypted = cipher.doFinal(tmk);
        } catch (GeneralSecurityException e) {
            throw new Refusal("主密钥加密失败");
        }
        newMasterKey(device, tmk);
        JsonObject reply = new JsonObject();
        reply.addProperty("PK", base64(platform().getPublic().getEncoded()));
        reply.addProperty("TMK", base64(encrypted));
        return reply;
    }

    /**
     * Body {POSSN, LONGITUDE, LATITUDE, USERMP[, CERTNO]} -> new working keys in WORKKEY (Base64), or
     * {BIT39 "L0"} while the reader has no master key. A K200, K200G or K200LD gets PIK, MAK and TDK,
     * each 16 bytes under its master key and a 4-byte check value, and STATE: one flag per chip
     * parameter kind (keys, AIDs, blacklist), "1" while the reader has not had it. A K100 (and the
     * phone NFC of its customer) gets length-prefixed fields: AES_STR (the key of the PIN the phone
     * takes), MAK in clear + check value, TDK + check value and TEK2 + check value under its factory
     * transport key, and TEK2_TEXT (a block encrypted under TEK2).
     */
    JsonObject mposSign(Command command) throws Refusal {
        Device device = bound(command);
        JsonObject reply = new JsonObject();
        byte[] master = device.tmk;
        if (master == null) {
            reply.addProperty("BIT39", "L0");
            return reply;
        }
        ByteArrayOutputStream workKey = new ByteArrayOutputStream();
        if (device.isK100()) {
            byte[] pinDataKey = newKey();
            byte[] mak = newKey();
            byte[] tdk = newKey();
            byte[] tek2 = newKey();
            byte[] transport = transportKey();
            field(workKey, pinDataKey);
            field(workKey, mak);
            workKey.write(checkValue(mak), 0, 4);
            field(workKey, SimKeys.tdes(transport, tdk, true));
            workKey.write(checkValue(tdk), 0, 4);
            field(workKey, SimKeys.tdes(transport, tek2, true));
            workKey.write(checkValue(tek2), 0, 4);
            byte[] text = new byte[8];
            random.nextBytes(text);
            field(workKey, SimKeys.tdes(tek2, text, true));
            device.pinDataKey = SimKeys.hex(pinDataKey);
            device.pinKey = null;
            device.macKey = mak;
            device.trackKey = tdk;
            device.tek2 = tek2;
        } else {
            byte[] pik = newKey();
            byte[] mak = newKey();
            byte[] tdk = newKey();
            for (byte[] key : new byte[][]{pik, mak, tdk}) {
                workKey.write(SimKeys.tdes(master, key, true), 0, 16);
                workKey.write(checkValue(key), 0, 4);
            }
            device.pinKey = pik;
            device.macKey = mak;
            device.trackKey = tdk;
            reply.addProperty("STATE", (device.icParams.contains("1") ? "0" : "1")
                    + (device.icParams.contains("2") ? "0" : "1") + "0");
        }
        reply.addProperty("WORKKEY", base64(workKey.toByteArray()));
        return reply;
    }

    /**
     * Body {ICPARAMTYPE: "1" CA public keys, "2" AIDs, "3" the blacklist, POSSN, USERMP} ->
     * {ICPARAMTYPE, ICPARAM: the parameters, hex TLV}; the reader counts as having them.
     */
    JsonObject updateIcParam(Command command) throws Refusal {
        Device device = bound(command);
        String type = command.text("ICPARAMTYPE");
        JsonObject params = devices.getAsJsonObject("ic_params");
        JsonObject reply = new JsonObject();
        reply.addProperty("ICPARAMTYPE", type);
        reply.add("ICPARAM", params.has(type) ? params.getAsJsonArray(type).deepCopy() : new JsonArray());
        device.icParams.add(type);
        return reply;
    }

    /**
     * Body {USERMP, CSR_TYPE, DATA_IDENTITY, ITRUS_CERT, CSR_FILE: a PKCS#10 request, Base64} ->
     * {CSR: the X.509 certificate the platform issues for it (Base64 DER), CERT_SN: its serial
     * number (upper-case hex), CAMSG}.
     */
    JsonObject signCsr(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        X509Certificate certificate;
        try {
            CertificationRequestInfo request = CertificationRequest.getInstance(
                    Base64.getMimeDecoder().decode(command.text("CSR_FILE"))).getCertificationRequestInfo();
            AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
            V3TBSCertificateGenerator generator = new V3TBSCertificateGenerator();
            generator.setSerialNumber(new ASN1Integer(new BigInteger(64, random).add(BigInteger.ONE)));
            generator.setIssuer(new X500Name("CN=mPOS PIN CA"));
            generator.setSubject(request.getSubject());
            generator.setStartDate(new Time(new Date(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(5))));
            generator.setEndDate(new Time(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(365))));
            generator.setSubjectPublicKeyInfo(request.getSubjectPublicKeyInfo());
            generator.setSignature(algorithm);
            TBSCertificate tbs = generator.generateTBSCertificate();
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(platform().getPrivate());
            signature.update(tbs.getEncoded(ASN1Encoding.DER));
            ASN1EncodableVector parts = new ASN1EncodableVector();
            parts.add(tbs);
            parts.add(algorithm);
            parts.add(new DERBitString(signature.sign()));
            certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                    new ByteArrayInputStream(new DERSequence(parts).getEncoded(ASN1Encoding.DER)));
        } catch (RuntimeException | IOException | GeneralSecurityException e) {
            throw new Refusal("证书请求无法解析");
        }
        String serial = certificate.getSerialNumber().toString(16).toUpperCase();
        user.certificates.put(serial, certificate);
        JsonObject reply = new JsonObject();
        try {
            reply.addProperty("CSR", base64(certificate.getEncoded()));
        } catch (GeneralSecurityException e) {
            throw new Refusal("证书签发失败");
        }
        reply.addProperty("CERT_SN", serial);
        reply.addProperty("CAMSG", "证书签发成功");
        return reply;
    }

    /**
     * The unbind request, {command_id, physn, merchno, name, phone, reason} without a Body -> {}:
     * kept for review; the reader stays bound until then.
     */
    JsonObject unbind(Command command) throws Refusal {
        User user = command.user();
        String serial = ServerStandIn.text(command.envelope, "physn");
        if (user.device == null || !user.device.serial.equals(serial)) {
            throw new Refusal("设备未绑定");
        }
        unbindRequests.put(serial, command.envelope.deepCopy());
        return new JsonObject();
    }

    /** A new master key: the reader's earlier working keys and chip parameters no longer count. */
    private static void newMasterKey(Device device, byte[] key) {
        device.tmk = key;
        device.pinKey = null;
        device.macKey = null;
        device.trackKey = null;
        device.icParams.clear();
    }

    private static void field(ByteArrayOutputStream out, byte[] value) {
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    /** A new double-length DES key. */
    private byte[] newKey() {
        byte[] key = new byte[16];
        random.nextBytes(key);
        return key;
    }

    private static byte[] checkValue(byte[] key) {
        return Arrays.copyOf(SimKeys.checkValue(key), 4);
    }

    /** The factory transport key of the maker's readers, which the maker shares with the platform. */
    private static byte[] transportKey() {
        return SimKeys.bytes(SimCard.setting("reader.transportKey"));
    }

    private synchronized KeyPair platform() {
        if (platform == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                platform = generator.generateKeyPair();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return platform;
    }

    private static String base64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
