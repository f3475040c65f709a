/*
 * H5Activity page that supplies only a title from resources and an address made of
 * VolleyHelper.COMMONISSUE followed by "account=" and the current account's user name.
 */
package com.renvora.creditBorrow;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.main.H5Activity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyHelper;

/**
 * The loan FAQ page for the logged-in account.
 */
public class H5CommonissueIntroductionActivity extends H5Activity {

    @Override
    protected String getPageTitle() {
        return getString(R.string.uibase_title_common_issue);
    }

    @Override
    protected String getPageUrl() {
        return VolleyHelper.COMMONISSUE + "account=" + AccountManager.getInstance().getUserName();
    }
}
