/*
 * Carries a list of VipCard entries under the field name PACKAGE_LIST.
 */
package com.renvora.vipcard;

import java.util.List;

public class VipSuitListResult{
    private List<VipCard> PACKAGE_LIST;

    public List<VipCard> getPACKAGE_LIST() {
        return PACKAGE_LIST;
    }
}
