/*
 * Plain data holder for one device: identity, versions, network addresses, a low-power flag and
 * its sub-devices.
 */
package com.videogo.ezlink.bean;

import java.util.List;

public class TopologyDeviceInfo {
    public String deviceCategory;
    public String deviceVendor;
    public String deviceModel;
    public String deviceSerial;
    public String deviceVersion;
    public int deviceSdkVersion;
    public String deviceNetSeg;
    public String deviceMac;
    public String deviceIP;
    public String deviceRand;
    public int isLowPower;
    /**
     * Package-private, so only classes in this package can read or set it.
     */
    List<SubDeviceInfo> subDeviceList;
}
