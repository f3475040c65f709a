package com.elrinex.mpos.user;

/**
 * Told when the stored account changes: the user name, or the password (AccountManager calls
 * AccountPWDChange when it finds the stored password empty).
 */
public interface AccountChangeListeners {

    void AccountNameChange();

    void AccountPWDChange();
}
