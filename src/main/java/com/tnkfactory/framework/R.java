package com.tnkfactory.framework;

public final class R {
  private R() {}

  public static final class string {
    public static final int app_name = 0x7f0b0014;

    private string() {}
  }

  public static final class color {
    public static final int colorAccent = 0x7f03000c;
    public static final int colorPrimary = 0x7f03000d;
    public static final int colorPrimaryDark = 0x7f03000e;

    private color() {}
  }
}
