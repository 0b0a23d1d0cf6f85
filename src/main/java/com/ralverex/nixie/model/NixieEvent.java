package com.ralverex.nixie.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class NixieEvent {
    @SerializedName("time")
    @Expose
    private long time;
    @SerializedName("eventName")
    @Expose
    private String eventName;
    @SerializedName("eventCount")
    @Expose
    private int eventCount;
    @SerializedName("eventComment")
    @Expose
    private String eventComment;

    /**
     * description becomes eventName and coord becomes eventComment; for face_detected the comment
     * must parse as a double.
     */
    public NixieEvent(long time, String description, int eventCount, String coord) {
        this.time = time;
        this.eventName = description;
        this.eventCount = eventCount;
        this.eventComment = coord;
    }
}
