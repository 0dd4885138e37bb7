/*
 * Models a JSON response listing airline mileage exchange options, bound by codehaus Jackson
 * through the @JsonProperty names on the private fields. Its outer type adds a list of
 * MileExchange entries and a freq_text/freq_color pair to whatever KazhuResponse carries. Each
 * MileExchange holds one airline's display data, the member's card mileage, the minimum mileage
 * thresholds and a list of MileExchangeDetails rows. Every scalar value is kept as the String the
 * server sent, so any numeric comparison or flag test is left to the caller. No method does more
 * than get or set a field.
 */
package com.bravanor.kazhu.net.json;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * With ignoreUnknown set, JSON keys that match no declared property are skipped instead of failing
 * deserialization, so the server can add fields without breaking this mapping.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MilesExchanges extends KazhuResponse implements Serializable
{

	/**
	 * Java serialization checks this fixed value, so changing it makes instances serialized
	 * earlier fail to read back with InvalidClassException.
	 */
	private static final long serialVersionUID = -7611940313757410860L;

	/**
	 * 里程兑换列表
	 */
	@JsonProperty("airlinemileages")
	private List<MileExchange> airlinemileages;
	
	/**
	 * 航线信息
	 */
	@JsonProperty("freq_text")
	private String freq_text;
	
	/**
	 * 航线颜色
	 */
	@JsonProperty("freq_color")
	private String freq_color;

	/**
	 * Returns the list exactly as Jackson built it. This is null when the response has no
	 * "airlinemileages" key, because the field has no default.
	 */
	public List<MileExchange> getAirlinemileages()
	{
		return airlinemileages;
	}

	public void setAirlinemileages(List<MileExchange> airlinemileages)
	{
		this.airlinemileages = airlinemileages;
	}

	/**
	 * The color arrives as a raw String and is not parsed or validated here.
	 */
	public String getFreq_color()
	{
		return freq_color;
	}

	public void setFreq_color(String freq_color)
	{
		this.freq_color = freq_color;
	}

	public String getFreq_text()
	{
		return freq_text;
	}

	public void setFreq_text(String freq_text)
	{
		this.freq_text = freq_text;
	}

	/**
	 * Declared static so Jackson can create it without an enclosing MilesExchanges instance. A
	 * non-static inner class could not be built from JSON this way.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class MileExchange implements Serializable
	{
		/**
		 * Each nested Serializable type carries its own version id, which is checked apart from
		 * the outer one.
		 */
		private static final long	serialVersionUID	= 3108300077660957983L;

		/**
		 * 航空公司名
		 */
		@JsonProperty("name")
		private String name;
		
		/**
		 * 航空公司Logo
		 */
		@JsonProperty("logo")
		private String logo;

		/**
		 * 航空公司颜色
		 */
		@JsonProperty("color")
		private String color;
		
		/**
		 * 我的里程
		 */
		@JsonProperty("card_mileages")
		private String	card_mileages;

		/**
		 * 我的里程等级
		 */
		@JsonProperty("card_mileageslevel")
		private String	card_mileageslevel;

		/**
		 * 是否绑定卡
		 */
		@JsonProperty("if_binded")
		private String	if_binded;

		/**
		 * 航空公司号
		 */
		@JsonProperty("air_num")
		private String	air_num;

		/**
		 * 所需最小里程数
		 */
		@JsonProperty("least_mileages")
		private String	least_mileages;

		/**
		 * 兑换经济舱升舱最低里程
		 */
		@JsonProperty("least_upmileages")
		private String	least_upmileages;

		/**
		 * 非旺季免费票价说明
		 */
		@JsonProperty("off_season")
		private String	off_season;

		/**
		 * 旺季免费票价说明
		 */
		@JsonProperty("in_season")
		private String	in_season;

		/**
		 * 里程兑换各个详情
		 */
		@JsonProperty("details")
		private List<MileExchangeDetails> details;

		/**
		 * 航线信息
		 */
		@JsonProperty("freq_text")
		private String freq_text;
		
		/**
		 * 是否有使用说明
		 */
		@JsonProperty("if_more")
		private String if_more;
		
		/**
		 * 核实页面链接
		 */
		@JsonProperty("link")
		private String link;
		
		/**
		 * 航空公司电话
		 */
		@JsonProperty("tel")
		private String tel;
				
		public String getLink() {
			return link;
		}

		public void setLink(String link) {
			this.link = link;
		}

		public String getTel() {
			return tel;
		}

		public void setTel(String tel) {
			this.tel = tel;
		}

		public String getLogo() {
			return logo;
		}

		public void setLogo(String logo) {
			this.logo = logo;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getColor() {
			return color;
		}

		public void setColor(String color) {
			this.color = color;
		}

		/**
		 * Mileage comes as a String, so comparing it with least_mileages or least_upmileages means
		 * parsing both first. A missing key leaves it null.
		 */
		public String getCard_mileages()
		{
			return card_mileages;
		}

		public void setCard_mileages(String card_mileages)
		{
			this.card_mileages = card_mileages;
		}

		public String getCard_mileageslevel()
		{
			return card_mileageslevel;
		}

		public void setCard_mileageslevel(String card_mileageslevel)
		{
			this.card_mileageslevel = card_mileageslevel;
		}

		/**
		 * This flag is a String, not a boolean. The values it can take are whatever the server
		 * sends, and none are checked here.
		 */
		public String getIf_binded()
		{
			return if_binded;
		}

		public void setIf_binded(String if_binded)
		{
			this.if_binded = if_binded;
		}

		public String getAir_num()
		{
			return air_num;
		}

		public void setAir_num(String air_num)
		{
			this.air_num = air_num;
		}

		public String getLeast_mileages()
		{
			return least_mileages;
		}

		public void setLeast_mileages(String least_mileages)
		{
			this.least_mileages = least_mileages;
		}

		public String getLeast_upmileages()
		{
			return least_upmileages;
		}

		public void setLeast_upmileages(String least_upmileages)
		{
			this.least_upmileages = least_upmileages;
		}

		public String getOff_season()
		{
			return off_season;
		}

		public void setOff_season(String off_season)
		{
			this.off_season = off_season;
		}

		public String getIn_season()
		{
			return in_season;
		}

		public void setIn_season(String in_season)
		{
			this.in_season = in_season;
		}

		/**
		 * This is null when the entry has no "details" key. An empty JSON array gives an empty
		 * list instead.
		 */
		public List<MileExchangeDetails> getDetails()
		{
			return details;
		}

		public void setDetails(List<MileExchangeDetails> details)
		{
			this.details = details;
		}

		/**
		 * This freq_text is bound separately from the outer class's field of the same name. Each
		 * one reads the "freq_text" key at its own level of the JSON.
		 */
		public String getFreq_text()
		{
			return freq_text;
		}

		public void setFreq_text(String freq_text)
		{
			this.freq_text = freq_text;
		}
		
		/**
		 * if_more is a String flag, so callers must compare its text rather than test it as a
		 * boolean.
		 */
		public String getIf_more() {
			return if_more;
		}

		public void setIf_more(String if_more) {
			this.if_more = if_more;
		}

		/**
		 * Holds one exchange option under an airline entry. It is static for the same reason as
		 * MileExchange, so Jackson can build it without an enclosing instance.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class MileExchangeDetails implements Serializable
		{
			private static final long	serialVersionUID	= 6766086507396499884L;
			
			/**
			 * 服务类型
			 */
			@JsonProperty("type_name")
			private String type_name;
			
			/**
			 * 服务类型 2
			 */
			@JsonProperty("type_name_two")
			private String type_name_two;
			
			/**
			 * 消耗
			 */
			@JsonProperty("mileages")
			private String	mileages;

			/**
			 * 是否可以兑换
			 */
			@JsonProperty("if_exchangeable")
			private String	if_exchangeable;

			/**
			 * 说明
			 */
			@JsonProperty("comment")
			private String	comment;

			public String getType_name()
			{
				return type_name;
			}

			public void setType_name(String type_name)
			{
				this.type_name = type_name;
			}

			/**
			 * A second label read from "type_name_two", kept apart from type_name.
			 */
			public String getType_name_two()
			{
				return type_name_two;
			}

			public void setType_name_two(String type_name_two)
			{
				this.type_name_two = type_name_two;
			}

			/**
			 * The cost comes as a String and is not parsed into a number here.
			 */
			public String getMileages()
			{
				return mileages;
			}

			public void setMileages(String mileages)
			{
				this.mileages = mileages;
			}

			/**
			 * This String flag is passed on unchanged, and its meaning is left to the caller.
			 */
			public String getIf_exchangeable()
			{
				return if_exchangeable;
			}

			public void setIf_exchangeable(String if_exchangeable)
			{
				this.if_exchangeable = if_exchangeable;
			}

			public String getComment()
			{
				return comment;
			}

			public void setComment(String comment)
			{
				this.comment = comment;
			}
		}
	}
}
