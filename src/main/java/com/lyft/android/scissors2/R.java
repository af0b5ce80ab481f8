package com.lyft.android.scissors2;

public final class R {
  private R() { }

  public static final class attr {
    public static final int cropviewMaxScale = 0x7f030070;
    public static final int cropviewMinScale = 0x7f030071;
    public static final int cropviewShape = 0x7f030072;
    public static final int cropviewViewportOverlayColor = 0x7f030073;
    public static final int cropviewViewportOverlayPadding = 0x7f030074;
    public static final int cropviewViewportRatio = 0x7f030075;

    private attr() {}
  }

  public static final class id {
    public static final int oval = 0x7f09023f;
    public static final int rectangle = 0x7f0902df;

    private id() {}
  }

  public static final class styleable {
    public static final int[] CropView = {
      0x7f030070, 0x7f030071, 0x7f030072, 0x7f030073,
      0x7f030074, 0x7f030075
    };
    public static final int CropView_cropviewMaxScale = 0;
    public static final int CropView_cropviewMinScale = 1;
    public static final int CropView_cropviewShape = 2;
    public static final int CropView_cropviewViewportOverlayColor = 3;
    public static final int CropView_cropviewViewportOverlayPadding = 4;
    public static final int CropView_cropviewViewportRatio = 5;

    private styleable() {}
  }
}
