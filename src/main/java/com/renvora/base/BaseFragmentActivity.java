/*
 * Empty subclass of BaseActivity that adds no behaviour of its own.
 */
package com.renvora.base;

public class BaseFragmentActivity extends BaseActivity {

}
