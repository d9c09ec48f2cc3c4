/*
 * Plain holder for device identifiers, network address and an int source value. Nothing here
 * derives or validates them; callers set each field.
 */
package com.privoto.plugin.bean;

/**
 * The device, described once when the SDK is initialised and kept in Cache.
 */
public class Device {

    private String deviceCode;// 设备号

    private String deviceInfo;// 设备信息

    private String imei;

    private String mac;

    /**
     * The only int field, so it reads 0 until setResource is called. All the others start as null.
     */
    private int resource;// 来源

    /**
     * Stored as given; no format is checked.
     */
    private String ip;

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
