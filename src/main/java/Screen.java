/**
 * Screen set-up shared by every class; setupDisplay in XMessage fills it in before any drawing.
 * width and height are the whole device screen, areaWidth and areaHeight the view area.
 */
public class Screen {
    public static int width;
    public static int height;
    public static int areaWidth;
    public static int areaHeight;
    public static int leftMargin;
    public static int topOffset;
    public static int leftSoftKey;
    public static int rightSoftKey;
    public static String imageSuffix;
    public static boolean packedResources;
    public static int tileSize;
    public static boolean useDirectGraphics;
    public static boolean fullScreen;
    public static boolean extraOption;

    public static void configure(int tileSize) {
        Screen.tileSize = tileSize;
    }

    public static void setViewSize(int width, int height) {
        areaWidth = width;
        areaHeight = height;
    }
}
