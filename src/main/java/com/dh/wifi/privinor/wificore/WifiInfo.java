package com.dh.wifi.privinor.wificore;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One scanned Wi-Fi network. Java, so Kotlin callers can use both the property form (ssid,
 * isConnected) and the method form (ssid(), isConnected()).
 */
public class WifiInfo implements Parcelable {
    private String ssid;
    private String bssid;
    private String capabilities;
    private int level;
    private String encryption;
    private String password;
    private boolean connected;
    private boolean hidden;

    public WifiInfo() {
    }

    protected WifiInfo(Parcel in) {
        ssid = in.readString();
        bssid = in.readString();
        capabilities = in.readString();
        level = in.readInt();
        encryption = in.readString();
        password = in.readString();
        connected = in.readByte() != 0;
        hidden = in.readByte() != 0;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String ssid() {
        return ssid;
    }

    public String getWfName() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public String capabilities() {
        return capabilities;
    }

    /** Signal in percent, 0..100. */
    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getStrength() {
        return level;
    }

    public String getEncryption() {
        return encryption;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public String getEncryptionType() {
        return encryption;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssid);
        dest.writeString(bssid);
        dest.writeString(capabilities);
        dest.writeInt(level);
        dest.writeString(encryption);
        dest.writeString(password);
        dest.writeByte((byte) (connected ? 1 : 0));
        dest.writeByte((byte) (hidden ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WifiInfo> CREATOR = new Creator<WifiInfo>() {
        @Override
        public WifiInfo createFromParcel(Parcel in) {
            return new WifiInfo(in);
        }

        @Override
        public WifiInfo[] newArray(int size) {
            return new WifiInfo[size];
        }
    };
}
