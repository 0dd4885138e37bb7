/*
 * Holds the card list a hotel group returns: Jackson fills cards with one Card per element of the
 * cards array, each with a numeric id, a name and a logo string, and skips any key the classes do
 * not declare.
 */
package com.bravanor.kazhu.net.json;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 酒店集团下的会员卡列表返回对象
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class GetCards extends KazhuResponse {

	/**
	 * Has no initial value, so it stays null when the reply has no cards key; check it and the
	 * inherited error code before walking it.
	 */
	@JsonProperty("cards")
	private List<Card> cards;

	public List<Card> getCards() {
		return cards;
	}

	public void setCards(List<Card> cards) {
		this.cards = cards;
	}

	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Card {

		/**
		 * The ids of the picked cards go to the card compare call.
		 */
		@JsonProperty("id")
		private long id;

		@JsonProperty("name")
		private String name;

		@JsonProperty("logo")
		private String logo;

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

		public String getLogo() {
			return logo;
		}

		public void setLogo(String logo) {
			this.logo = logo;
		}
	}

}
