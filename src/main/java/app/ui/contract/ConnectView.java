package app.ui.contract;

import app.api.core.Navigator;

/**
 * Screen contract for connecting to a server.
 */
public interface ConnectView extends Navigator {
    void setConnectEnabled(boolean enabled);
    void setServerAddress(String address);
    void setServerName(String name);
    void disconnect();
    /**
     * connectTo and reconnectTo take the same credential and flag arguments.
     */
    void connectTo(String userId, String token, boolean useTls, boolean autoConnect);
    void reconnectTo(String userId, String token, boolean useTls, boolean autoConnect);
    void setAutoConnect(boolean autoConnect);
    void retryConnect();
}
