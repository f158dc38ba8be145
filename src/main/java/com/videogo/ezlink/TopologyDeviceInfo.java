/*
 * One device in the topology callback's list: paired-device details plus its own list of
 * sub-devices.
 */
package com.videogo.ezlink;

import java.util.List;

public class TopologyDeviceInfo {
    String deviceModel;
    String deviceSerial;
    String deviceVendor;
    String deviceVersion;
    String deviceRand;
    String deviceCategory;
    int deviceSdkVersion;
    String deviceNetSeg;
    String deviceMac;
    String deviceIP;
    int isLowPower;
    List<SubDeviceInfo> subDeviceList;
}
