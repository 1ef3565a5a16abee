// Plain stand-in for the virtual-app engine, which can't be had.
package app.virtual.model.remote;

/**
 * The engine's remote-config switch, set by the host from its server config. The stand-in has no
 * behaviour that depends on it.
 */
public class FirebaseRemoteConfigHelper {
    private static final FirebaseRemoteConfigHelper INSTANCE = new FirebaseRemoteConfigHelper();

    private FirebaseRemoteConfigHelper() {
    }

    public static FirebaseRemoteConfigHelper getInstance() {
        return INSTANCE;
    }

    public void setVaConfig(boolean enabled) {
    }
}
