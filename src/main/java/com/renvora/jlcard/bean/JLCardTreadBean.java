/*
 * Holds the outcome of a single trade as four strings: sequence number, amount, status and a
 * message. It is Serializable without a declared serialVersionUID, so changing its fields changes
 * the computed stream identity.
 */
package com.renvora.jlcard.bean;

import java.io.Serializable;

public class JLCardTreadBean implements Serializable {
        private String TRADE_SEQ_NO;
        private String TRADE_AMOUNT;
        private String TRADE_STATUS;
        private String MESSAGE;

        public JLCardTreadBean() {
        }

        public String getTRADE_SEQ_NO() {
            return this.TRADE_SEQ_NO;
        }

        /**
         * The parameter name differs from the field, but the value is stored in TRADE_SEQ_NO. The
         * amount and status setters work the same way.
         */
        public void setTRADE_SEQ_NO(String stationSeqNo) {
            this.TRADE_SEQ_NO = stationSeqNo;
        }

        public String getTRADE_AMOUNT() {
            return this.TRADE_AMOUNT;
        }

        public void setTRADE_AMOUNT(String stationAmount) {
            this.TRADE_AMOUNT = stationAmount;
        }

        public String getTRADE_STATUS() {
            return this.TRADE_STATUS;
        }

        public void setTRADE_STATUS(String stationStatus) {
            this.TRADE_STATUS = stationStatus;
        }

        public String getMESSAGE() {
            return this.MESSAGE;
        }

        public void setMESSAGE(String MESSAGE) {
            this.MESSAGE = MESSAGE;
        }
}
