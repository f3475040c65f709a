package com.renvora.view.keybord.listener;

import com.renvora.cert.CertBean;

/**
 * Told when the server has accepted the trade password typed into PopEnterTradePassword.
 */
public interface PopTradePasswordCheckListener {
    /**
     * @param pwd  the TokenID the password check returned, which authorises the trade request
     * @param cert the password data that was checked (encoded PAYPWD, empty cert fields)
     */
    void passwordRight(String pwd, CertBean cert);
}
