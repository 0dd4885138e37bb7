/*
 * Response to collecting a coupon: Jackson copies series_num and series_password into string
 * fields of the same names and ignores any other keys.
 */
package com.bravanor.kazhu.net.json;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class CollectCoupon extends KazhuResponse implements Serializable{
	
	private static final long serialVersionUID = -3225591394954399449L;

	/**
	 * The field names mirror the JSON keys, which also gives the getters and setters their
	 * underscore names.
	 */
	@JsonProperty("series_num")
	private String series_num;
	
	@JsonProperty("series_password")
	private String series_password;

	public String getSeries_num() {
		return series_num;
	}

	public void setSeries_num(String series_num) {
		this.series_num = series_num;
	}

	public String getSeries_password() {
		return series_password;
	}

	public void setSeries_password(String series_password) {
		this.series_password = series_password;
	}
	
}
