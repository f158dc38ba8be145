/*
 * Package-private holder for one sub-device's ID, resource, vendor, model and status code.
 */
package com.videogo.ezlink.bean;

class SubDeviceInfo {
    public String subDeviceID;
    public String subDeviceResource;
    public String subDeviceVendor;
    public String subDeviceModel;
    public int subDeviceStatus;

}
