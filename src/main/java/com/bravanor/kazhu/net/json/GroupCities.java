/*
 * Lists the cities of a hotel group: Jackson reads the "cities" array into GroupCity entries, each
 * holding brand_num, firstletter, id and points, and skips unknown keys at both levels.
 */
package com.bravanor.kazhu.net.json;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 酒店城市列表
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupCities extends KazhuResponse implements Serializable {

    @JsonProperty("cities")
    private List<GroupCity> cities;

    public List<GroupCity> getCities() {
        return cities;
    }

    public void setCities(List<GroupCity> cities) {
        this.cities = cities;
    }

    /**
     * One city entry; it carries its own ignoreUnknown annotation because the setting on the outer
     * class does not reach nested types.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GroupCity implements Serializable {

        private static final long serialVersionUID = 8740922174150681228L;

        @JsonProperty("brand_num")
        private String brand_num;

        @JsonProperty("firstletter")
        private String firstletter;

        /**
         * The id is text here, unlike City, where id is a long.
         */
        @JsonProperty("id")
        private String id;

        /**
         * A primitive long, so a missing points key leaves 0.
         */
        @JsonProperty("points")
        private long points;

        public String getBrand_num() {
            return brand_num;
        }

        public void setBrand_num(String brand_num) {
            this.brand_num = brand_num;
        }

        public long getPoints() {
            return points;
        }

        public void setPoints(long points) {
            this.points = points;
        }

        public String getFirstletter() {
            return firstletter;
        }

        public void setFirstletter(String firstletter) {
            this.firstletter = firstletter;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

    }

    private static final long serialVersionUID = 4391499054617702399L;

}
