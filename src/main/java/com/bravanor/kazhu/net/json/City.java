/*
 * City or region record that Jackson builds from id and name, plus state kept on the client:
 * pinyin forms of the name, a city flag that starts as true, and an optional parent city. The
 * pinyin setters pass the name and the new value to L.e before storing it. The private helpers
 * derive both pinyin forms of a name through PinyinUtil and upper-case the result.
 */
package com.bravanor.kazhu.net.json;

import android.text.TextUtils;

import com.bravanor.kazhu.util.L;
import com.bravanor.kazhu.util.PinyinUtil;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 服务器返回的城市对象
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class City implements Serializable {

	private static final long serialVersionUID = -6836685003360135048L;

	@JsonProperty("id")
	private long id;

	@JsonProperty("name")
	private String name;
	
	private String pinyin;
	
	private String pinyinHeader;
	
	/**
	 * Starts as true for every new instance; only setCity changes it.
	 */
	private boolean isCity = true;
	
	/**
	 * Null unless setParentCity is called.
	 */
	private City parentCity = null;
	
	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		L.e("name:" + this.name + "#pinyin:" + pinyin);
		this.pinyin = pinyin;
	}
	
	public String getPinyinHeader() {
		return pinyinHeader;
	}

	public void setPinyinHeader(String pinyinHeader) {
		L.e("name:" + this.name + "#pinyinHeader:" + pinyinHeader);
		this.pinyinHeader = pinyinHeader;
	}

	public boolean isCity() {
		return isCity;
	}

	public void setCity(boolean isCity) {
		this.isCity = isCity;
	}

	public City getParentCity() {
		return parentCity;
	}

	public void setParentCity(City parentCity) {
		this.parentCity = parentCity;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		// Returns the raw name, which is null if the JSON had no name key.
		return name;
	}
	
	private void toPinyinHeader(String name){
		// Null or empty names are skipped, so the stored header keeps its previous value.
		if(!TextUtils.isEmpty(name)){
			setPinyinHeader(PinyinUtil.stringArrayToString(PinyinUtil.getHeadByString(name)).toUpperCase());
		}
	}
	
	private void toPinyin(String name){
		// Same guard as toPinyinHeader: a null or empty name leaves pinyin unchanged.
		if(!TextUtils.isEmpty(name)){
			setPinyin(PinyinUtil.stringArrayToString(PinyinUtil.stringToPinyin(name)).toUpperCase());
		}
	}
}
