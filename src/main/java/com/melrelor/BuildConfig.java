package com.melrelor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
