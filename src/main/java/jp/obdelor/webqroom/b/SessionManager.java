package jp.obdelor.webqroom.b;

import jp.obdelor.webqroom.callback.CallbackRegistry;

/**
 * Opens a session with the game server.
 */
public abstract class SessionManager {
    public abstract void reauthorize(CallbackRegistry.ReauthorizeListener listener);
}
