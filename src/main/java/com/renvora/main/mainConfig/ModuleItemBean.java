package com.renvora.main.mainConfig;

/**
 * One module of a ModuleTitleBean group. No caller reads a field of it.
 */
public class ModuleItemBean {
}
