/*
 * Implements the home-page presenter around the view given at construction; getUserInfo and
 * getAdver do nothing when called.
 */
package com.renvora.home;

public class HomePagePresenter implements HomePageContract.Presenter {
    private HomePageContract.View mView;

    public HomePagePresenter(HomePageContract.View mView) {
        this.mView = mView;
    }

    @Override
    public void getUserInfo() {
    }

    @Override
    public void getAdver() {
    }
}
