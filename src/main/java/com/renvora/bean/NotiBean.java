/*
 * Carries one notification for display: title, content, date, image, type, ID and a read flag,
 * each with plain accessors. The title, content and date getters are named getTitle, getContent
 * and getDate, not after their fields.
 */
package com.renvora.bean;

public class NotiBean {

    /**
     * ID, IMG and NOTETYPE start as empty strings. CONTENT, NOTI_DATE and NOTI_TITLE stay null
     * until a constructor or setter fills them.
     */
    private String ID = "";// 消息ID
    private String CONTENT;
    private String NOTI_DATE;
    private String NOTI_TITLE;
    private String IMG = "";
    private String NOTETYPE = "";
    private boolean hasread = false; // 是否已读消息
                                     // true已读
                                     // false 未读

    public NotiBean() {}

    public NotiBean(String ID, String CONTENT, String NOTI_DATE, String NOTI_TITLE, boolean hasread) {
        this.ID = ID;
        this.CONTENT = CONTENT;
        this.NOTI_DATE = NOTI_DATE;
        this.NOTI_TITLE = NOTI_TITLE;
        this.hasread = hasread;
    }

    /**
     * Takes the title first, unlike the five-argument form, which ends with the title and the read
     * flag. Here ID stays empty and hasread stays false.
     */
    public NotiBean(String NOTI_TITLE, String CONTENT, String NOTI_DATE) {
        this.NOTI_TITLE = NOTI_TITLE;
        this.CONTENT = CONTENT;
        this.NOTI_DATE = NOTI_DATE;
    }

    public boolean isHasread() {
        return hasread;
    }

    public void setHasread(boolean hasread) {
        this.hasread = hasread;
    }

    public String getTitle() {
        return NOTI_TITLE;
    }

    public void setTitle(String nOTI_TITLE) {
        NOTI_TITLE = nOTI_TITLE;
    }

    public String getContent() {
        return CONTENT;
    }

    public void setContent(String cONTENT) {
        CONTENT = cONTENT;
    }

    public String getDate() {
        return NOTI_DATE;
    }

    public void setDate(String nOTI_DATE) {
        NOTI_DATE = nOTI_DATE;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getIMG() {
        return IMG;
    }

    public void setIMG(String IMG) {
        this.IMG = IMG;
    }

    public String getNOTETYPE() {
        return NOTETYPE;
    }

    public void setNOTETYPE(String NOTETYPE) {
        this.NOTETYPE = NOTETYPE;
    }

}
