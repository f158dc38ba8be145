/*
 * Plain holder for one device's pairing details, the type handed to the query and pair callbacks;
 * its fields are package-private and have no initializers, so unset strings are null and ints 0.
 */
package com.videogo.ezlink;

public class PairDeviceInfo {
    String deviceSerial;
    String deviceModel;
    String deviceVendor;
    String deviceIP;
    String deviceRand;
    int deviceSdkVersion;
    int isLowPower;
    String deviceMac;
    String deviceNetSeg;
    String deviceCategory;
    String deviceVersion;

    @Override
    public String toString() {
        // Prints all eleven fields, in an order unlike the declarations; an unset string shows as
        // null, e.g. deviceIP='null'.
        return "PairDeviceInfo{" +
                "deviceSerial='" + deviceSerial + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", deviceIP='" + deviceIP + '\'' +
                ", deviceVersion='" + deviceVersion + '\'' +
                ", deviceVendor='" + deviceVendor + '\'' +
                ", deviceRand='" + deviceRand + '\'' +
                ", isLowPower=" + isLowPower +
                ", deviceMac='" + deviceMac + '\'' +
                ", deviceNetSeg='" + deviceNetSeg + '\'' +
                ", deviceSdkVersion=" + deviceSdkVersion +
                ", deviceCategory='" + deviceCategory + '\'' +
                '}';
    }
}
