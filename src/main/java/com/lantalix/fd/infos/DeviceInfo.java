/*
 * Carries one device between the scanner, the screens and MacDeviceDao. It is Serializable so that
 * MainActivity can pass a list of devices as an intent extra. Only id, mac, vendor, brand,
 * devicety, remark and isMatch are stored in the database; the other fields live only in memory.
 */
package com.lantalix.fd.infos;

import java.io.Serializable;

/**
 * One device connected to the hotspot: a line of /proc/net/arp, with the vendor looked up by its
 * MAC prefix and the user's remark.
 */
public class DeviceInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Row id in mac_device, set only when MacDeviceDao read the device back.
     */
    private int id;
    private String macAddr;
    private String ipAddr;
    /**
     * Not stored. The database's type column holds devicety instead.
     */
    private String type;
    private String flags;
    private String mask;
    private String device;
    private String brand;
    private String vendor;
    /**
     * Saved in the mac_device type column. LormedexApUtil gives "pc" and "pad" their own icons and
     * shows a phone for any other value.
     */
    private String devicety;
    private String remark;
    /**
     * Stored in is_match, which defaults to 0 for rows created by a remark alone.
     */
    private int isMatch;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public String getIpAddr() {
        return ipAddr;
    }

    public void setIpAddr(String ipAddr) {
        this.ipAddr = ipAddr;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFlags() {
        return flags;
    }

    public void setFlags(String flags) {
        this.flags = flags;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getDevicety() {
        return devicety;
    }

    public void setDevicety(String devicety) {
        this.devicety = devicety;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getIsMatch() {
        return isMatch;
    }

    public void setIsMatch(int isMatch) {
        this.isMatch = isMatch;
    }
}
