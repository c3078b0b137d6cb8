package app.sylatro;

public class HostPort {
    public String host;
    public int port;

    public HostPort(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * A negative port is left out: ("h", -1) gives "h", and ("h", 80) gives "h:80".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.host);
        if (this.port >= 0) {
            sb.append(":");
            sb.append(this.port);
        }

        return sb.toString();
    }

    /**
     * Two null hosts are never equal. Equality needs equal hosts and equal ports.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else {
            HostPort hp2 = (HostPort) o;
            return hp2.host != null && this.host != null && hp2.host.equals(this.host) && hp2.port == this.port;
        }
    }

}
