package com.galravo.bubbleshooter;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
