/*
 * One analytics event as stored in EventTracker's queue; Lombok's @Data supplies the accessors and
 * the value equals that removeSentEvents uses to match events.
 */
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
    /**
     * Starts at 1 from EventTracker and grows when face_detected events are merged.
     */
    @SerializedName("eventCount")
    @Expose
    private int eventCount;
    @SerializedName("eventComment")
    @Expose
    private String eventComment;

    /**
     * For face_detected the comment must parse as a double.
     */
    public NixieEvent(long time, String eventName, int eventCount, String eventComment) {
        this.time = time;
        this.eventName = eventName;
        this.eventCount = eventCount;
        this.eventComment = eventComment;
    }
}
