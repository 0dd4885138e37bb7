/*
 * Binds a response whose "image_group" object becomes a HotelShowImage.HotelImageGroup, alongside
 * fields inherited from KazhuResponse; unknown keys are skipped, and the group stays null when
 * absent.
 */
package com.bravanor.kazhu.net.json;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class HotelShowDetails extends  KazhuResponse implements Serializable {
	private static final long serialVersionUID = -665104209149540523L;
	@JsonProperty("image_group")
	private HotelShowImage.HotelImageGroup hotelGroup =null;

	public HotelShowImage.HotelImageGroup getHotelGroup() {
		return hotelGroup;
	}
	public void setHotelGroup(HotelShowImage.HotelImageGroup hotelGroup) {
		this.hotelGroup = hotelGroup;
	}
}
