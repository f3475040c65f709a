/*
 * H5Activity page that supplies only its title from resources and an address made of
 * VolleyHelper.CREDITAUTHEDURL, then "account=" and the logged-in account's user name appended.
 */
package com.renvora.creditBorrow;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.main.H5Activity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyHelper;

/**
 * The credit-inquiry authorisation page for the logged-in account.
 */
public class H5CreditAuthIntroductionActivity extends H5Activity {

    @Override
    protected String getPageTitle() {
        return getString(R.string.uibase_title_credit_auth);
    }

    @Override
    protected String getPageUrl() {
        return VolleyHelper.CREDITAUTHEDURL + "account=" + AccountManager.getInstance().getUserName();
    }
}
