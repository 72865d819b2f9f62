// Stand-in for the GME voice engine's room control: it keeps the room type, receive range and position it is given.
package com.gme.TMG;

public class ITMGRoom {

    private final ITMGContext context;
    private int roomType;
    private int recvRange;
    private int[] position = new int[]{0, 0, 0};

    ITMGRoom(ITMGContext context) {
        this.context = context;
    }

    public int ChangeRoomType(int roomType) {
        if (!context.IsRoomEntered()) {
            return 1101;
        }
        this.roomType = roomType;
        return 0;
    }

    public int SwitchRoom(String roomId, byte[] authBuffer) {
        return context.switchRoom(roomId);
    }

    public int UpdateAudioRecvRange(int range) {
        this.recvRange = range;
        return 0;
    }

    public int UpdateSelfPosition(int[] position, float[] axisForward, float[] axisRight, float[] axisUp) {
        this.position = position.clone();
        return 0;
    }
}
