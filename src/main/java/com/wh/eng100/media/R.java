package com.wh.eng100.media;

public final class R {
  private R() {}

  public static final class color {
    public static final int colorAccent = 2131099742;

    public static final int colorPrimary = 2131099745;

    public static final int colorPrimaryDark = 2131099746;

    private color() {
    }
  }

  public static final class drawable {
    public static final int ic_launcher_background = 2131230955;

    public static final int ic_launcher_foreground = 2131230956;

    private drawable() {
    }
  }

  public static final class mipmap {
    public static final int ic_launcher = 2131558535;

    public static final int ic_launcher_round = 2131558536;

    private mipmap() {
    }
  }

  public static final class string {
    public static final int app_name = 2131755049;

    private string() {
    }
  }
}
