/*
 * Queued analytics payload that EventTracker stores as JSON and uploads; Lombok supplies accessors
 * and the builder.
 */
package com.ralverex.nixie.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
@AllArgsConstructor
public class EventsRequestObject {

    @SerializedName("model")
    @Expose
    private String model;
    @SerializedName("activation_code")
    @Expose
    private String activationCode;
    @SerializedName("serial_number")
    @Expose
    private String serial;
    @SerializedName("events")
    private @Expose
    List<NixieEvent> events;

    /**
     * Copies the list, so a subList view becomes independent of its source; a null argument
     * throws.
     */
    public void setEvents(List<NixieEvent> events) {
        this.events = new ArrayList<>(events);
    }
}
