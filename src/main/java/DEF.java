public interface DEF {

    public static final boolean bLimitFPS = true;
    public static final int FPS = 20;
    public static final boolean showDebug = true;
    /** Screen Width */
    public static final int SCR_W = 176;
    /** Screen Height */
    public static final int SCR_H = 220;
    /** Plot width. */
    public static final int plot_width = 70;
    /** Plot height. */
    public static final int plot_height = 34;
    /** Plot offset. */
    public static final int plot_offset = 34;
    /** Plot max. width. */
    public static final int plot_max_width = 25;
    /** Plot max. height. */
    public static final int plot_max_height = 25;
}
