/*
 * Binds a response holding card_password and url texts plus a list of SingleJs entries, each
 * pairing a js text with a wait_time text; unknown keys are skipped at both levels. Every value is
 * stored exactly as the JSON sends it, so wait_time must be parsed by the caller before any
 * numeric use.
 */
package com.bravanor.kazhu.net.json;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class JsLogin extends  KazhuResponse implements Serializable {
	private static final long serialVersionUID = -1460983858771658854L;
	@JsonProperty("card_password")
	private String card_password;
    
	@JsonProperty("url")
	private String url;
	
	/**
	 * Null, not empty, when "jss" is absent or JSON null.
	 */
	@JsonProperty("jss")
	private List<SingleJs> jss;
	

	public List<SingleJs> getJss() {
		return jss;
	}

	public void setJss(List<SingleJs> jss) {
		this.jss = jss;
	}

	
	public String getCard_password() {
		return card_password;
	}

	public void setCard_password(String card_password) {
		this.card_password = card_password;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * SingleJs itself extends KazhuResponse, so each list element also receives any fields
	 * inherited from that class.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class SingleJs extends KazhuResponse implements Serializable{
		
		private static final long serialVersionUID = -6502022109239431417L;
		@JsonProperty("js")
		private String js;
		
		@JsonProperty("wait_time")
		private String wait_time;

		public String getJs() {
			return js;
		}

		public void setJs(String js) {
			this.js = js;
		}

		public String getWait_time() {
			return wait_time;
		}

		public void setWait_time(String wait_time) {
			this.wait_time = wait_time;
		}
		
		
	}
}
