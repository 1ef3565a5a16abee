// Stand-in for the VPN client core's ServerProfile: one server and the temporary account for it,
// as the app's VPN test screen builds it with ServerProfile.ServerBuilder.
package vpn.client.core;

public class ServerProfile {
    private final String name;
    private final String serverIp;
    private final String type;
    private final String temId;
    private final String temKey;

    ServerProfile(ServerBuilder b) {
        this.name = b.name;
        this.serverIp = b.serverIp;
        this.type = b.type;
        this.temId = b.temId;
        this.temKey = b.temKey;
    }

    public String getName() {
        return name;
    }

    public String getServerIp() {
        return serverIp;
    }

    public String getType() {
        return type;
    }

    public String getTemId() {
        return temId;
    }

    public String getTemKey() {
        return temKey;
    }

    @Override
    public String toString() {
        return "ServerProfile{name=" + name + ", serverIp=" + serverIp + ", type=" + type + "}";
    }

    public static class ServerBuilder {
        private String name;
        private String serverIp;
        private String type;
        private String temId;
        private String temKey;

        public ServerBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public ServerBuilder setServerIp(String serverIp) {
            this.serverIp = serverIp;
            return this;
        }

        public ServerBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public ServerBuilder setTemId(String temId) {
            this.temId = temId;
            return this;
        }

        public ServerBuilder setTemKey(String temKey) {
            this.temKey = temKey;
            return this;
        }

        public ServerProfile build() {
            return new ServerProfile(this);
        }
    }
}
