/*
 * Declares the home page's view callbacks for navigation and auth state, and the presenter's two
 * data requests.
 */
package com.renvora.home;

import com.renvora.realname.UserAuthStatus;

public interface HomePageContract {

    interface View {
        void showUnAuthState(UserAuthStatus authStatus);

        void refresh();

        void toSwipingCard();

        void toCashOut();

        void toMybill();

        void toApplyCreditCard();
    }

    interface Presenter {
        void getUserInfo();
        void getAdver();
    }
}
