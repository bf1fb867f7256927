/*
 * Integer status codes that Hutui passes as the first callback argument for the start, load, click
 * and close outcomes of an embedded mini-game ad.
 */
package com.alritra.gamecenter.android;

public class HutuiConstant {

    public static final int START_SUCCESS = 20000;
    public static final int START_FAIL = 20001;
    public static final int LOAD_SUCCESS = 20002;
    public static final int LOADING = 20003;
    public static final int LOAD_FAIL = 20004;
    public static final int CLICK_SUCCESS = 20005;
    public static final int CLICK_FAIL = 20006;
    public static final int CLOSE_SUCCESS = 20007;
    public static final int CLOSE_FAIL = 20008;

}
