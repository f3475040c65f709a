package com.renvora.main.FunctionList;

/**
 * One function of the "dynamaic_task_list" of the server config, or a page built on the spot to
 * open in H5Activity. enable "1" switches the function on; order places it among the others.
 */
public class FunctionBean {

    private String id;
    private String name;
    private String subname;
    private String order;
    private String enable;
    private String url;

    public FunctionBean(String id, String name, String subname, String url, String order) {
        this.id = id;
        this.name = name;
        this.subname = subname;
        this.url = url;
        this.order = order;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSubname() {
        return subname;
    }

    public String getOrder() {
        return order;
    }

    public String getEnable() {
        return enable;
    }

    public String getUrl() {
        return url;
    }
}
