/*
 * Holds one device's pairing details: identity, type and encryption fields, network address, local
 * keys, limits and timing values. copyFrom, toJSONObj and parseFromJSONObj each handle the same
 * twenty-three fields, with the field names as JSON keys, so a copy or a JSON round trip carries
 * those and no more. Every conversion method updates or reads this instance in place, and the
 * parse method returns this for chaining.
 */
package com.videogo.ezlink.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class PairDeviceInfo {
    public int pairResult = 0; //配对结果
    public int deviceType = 0; // 设备类型
    public int deviceEncType = 0; // 加密类型
    public int isLowPower = 0;
    public int deviceSdkVersion = 0;
    /**
     * Like mainUserVerifyState and oneLocalKey, this field is not touched by copyFrom, toJSONObj,
     * parseFromJSONObj or toString.
     */
    public int isPaired = 0; //是否已经配置了用户
    public String mainUserVerifyState = ""; //主用户验证码状态
    public String deviceSerial = "";
    public String deviceModel = "";
    public String deviceVendor = "";
    public String deviceVerifyCode = "";
    public String deviceCategory = "";
    /**
     * deviceVersion, deviceRand, deviceMac and deviceNetSeg have no initializer and start null,
     * unlike the other strings; toJSONObj then leaves their keys out, since org.json drops null
     * values.
     */
    public String deviceVersion;
    public String deviceRand;
    public String deviceMac;
    public String deviceNetSeg;
    public String deviceGroupID = "";
    public String deviceIP = "";
    public String deviceLocalKey = ""; //局域网加密密钥
    public String deviceOneLocalKey = ""; //一次性局域网加密密钥
    public int deviceRoleType = 0; // 角色类型
    public int deviceMaxActLimit = 0; //最大激活限制
    /**
     * Starts true and is kept out of copyFrom and both JSON methods, so a copy or a parsed object
     * keeps its own value; toString does print it.
     */
    public boolean isDeviceOnline = true; //设备是否在线
    /**
     * A separate field from deviceOneLocalKey; only deviceOneLocalKey is copied, serialized and
     * parsed.
     */
    public String oneLocalKey = "";
    public int version = 0;
    public int timeInSec = 0;
    public int timeInMill = 0;

    public PairDeviceInfo() {
    }

    /**
     * Assigns the twenty-three handled fields one by one, sharing string references with the
     * source; deviceInfo must be non-null, or the first read throws NullPointerException.
     */
    public void copyFrom(PairDeviceInfo deviceInfo) {
        pairResult = deviceInfo.pairResult;
        deviceSerial = deviceInfo.deviceSerial;
        deviceGroupID = deviceInfo.deviceGroupID;
        deviceRoleType = deviceInfo.deviceRoleType;

        deviceType = deviceInfo.deviceType;
        deviceEncType = deviceInfo.deviceEncType;
        isLowPower = deviceInfo.isLowPower;
        deviceMaxActLimit = deviceInfo.deviceMaxActLimit;
        deviceIP = deviceInfo.deviceIP;
        deviceLocalKey = deviceInfo.deviceLocalKey;
        deviceModel = deviceInfo.deviceModel;
        deviceVendor = deviceInfo.deviceVendor;
        deviceVerifyCode = deviceInfo.deviceVerifyCode;
        deviceCategory = deviceInfo.deviceCategory;
        deviceVersion = deviceInfo.deviceVersion;
        deviceOneLocalKey = deviceInfo.deviceOneLocalKey;
        deviceMac = deviceInfo.deviceMac;
        deviceRand = deviceInfo.deviceRand;
        deviceNetSeg = deviceInfo.deviceNetSeg;
        deviceSdkVersion = deviceInfo.deviceSdkVersion;
        version = deviceInfo.version;
        timeInSec = deviceInfo.timeInSec;
        timeInMill = deviceInfo.timeInMill;
    }

    /**
     * Builds a flat object with one key per handled field, ints as JSON numbers and strings as
     * JSON strings. Example: a new instance yields nineteen keys, the four null strings being
     * dropped, with pairResult 0 and deviceSerial "".
     */
    public JSONObject toJSONObj() {
        JSONObject tmp = new JSONObject();
        try {
            tmp.put("pairResult", pairResult);
            tmp.put("deviceSerial", deviceSerial);
            tmp.put("deviceGroupID", deviceGroupID);
            tmp.put("deviceRoleType", deviceRoleType);

            tmp.put("deviceType", deviceType);
            tmp.put("deviceEncType", deviceEncType);
            tmp.put("isLowPower", isLowPower);
            tmp.put("deviceMaxActLimit", deviceMaxActLimit);
            tmp.put("deviceIP", deviceIP);
            tmp.put("deviceLocalKey", deviceLocalKey);
            tmp.put("deviceModel", deviceModel);
            tmp.put("deviceVendor", deviceVendor);
            tmp.put("deviceVerifyCode", deviceVerifyCode);
            tmp.put("deviceCategory", deviceCategory);
            tmp.put("deviceVersion", deviceVersion);
            tmp.put("deviceOneLocalKey", deviceOneLocalKey);
            tmp.put("deviceMac", deviceMac);
            tmp.put("deviceSdkVersion", deviceSdkVersion);
            tmp.put("deviceRand", deviceRand);
            tmp.put("deviceNetSeg", deviceNetSeg);
            tmp.put("version", version);
            tmp.put("timeInSec", timeInSec);
            tmp.put("timeInMill", timeInMill);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * Reads the handled keys in order, each only if present, so an absent key keeps this object's
     * value; ints use getInt and strings getString. A JSONException stops the walk at that key and
     * is printed: with a non-numeric deviceType, for example, pairResult through deviceRoleType
     * are updated, deviceType and every later field stay as they were, and this is still returned.
     */
    public PairDeviceInfo parseFromJSONObj(JSONObject obj) {
        try {
            if (obj.has("pairResult")) {
                pairResult = obj.getInt("pairResult");
            }
            if (obj.has("deviceSerial")) {
                deviceSerial = obj.getString("deviceSerial");
            }
            if (obj.has("deviceGroupID")) {
                deviceGroupID = obj.getString("deviceGroupID");
            }
            if (obj.has("deviceRoleType")) {
                deviceRoleType = obj.getInt("deviceRoleType");
            }

            if (obj.has("deviceType")) {
                deviceType = obj.getInt("deviceType");
            }
            if (obj.has("deviceEncType")) {
                deviceEncType = obj.getInt("deviceEncType");
            }
            if (obj.has("isLowPower")) {
                isLowPower = obj.getInt("isLowPower");
            }
            if (obj.has("deviceMaxActLimit")) {
                deviceMaxActLimit = obj.getInt("deviceMaxActLimit");
            }
            if (obj.has("deviceIP")) {
                deviceIP = obj.getString("deviceIP");
            }
            if (obj.has("deviceLocalKey")) {
                deviceLocalKey = obj.getString("deviceLocalKey");
            }
            if (obj.has("deviceModel")) {
                deviceModel = obj.getString("deviceModel");
            }
            if (obj.has("deviceVendor")) {
                deviceVendor = obj.getString("deviceVendor");
            }
            if (obj.has("deviceVerifyCode")) {
                deviceVerifyCode = obj.getString("deviceVerifyCode");
            }
            if (obj.has("deviceCategory")) {
                deviceCategory = obj.getString("deviceCategory");
            }
            if (obj.has("deviceVersion")) {
                deviceVersion = obj.getString("deviceVersion");
            }
            if (obj.has("deviceOneLocalKey")) {
                deviceOneLocalKey = obj.getString("deviceOneLocalKey");
            }
            if (obj.has("deviceMac")) {
                deviceMac = obj.getString("deviceMac");
            }
            if (obj.has("deviceRand")) {
                deviceRand = obj.getString("deviceRand");
            }
            if (obj.has("deviceNetSeg")) {
                deviceNetSeg = obj.getString("deviceNetSeg");
            }
            if (obj.has("deviceSdkVersion")) {
                deviceSdkVersion = obj.getInt("deviceSdkVersion");
            }
            if (obj.has("version")) {
                version = obj.getInt("version");
            }
            if (obj.has("timeInSec")) {
                timeInSec = obj.getInt("timeInSec");
            }
            if (obj.has("timeInMill")) {
                timeInMill = obj.getInt("timeInMill");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Prints the twenty-three handled fields plus isDeviceOnline in its own order; null strings
     * appear as null, and some int fields such as pairResult and version are shown inside quotes.
     */
    @Override
    public String toString() {
        return "PairDeviceInfo{" +
                "deviceType=" + deviceType +
                ", deviceEncType=" + deviceEncType +
                ", isLowPower=" + isLowPower +
                ", deviceSdkVersion=" + deviceSdkVersion +
                ", pairResult='" + pairResult + '\'' +
                ", deviceSerial='" + deviceSerial + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", deviceVendor='" + deviceVendor + '\'' +
                ", deviceVerifyCode='" + deviceVerifyCode + '\'' +
                ", deviceCategory='" + deviceCategory + '\'' +
                ", deviceGroupID='" + deviceGroupID + '\'' +
                ", deviceIP='" + deviceIP + '\'' +
                ", deviceLocalKey='" + deviceLocalKey + '\'' +
                ", deviceOneLocalKey='" + deviceOneLocalKey + '\'' +
                ", deviceRoleType=" + deviceRoleType +
                ", deviceMaxActLimit=" + deviceMaxActLimit +
                ", isDeviceOnline=" + isDeviceOnline +
                ", deviceVersion='" + deviceVersion + '\'' +
                ", deviceRand='" + deviceRand + '\'' +
                ", deviceMac='" + deviceMac + '\'' +
                ", deviceNetSeg='" + deviceNetSeg + '\'' +
                ", version='" + version + '\'' +
                ", timeInSec='" + timeInSec + '\'' +
                ", timeInMill='" + timeInMill + '\'' +
                '}';
    }
}
