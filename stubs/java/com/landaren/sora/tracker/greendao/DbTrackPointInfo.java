// Stand-in for the outside track-point SDK's greenDAO entity: one queued track point as JSON.
package com.landaren.sora.tracker.greendao;

public class DbTrackPointInfo {
    private Long id;
    private String content;

    public DbTrackPointInfo() {
    }

    public DbTrackPointInfo(Long id, String content) {
        this.id = id;
        this.content = content;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
