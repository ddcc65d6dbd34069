package com.velrevio.share.activity;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
