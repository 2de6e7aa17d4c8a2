/*
 * Static strings for the face SDK setup. The model passes licenseFileName to the SDK's initialize
 * call.
 */
package cyrenor.module.M0017_FaceDetect.implement;

/**
 * 需要替换成自己的apk信息(鉴权/离线鉴权)
 */

public class Config {
    /**
     * 控制台创建应用申请
     */
    public static String apiKey = "替换为你的apiKey(ak)";
    public static String secretKey = "替换为你的secretKey(sk)";

    /**
     * 离线版授权LicenseID
     */
    public static String licenseID = "替换为你的licenseID";
    /**
     * 离线版授权文件
     */
    public static String licenseFileName = "替换为你的license文件";

    /**
     * 控制台创建group
     */
    public static String groupID = "替换为你的人脸组groupID";
}
