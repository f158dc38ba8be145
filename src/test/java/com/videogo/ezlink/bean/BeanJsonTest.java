package com.videogo.ezlink.bean;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The JSON rules that the stored paired list and the device features rest on.
 */
public class BeanJsonTest {

    private static PairDeviceInfo filledPairDeviceInfo() {
        PairDeviceInfo info = new PairDeviceInfo();
        info.pairResult = 1;
        info.deviceType = 2;
        info.deviceEncType = 3;
        info.isLowPower = 1;
        info.deviceSdkVersion = 4;
        info.deviceSerial = "serial";
        info.deviceModel = "model";
        info.deviceVendor = "vendor";
        info.deviceVerifyCode = "code";
        info.deviceCategory = "category";
        info.deviceVersion = "version";
        info.deviceRand = "rand";
        info.deviceMac = "mac";
        info.deviceNetSeg = "netSeg";
        info.deviceGroupID = "group";
        info.deviceIP = "127.0.0.1";
        info.deviceLocalKey = "localKey";
        info.deviceOneLocalKey = "oneLocalKey";
        info.deviceRoleType = 5;
        info.deviceMaxActLimit = 6;
        info.version = 7;
        info.timeInSec = 8;
        info.timeInMill = 9;
        return info;
    }

    @Test
    public void pairDeviceInfoKeepsItsFieldsThroughJsonAndCopy() {
        PairDeviceInfo source = filledPairDeviceInfo();
        JSONObject json = source.toJSONObj();
        assertEquals(23, json.length());

        assertEquals(source.toString(), new PairDeviceInfo().parseFromJSONObj(json).toString());
        PairDeviceInfo copy = new PairDeviceInfo();
        copy.copyFrom(source);
        assertEquals(source.toString(), copy.toString());
    }

    @Test
    public void featureTreeSurvivesJson() throws Exception {
        String tree = "{\"deviceSerial\":\"serial\",\"featureVersion\":\"2\",\"capcities\":\"video\",\"resourceNodeList\":["
                + "{\"resourceType\":\"global\",\"domainList\":[{\"domain\":\"image\",\"identifierList\":[\"flip\",\"mirror\"]}]},"
                + "{\"resourceType\":\"channel\",\"domainList\":[{\"domain\":\"alarm\",\"identifierList\":[\"motion\"]},"
                + "{\"domain\":\"light\",\"identifierList\":[]}]}]}";
        assertEquals(tree, new FeatureConfigInfo().parseFromJSONObj(new JSONObject(tree)).toJSONObj().toString());
    }

    @Test
    public void listsMissingFromTheJsonStayEmpty() throws Exception {
        FeatureConfigInfo feature = new FeatureConfigInfo().parseFromJSONObj(
                new JSONObject("{\"resourceNodeList\":[{\"domainList\":[{\"domain\":\"light\"}]}]}"));
        assertEquals("[{\"resourceType\":\"\",\"domainList\":[{\"domain\":\"light\",\"identifierList\":[]}]}]",
                new JSONObject(feature.toString()).getJSONArray("resourceNodeList").toString());

        SearchRecordResultInfo records = new SearchRecordResultInfo().parseFromJSONObj(new JSONObject("{\"seqId\":3}"));
        assertEquals(0, records.toJSONObj().getJSONArray("searchMatchRecordList").length());
        SearchRecordResultInfo copy = new SearchRecordResultInfo();
        copy.copyFrom(records);
        assertEquals(records.toString(), copy.toString());
    }
}
