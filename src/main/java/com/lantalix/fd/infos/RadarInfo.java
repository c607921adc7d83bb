/*
 * Plain data holder for one radar point: a MAC address, a device type string, an int resource id
 * and x/y coordinates.
 */
package com.lantalix.fd.infos;

public class RadarInfo {
    private String macAddr;
    private String devicety;
    private int resId;
    private float coordX;
    private float coordY;

    /**
     * Leaves strings null and numbers zero until setters run.
     */
    public RadarInfo() {
    }

    /**
     * Coordinates come before resId here, unlike the field order, so new RadarInfo(mac, type, 10f,
     * 20f, id) gives coordX 10, coordY 20 and resId id.
     */
    public RadarInfo(String macAddr, String devicety, float x, float y, int resId) {
        this.macAddr = macAddr;
        this.devicety = devicety;
        this.resId = resId;
        this.coordX = x;
        this.coordY = y;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public String getDevicety() {
        return devicety;
    }

    public void setDevicety(String devicety) {
        this.devicety = devicety;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public float getCoordX() {
        return coordX;
    }

    public void setCoordX(float coordX) {
        this.coordX = coordX;
    }

    public float getCoordY() {
        return coordY;
    }

    public void setCoordY(float coordY) {
        this.coordY = coordY;
    }
}
