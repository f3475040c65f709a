/*
 * Groups several server configuration sections in one object. AdvertiseActivity reaches it through
 * BaseApp.getgFunctionData and reads getAdver. svrinfo, dynamaic_task_list, forum, insurance and
 * advise start as empty objects or lists, so their getters return non-null until a setter replaces
 * them. vipinfo, paycodeinfo, adver, notice, recommend and payadver start null.
 */
package com.renvora.guide;

import com.renvora.main.FunctionList.FunctionBean;

import java.util.ArrayList;
import java.util.List;

public class GsonSvrDataBean {

    /**
     * Has only a getter, named getVipConfigInfo, and no setter.
     */
    private VipConfigInfo vipinfo;
    /**
     * paycodeinfo, advise and recommend are public, so code can assign them directly without going
     * through their setters.
     */
    public PaycodeInfo paycodeinfo;
    private GsonSvrInfoBean svrinfo = new GsonSvrInfoBean();
    private List<FunctionBean> dynamaic_task_list = new ArrayList<>();
    private GsonForumBean forum = new GsonForumBean();
    private GsonInsuranceBean insurance = new GsonInsuranceBean();
    public List<AdviseBean> advise = new ArrayList<>();
    /**
     * Null when absent, in which case AdvertiseActivity stops before showing the image.
     */
    private AdverBean adver;
    private NoticeBean notice;
    /**
     * Stays 0 until set.
     */
    private int verid;
    public List<ConfigAds> recommend;
    private List<ConfigAds> payadver;

    public GsonInsuranceBean getInsurance() {
        return insurance;
    }

    public void setInsurance(GsonInsuranceBean insurance) {
        this.insurance = insurance;
    }

    public GsonForumBean getForum() {
        return forum;
    }

    public void setForum(GsonForumBean forum) {
        this.forum = forum;
    }

    public GsonSvrInfoBean getSvrinfo() {
        return svrinfo;
    }

    public void setSvrinfo(GsonSvrInfoBean svrinfo) {
        this.svrinfo = svrinfo;
    }

    public List<FunctionBean> getDynamaic_task_list() {
        return dynamaic_task_list;
    }

    public void setDynamaic_task_list(List<FunctionBean> dynamaic_task_list) {
        this.dynamaic_task_list = dynamaic_task_list;
    }

    public VipConfigInfo getVipConfigInfo() {
        return vipinfo;
    }

    public List<ConfigAds> getRecommend() {
        return recommend;
    }

    public PaycodeInfo getPaycodeinfo() {
        return paycodeinfo;
    }

    public void setPaycodeinfo(PaycodeInfo paycodeinfo) {
        this.paycodeinfo = paycodeinfo;
    }


    public List<AdviseBean> getAdvise() {
        return advise;
    }

    public void setAdvise(List<AdviseBean> advise) {
        this.advise = advise;
    }

    public AdverBean getAdver() {
        return adver;
    }

    public void setAdver(AdverBean adver) {
        this.adver = adver;
    }

    public NoticeBean getNotice() {
        return notice;
    }

    public void setNotice(NoticeBean notice) {
        this.notice = notice;
    }


    public List<ConfigAds> getPayadver() {
        return payadver;
    }

    public void setPayadver(List<ConfigAds> payadver) {
        this.payadver = payadver;
    }

    public int getVerid() {
        return verid;
    }

    public void setVerid(int verid) {
        this.verid = verid;
    }
}
