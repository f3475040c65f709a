package com.renvora.guide;

/**
 * The "notice" section of the server config: a popup shown while enable is "1" and deadline
 * (yyyyMMdd) has not passed, at most times times per notice id.
 */
public class NoticeBean {

    private String id;
    private String title;
    private String content;
    private String deadline;
    private String times;
    private String enable;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDeadline() {
        return deadline;
    }

    public String getTimes() {
        return times;
    }

    public String getEnable() {
        return enable;
    }

    @Override
    public String toString() {
        return "NoticeBean{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", deadline='" + deadline + '\'' +
                ", times='" + times + '\'' +
                ", enable='" + enable + '\'' +
                '}';
    }
}
