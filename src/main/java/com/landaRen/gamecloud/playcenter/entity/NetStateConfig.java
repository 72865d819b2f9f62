package com.landaren.gamecloud.playcenter.entity;

import java.util.Arrays;
import java.util.List;

/**
 * Box "net_state_config": the three rising bounds that split the measured delay (ms) and packet loss
 * rate into the four network-state levels 0..3.
 */
public class NetStateConfig {

    public static final NetStateConfig DEFAULT =
            new NetStateConfig(Arrays.asList(60, 100, 200), Arrays.asList(0.01, 0.05, 0.1));

    private List<Integer> delay;
    private List<Double> loss;

    public NetStateConfig(List<Integer> delay, List<Double> loss) {
        this.delay = delay;
        this.loss = loss;
    }

    public List<Integer> getDelay() {
        return delay;
    }

    public List<Double> getLoss() {
        return loss;
    }

    /** Usable only with a bound for each of the three lower levels. */
    public boolean isValid() {
        return delay != null && delay.size() >= 3 && loss != null && loss.size() >= 3;
    }

    @Override
    public String toString() {
        return "NetStateConfig(delay=" + delay + ", loss=" + loss + ")";
    }
}
