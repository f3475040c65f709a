package com.elrinex.mpos.bean;

import java.io.Serializable;

/**
 * One row of T_REGION in the bundled region database: a province (rank 1), city (rank 2) or
 * district (rank 3). Serializable because the region picker returns it in Intent extras.
 */
public class RegionBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String REGION_ID;
    private final String REGION_NAME;
    private final String REGION_RANK;

    public RegionBean(String REGION_ID, String REGION_NAME, String REGION_RANK) {
        this.REGION_ID = REGION_ID;
        this.REGION_NAME = REGION_NAME;
        this.REGION_RANK = REGION_RANK;
    }

    public String getREGION_ID() {
        return REGION_ID;
    }

    public String getREGION_NAME() {
        return REGION_NAME;
    }

    public String getREGION_RANK() {
        return REGION_RANK;
    }
}
