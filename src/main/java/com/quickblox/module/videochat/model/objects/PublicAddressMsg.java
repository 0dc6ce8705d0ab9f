/*
 * An address a peer sends over XMPP: public ip and port, local ip and port, and the XOR address.
 */
package com.quickblox.module.videochat.model.objects;

public class PublicAddressMsg {

    private String ip, port, localIp, localPort, xorAddress;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public void setLocalPort(String localPort) {
        this.localPort = localPort;
    }

    public void setXorAddress(String xorAddress) {
        this.xorAddress = xorAddress;
    }

    @Override
    public String toString() {
        return "PublicAddressMsg{ip=" + ip + ", port=" + port + ", localIp=" + localIp
                + ", localPort=" + localPort + ", xorAddress=" + xorAddress + "}";
    }
}
