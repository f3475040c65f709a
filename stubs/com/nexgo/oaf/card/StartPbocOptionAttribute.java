// Stand-in for the Nexgo OAF SDK's chip (PBOC) transaction options
// (com.nexgo.oaf.card.StartPbocOptionAttribute): amount (12 digits), transaction type and the
// options the app sets.
package com.nexgo.oaf.card;

public class StartPbocOptionAttribute {

    private int pbocProcess;
    private int compulsoryOnlineId;
    private int tradeType;
    private String authAccount = "";
    private byte[] tek2Text;

    public StartPbocOptionAttribute() {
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

    public void setTEK2_TEXT(byte[] tek2Text) {
        this.tek2Text = tek2Text;
    }
}
