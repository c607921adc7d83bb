/*
 * Holds one release as it passes between the upgrade check, SharedUtil storage, the APK download
 * and the upgrade dialog. It carries data only and has no logic.
 */
package com.lantalix.fd.infos;

/**
 * A release of the app as the upgrade server describes it.
 */
public class Software {
    private String title;
    private String packName;
    private String info;
    private String versionName;
    /**
     * UpdateService.checkUpdate compares this with the installed app. keepRelease also uses it to
     * tell whether the stored release is the same one.
     */
    private int versionCode;
    private String updateUrl;
    /**
     * Size in bytes, where 0 or less means unknown. In that case keepRelease copies the stored
     * size for the same version, and FileUtil.isCompleteApk reports every file as incomplete.
     */
    private long apkSize;
    /**
     * MainActivity passes this to UpgradeDialog as its third argument.
     */
    private int forceUpd;
    private int upgradeMode;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public long getApkSize() {
        return apkSize;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    public int getForceUpd() {
        return forceUpd;
    }

    public void setForceUpd(int forceUpd) {
        this.forceUpd = forceUpd;
    }

    public int getUpgradeMode() {
        return upgradeMode;
    }

    public void setUpgradeMode(int upgradeMode) {
        this.upgradeMode = upgradeMode;
    }
}
