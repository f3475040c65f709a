// Stand-in for the certificate RA client SDK (com.itrus.raapi.implement): a local certificate store
// kept in the folder given to setSystemDBDir, doing the work for real on the JDK: RSA key pairs and
// PKCS#10 requests (built with BouncyCastle's ASN.1 classes), import of the X.509 certificate issued
// for a request, selection of the stored certificates, signatures (<hash>withRSA) and RSA encryption
// (RSA/ECB/PKCS1Padding), binary values in Base64. Private keys are only used after verifyUserPIN
// has accepted the user PIN. Result codes: 0 done, 1 failed, 2 wrong PIN, 3 PIN not set yet;
// getLastErrInfo() tells why the last call failed. A certificate is named by its serial number
// (upper-case hex), which is what filterCert returns.
package com.itrus.raapi.implement;

import android.app.Activity;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.crypto.Cipher;

public class ClientForAndroid {

    private static final int OK = 0;
    private static final int ERR_FAILED = 1;
    private static final int ERR_WRONG_PIN = 2;
    private static final int ERR_PIN_NOT_SET = 3;

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String PIN_FILE = "pins.properties";
    private static final String ADMIN_PIN = "admin";
    private static final String USER_PIN = "user";
    /** Private keys of requests whose certificate has not been imported yet. */
    private static final String PENDING_DIR = "pending";
    /** Imported certificates, each with its private key. */
    private static final String CERT_DIR = "certs";
    private static final String CERT_SUFFIX = ".cer";
    private static final String KEY_SUFFIX = ".p8";
    private static final String CIPHER = "RSA/ECB/PKCS1Padding";

    private static ClientForAndroid sInstance;

    private File mDir;
    private boolean mUserPinVerified;
    private String mLastErr = "";

    private ClientForAndroid() {
    }

    public static synchronized ClientForAndroid getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new ClientForAndroid();
        }
        return sInstance;
    }

    /**
     * The local store has no licence of its own; the value is not used.
     */
    public void setLicense(String license) {
    }

    /**
     * Folder of the store. Changing it forgets an earlier PIN verification.
     */
    public synchronized void setSystemDBDir(String dir) {
        File newDir = new File(dir);
        if (!newDir.equals(mDir)) {
            mUserPinVerified = false;
        }
        mDir = newDir;
        mDir.mkdirs();
    }

    public synchronized int verifyUserPIN(String pin) {
        mUserPinVerified = false;
        Properties pins = loadPins();
        if (pins == null) {
            return ERR_FAILED;
        }
        String stored = pins.getProperty(USER_PIN);
        if (stored == null) {
            return fail(ERR_PIN_NOT_SET, "user PIN not set");
        }
        if (!stored.equals(hashPin(pin))) {
            return fail(ERR_WRONG_PIN, "wrong user PIN");
        }
        mUserPinVerified = true;
        return ok();
    }

    /**
     * Sets the admin PIN; once one is set, oldPin must match it.
     */
    public synchronized int setAdminPIN(String oldPin, String newPin) {
        Properties pins = loadPins();
        if (pins == null) {
            return ERR_FAILED;
        }
        String stored = pins.getProperty(ADMIN_PIN);
        if (stored != null && !stored.equals(hashPin(oldPin))) {
            return fail(ERR_WRONG_PIN, "wrong admin PIN");
        }
        if (isEmpty(newPin)) {
            return fail(ERR_FAILED, "empty admin PIN");
        }
        pins.setProperty(ADMIN_PIN, hashPin(newPin));
        return savePins(pins);
    }

    /**
     * Sets the user PIN with the admin PIN's consent.
     */
    public synchronized int initUserPIN(String adminPin, String userPin) {
        Properties pins = loadPins();
        if (pins == null) {
            return ERR_FAILED;
        }
        String stored = pins.getProperty(ADMIN_PIN);
        if (stored == null) {
            return fail(ERR_PIN_NOT_SET, "admin PIN not set");
        }
        if (!stored.equals(hashPin(adminPin))) {
            return fail(ERR_WRONG_PIN, "wrong admin PIN");
        }
        if (isEmpty(userPin)) {
            return fail(ERR_FAILED, "empty user PIN");
        }
        pins.setProperty(USER_PIN, hashPin(userPin));
        mUserPinVerified = false;
        return savePins(pins);
    }

    /**
     * Makes a key pair and returns a PKCS#10 request for it (DER, Base64) with the subject
     * CN=commonName, E=email, OU=unit, O=organization; empty parts are left out. The private key is
     * kept until importCert receives the certificate. Only RSA is supported. Null on failure.
     */
    public synchronized String genCSR(String commonName, String email, String unit, String organization,
                                      int keyLength, String keyAlgorithm) {
        if (!requireDir()) {
            return null;
        }
        if (!"RSA".equalsIgnoreCase(keyAlgorithm)) {
            fail(ERR_FAILED, "unsupported key algorithm: " + keyAlgorithm);
            return null;
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(keyLength);
            KeyPair pair = generator.generateKeyPair();

            X500NameBuilder subject = new X500NameBuilder(BCStyle.INSTANCE);
            addRdn(subject, BCStyle.CN, commonName);
            addRdn(subject, BCStyle.E, email);
            addRdn(subject, BCStyle.OU, unit);
            addRdn(subject, BCStyle.O, organization);
            CertificationRequestInfo info = new CertificationRequestInfo(subject.build(),
                    SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()), new DERSet());

            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(pair.getPrivate());
            signature.update(info.getEncoded(ASN1Encoding.DER));
            CertificationRequest request = new CertificationRequest(info,
                    new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE),
                    new DERBitString(signature.sign()));

            File pending = new File(mDir, PENDING_DIR);
            pending.mkdirs();
            writeFile(new File(pending, keyId(pair.getPublic().getEncoded()) + KEY_SUFFIX),
                    pair.getPrivate().getEncoded());
            ok();
            return Base64.toBase64String(request.getEncoded(ASN1Encoding.DER));
        } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
            fail(ERR_FAILED, "request not made: " + e);
            return null;
        }
    }

    /**
     * Stores the X.509 certificate (PEM, or DER in Base64; a PKCS#7 bundle also works) issued for
     * a request made by genCSR, with that request's private key.
     */
    public synchronized int importCert(String cert) {
        if (!requireDir()) {
            return ERR_FAILED;
        }
        if (isEmpty(cert) || cert.trim().isEmpty()) {
            return fail(ERR_FAILED, "no certificate");
        }
        try {
            byte[] data = cert.contains("-----BEGIN") ? cert.getBytes(UTF_8) : Base64.decode(cert.trim());
            File pending = new File(mDir, PENDING_DIR);
            for (Certificate each : CertificateFactory.getInstance("X.509")
                    .generateCertificates(new ByteArrayInputStream(data))) {
                X509Certificate x509 = (X509Certificate) each;
                File keyFile = new File(pending, keyId(x509.getPublicKey().getEncoded()) + KEY_SUFFIX);
                if (keyFile.isFile()) {
                    File certs = new File(mDir, CERT_DIR);
                    certs.mkdirs();
                    String serial = serialOf(x509);
                    writeFile(new File(certs, serial + CERT_SUFFIX), x509.getEncoded());
                    writeFile(new File(certs, serial + KEY_SUFFIX), readFile(keyFile));
                    keyFile.delete();
                    return ok();
                }
            }
            return fail(ERR_FAILED, "the certificate answers no request of this store");
        } catch (GeneralSecurityException | IOException | RuntimeException e) {
            return fail(ERR_FAILED, "certificate not imported: " + e);
        }
    }

    /**
     * The stored certificate as DER in Base64, or null.
     */
    public synchronized String getCertBuf(String cert) {
        X509Certificate x509 = findCert(cert);
        if (x509 == null) {
            return null;
        }
        try {
            ok();
            return Base64.toBase64String(x509.getEncoded());
        } catch (GeneralSecurityException e) {
            fail(ERR_FAILED, e.toString());
            return null;
        }
    }

    /**
     * Signs the first length bytes of data with the certificate's private key (hashAlgorithm
     * "SHA1", "SHA256"... with RSA) and returns the signature in Base64, or null. The last
     * argument is not used.
     */
    public synchronized String signMessageBYTEWithLength(byte[] data, int length, String cert,
                                                         String hashAlgorithm, int flag) {
        if (data == null || length < 0 || length > data.length) {
            fail(ERR_FAILED, "bad data length");
            return null;
        }
        PrivateKey key = privateKeyOf(cert);
        if (key == null) {
            return null;
        }
        try {
            Signature signature = Signature.getInstance(
                    hashAlgorithm.replace("-", "").toUpperCase(Locale.US) + "withRSA");
            signature.initSign(key);
            signature.update(data, 0, length);
            ok();
            return Base64.toBase64String(signature.sign());
        } catch (GeneralSecurityException | RuntimeException e) {
            fail(ERR_FAILED, "not signed: " + e);
            return null;
        }
    }

    public synchronized String getCertSerialNumber(String cert) {
        X509Certificate x509 = findCert(cert);
        return x509 == null ? null : serialOf(x509);
    }

    /**
     * Serial numbers of the stored certificates, oldest first (by start of validity), that match
     * the filters: a non-empty commonName must equal the certificate's CN or serial number, a
     * non-empty subject must be its subject name. The store has a single box, so box, the count of
     * e-mail addresses and the last argument do not filter.
     */
    public synchronized String[] filterCert(String box, String commonName, String subject, int emails, int flag) {
        List<String> found = new ArrayList<String>();
        for (X509Certificate x509 : storedCerts()) {
            if (matches(x509, commonName, subject)) {
                found.add(serialOf(x509));
            }
        }
        return found.toArray(new String[found.size()]);
    }

    /**
     * Subject name, e.g. "CN=...,E=...,OU=...,O=...", or null.
     */
    public synchronized String getCertSubject(String cert) {
        X509Certificate x509 = findCert(cert);
        return x509 == null ? null : subjectOf(x509).toString();
    }

    /**
     * Subject, issuer, serial number, validity and signature algorithm as text; empty when the
     * certificate is unknown.
     */
    public synchronized Object getCertAttribute(String cert) {
        X509Certificate x509 = findCert(cert);
        if (x509 == null) {
            return "";
        }
        return "subject=" + subjectOf(x509)
                + ", issuer=" + X500Name.getInstance(BCStyle.INSTANCE, x509.getIssuerX500Principal().getEncoded())
                + ", serialNumber=" + serialOf(x509)
                + ", notBefore=" + x509.getNotBefore()
                + ", notAfter=" + x509.getNotAfter()
                + ", signatureAlgorithm=" + x509.getSigAlgName();
    }

    public synchronized void deleteCertBySerialNumber(String serialNumber) {
        if (isEmpty(serialNumber)) {
            return;
        }
        for (X509Certificate x509 : storedCerts()) {
            if (sameSerial(x509, serialNumber)) {
                File certs = new File(mDir, CERT_DIR);
                String serial = serialOf(x509);
                new File(certs, serial + CERT_SUFFIX).delete();
                new File(certs, serial + KEY_SUFFIX).delete();
            }
        }
        ok();
    }

    /**
     * Encrypts the text (UTF-8) with the certificate's public key; the result is in Base64, or
     * null.
     */
    public synchronized String encryptMessage(String message, String cert) {
        if (message == null) {
            fail(ERR_FAILED, "no message");
            return null;
        }
        X509Certificate x509 = findCert(cert);
        if (x509 == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, x509.getPublicKey());
            ok();
            return Base64.toBase64String(cipher.doFinal(message.getBytes(UTF_8)));
        } catch (GeneralSecurityException e) {
            fail(ERR_FAILED, "not encrypted: " + e);
            return null;
        }
    }

    /**
     * Decrypts Base64 data with the certificate's private key; the plain bytes are returned in
     * Base64, or null.
     */
    public synchronized String decryptMessage(String encrypted, String cert) {
        PrivateKey key = privateKeyOf(cert);
        if (key == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] plain = cipher.doFinal(Base64.decode(encrypted));
            ok();
            return Base64.toBase64String(plain);
        } catch (GeneralSecurityException | RuntimeException e) {
            fail(ERR_FAILED, "not decrypted: " + e);
            return null;
        }
    }

    public synchronized String getLastErrInfo() {
        return mLastErr;
    }

    private int ok() {
        mLastErr = "";
        return OK;
    }

    private int fail(int code, String message) {
        mLastErr = message;
        return code;
    }

    private boolean requireDir() {
        if (mDir == null) {
            fail(ERR_FAILED, "no store folder set");
            return false;
        }
        return true;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    private Properties loadPins() {
        if (!requireDir()) {
            return null;
        }
        Properties pins = new Properties();
        File file = new File(mDir, PIN_FILE);
        if (!file.isFile()) {
            return pins;
        }
        try (InputStream in = new FileInputStream(file)) {
            pins.load(in);
            return pins;
        } catch (IOException e) {
            fail(ERR_FAILED, "PINs not readable: " + e);
            return null;
        }
    }

    private int savePins(Properties pins) {
        try (OutputStream out = new FileOutputStream(new File(mDir, PIN_FILE))) {
            pins.store(out, null);
            return ok();
        } catch (IOException e) {
            return fail(ERR_FAILED, "PINs not saved: " + e);
        }
    }

    private static String hashPin(String pin) {
        return Hex.toHexString(sha256((pin == null ? "" : pin).getBytes(UTF_8)));
    }

    /**
     * Name of a key pair's files: SHA-256 of its public key.
     */
    private static String keyId(byte[] publicKey) {
        return Hex.toHexString(sha256(publicKey));
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void addRdn(X500NameBuilder builder, ASN1ObjectIdentifier type, String value) {
        if (!isEmpty(value)) {
            builder.addRDN(type, value);
        }
    }

    private static String serialOf(X509Certificate x509) {
        return x509.getSerialNumber().toString(16).toUpperCase(Locale.US);
    }

    private static X500Name subjectOf(X509Certificate x509) {
        return X500Name.getInstance(BCStyle.INSTANCE, x509.getSubjectX500Principal().getEncoded());
    }

    private static boolean sameSerial(X509Certificate x509, String serial) {
        try {
            return new BigInteger(serial.trim(), 16).equals(x509.getSerialNumber());
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean matches(X509Certificate x509, String commonName, String subject) {
        X500Name name = subjectOf(x509);
        if (!isEmpty(commonName)) {
            RDN[] cns = name.getRDNs(BCStyle.CN);
            boolean cnMatches = cns.length > 0
                    && commonName.equals(IETFUtils.valueToString(cns[0].getFirst().getValue()));
            if (!cnMatches && !sameSerial(x509, commonName)) {
                return false;
            }
        }
        if (!isEmpty(subject)) {
            try {
                if (!BCStyle.INSTANCE.areEqual(new X500Name(BCStyle.INSTANCE, subject), name)) {
                    return false;
                }
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * The stored certificates, oldest first.
     */
    private List<X509Certificate> storedCerts() {
        List<X509Certificate> certs = new ArrayList<X509Certificate>();
        if (mDir == null) {
            return certs;
        }
        File[] files = new File(mDir, CERT_DIR).listFiles();
        if (files == null) {
            return certs;
        }
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (File file : files) {
                if (file.getName().endsWith(CERT_SUFFIX)) {
                    try {
                        certs.add((X509Certificate) factory.generateCertificate(
                                new ByteArrayInputStream(readFile(file))));
                    } catch (IOException | GeneralSecurityException e) {
                        // an unreadable file is not a usable certificate
                    }
                }
            }
        } catch (GeneralSecurityException e) {
            fail(ERR_FAILED, e.toString());
        }
        Collections.sort(certs, new Comparator<X509Certificate>() {
            @Override
            public int compare(X509Certificate a, X509Certificate b) {
                int byDate = a.getNotBefore().compareTo(b.getNotBefore());
                return byDate != 0 ? byDate : a.getSerialNumber().compareTo(b.getSerialNumber());
            }
        });
        return certs;
    }

    /**
     * The certificate named by its serial number, or else by its position (from 0) in the store's
     * order; null (with the error set) when there is none.
     */
    private X509Certificate findCert(String cert) {
        if (isEmpty(cert)) {
            fail(ERR_FAILED, "no certificate named");
            return null;
        }
        List<X509Certificate> certs = storedCerts();
        for (X509Certificate x509 : certs) {
            if (sameSerial(x509, cert)) {
                return x509;
            }
        }
        try {
            int index = Integer.parseInt(cert.trim());
            if (index >= 0 && index < certs.size()) {
                return certs.get(index);
            }
        } catch (NumberFormatException e) {
            // not a position either
        }
        fail(ERR_FAILED, "no such certificate: " + cert);
        return null;
    }

    private PrivateKey privateKeyOf(String cert) {
        if (!mUserPinVerified) {
            fail(ERR_FAILED, "user PIN not verified");
            return null;
        }
        X509Certificate x509 = findCert(cert);
        if (x509 == null) {
            return null;
        }
        try {
            byte[] encoded = readFile(new File(new File(mDir, CERT_DIR), serialOf(x509) + KEY_SUFFIX));
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(encoded));
        } catch (IOException | GeneralSecurityException e) {
            fail(ERR_FAILED, "private key not readable: " + e);
            return null;
        }
    }

    private static byte[] readFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static void writeFile(File file, byte[] data) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
