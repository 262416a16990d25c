/*
 * Static, mutable configuration fields with start-up defaults. Numeric IDs start at 0 and most
 * string IDs start empty, so code that reads them before configuration is loaded gets these
 * defaults rather than errors.
 */
package mobi.zendanix.integrate.game;

/**
 * SDK配置：applicationInit 从 data.sm 读入，请求参数（DeviceParams）和统计读取
 */
public class Constants {

    public static int ZENDANIX_GAME_ID = 0;         //游戏ID
    public static int ZENDANIX_PACKET_ID = 0;       //包ID
    public static String CHECK_PACKAGE = "cl";
    public static String SDK_ID = "";
    public static String CHANNEL_ID = "";
    public static String CHANNEL_VERSION = "";
    public static String SERIAL_ID = "";
    public static String SERIAL_VERSION = "";
    public static String SUBJECT_ID = "1";
    public static String PY_ID = "";

    public static String APP_VERSION_NAME = "";
    public static int APP_VERSION_CODE = 0;
    public static String CHANNEL_SDK_VERSION = "";
    public static String DEVICE_ID = "";            //设备码
    public static int SCREENT_ORIENT = 0;           //横竖屏：1、2、4，0未设置
}
