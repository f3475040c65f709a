// Stand-in for the Nexgo OAF SDK's contactless (qPBOC) transaction options
// (com.nexgo.oaf.card.PbocQPBOCProcessAttribute): amount (12 digits), transaction type and the
// options the app sets.
package com.nexgo.oaf.card;

public class PbocQPBOCProcessAttribute {

    private int pbocProcess;
    private int compulsoryOnlineId;
    private int tradeType;
    private String authAccount = "";

    public PbocQPBOCProcessAttribute() {
    }

    public void setPbocProcess(int pbocProcess) {
        this.pbocProcess = pbocProcess;
    }

    public void setCompulsoryOnlineId(int compulsoryOnlineId) {
        this.compulsoryOnlineId = compulsoryOnlineId;
    }

    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }

    public int getTradeType() {
        return tradeType;
    }

    /**
     * The amount, 12 digits in fen.
     */
    public void setAuthAccount(String authAccount) {
        this.authAccount = authAccount;
    }

    public String getAuthAccount() {
        return authAccount;
    }
}
