/*
 * Holds the parsed VIP order list reply: VipOrderListActivity fills it from the response JSON and
 * reads getList, and each ListBean is one order with its ids, status, amount, month count and four
 * timestamps. ListBean is Parcelable so that a single order can be put into an Intent and rebuilt
 * in VipOrderDetailActivity through CREATOR. The Parcel constructor and writeToParcel must stay in
 * step, field for field.
 */
package com.renvora.vipcard.order;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class VipOrderListBean {

    /**
     * getList returns this same list, so the filtering in VipOrderListActivity removes entries
     * from it in place.
     */
    private ArrayList<ListBean> list;

    public ArrayList<ListBean> getList() {
        return list;
    }

    public void setList(ArrayList<ListBean> list) {
        this.list = list;
    }

    public static class ListBean implements Parcelable {
        /**
         * Reads fields in exactly the order and types that writeToParcel writes them: nine
         * strings, four longs, then AMOUNT and OPMON as strings. Adding, removing or reordering a
         * field in one method without the other shifts every later read.
         */
        protected ListBean(Parcel in) {
            PACKAGEID = in.readString();
            MERCHNO = in.readString();
            BUSISUBTYPE = in.readString();
            BUSITYPE = in.readString();
            ORDERID = in.readString();
            STATUS = in.readString();
            PAYORDERID = in.readString();
            POSMERCHNO = in.readString();
            PRODUCE = in.readString();
            CREATETIME = in.readLong();
            UPDATETIME = in.readLong();
            ENDTIME = in.readLong();
            STARTTIME = in.readLong();
            AMOUNT = in.readString();
            OPMON = in.readString();
        }

        /**
         * getParcelableExtra in VipOrderDetailActivity rebuilds the bean through createFromParcel;
         * newArray is needed for arrays of ListBean.
         */
        public static final Creator<ListBean> CREATOR = new Creator<ListBean>() {
            @Override
            public ListBean createFromParcel(Parcel in) {
                return new ListBean(in);
            }

            @Override
            public ListBean[] newArray(int size) {
                return new ListBean[size];
            }
        };

        public String getPACKAGEID() {
            return PACKAGEID;
        }

        public void setPACKAGEID(String PACKAGEID) {
            this.PACKAGEID = PACKAGEID;
        }

        public String getMERCHNO() {
            return MERCHNO;
        }

        public void setMERCHNO(String MERCHNO) {
            this.MERCHNO = MERCHNO;
        }

        public String getBUSISUBTYPE() {
            return BUSISUBTYPE;
        }

        public void setBUSISUBTYPE(String BUSISUBTYPE) {
            this.BUSISUBTYPE = BUSISUBTYPE;
        }

        public String getBUSITYPE() {
            return BUSITYPE;
        }

        public void setBUSITYPE(String BUSITYPE) {
            this.BUSITYPE = BUSITYPE;
        }

        public String getORDERID() {
            return ORDERID;
        }

        public void setORDERID(String ORDERID) {
            this.ORDERID = ORDERID;
        }

        public String getSTATUS() {
            return STATUS;
        }

        public void setSTATUS(String STATUS) {
            this.STATUS = STATUS;
        }

        public String getPAYORDERID() {
            return PAYORDERID;
        }

        public void setPAYORDERID(String PAYORDERID) {
            this.PAYORDERID = PAYORDERID;
        }

        public String getPOSMERCHNO() {
            return POSMERCHNO;
        }

        public void setPOSMERCHNO(String POSMERCHNO) {
            this.POSMERCHNO = POSMERCHNO;
        }

        public String getPRODUCE() {
            return PRODUCE;
        }

        public void setPRODUCE(String PRODUCE) {
            this.PRODUCE = PRODUCE;
        }

        public long getCREATETIME() {
            return CREATETIME;
        }

        public void setCREATETIME(long CREATETIME) {
            this.CREATETIME = CREATETIME;
        }

        public long getUPDATETIME() {
            return UPDATETIME;
        }

        public void setUPDATETIME(long UPDATETIME) {
            this.UPDATETIME = UPDATETIME;
        }

        public long getENDTIME() {
            return ENDTIME;
        }

        public void setENDTIME(long ENDTIME) {
            this.ENDTIME = ENDTIME;
        }

        public long getSTARTTIME() {
            return STARTTIME;
        }

        public void setSTARTTIME(long STARTTIME) {
            this.STARTTIME = STARTTIME;
        }

        public String getAMOUNT() {
            return AMOUNT;
        }

        public void setAMOUNT(String AMOUNT) {
            this.AMOUNT = AMOUNT;
        }

        public String getOPMON() {
            return OPMON;
        }

        public void setOPMON(String OPMON) {
            this.OPMON = OPMON;
        }

        private String PACKAGEID;
        private String MERCHNO;
        private String BUSISUBTYPE;
        private String BUSITYPE;
        private String ORDERID;
        /**
         * The list screen keeps only "3", and the detail screen shows "3" as paid.
         */
        private String STATUS;
        private String PAYORDERID;
        private String POSMERCHNO;
        private String PRODUCE;
        /**
         * The detail screen passes CREATETIME and UPDATETIME to new Date(...), so they hold epoch
         * milliseconds; ENDTIME and STARTTIME are only carried along.
         */
        private long CREATETIME;
        private long UPDATETIME;
        private long ENDTIME;
        private long STARTTIME;
        /**
         * Kept as a string; the detail screen divides its numeric value by 100 and shows an empty
         * value as 0.
         */
        private String AMOUNT;
        /**
         * Month count as a string; the detail screen shows multiples of 12 in years.
         */
        private String OPMON;

        /**
         * Returns 0 because the bean carries no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(PACKAGEID);
            dest.writeString(MERCHNO);
            dest.writeString(BUSISUBTYPE);
            dest.writeString(BUSITYPE);
            dest.writeString(ORDERID);
            dest.writeString(STATUS);
            dest.writeString(PAYORDERID);
            dest.writeString(POSMERCHNO);
            dest.writeString(PRODUCE);
            dest.writeLong(CREATETIME);
            dest.writeLong(UPDATETIME);
            dest.writeLong(ENDTIME);
            dest.writeLong(STARTTIME);
            dest.writeString(AMOUNT);
            dest.writeString(OPMON);
        }
    }
}
