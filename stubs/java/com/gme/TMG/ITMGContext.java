// Stand-in for the GME real-time voice engine (com.gme.TMG): no audio is captured or played. It keeps the engine state the voice module reads (init, room, range settings) and hands the room events to the delegate on Poll(), as the engine does.
package com.gme.TMG;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Init ignores appId and openId and always answers 0; Pause, Resume and EnterRoom answer 1101
 * until Init has run, and ExitRoom and room switching answer 1101 when no room is entered. Events
 * wait in two parallel lists under the pending lock. Poll copies and clears both lists before
 * calling the delegate, so a delegate that posts a new event queues it for the next Poll.
 */
public class ITMGContext {

    public enum ITMG_MAIN_EVENT_TYPE {
        ITMG_MAIN_EVENT_TYPE_ENTER_ROOM,
        ITMG_MAIN_EVENT_TYPE_EXIT_ROOM,
        ITMG_MAIN_EVENT_TYPE_SWITCH_ROOM,
        ITMG_MAIN_EVENT_TYPE_ROOM_DISCONNECT,
        ITMG_MAIN_EVENT_TYPE_RECONNECT_SUCCESS,
        ITMG_MAIN_EVNET_TYPE_USER_UPDATE
    }

    public enum ITMG_RANGE_AUDIO_MODE {
        ITMG_RANGE_AUDIO_MODE_WORLD,
        ITMG_RANGE_AUDIO_MODE_TEAM;

        /**
         * Any mode other than 1, including 0 or a negative value, falls back to WORLD.
         */
        public static ITMG_RANGE_AUDIO_MODE valueOf(int mode) {
            return mode == 1 ? ITMG_RANGE_AUDIO_MODE_TEAM : ITMG_RANGE_AUDIO_MODE_WORLD;
        }
    }

    public abstract static class ITMGDelegate {
        public void OnEvent(ITMG_MAIN_EVENT_TYPE type, Intent data) {
        }
    }

    private static ITMGContext instance;

    private ITMGDelegate delegate;
    private boolean init;
    private String roomId;
    private int teamId;
    private ITMG_RANGE_AUDIO_MODE rangeMode = ITMG_RANGE_AUDIO_MODE.ITMG_RANGE_AUDIO_MODE_WORLD;
    private final List<Intent> pending = new ArrayList<>();
    private final List<ITMG_MAIN_EVENT_TYPE> pendingTypes = new ArrayList<>();
    private final ITMGRoom room = new ITMGRoom(this);
    private final ITMGAudioCtrl audioCtrl = new ITMGAudioCtrl();

    public static synchronized ITMGContext GetInstance(Context context) {
        if (instance == null) {
            instance = new ITMGContext();
        }
        return instance;
    }

    public void SetTMGDelegate(ITMGDelegate delegate) {
        this.delegate = delegate;
    }

    public int Init(String appId, String openId) {
        init = true;
        return 0;
    }

    public int Uninit() {
        init = false;
        roomId = null;
        synchronized (pending) {
            pending.clear();
            pendingTypes.clear();
        }
        return 0;
    }

    public void Poll() {
        List<Intent> events;
        List<ITMG_MAIN_EVENT_TYPE> types;
        synchronized (pending) {
            events = new ArrayList<>(pending);
            types = new ArrayList<>(pendingTypes);
            pending.clear();
            pendingTypes.clear();
        }
        for (int i = 0; i < events.size(); i++) {
            if (delegate != null) {
                delegate.OnEvent(types.get(i), events.get(i));
            }
        }
    }

    public int Pause() {
        return init ? 0 : 1101;
    }

    public int Resume() {
        return init ? 0 : 1101;
    }

    public int SetLogLevel(int levelWrite, int levelPrint) {
        return 0;
    }

    public int SetLogPath(String logDir) {
        return 0;
    }

    public int SetAdvanceParams(String key, String value) {
        return 0;
    }

    public int EnterRoom(String roomId, int roomType, byte[] authBuffer) {
        if (!init) {
            return 1101;
        }
        this.roomId = roomId;
        post(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ENTER_ROOM, 0);
        return 0;
    }

    public int ExitRoom() {
        if (roomId == null) {
            return 1101;
        }
        roomId = null;
        post(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_EXIT_ROOM, 0);
        return 0;
    }

    public boolean IsRoomEntered() {
        return roomId != null;
    }

    public int SetRangeAudioTeamID(int teamId) {
        this.teamId = teamId;
        return 0;
    }

    public int SetRangeAudioMode(ITMG_RANGE_AUDIO_MODE mode) {
        this.rangeMode = mode;
        return 0;
    }

    public ITMGRoom GetRoom() {
        return room;
    }

    public ITMGAudioCtrl GetAudioCtrl() {
        return audioCtrl;
    }

    int switchRoom(String roomId) {
        if (this.roomId == null) {
            return 1101;
        }
        this.roomId = roomId;
        post(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_SWITCH_ROOM, 0);
        return 0;
    }

    private void post(ITMG_MAIN_EVENT_TYPE type, int result) {
        Intent data = new Intent();
        data.putExtra("result", result);
        data.putExtra("error_info", "");
        synchronized (pending) {
            pending.add(data);
            pendingTypes.add(type);
        }
    }
}
