package com.landaren.zennorio.main.area;

import androidx.annotation.Keep;
import com.google.gson.annotations.SerializedName;

/** One area of listArea's answer; selected is set by the area picker, not by the server. */
@Keep
public class AreaInfo {
    @SerializedName("game_id")
    private String gameId = "";
    @SerializedName("i18n_key")
    private String i18nKey = "";
    @SerializedName("is_recommend")
    private boolean isRecommend;
    private transient boolean selected;

    public String getGameId() { return gameId; }

    public String getI18nKey() { return i18nKey; }

    public boolean isRecommend() { return isRecommend; }

    public boolean getSelected() { return selected; }

    public void setSelected(boolean selected) { this.selected = selected; }
}
