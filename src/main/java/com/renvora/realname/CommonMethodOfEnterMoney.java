package com.renvora.realname;

/**
 * The older name of RealnameUtils: the realname and bank-card flow helpers are RealnameUtils's
 * static methods, reached through this name too.
 */
public class CommonMethodOfEnterMoney extends RealnameUtils {
}
