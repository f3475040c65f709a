/*
 * Stores the view given to its constructor; subscribe and unsubscribe have empty bodies.
 */
package com.renvora.main.mineNew;

public class MinePresenter implements MineContract.Presenter{
    private MineContract.View mView;

    public MinePresenter(MineContract.View view){
        mView = view;
    }

    public void subscribe() {

    }

    public void unsubscribe() {

    }
}
