/*
 * Gives the rest of the app one static place to read and write small saved values: login and
 * session data, push settings, city choice, and flags for screens shown once. Each getter passes a
 * key constant and a default to Preferences.getSharedPreferences, and Java picks the overload from
 * the default's type. Each setter passes the same key and a value to Preferences.setEditor. No
 * state is held here; every call fetches the application context through getContext. A getter and
 * its setter must share both key and value type for a saved value to be read back.
 */
package com.bravanor.kazhu.manager;

import com.bravanor.kazhu.KaZhuApplication;
import com.bravanor.kazhu.util.Preferences;

/**
 * Has only static members and a private constructor, so it is used without instances.
 */
public class PreferenceManager {
	
	/**
	 * These strings are the names the values are stored under. Changing one leaves data saved
	 * earlier under the old name, and the getter then returns its default.
	 */
	public final static String KEY_VERSION = "key_version";
	public final static String KEY_LOCATION = "key_location";
	public final static String KEY_LOGIN_ID = "login_id";
	public final static String KEY_UID = "key_login_uid";
	
	
	public final static String KEY_TOKEN = "key_token";
	public final static String KEY_TOKEN_EXPIRY = "key_token_expiry";
	
	public final static String KEY_LOGIN_NAME = "key_login_name";
	public final static String KEY_LOGIN_PASSWORD = "key_login_password";
	public final static String KEY_LOGIN_TYPE = "key_login_type";
	
	
	
	public final static String KEY_LOGIN_DISPLAYNAME = "key_login_displayname";
	public final static String KEY_LOGIN_ICONURL = "key_login_icon_url";
	public final static String KEY_LOGIN_COINAMOUNT = "key_login_coinamount";

	public final static String KEY_COUPON_AMOUNT = "coupon_amount";
	
	public final static String KEY_IS_FIRST = "key_is_first";
	
	public final static String KEY_OPEN_PUSH = "open_push";
	public final static String KEY_SILENCE_DURATION = "silence_duration";
	public final static String KEY_PUSH_ALL = "push_all";
	
	public final static String KEY_SOURCE_GUANZHU = "source_guanzhu";
	public final static String KEY_SOURCE_HOTEL = "source_hotel";
	public final static String KEY_SOURCE_LUXINGSE = "source_luxingse";
	
	public final static String KEY_DURATION_BEGIN = "duration_begin";
	public final static String KEY_DURATION_END = "duration_end";
	
	public final static String KEY_PUSH_CONTENT = "push_content";
	
	public final static String KEY_TENCENT_OPENID="key_tencent_openid";
	
	public final static String KEY_UPDATE_VERSION = "update_version";
	public final static String KEY_IMPORT_SHOW="importshow";
	public final static String KEY_DISPLAYGUILD="displayguild";
	public final static String KEY_DISPLAYWHYBIND="displaywhybind";
	public final static String KEY_ISEXPERIENCE="isexperience";
	public final static String KEY_CITY_NAME="cityname";
	public final static String KEY_CITY_ID="cityid";
	public final static String LOAD_URL="load_url";
	 public final static String SAVEIMAGEFINISH="saveimagefinish";
	/**
	 * Private, so no instance is made; everything is reached statically.
	 */
	private PreferenceManager() {

	}
	
    /**
     * Looked up on every call rather than kept in a field, so each read or write uses whatever
     * KaZhuApplication.getContext returns at that moment.
     */
    private static KaZhuApplication getContext() {
        return KaZhuApplication.getContext();
    }
    //腾讯
    public static String getTencentOpenId(){    	
    	// Returns the empty string until the matching setter has stored an openid.
    	return Preferences.getSharedPreferences(getContext(), KEY_TENCENT_OPENID, "");
    }
    
    public static void setTencentOpenId(String openid){
    	Preferences.setEditor(getContext(), KEY_TENCENT_OPENID, openid);
    	
    }
    

    
    
    
    
	public static int getVersion() {
		// An int that reads 0 when nothing was saved; it is separate from the float stored under
		// KEY_UPDATE_VERSION.
		return Preferences.getSharedPreferences(getContext(), KEY_VERSION, 0);
	}

	public static void setVersion(int vision) {
		Preferences.setEditor(getContext(), KEY_VERSION, vision);
	}
	
	
	public static String getLocation() {
		return Preferences.getSharedPreferences(getContext(), KEY_LOCATION, "");
	}

	public static void setLocation(String locaion) {
		Preferences.setEditor(getContext(), KEY_LOCATION, locaion);
	}
	
	public static int getUid() {
		// Defaults to 0 when no uid was saved. The encryption-key accessors build their key from
		// this value, so changing the uid changes which entry they read and write.
		return Preferences.getSharedPreferences(getContext(), KEY_UID, 0);
	}

	public static void setUid(int uid) {
		Preferences.setEditor(getContext(), KEY_UID, uid);
	}
	
	
	public static String getToken() {
		return Preferences.getSharedPreferences(getContext(), KEY_TOKEN, "");
	}

	public static void setToken(String token) {
		Preferences.setEditor(getContext(), KEY_TOKEN, token);
	}
	
	public static String getTokenExpiry() {
		// Kept as text exactly as given to setTokenExpiry; nothing here parses it or compares it
		// with the clock.
		return Preferences.getSharedPreferences(getContext(), KEY_TOKEN_EXPIRY,
				"");
	}

	public static void setTokenExpiry(String expiry) {
		Preferences.setEditor(getContext(), KEY_TOKEN_EXPIRY, expiry);
	}
	
	
	public static void setLoginName(String name) {
		Preferences.setEditor(getContext(), KEY_LOGIN_NAME, name);
	}
	
	public static String getLoginName() {
		return Preferences.getSharedPreferences(getContext(), KEY_LOGIN_NAME,
				"");
	}
	
	public static void setLoginPassword(String name) {
		// The argument, though named name, is what gets stored under KEY_LOGIN_PASSWORD.
		Preferences.setEditor(getContext(), KEY_LOGIN_PASSWORD, name);
	}
	
	public static String getLoginPassword() {
		return Preferences.getSharedPreferences(getContext(), KEY_LOGIN_PASSWORD,
				"");
	}
	
	public static void setLoginDisplayName(String name) {
		Preferences.setEditor(getContext(), KEY_LOGIN_DISPLAYNAME, name);
	}
	
	
	public static String getLoginDisplayName() {
		return Preferences.getSharedPreferences(getContext(), KEY_LOGIN_DISPLAYNAME,
				"");
	}

	


	public static void setLoginIconUrl(String iconurl) {
		Preferences.setEditor(getContext(), KEY_LOGIN_ICONURL, iconurl);
	}
	
	public static String getLoginIconUrl() {
		return Preferences.getSharedPreferences(getContext(), KEY_LOGIN_ICONURL,
				"");
	}
	
	public static void setLoginCoinAmount(String coinamount) {
		// Stored as a String with no numeric conversion, so any parsing is left to the caller.
		Preferences.setEditor(getContext(), KEY_LOGIN_COINAMOUNT, coinamount);
	}
	
	public static String getLoginCoinAmount() {
		return Preferences.getSharedPreferences(getContext(), KEY_LOGIN_COINAMOUNT,
				"");
	}
	
	
	public static void setCouponAmount(String couponamount) {
		// Like the coin amount, kept as text and read back as "" when unset.
		Preferences.setEditor(getContext(), KEY_COUPON_AMOUNT, couponamount);
	}
	
	public static String getCouponAmount() {
		return Preferences.getSharedPreferences(getContext(), KEY_COUPON_AMOUNT,
				"");
	}
	
	
	
	
	
	
	
	
	
	
	
	
	
	

	public static boolean isFirstLogin() {
		// Defaults to true, so this reports a first login until something stores false.
		return Preferences.getSharedPreferences(getContext(), KEY_IS_FIRST,
				true);
	}

	public static void setFirstLogin(boolean first) {
		Preferences.setEditor(getContext(), KEY_IS_FIRST, first);
	}
	
	
	
	
	
	
	/**
	 * With nothing stored, push is open and covers everything (both default true) and silence is
	 * off (default false).
	 */
	public static boolean isOpenPush() {
		return Preferences.getSharedPreferences(getContext(), KEY_OPEN_PUSH,
				true);
	}
	
	public static void setOpenPush(boolean openpush) {
		Preferences.setEditor(getContext(), KEY_OPEN_PUSH, openpush);
	}
	
	public static boolean isSilenceDuration() {
		return Preferences.getSharedPreferences(getContext(), KEY_SILENCE_DURATION,
				false);
	}
	
	public static void setSilenceDuration(boolean silence_duration) {
		Preferences.setEditor(getContext(), KEY_SILENCE_DURATION, silence_duration);
	}
	
	public static boolean isPushAll() {
		return Preferences.getSharedPreferences(getContext(), KEY_PUSH_ALL,
				true);
	}
	
	public static void setPushAll(boolean pushall) {
		Preferences.setEditor(getContext(), KEY_PUSH_ALL, pushall);
	}
	
	
	
	
	
	
	/**
	 * All three source flags default to true, so every source counts as selected until one is
	 * switched off.
	 */
	public static boolean isSourceGuanZhu() {
		return Preferences.getSharedPreferences(getContext(), KEY_SOURCE_GUANZHU,
				true);
	}
	
	public static void setSourceGuanZhu(boolean sourceguanzhu) {
		Preferences.setEditor(getContext(), KEY_SOURCE_GUANZHU, sourceguanzhu);
	}
	
	public static boolean isSourceHotel() {
		return Preferences.getSharedPreferences(getContext(), KEY_SOURCE_HOTEL,
				true);
	}
	
	public static void setSourceHotel(boolean sourcehotel) {
		Preferences.setEditor(getContext(), KEY_SOURCE_HOTEL, sourcehotel);
	}
	

	
	public static boolean isSourceLuXingShe() {
		return Preferences.getSharedPreferences(getContext(), KEY_SOURCE_LUXINGSE,
				true);
	}
	
	public static void setSourceLuXingShe(boolean sourceluxingshe) {
		Preferences.setEditor(getContext(), KEY_SOURCE_LUXINGSE, sourceluxingshe);
	}
	
	
	public static String getDurationBegin() {
		// Stored as text with the default "22:00"; no format check is made, so the setter stores
		// whatever string it gets.
		return Preferences.getSharedPreferences(getContext(), KEY_DURATION_BEGIN,
				"22:00");
	}

	public static void setDurationBegin(String durationbegin) {
		Preferences.setEditor(getContext(), KEY_DURATION_BEGIN, durationbegin);
	}
	
	
	public static String getDurationEnd() {
		// The default "07:00" is earlier in the day than the begin default "22:00", so the default
		// pair spans midnight.
		return Preferences.getSharedPreferences(getContext(), KEY_DURATION_END,
				"07:00");
	}

	public static void setDurationEnd(String durationend) {
		Preferences.setEditor(getContext(), KEY_DURATION_END, durationend);
	}
	
	
	public static String getPushContent() {
		return Preferences.getSharedPreferences(getContext(), KEY_PUSH_CONTENT,
				"");
	}

	public static void setPushContent(String pushcontent) {
		Preferences.setEditor(getContext(), KEY_PUSH_CONTENT, pushcontent);
	}
	
	
	
	public static float getUpdateVersion() {
		// The cast makes the default a float, which selects the float overload of
		// getSharedPreferences; a plain 0 would be an int and select the int overload instead.
		return Preferences.getSharedPreferences(getContext(), KEY_UPDATE_VERSION, (float) 0);
	}

	public static void setUpdateVersion(float vision) {
		Preferences.setEditor(getContext(), KEY_UPDATE_VERSION, vision);
	}
	
	
	
	public static boolean getImportShow() {
		// Defaults to false, unlike the display-guild flag below, which defaults to true.
		return Preferences.getSharedPreferences(getContext(), KEY_IMPORT_SHOW, false);
	}

	public static void setImportShow(boolean boo) {
		Preferences.setEditor(getContext(), KEY_IMPORT_SHOW, boo);
	}
	
	
	public static boolean getDisplayGuild() {
		return Preferences.getSharedPreferences(getContext(), KEY_DISPLAYGUILD, true);
	}

	public static void setDisplayGuild(boolean guild) {
		Preferences.setEditor(getContext(), KEY_DISPLAYGUILD, guild);
	}
	
	public static int getWhyBind() {
		// Despite the display-style key, this is an int count that reads 1 when nothing was
		// stored.
		return Preferences.getSharedPreferences(getContext(), KEY_DISPLAYWHYBIND, 1);
	}

	public static void setWhyBind(int count) {
		Preferences.setEditor(getContext(), KEY_DISPLAYWHYBIND, count);
	}
	
	public static boolean getIsExperience() {
		return Preferences.getSharedPreferences(getContext(), KEY_ISEXPERIENCE, false);
	}

	public static void setIsExperience(boolean experience) {
		Preferences.setEditor(getContext(), KEY_ISEXPERIENCE, experience);
	}
	

	public static String getLoginID() {
		return Preferences.getSharedPreferences(getContext(), KEY_LOGIN_ID, "");
	}
	
	public static void setLoginID(String loginID) {
		Preferences.setEditor(getContext(), KEY_LOGIN_ID, loginID);
	}
	
	public static void setKy_app_id(String ky_app_id) {
		// The key is a literal rather than a constant, so this setter and its getter must keep the
		// same spelling.
		Preferences.setEditor(getContext(), "ky_app_id",ky_app_id);
	}
	
	public static String getKy_app_id() {
		return Preferences.getSharedPreferences(getContext(), "ky_app_id", ""); 
	}
	
	// the encryption key is stored under the user's uid
	public static void setEncryption_key(String encryption_key) {
		// Example: with uid 42 the entry is stored under the key "42". Before any uid is saved,
		// getUid returns 0 and the key is "0". Call setUid first, or the value lands under the
		// previous uid's entry.
		Preferences.setEditor(getContext(), ""+getUid(),encryption_key);
	}
	
	public static String getEncryption_key() {
		// Reads under the current uid's key. After setUid changes the uid, this returns "" unless
		// a value was also saved for the new uid.
		return Preferences.getSharedPreferences(getContext(), ""+getUid(), ""); 
	}
	
	public static String getCityName() {
		return Preferences.getSharedPreferences(getContext(),KEY_CITY_NAME,
				"");
	}

	public static void setCityName(String cityname) {
		Preferences.setEditor(getContext(), KEY_CITY_NAME, cityname);
	}
	
	
	
	public static String getCityId() {
		// The city id is kept as a String, not an int, and defaults to "".
		return Preferences.getSharedPreferences(getContext(),KEY_CITY_ID,
				"");
	}

	public static void setCityId(String cityid) {
		Preferences.setEditor(getContext(), KEY_CITY_ID, cityid);
	}
	
	public static String getLoadUrl() {
		return Preferences.getSharedPreferences(getContext(),LOAD_URL,
				"");
	}

	public static void setLoadUrl(String loadurl) {
		Preferences.setEditor(getContext(), LOAD_URL, loadurl);
	}
	
	/**
	 * Defaults to false.
	 */
	public static boolean getSaveImageFinish() {
	   return Preferences.getSharedPreferences(getContext(),SAVEIMAGEFINISH,
			  false);
	}

    /**
     * Takes a boxed Boolean, while the other boolean setters take a primitive; the value is passed
     * to setEditor as given.
     */
    public static void setSaveImageFinish(Boolean saveimagefinish) {
	  Preferences.setEditor(getContext(),SAVEIMAGEFINISH, saveimagefinish);
   }
}
