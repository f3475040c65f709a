/*
 * Declares empty Presenter and View interfaces that MinePresenter and MineFragment implement.
 */
package com.renvora.main.mineNew;

public class MineContract {
    interface Presenter{

    }
    interface View{

    }
}
