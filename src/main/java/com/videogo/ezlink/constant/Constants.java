/*
 * Integer result codes: zero for success, and values in the 6800s for errors during
 * initialization, pairing, message pass-through, invalid parameters and unknown failures.
 */
package com.videogo.ezlink.constant;

public class Constants {

    public final static int CODE_DEFAULT_SUCC = 0;
    //初始化过程错误
    public final static int ERROR_INIT_ALREADY_START = 6800;
    public final static int ERROR_INIT_NET_TYPE = 6801;
    public final static int ERROR_INIT_NOT_INIT = 6806;

    //配对过程错误
    public final static int ERROR_PAIR_NOT_INIT = 6804;
    public final static int ERROR_VERIFY_CODE_ERR = 6810;

    //消息透传流程错误
    public final static int ERROR_MSG_DEVICE_NOT_FOUND = 6805;
    public final static int ERROR_MSG_TIMEOUT = 6808;

    //其他错误
    public final static int ERROR_INVALID_PARAMS = 6899;

    public final static int CODE_UNKNOWN_ERR = 6888;

}
