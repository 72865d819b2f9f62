// Stand-in for the GME voice engine's audio control: no microphone or speaker is driven; it keeps the switches, volumes and block list it is given, and no stream carries sound (levels 0).
package com.gme.TMG;

import java.util.HashSet;
import java.util.Set;

public class ITMGAudioCtrl {

    private boolean micOn;
    private boolean speakerOn;
    private int micVolume = 100;
    private int speakerVolume = 100;
    private final Set<String> blackList = new HashSet<>();

    public int EnableMic(boolean enable) {
        micOn = enable;
        return 0;
    }

    public int EnableSpeaker(boolean enable) {
        speakerOn = enable;
        return 0;
    }

    public int GetMicState() {
        return micOn ? 1 : 0;
    }

    public int GetSpeakerState() {
        return speakerOn ? 1 : 0;
    }

    public int SetMicVolume(int volume) {
        micVolume = volume;
        return 0;
    }

    public int SetSpeakerVolume(int volume) {
        speakerVolume = volume;
        return 0;
    }

    public int GetMicVolume() {
        return micVolume;
    }

    public int GetSpeakerVolume() {
        return speakerVolume;
    }

    public int AddAudioBlackList(String openId) {
        blackList.add(openId);
        return 0;
    }

    public int RemoveAudioBlackList(String openId) {
        blackList.remove(openId);
        return 0;
    }

    public int GetRecvStreamLevel(String openId) {
        return 0;
    }

    public int GetSendStreamLevel() {
        return 0;
    }
}
