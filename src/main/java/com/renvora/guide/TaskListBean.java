package com.renvora.guide;

/**
 * One task tile of the home page, built from a FunctionBean of the server config with a local
 * icon. Tiles sort by their order number.
 */
public class TaskListBean implements Comparable<TaskListBean> {

    private String id;
    private String title;
    private String content;
    private String order;
    private int imageId;
    private String url;

    public TaskListBean(String id, String title, String content, String order, int imageId, String url) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.order = order;
        this.imageId = imageId;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getImageId() {
        return imageId;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Compares the order numbers as numbers, so "10" comes after "2".
     */
    @Override
    public int compareTo(TaskListBean another) {
        return Integer.compare(Integer.parseInt(order), Integer.parseInt(another.order));
    }
}
