package app.widget.swipe;

/**
 * Each constant is the position of its attribute in the SwipeMenuLayout array. The indices must
 * keep the same order as that array, or TypedArray lookups return the wrong attribute.
 */
public final class SwipeMenuLayoutAttrs {

    /**
     * <attr name="contentViewId"/>
     */
    public static final int SwipeMenuLayout_contentViewId = 0; //0x00000000
    /**
     * <attr name="ios"/>
     */
    public static final int SwipeMenuLayout_ios = 1; //0x00000001
    /**
     * <attr name="leftSwipe"/>
     */
    public static final int SwipeMenuLayout_leftSwipe = 2; //0x00000002
    /**
     * <attr name="leftViewId"/>
     */
    public static final int SwipeMenuLayout_leftViewId = 3; //0x00000003
    /**
     * <attr name="rightViewId"/>
     */
    public static final int SwipeMenuLayout_rightViewId = 4; //0x00000004
    /**
     * <attr name="swipeEnable"/>
     */
    public static final int SwipeMenuLayout_swipeEnable = 5; //0x00000005

    public static final int[] SwipeMenuLayout = new int[]{2130903293, 2130903498, 2130903613, 2130903614, 2130903825, 2130904017};

}
