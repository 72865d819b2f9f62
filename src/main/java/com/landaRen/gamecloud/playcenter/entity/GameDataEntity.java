package com.landaren.gamecloud.playcenter.entity;

/**
 * A message between the game and the app: f names the function, p carries its parameters (JSON
 * text), i is the index that a reply repeats. An SDK call nests the same shape in p.
 */
public class GameDataEntity {

    public String f;

    public String p;

    public int i;

    public String getF() {
        return f;
    }

    public void setF(String f) {
        this.f = f;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public int getI() {
        return i;
    }

    public void setI(int i) {
        this.i = i;
    }

    /**
     * The SDK call inside p: its function name and parameters.
     */
    public static class SdkPEntity {

        public String f;

        public String p;

        public String getF() {
            return f;
        }

        public String getP() {
            return p;
        }
    }
}
