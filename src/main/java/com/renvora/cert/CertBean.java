package com.renvora.cert;

/**
 * Output of a CA signature: the certificate serial number, the signature and the data length,
 * plus the encoded pay password. Callers send them as PAYPWD, DATA_CERTNO and DATA_LENGTH.
 */
public class CertBean {

    private String PAYPWD;
    private String DATA_CERTNO;
    private String DATA_LENGTH;
    private String sign;

    public String getPAYPWD() {
        return PAYPWD;
    }

    public void setPAYPWD(String PAYPWD) {
        this.PAYPWD = PAYPWD;
    }

    public String getDATA_CERTNO() {
        return DATA_CERTNO;
    }

    public void setDATA_CERTNO(String DATA_CERTNO) {
        this.DATA_CERTNO = DATA_CERTNO;
    }

    public String getDATA_LENGTH() {
        return DATA_LENGTH;
    }

    public void setDATA_LENGTH(String DATA_LENGTH) {
        this.DATA_LENGTH = DATA_LENGTH;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
