/*
 * Binds a JSON response into a tree of plain objects using Jackson 1.x annotations. The top level
 * holds a count, a cardunlocked text and a list of HotelGroup entries. Each HotelGroup holds lists
 * of posts, brands, coupons, news and point changes, plus single nested CardPoint and Stay
 * objects, and Stay holds its own StayInfo list. Jackson fills every value through the
 * @JsonProperty key on its field, so the JSON key, not the Java name, is what must match the
 * incoming data. No method here validates, converts or links entries, and every type declared here
 * implements Serializable so a parsed tree can go through Java serialization.
 */
package com.bravanor.kazhu.net.json;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * ignoreUnknown=true makes Jackson skip JSON keys with no matching property instead of failing, so
 * extra keys in the source JSON leave parsing intact; the setting belongs to this class only and
 * does not carry over to the nested types, which each need their own annotation.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class HotelGroups extends  KazhuResponse implements Serializable {
	/**
	 * Fixed version number for Java serialization; changing it makes instances written with the
	 * old value fail to read back with an InvalidClassException.
	 */
	private static final long serialVersionUID = -665104209149540523L;
	/**
	 * Primitive int, so a missing "count" key leaves 0; nothing in this class ties it to the size
	 * of groups, so a count of 3 can arrive beside a list of 2.
	 */
	@JsonProperty("count")
	private int count;
	
	/**
	 * Kept as raw text and never interpreted here, so callers must compare the exact string the
	 * JSON carries; a missing key gives null.
	 */
	@JsonProperty("cardunlocked")
	private String cardunlocked;
	
	/**
	 * Each element is bound as a HotelGroup; a missing or null "groups" key leaves this field null
	 * rather than an empty list, so callers must check before iterating.
	 */
	@JsonProperty("groups")
	private List<HotelGroup> groups;
	
	/**
	 * Together with setCount, overrides the superclass accessor so the value is read from and
	 * written to this class's own field bound to "count".
	 */
	@Override
	public int getCount() {
		return count;
	}
	@Override
	public void setCount(int count) {
		this.count = count;
	}
	public List<HotelGroup> getGroups() {
		return groups;
	}
	public void setGroups(List<HotelGroup> groups) {
		this.groups = groups;
	}
	public String getCardunlocked() {
		return cardunlocked;
	}

	public void setCardunlocked(String cardunlocked) {
		this.cardunlocked = cardunlocked;
	}

	/**
	 * One group entry; the same type is reused for the elements of its own cards list, so a group
	 * can nest card entries of identical shape to any depth, each parsed with the same key mapping
	 * and unknown-key rule.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class HotelGroup implements Serializable {
		/**
		 * HotelGroup objects reach the serialization stream both through groups and through nested
		 * cards lists, so changing this value breaks reading any tree written before.
		 */
		private static final long serialVersionUID = 8196839546798549430L;
		@JsonProperty("id")
		private String id;
		@JsonProperty("name")
		private String name;
		/**
		 * The JSON key "posts" fills the field ad, and its accessors keep the field name as getAd
		 * and setAd; renaming the Java field leaves binding intact, but changing the annotation
		 * string stops the posts from loading.
		 */
		@JsonProperty("posts")
		private List<HotelGroupAd> ad;
		@JsonProperty("brands")
		private List<Brand> brands;
		/**
		 * A nested entry whose JSON has no "cards" key leaves this null, which is where the
		 * nesting ends.
		 */
		@JsonProperty("cards")
		private List<HotelGroup> cards;
		@JsonProperty("e_name")
		private String enName;
		/**
		 * A key that begins with a digit cannot be a Java identifier, so this annotation is the
		 * only link between "1st_char" and firstChar.
		 */
		@JsonProperty("1st_char")
		private String firstChar;
		@JsonProperty("desc")
		private String desc;
		@JsonProperty("desc_detail")
		private String desc_detail;
		@JsonProperty("logo")
		private String logo;
		@JsonProperty("card_detail")
		private String cardDetail;
		@JsonProperty("score_strategy")
		private String scoreStrategy;
		@JsonProperty("score_detail")
		private String scoreDetail;
		/**
		 * Stored as String; Jackson copies a JSON number's text, so "price": 299 is held as "299"
		 * and must be parsed before any arithmetic.
		 */
		@JsonProperty("price")
		private String price;
		/**
		 * A single nested object, not a list; null when "cardpoint" is absent or JSON null.
		 */
		@JsonProperty("cardpoint")
		private CardPoint cardpoint;
		@JsonProperty("rate")
		private String rate;
		/**
		 * Elements are bound as Coupons.Coupon, so that type's own mapping rules decide how each
		 * coupon object parses.
		 */
		@JsonProperty("coupons")
		private List<Coupons.Coupon> coupons;
		@JsonProperty("stay")
		private Stay stay;
		@JsonProperty("call")
		private String call;
		@JsonProperty("link")
		private String link;
		/**
		 * The if_ flags here are kept as text rather than booleans: whatever the JSON sends is
		 * passed through unchanged, and a missing key gives null, not false.
		 */
		@JsonProperty("if_allowjslogin")
		private String if_allowjslogin;
		@JsonProperty("if_supportjslogin")
		private String if_supportjslogin;
		@JsonProperty("color")
		private String color;
		@JsonProperty("type")
		private String type;
		/**
		 * Primitive int, as are priority and activity below, so an absent key leaves 0 and a zero
		 * cannot be told apart from a missing value.
		 */
		@JsonProperty("status")
		private int status;
		@JsonProperty("priority")
		private int priority;
		@JsonProperty("memberlink")
		private String memberlink;
		@JsonProperty("changes")
		private List<Change> changes;
		@JsonProperty("if_binded")
		private String if_binded;
		@JsonProperty("if_groupexchangeable")
		private String if_groupexchangeable;
		@JsonProperty("if_supportpointschange")
		private String if_supportpointschange;
		@JsonProperty("member_findname")
		private String member_findname;
		@JsonProperty("member_findpsw")
		private String member_findpsw;
		@JsonProperty("member_inputname")
		private String member_inputname;
		@JsonProperty("member_inputpsw")
		private String member_inputpsw;
		@JsonProperty("member_warn")
		private String member_warn;
		/**
		 * List of News objects; null rather than empty when the key is absent.
		 */
		@JsonProperty("news")
		private List<News> news;
		
		@JsonProperty("img")
		private String img;

		@JsonProperty("if_new")
		private String if_new;
		@JsonProperty("activity")
		private int activity;
		
		/**
		 * ifCollection is a String while the neighbouring if_subscriptions and if_pushes values
		 * are ints, so each must be read with its own type; note that the plural JSON keys map to
		 * singular field names.
		 */
		@JsonProperty("if_collections")
		private String ifCollection;
		
		@JsonProperty("if_subscriptions")
		private int ifSubscription;
		
		@JsonProperty("if_pushes")
		private int ifPush;
		
		 
		/**
		 * Returns the field itself, not a copy, so a caller that edits the list changes the posts
		 * seen by every holder of this group; every list getter in this file behaves the same way.
		 */
		public List<HotelGroupAd> getAd() {
			return ad;
		}
 
		/**
		 * Stores the caller's reference as is, with no null check, so passing null clears the
		 * posts and later edits to the passed list show through here.
		 */
		public void setAd(List<HotelGroupAd> ad) {
			this.ad = ad;
		}
          
		public int getActivity() {
			return activity;
		}
		
		public void setActivity(int activity) {
			this.activity = activity;
		}
		
		public String getIfCollection() {
			return ifCollection;
		}

		public void setIfCollection(String ifCollection) {
			this.ifCollection = ifCollection;
		}
		
		public int getIfSubscription(){
			return ifSubscription;
		}
		
		public void setIfSubscription(int ifSubscription){
			this.ifSubscription = ifSubscription;
		}
		
		public int getIfPush() {
			return ifPush;
		}

		public void setIfPush(int ifPush) {
			this.ifPush = ifPush;
		}

		public String getCardDetail() {
			return cardDetail;
		}
		
		public void setCardDetail(String cardDetail){
			this.cardDetail = cardDetail;
		}

		//"score_strategy"
		public String getScoreStrategy() {
			return scoreStrategy;
		}

		public void setScoreStrategy(String scoreStrategy) {
			this.scoreStrategy = scoreStrategy;
		}
    
		public String getScoreDetail() {
			return scoreDetail;
		}

		public void setScoreDetail(String scoreDetail) {
			this.scoreDetail = scoreDetail;
		}

		//"1st_char"
		public String getFirstChar() {
			return firstChar;
		}

		public void setFirstChar(String firstChar) {
			this.firstChar = firstChar;
		}

		public String getEnName() {
			return enName;
		}

		public void setEnName(String enName) {
			this.enName = enName;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public String getLogo() {
			return logo;
		}

		public void setLogo(String logo) {
			this.logo = logo;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getRate() {
			return rate;
		}

		public void setRate(String rate) {
			this.rate = rate;
		}

		public String getCall() {
			return call;
		}

		public void setCall(String call) {
			this.call = call;
		}

		public String getLink() {
			return link;
		}

		public void setLink(String link) {
			this.link = link;
		}

		public String getColor() {
			return color;
		}

		public void setColor(String color) {
			this.color = color;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getPriority() {
			return priority;
		}

		public void setPriority(int priority) {
			this.priority = priority;
		}

		public List<Brand> getBrands() {
			return brands;
		}

		public void setBrands(List<Brand> brands) {
			this.brands = brands;
		}

		/**
		 * Nested entries of the same HotelGroup type; any recursive walk over them has to stop at
		 * a null list.
		 */
		public List<HotelGroup> getCards() {
			return cards;
		}

		public void setCards(List<HotelGroup> cards) {
			this.cards = cards;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public List<News> getNews() {
			return news;
		}

		public void setNews(List<News> news) {
			this.news = news;
		}

		public String getDesc_detail() {
			return desc_detail;
		}

		public void setDesc_detail(String desc_detail) {
			this.desc_detail = desc_detail;
		}

		public String getMemberlink() {
			return memberlink;
		}

		public void setMemberlink(String memberlink) {
			this.memberlink = memberlink;
		}

		public String getIf_binded() {
			return if_binded;
		}

		public void setIf_binded(String if_binded) {
			this.if_binded = if_binded;
		}

		public List<Coupons.Coupon> getCoupons() {
			return coupons;
		}

		public void setCoupons(List<Coupons.Coupon> coupons) {
			this.coupons = coupons;
		}

		public CardPoint getCardpoint() {
			return cardpoint;
		}

		public void setCardpoint(CardPoint cardpoint) {
			this.cardpoint = cardpoint;
		}

		public Stay getStay() {
			return stay;
		}

		public void setStay(Stay stay) {
			this.stay = stay;
		}

		public String getMember_warn() {
			return member_warn;
		}

		public void setMember_warn(String member_warn) {
			this.member_warn = member_warn;
		}

		public String getMember_findpsw() {
			return member_findpsw;
		}

		public void setMember_findpsw(String member_findpsw) {
			this.member_findpsw = member_findpsw;
		}

		public String getMember_inputname() {
			return member_inputname;
		}

		public void setMember_inputname(String member_inputname) {
			this.member_inputname = member_inputname;
		}

		public String getMember_inputpsw() {
			return member_inputpsw;
		}

		public void setMember_inputpsw(String member_inputpsw) {
			this.member_inputpsw = member_inputpsw;
		}

		public String getMember_findname() {
			return member_findname;
		}

		public void setMember_findname(String member_findname) {
			this.member_findname = member_findname;
		}

		public String getIf_new() {
			return if_new;
		}

		public void setIf_new(String if_new) {
			this.if_new = if_new;
		}

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public List<Change> getChanges() {
			return changes;
		}

		public void setChanges(List<Change> changes) {
			this.changes = changes;
		}

		public String getIf_groupexchangeable() {
			return if_groupexchangeable;
		}

		public void setIf_groupexchangeable(String if_groupexchangeable) {
			this.if_groupexchangeable = if_groupexchangeable;
		}

		public String getIf_allowjslogin() {
			return if_allowjslogin;
		}

		public void setIf_allowjslogin(String if_allowjslogin) {
			this.if_allowjslogin = if_allowjslogin;
		}

		public String getIf_supportjslogin() {
			return if_supportjslogin;
		}

		public void setIf_supportjslogin(String if_supportjslogin) {
			this.if_supportjslogin = if_supportjslogin;
		}

		public String getIf_supportpointschange() {
			return if_supportpointschange;
		}

		public void setIf_supportpointschange(String if_supportpointschange) {
			this.if_supportpointschange = if_supportpointschange;
		}

	}
	
	//"posts"
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class HotelGroupAd implements Serializable{
		
		private static final long serialVersionUID = -7753919705467522465L;
		/**
		 * Unlike HotelGroup's String id, this id is a long, so an absent key leaves 0.
		 */
		@JsonProperty("id")
		private long id;
		@JsonProperty("title")
		private String title;
		@JsonProperty("summary")
		private String summary;
		/**
		 * Kept as text; no date parsing happens here, so ordering posts by time needs parsing by
		 * the caller.
		 */
		@JsonProperty("time")
		private String time;
		
		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getSummary() {
			return summary;
		}

		public void setSummary(String summary) {
			this.summary = summary;
		}

	 
	}
	
	//"cardpoint"
	public static class CardPoint implements Serializable{
		/**
		 * Unlike most nested types in this file, CardPoint has no ignoreUnknown annotation, so how
		 * an unknown key inside "cardpoint" is handled depends on the ObjectMapper's configuration
		 * rather than on this class.
		 */
		private static final long serialVersionUID = 6950471406746787877L;
		@JsonProperty("cardno")
		private String cardno;
		@JsonProperty("cardlevel")
		private String cardlevel;
		@JsonProperty("expiredate")
		private String expiredate;
		@JsonProperty("lastupdate")
		private String lastupdate;
		@JsonProperty("cardimage")
		private String cardimage;
		@JsonProperty("holder_name")
		private String holder_name;
		@JsonProperty("pointtype")
		private String pointtype;
		
		/**
		 * Held as a String even when the JSON sends a number, e.g. 1200 becomes "1200"; any total
		 * or comparison needs parsing first.
		 */
		@JsonProperty("points")
		private String points;
		
		public String getHolder_name() {
			return holder_name;
		}

		public void setHolder_name(String holder_name) {
			this.holder_name = holder_name;
		}

		public String getPoints() {
			return points;
		}

		public void setPoints(String points) {
			this.points = points;
		}

		public String getCardno() {
			return cardno;
		}
		
		public String getPointtype() {
			return pointtype;
		}
		
		public void setPointtype(String pointtype) {
			this.pointtype = pointtype;
		}
		
		public void setCardno(String cardno) {
			this.cardno = cardno;
		}

		public String getCardlevel() {
			return cardlevel;
		}

		public void setCardlevel(String cardlevel) {
			this.cardlevel = cardlevel;
		}

		public String getExpiredate() {
			return expiredate;
		}

		public void setExpiredate(String expiredate) {
			this.expiredate = expiredate;
		}

		public String getLastupdate() {
			return lastupdate;
		}

		public void setLastupdate(String lastupdate) {
			this.lastupdate = lastupdate;
		}

		public String getCardimage() {
			return cardimage;
		}

		public void setCardimage(String cardimage) {
			this.cardimage = cardimage;
		}


	}
	
	//"news"
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class News implements Serializable{
		
		private static final long serialVersionUID = -2137928463580050387L;
		/**
		 * Parsed into a nested Activestatus object; null when the key is absent.
		 */
		@JsonProperty("activestatus")
		private Activestatus activestatus;
		@JsonProperty("logo_url_type")
		private String logoUrlType;
		@JsonProperty("source")
		private String source;
		@JsonProperty("title")
		private String title;
		@JsonProperty("summary")
		private String summary;
		/**
		 * Stored as plain text; nothing here checks that it forms a well-formed URL.
		 */
		@JsonProperty("url")
		private String url;
		@JsonProperty("time")
		private String time;
		@JsonProperty("img")
		private String img;
		
		public Activestatus getActivestatus() {
			return activestatus;
		}
		public void setActivestatus(Activestatus activestatus) {
			this.activestatus = activestatus;
		}
		public String getLogoUrlType() {
			return logoUrlType;
		}
		public void setLogoUrlType(String logoUrlType) {
			this.logoUrlType = logoUrlType;
		}
		public String getSource() {
			return source;
		}
		public void setSource(String source) {
			this.source = source;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getSummary() {
			return summary;
		}
		public void setSummary(String summary) {
			this.summary = summary;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public String getTime() {
			return time;
		}
		public void setTime(String time) {
			this.time = time;
		}
		public String getImg() {
			return img;
		}
		public void setImg(String img) {
			this.img = img;
		}

		
	}
	
	//"brands"
	public static class Brand implements Serializable{
		/**
		 * Brand, like CardPoint, carries no ignoreUnknown annotation, so an unknown key inside a
		 * brand object falls back to the ObjectMapper's own setting.
		 */
		private static final long serialVersionUID = -6415867686888093584L;

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		/**
		 * Jackson finds this annotated field regardless of its position after the accessors, so
		 * field order in the class has no effect on binding.
		 */
		@JsonProperty("id")
		private long id;
		
		@JsonProperty("name")
		private String name;
		
		@JsonProperty("desc")
		private String desc;

		@JsonProperty("logo")
		private String logo;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public String getLogo() {
			return logo;
		}

		public void setLogo(String logo) {
			this.logo = logo;
		}
		

		
	}
	
	//"stay"
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Stay implements Serializable{
		
		private static final long serialVersionUID = -8689262015771507824L;
		/**
		 * Counts in Stay are Strings, so "exchange_num": 5 is held as "5" and must be parsed
		 * before any comparison or sum.
		 */
		@JsonProperty("exchange_num")
		private String exchange_num;
		@JsonProperty("exchange_name")
		private String exchange_name;
		@JsonProperty("exchange_pre")
		private String exchange_pre;
		@JsonProperty("grade_num")
		private String grade_num;
		@JsonProperty("grade_name")
		private String grade_name;
		@JsonProperty("grade_sum")
		private String grade_sum;
		@JsonProperty("pic")
		private String pic;
		
		/**
		 * Each element is bound as a StayInfo; null when "stayinfos" is absent, so callers must
		 * check before iterating.
		 */
		@JsonProperty("stayinfos")
		private List<StayInfo> stayinfos;
		
		public List<StayInfo> getStayinfos() {
			return stayinfos;
		}
		public void setStayinfos(List<StayInfo> stayinfos) {
			this.stayinfos = stayinfos;
		}
		public String getExchange_num() {
			return exchange_num;
		}
		public void setExchange_num(String exchange_num) {
			this.exchange_num = exchange_num;
		}
		public String getExchange_name() {
			return exchange_name;
		}
		public void setExchange_name(String exchange_name) {
			this.exchange_name = exchange_name;
		}
		public String getExchange_pre() {
			return exchange_pre;
		}
		public void setExchange_pre(String exchange_pre) {
			this.exchange_pre = exchange_pre;
		}
		public String getGrade_num() {
			return grade_num;
		}
		public void setGrade_num(String grade_num) {
			this.grade_num = grade_num;
		}
		public String getGrade_name() {
			return grade_name;
		}
		public void setGrade_name(String grade_name) {
			this.grade_name = grade_name;
		}
		public String getGrade_sum() {
			return grade_sum;
		}
		public void setGrade_sum(String grade_sum) {
			this.grade_sum = grade_sum;
		}
		public String getPic() {
			return pic;
		}
		public void setPic(String pic) {
			this.pic = pic;
		}

	}
    
	//"stayinfos" 
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class StayInfo  implements Serializable{
		
		private static final long serialVersionUID = -6045102167076077286L;
		/**
		 * Like Stay, every value in StayInfo is stored as text, numbers included.
		 */
		@JsonProperty("stayed_num")
		private String stayed_num;
		@JsonProperty("stayed_name")
		private String stayed_name;
		@JsonProperty("upgrade_name")
		private String upgrade_name;
		@JsonProperty("upgrade_num")
		private String upgrade_num;
		@JsonProperty("savegrade_num")
		private String savegrade_num;
		@JsonProperty("savegrade_name")
		private String savegrade_name;
		@JsonProperty("type_name")
		private String type_name;
		/**
		 * Stored apart from the _num values; nothing here combines a number with its unit.
		 */
		@JsonProperty("unit")
		private String unit;
		@JsonProperty("percent_name")
		private String percent_name;
		
		
		public String getStayed_num() {
			return stayed_num;
		}

		public void setStayed_num(String stayed_num) {
			this.stayed_num = stayed_num;
		}

		public String getStayed_name() {
			return stayed_name;
		}

		public void setStayed_name(String stayed_name) {
			this.stayed_name = stayed_name;
		}

		public String getUpgrade_name() {
			return upgrade_name;
		}

		public void setUpgrade_name(String upgrade_name) {
			this.upgrade_name = upgrade_name;
		}

		public String getUpgrade_num() {
			return upgrade_num;
		}

		public void setUpgrade_num(String upgrade_num) {
			this.upgrade_num = upgrade_num;
		}

		public String getSavegrade_num() {
			return savegrade_num;
		}

		public void setSavegrade_num(String savegrade_num) {
			this.savegrade_num = savegrade_num;
		}

		public String getSavegrade_name() {
			return savegrade_name;
		}

		public void setSavegrade_name(String savegrade_name) {
			this.savegrade_name = savegrade_name;
		}

		public String getType_name() {
			return type_name;
		}

		public void setType_name(String type_name) {
			this.type_name = type_name;
		}

		public String getUnit() {
			return unit;
		}

		public void setUnit(String unit) {
			this.unit = unit;
		}

		public String getPercent_name() {
			return percent_name;
		}

		public void setPercent_name(String percent_name) {
			this.percent_name = percent_name;
		}

	}
	
	//"changes" 
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Change implements Serializable{
		
		private static final long serialVersionUID = 112734011471320563L;

		@JsonProperty("time")
		private String time;
		
		/**
		 * The JSON key "desc" fills the field des, so the accessors are getDes and setDes while
		 * the key stays "desc".
		 */
		@JsonProperty("desc")
		private String des;
		
		@JsonProperty("points")
		private String points;
		
		/**
		 * Bound from the key "icon"; the Java name icontype has no effect on parsing.
		 */
		@JsonProperty("icon")
		private String icontype;
		
		/**
		 * Text flag passed through as sent; null, not false, when the key is absent.
		 */
		@JsonProperty("if_positive")
		private String if_positive;

		public String getPoints() {
			return points;
		}

		public void setPoints(String points) {
			this.points = points;
		}

		public String getIf_positive() {
			return if_positive;
		}

		public void setIf_positive(String if_positive) {
			this.if_positive = if_positive;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getDes() {
			return des;
		}

		public void setDes(String des) {
			this.des = des;
		}

		public String getIcontype() {
			return icontype;
		}

		public void setIcontype(String icontype) {
			this.icontype = icontype;
		}
		
	
	}
	
}
