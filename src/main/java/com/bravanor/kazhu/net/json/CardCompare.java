/*
 * Holds a card comparison as three maps joined by id: cards and benefits give the headers, and
 * maps gives each cell. For example, maps.get(3L).get(7L).getDisplay() is what card 7 offers for
 * benefit 3, with names from cards.get(7L) and benefits.get(3L). Jackson turns the JSON object
 * keys, which are strings, into Long keys, so look-ups must pass a Long; an Integer such as get(3)
 * never equals a Long key and returns null.
 */
package com.bravanor.kazhu.net.json;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 会员卡对比返回对象
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class CardCompare extends KazhuResponse {

	/**
	 * Keyed by card id.
	 */
	@JsonProperty("cards")
	private Map<Long, CardInfo> cards;

	/**
	 * Keyed by benefit id.
	 */
	@JsonProperty("benefits")
	private Map<Long, CardBenefits> benefits;

	/**
	 * Benefit id, then card id, to what that card offers for the benefit.
	 */
	@JsonProperty("maps")
	private Map<Long, Map<Long, CardDisplay>> maps;

	public Map<Long, CardInfo> getCards() {
		return cards;
	}

	public void setCards(Map<Long, CardInfo> cards) {
		this.cards = cards;
	}

	public Map<Long, CardBenefits> getBenefits() {
		return benefits;
	}

	public void setBenefits(Map<Long, CardBenefits> benefits) {
		this.benefits = benefits;
	}

	/**
	 * A card without an entry for a benefit gives null from the inner get, so check before calling
	 * getDisplay.
	 */
	public Map<Long, Map<Long, CardDisplay>> getMaps() {
		return maps;
	}

	public void setMaps(Map<Long, Map<Long, CardDisplay>> maps) {
		this.maps = maps;
	}

	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class CardInfo {

		@JsonProperty("id")
		private long id;

		@JsonProperty("name")
		private String name;

		@JsonProperty("image")
		private String image;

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

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class CardBenefits {

		@JsonProperty("id")
		private long id;

		@JsonProperty("item")
		private String item;

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public String getItem() {
			return item;
		}

		public void setItem(String item) {
			this.item = item;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class CardDisplay {

		/**
		 * The text of one card-benefit cell.
		 */
		@JsonProperty("display")
		private String display;

		public String getDisplay() {
			return display;
		}

		public void setDisplay(String display) {
			this.display = display;
		}
	}

}
