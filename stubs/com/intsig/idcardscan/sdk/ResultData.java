// Stand-in for the ID-card OCR SDK (com.intsig.idcardscan.sdk): what a scan of one side of an ID card
// read, returned as the "EXTRA_KEY_RESULT" extra of ISCardScanActivity. A front side carries name,
// sex, nationality, birthday, address and number; a back side the issuing authority and validity.
package com.intsig.idcardscan.sdk;

import java.io.Serializable;

public class ResultData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean front;
    private final String name;
    private final String sex;
    private final String national;
    private final String birthday;
    private final String address;
    private final String id;
    private final String issueauthority;
    private final String validity;
    private final String trimImagePath;

    ResultData(boolean front, String name, String sex, String national, String birthday, String address,
               String id, String issueauthority, String validity, String trimImagePath) {
        this.front = front;
        this.name = name;
        this.sex = sex;
        this.national = national;
        this.birthday = birthday;
        this.address = address;
        this.id = id;
        this.issueauthority = issueauthority;
        this.validity = validity;
        this.trimImagePath = trimImagePath;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getNational() {
        return national;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAddress() {
        return address;
    }

    public String getId() {
        return id;
    }

    public String getIssueauthority() {
        return issueauthority;
    }

    public String getValidity() {
        return validity;
    }

    /**
     * Path of the JPEG of the scanned side.
     */
    public String getTrimImagePath() {
        return trimImagePath;
    }

    public boolean isFront() {
        return front;
    }

    /**
     * True when every field of the scanned side was read.
     */
    public boolean isComplete() {
        if (front) {
            return filled(name) && filled(sex) && filled(national) && filled(birthday) && filled(address)
                    && filled(id);
        }
        return filled(issueauthority) && filled(validity);
    }

    private static boolean filled(String value) {
        return value != null && value.length() > 0;
    }
}
