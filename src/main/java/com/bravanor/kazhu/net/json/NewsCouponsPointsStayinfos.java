/*
 * Bundles several response parts in one JSON reply: news items, coupons, a card-point object, a
 * stay object and a list of changes. It reuses the nested types of HotelGroups and Coupons instead
 * of declaring its own.
 */
package com.bravanor.kazhu.net.json;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class NewsCouponsPointsStayinfos extends KazhuResponse implements Serializable
{
	private static final long	serialVersionUID	= -8135274518227890798L;

	@JsonProperty("news")
	private List<HotelGroups.News> news;
	
	@JsonProperty("coupons")
	private List<Coupons.Coupon> coupons;
	
	/**
	 * cardpoint and stay map to single JSON objects, while news, coupons and changes map to
	 * arrays.
	 */
	@JsonProperty("cardpoint")
	private HotelGroups.CardPoint cardpoint;
	
	@JsonProperty("stay")
	private HotelGroups.Stay stay;

	@JsonProperty("changes")
	private List<HotelGroups.Change> changes;

	/**
	 * Returns null when the "news" key is absent, since the field has no default.
	 */
	public List<HotelGroups.News> getNews()
	{
		return news;
	}

	public List<Coupons.Coupon> getCoupons()
	{
		return coupons;
	}

	public void setCoupons(List<Coupons.Coupon> coupons)
	{
		this.coupons = coupons;
	}

	public HotelGroups.CardPoint getCardpoint()
	{
		return cardpoint;
	}

	public void setCardpoint(HotelGroups.CardPoint cardpoint)
	{
		this.cardpoint = cardpoint;
	}

	public HotelGroups.Stay getStay()
	{
		return stay;
	}

	public void setStay(HotelGroups.Stay stay)
	{
		this.stay = stay;
	}

	public List<HotelGroups.Change> getChanges()
	{
		return changes;
	}

	public void setChanges(List<HotelGroups.Change> changes)
	{
		this.changes = changes;
	}
	
	public void setNews(List<HotelGroups.News> news)
	{
		this.news = news;
	}
}
