/*
 * Brand data response: Jackson fills brands from the "brands" array as HotelGroups.Brand objects
 * and ignores unknown keys; when the key is missing the list is null rather than empty.
 */
package com.bravanor.kazhu.net.json;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 获取品牌数据返回对象
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetBrandData extends KazhuResponse implements Serializable {

    private static final long serialVersionUID = 3970152096314589298L;

    @JsonProperty("brands")
    private List<HotelGroups.Brand> brands;

    public List<HotelGroups.Brand> getBrands() {
        return brands;
    }

    public void setBrands(List<HotelGroups.Brand> brands) {
        this.brands = brands;
    }

}
