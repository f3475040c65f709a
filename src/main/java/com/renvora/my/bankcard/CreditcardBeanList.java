/*
 * Holds a list of cards, each described by bank name, card type and card number as strings,
 * through plain getters and setters with no checks or defaults. CARD_LIST is public and starts
 * null, so callers may set it directly or through setCARD_LIST and must handle null before
 * iterating.
 */
package com.renvora.my.bankcard;

import java.util.List;

public class CreditcardBeanList {
    public List<CreditcardBean> CARD_LIST;

    public List<CreditcardBean> getCARD_LIST() {
        return CARD_LIST;
    }

    public void setCARD_LIST(List<CreditcardBean> CARD_LIST) {
        this.CARD_LIST = CARD_LIST;
    }

    public static class CreditcardBean {
        private String BANK_NAME;
        private String CARD_TYPE;
        private String CARD_NO;

        public String getBANK_NAME() {
            return BANK_NAME;
        }

        public void setBANK_NAME(String BANK_NAME) {
            this.BANK_NAME = BANK_NAME;
        }

        public String getCARD_TYPE() {
            return CARD_TYPE;
        }

        public void setCARD_TYPE(String CARD_TYPE) {
            this.CARD_TYPE = CARD_TYPE;
        }

        public String getCARD_NO() {
            return CARD_NO;
        }

        public void setCARD_NO(String CARD_NO) {
            this.CARD_NO = CARD_NO;
        }
    }
}
