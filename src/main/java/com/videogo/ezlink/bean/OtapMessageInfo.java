/*
 * Holds the fields of one message, from sequence number and model and method types through
 * resource, domain, identifier and device serials to business type, business ID and a body string,
 * and converts them to and from org.json objects. toJSONObj and parseFromJSONObj use the field
 * names as keys. Parsing updates this instance in place and returns it, so a reused instance keeps
 * any field the JSON does not mention.
 */
package com.videogo.ezlink.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class OtapMessageInfo {
    /**
     * Left out of toString, toJSONObj and parseFromJSONObj, so it is set and read only by direct
     * access to the field.
     */
    public int verifyFlag = 0; //验签标记
    public int msgSeq = 0; //消息的顺序
    public String modelType = ""; //模组类型
    public String methodType = ""; //方法类型
    /**
     * Fields with non-empty defaults ("iot", "1", "model") are emitted with those values by
     * toJSONObj until a parsed key or a caller replaces them.
     */
    public String sceneType = "iot"; //场景类型
    public String resourceId = "1"; //资源ID
    public String resourceType = ""; //资源类型
    public String domain = ""; //业务域名
    public String identifier = ""; //服务名称
    public String deviceSerial = ""; //设备序列号
    public String subDeviceSerial = ""; //子设备硬件ID
    public String businessType = "model"; //业务类型
    public String businessId = ""; //消息业务ID
    /**
     * Carried as one string; toJSONObj stores it as a JSON string value, not a nested object, so
     * any JSON text inside it is escaped in the output.
     */
    public String body = ""; //内部消息body

    public OtapMessageInfo() {
    }

    @Override
    public String toString() {
        return "OtapMessageInfo{" +
                "msgSeq='" + msgSeq + '\'' +
                "modelType='" + modelType + '\'' +
                ", methodType='" + methodType + '\'' +
                ", sceneType='" + sceneType + '\'' +
                ", resourceId='" + resourceId + '\'' +
                ", resourceType='" + resourceType + '\'' +
                ", domain='" + domain + '\'' +
                ", identifier='" + identifier + '\'' +
                ", deviceSerial='" + deviceSerial + '\'' +
                ", subDeviceSerial='" + subDeviceSerial + '\'' +
                ", businessType='" + businessType + '\'' +
                ", businessId='" + businessId + '\'' +
                ", body='" + body + '\'' +
                '}';
    }

    /**
     * Puts thirteen keys in declaration order, skipping verifyFlag; a string field a caller set to
     * null is left out, since org.json drops null values.
     */
    public JSONObject toJSONObj() {
        JSONObject tmp = new JSONObject();

        try {
            tmp.put("msgSeq", msgSeq);
            tmp.put("modelType", modelType);
            tmp.put("methodType", methodType);
            tmp.put("sceneType", sceneType);
            tmp.put("resourceId", resourceId);
            tmp.put("resourceType", resourceType);
            tmp.put("domain", domain);
            tmp.put("identifier", identifier);
            tmp.put("deviceSerial", deviceSerial);
            tmp.put("subDeviceSerial", subDeviceSerial);
            tmp.put("businessType", businessType);
            tmp.put("businessId", businessId);
            tmp.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tmp;
    }


    /**
     * Each key is read only if present. msgSeq goes through getInt, so a non-numeric value throws
     * JSONException; because the catch wraps the whole walk, the first failing key stops it there,
     * e.g. a non-numeric msgSeq leaves all thirteen fields as they were.
     */
    public OtapMessageInfo parseFromJSONObj(JSONObject obj) {
        try {
            if (obj.has("msgSeq")) {
                msgSeq = obj.getInt("msgSeq");
            }
            if (obj.has("modelType")) {
                modelType = obj.getString("modelType");
            }
            if (obj.has("methodType")) {
                methodType = obj.getString("methodType");
            }
            if (obj.has("sceneType")) {
                sceneType = obj.getString("sceneType");
            }
            if (obj.has("resourceId")) {
                resourceId = obj.getString("resourceId");
            }
            if (obj.has("resourceType")) {
                resourceType = obj.getString("resourceType");
            }
            if (obj.has("domain")) {
                domain = obj.getString("domain");
            }
            if (obj.has("identifier")) {
                identifier = obj.getString("identifier");
            }
            if (obj.has("deviceSerial")) {
                deviceSerial = obj.getString("deviceSerial");
            }
            if (obj.has("subDeviceSerial")) {
                subDeviceSerial = obj.getString("subDeviceSerial");
            }
            if (obj.has("businessType")) {
                businessType = obj.getString("businessType");
            }
            if (obj.has("businessId")) {
                businessId = obj.getString("businessId");
            }
            if (obj.has("body")) {
                body = obj.getString("body");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }
}
