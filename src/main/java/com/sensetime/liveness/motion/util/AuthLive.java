/*
 * Maps an integer result code from the liveness detection flow to a Chinese user-facing message.
 * It does this with one static switch and keeps no state, so calls need no order or setup.
 */
package com.sensetime.liveness.motion.util;

/**
 * @ClassName: AuthLive
 * @Description:状态码
 */

public class AuthLive {

    /**
     * Codes 0 and 2 through 26 each return a fixed message. Code 1 and every other value fall to
     * the default branch. For example, -3 yields the generic message ending in 错误码=-3. The result
     * is never null.
     */
    public static String convertResultCode(int resultCode) {
        // The null start value is always overwritten, because every branch, default included,
        // assigns msg before the break.
        String msg=null;
        switch (resultCode) {
            // Code 0 reports a cancelled check rather than a failure. Code 1 has no case here, so
            // it falls to the default.
            case 0:
                msg = "活体检测取消";
                break;
            case 2:
                msg = "相机和文件储存权限错误";
                break;
            case 3:
                msg = "相机权限错误";
                break;
            case 4:
                msg = "未找到授权文件";
                break;
            case 5:
                msg = "错误的方法状态调用";
                break;
            case 6:
                msg = "授权文件过期";
                break;
            case 7:
                msg = "绑定包名错误";
                break;
            case 8:
                msg = "授权文件校验不通过";
                break;
            case 9:
                msg = "检测超时";
                break;
            case 10:
                msg = "模型文件校验不通过";
                break;
            case 11:
                msg = "模型文件不存在";
                break;
            case 12:
                msg = "API_KEY 或 API_SECRET不合法";
                break;
            case 13:
                msg = "模型文件过期";
                break;
            case 14:
                msg = "服务器访问错误（一般是网络状况不好导致的）";
                break;
            case 15:
                msg = "活体检测失败";
                break;
            case 16:
                msg = "未检测到人脸";
                break;
            case 17:
                msg = "未通过授权验证（License授权文件跟SDk版本不匹配）";
                break;
            case 18:
                msg = "未通过授权验证（License授权文件不支持对应系统平台）";
                break;
            case 19:
                msg = "人脸遮挡";
                break;
            case 20:
                msg = "网络请求超时";
                break;
            case 21:
                msg = "参数设置不合法";
                break;
            case 22:
                msg = "网络不可用";
                break;
            case 23:
                msg = "人脸检测模型文件不存在";
                break;
            case 24:
                msg = "alignment模型文件不存在";
                break;
            case 25:
                msg = "frame selector模型文件不存在";
                break;
            case 26:
                msg = "hack模型文件不存在";
                break;
            // Catches every unlisted code, including 1, negatives and values above 26, and puts
            // the raw number into the text.
            default:
                msg = "其它错误，错误码=" + resultCode;
                break;
        }
        return msg;
    }
}
