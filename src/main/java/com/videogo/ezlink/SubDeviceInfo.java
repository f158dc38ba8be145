/*
 * Package-private holder for one sub-device's ID, status, model, vendor and resource.
 */
package com.videogo.ezlink;

class SubDeviceInfo {
    String subDeviceID;
    int subDeviceStatus; //子设备状态
    String subDeviceModel;
    String subDeviceVendor;
    String subDeviceResource;
}
