/*
 * Response with hotel-group points and stay information: Jackson maps cardpoint, stay and the
 * changes array onto HotelGroups.CardPoint, HotelGroups.Stay and a list of HotelGroups.Change,
 * skipping undeclared keys.
 */
package com.bravanor.kazhu.net.json;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 酒店集团积分与入住信息
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupPointsStayinfos extends KazhuResponse implements Serializable {

    private static final long serialVersionUID = 4618091507247898054L;
    /**
     * cardpoint and stay are single objects; each of the three fields stays null when its key is
     * absent.
     */
    @JsonProperty("cardpoint")
    private HotelGroups.CardPoint cardpoint;
    @JsonProperty("stay")
    private HotelGroups.Stay stay;
    /**
     * Holds null, not an empty list, when the response has no changes key, so code that iterates
     * it must check for null first.
     */
    @JsonProperty("changes")
    private List<HotelGroups.Change> changes;

    public HotelGroups.CardPoint getCardpoint() {
        return cardpoint;
    }

    public void setCardpoint(HotelGroups.CardPoint cardpoint) {
        this.cardpoint = cardpoint;
    }

    public HotelGroups.Stay getStay() {
        return stay;
    }

    public void setStay(HotelGroups.Stay stay) {
        this.stay = stay;
    }

    public List<HotelGroups.Change> getChanges() {
        return changes;
    }

    public void setChanges(List<HotelGroups.Change> changes) {
        this.changes = changes;
    }

}
