// Stand-in for the VPN client core's ConnectConfig: what the app knows about one connection
// (server host, the temporary account it got for it, the profile name), built with its Builder.
package vpn.client.core;

public class ConnectConfig {
    /** OpenVPN's own default port, filled into the app's "remote %s %s" line. */
    public static final String DEFAULT_PORT = "1194";

    private final String channel;
    private final String host;
    private final String port;
    private final String tempId;
    private final String tempKey;
    private final String name;

    ConnectConfig(Builder b) {
        this.channel = b.channel;
        this.host = b.host;
        this.port = DEFAULT_PORT;
        this.tempId = b.tempId;
        this.tempKey = b.tempKey;
        this.name = b.name;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public String getName() {
        return name;
    }

    /** The temporary account id is the OpenVPN user name. */
    public String getUsername() {
        return tempId;
    }

    /** The temporary key is the OpenVPN password. */
    public String getPassword() {
        return tempKey;
    }

    @Override
    public String toString() {
        return "ConnectConfig{channel=" + channel + ", host=" + host + ", port=" + port
                + ", name=" + name + "}";
    }

    public static class Builder {
        private String channel;
        private String host;
        private String tempId;
        private String tempKey;
        private String name;

        public Builder channel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder host(String host) {
            this.host = host;
            return this;
        }

        public Builder tempId(String tempId) {
            this.tempId = tempId;
            return this;
        }

        public Builder tempKey(String tempKey) {
            this.tempKey = tempKey;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public ConnectConfig build() {
            return new ConnectConfig(this);
        }
    }
}
