// Stand-in for the credit-data collection SDK (com.moxie.client.model): the settings of one
// collection task passed to MoxieSDK.start.
package com.moxie.client.model;

public class MxParam {

    private String userId;
    private String apiKey;
    private String function;
    private String themeColor;
    private String bannerBgColor;
    private String bannerTxtColor;
    private String agreementUrl;
    private String agreementEntryText;

    public MxParam() {
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * Which data to collect, e.g. "fund" or "zhengxin".
     */
    public void setFunction(String function) {
        this.function = function;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    public void setBannerBgColor(String bannerBgColor) {
        this.bannerBgColor = bannerBgColor;
    }

    public void setBannerTxtColor(String bannerTxtColor) {
        this.bannerTxtColor = bannerTxtColor;
    }

    public void setAgreementUrl(String agreementUrl) {
        this.agreementUrl = agreementUrl;
    }

    public void setAgreementEntryText(String agreementEntryText) {
        this.agreementEntryText = agreementEntryText;
    }
}
