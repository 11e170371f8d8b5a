package app.wifi.core;

/**
 * Snapshot of the current Wi-Fi connection: whether it is connected and the SSID without quotes
 * ("unknown ssid" when connected but the name is hidden, "" when not connected).
 */
public class NetworkState {
    private final boolean connected;
    private final String ssid;

    public NetworkState(boolean connected, String ssid) {
        this.connected = connected;
        this.ssid = ssid;
    }

    public boolean isConnected() {
        return connected;
    }

    public String ssid() {
        return ssid;
    }

    public String getSsid() {
        return ssid;
    }
}
