package com.landaren.gamecloud.playcenter.third;

/**
 * One statistics sample of the running stream, as the streaming SDK hands it to
 * WLSdkHolder.showGameStatisticsData (JSON): bandwidth in bytes/s, round trips over TCP and UDP
 * in ms, packet loss in percent, the client, decode, server and render frame rates, the decode
 * time in ms, the bitrate in kbps and the game server's address and machine room.
 */
public class WLStatisticData {
    private long bandWidth;
    private long netWorkDelay;
    private long netWorkDelayUDP;
    private double packetLossRate;
    private float fps;
    private int decodeFps;
    private int serverFps;
    private int renderFps;
    private int decodecTime;
    private long bitrate;
    private String gsIp = "";
    private String gsPort = "";
    private String machineRoom = "";

    public long getBandWidth() {
        return bandWidth;
    }

    public long getNetWorkDelay() {
        return netWorkDelay;
    }

    public long getNetWorkDelayUDP() {
        return netWorkDelayUDP;
    }

    public double getPacketLossRate() {
        return packetLossRate;
    }

    public float getFps() {
        return fps;
    }

    public int getDecodeFps() {
        return decodeFps;
    }

    public int getServerFps() {
        return serverFps;
    }

    public int getRenderFps() {
        return renderFps;
    }

    public int getDecodecTime() {
        return decodecTime;
    }

    public long getBitrate() {
        return bitrate;
    }

    public String getGsIp() {
        return gsIp;
    }

    public String getGsPort() {
        return gsPort;
    }

    public String getMachineRoom() {
        return machineRoom;
    }
}
