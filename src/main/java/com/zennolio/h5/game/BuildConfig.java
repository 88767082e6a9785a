package com.zennolio.h5.game;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zennolio.jijia.jjzs";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "x1860_jjzs_jrtt";
  public static final int VERSION_CODE = 142;
  public static final String VERSION_NAME = "1.4.2";
  // Fields from product flavor: x1860_jjzs_jrtt
  public static final String FLAVOR_NAME = "ui_gaoda";
}
