/*
 * Holds the preference keys and the default space-separated detection step list that LiveSettings
 * reads.
 */
package com.melsalio;

public class LiveConstants {

    public static final String NOTICE = "notice";
    public static final String COMPLEXITY = "comlexity";
    public static final String DETECTLIST = "detectList";
    public static final String OUTPUTTYPE = "outputtype";

    public static final String DEFAULTDETECTLIST = "BLINK MOUTH NOD YAW";
}
