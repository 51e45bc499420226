package androidx.coordinatorlayout;

public final class R {
  private R() {}

  public static final class attr {

    public static int coordinatorLayoutStyle = 2130903373;

    public static int keylines = 2130903667;

    public static int layout_anchor = 2130903679;

    public static int layout_anchorGravity = 2130903680;

    public static int layout_behavior = 2130903681;

    public static int layout_dodgeInsetEdges = 2130903730;

    public static int layout_insetEdge = 2130903740;

    public static int layout_keyline = 2130903741;

    public static int statusBarBackground = 2130904069;

    private attr() {}
  }

  public static final class id {

    public static int bottom = 2131230819;

    public static int end = 2131230925;

    public static int left = 2131231000;

    public static int none = 2131231085;

    public static int right = 2131231142;

    public static int start = 2131231204;

    public static int top = 2131231253;

    private id() {}
  }

  public static final class style {

    public static int Widget_Support_CoordinatorLayout = 2131821672;

    private style() {}
  }

  public static final class styleable {

    public static int[] CoordinatorLayout = {2130903667, 2130904069};

    public static int CoordinatorLayout_keylines;

    public static int CoordinatorLayout_statusBarBackground = 1;

    public static int[] CoordinatorLayout_Layout = {16842931, 2130903679, 2130903680, 2130903681, 2130903730,
        2130903740, 2130903741};

    public static int CoordinatorLayout_Layout_android_layout_gravity;

    public static int CoordinatorLayout_Layout_layout_anchor = 1;

    public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;

    public static int CoordinatorLayout_Layout_layout_behavior = 3;

    public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;

    public static int CoordinatorLayout_Layout_layout_insetEdge = 5;

    public static int CoordinatorLayout_Layout_layout_keyline = 6;

    private styleable() {}
  }
}
