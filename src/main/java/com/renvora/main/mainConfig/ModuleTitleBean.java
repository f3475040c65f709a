/*
 * Holds a title, an int colour for that title, and a list of ModuleItemBean entries; the list
 * starts empty rather than null, and setModules replaces the reference with whatever list is
 * passed.
 */
package com.renvora.main.mainConfig;

import java.util.ArrayList;
import java.util.List;

public class ModuleTitleBean {
    private String Title;
    private int TitleColor;

    private List<ModuleItemBean> modules = new ArrayList<>();

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public int getTitleColor() {
        return TitleColor;
    }

    public void setTitleColor(int titleColor) {
        this.TitleColor = titleColor;
    }

    public List<ModuleItemBean> getModules() {
        return modules;
    }

    public void setModules(List<ModuleItemBean> modules) {
        this.modules = modules;
    }

}
