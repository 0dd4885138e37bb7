/*
 * Caches string responses in history records keyed by the URL that HttpManager builds from a base
 * URL and its parameters. An expiry of zero never lapses. Any other value is an absolute
 * millisecond time after which a read deletes the record and returns null.
 */
package com.bravanor.kazhu.util;

import com.bravanor.kazhu.KaZhuApplication;
import com.bravanor.kazhu.db.dao.HistoryDao;
import com.bravanor.kazhu.db.entity.History;
import com.bravanor.kazhu.net.ApiParameters;
import com.bravanor.kazhu.net.HttpManager;

public class CacheUtil {

	/**
	 * Reads must pass the same url and parameters as the save to find this record.
	 */
	public static boolean saveToCache(String url, ApiParameters parameters,
			String content, long expire) {
		String baseUrl = HttpManager.generateUrl(url, parameters);
		boolean result = HistoryDao.updateHistory(baseUrl, content, expire);
		return result;
	}
	
	public static boolean saveToCache(String url, ApiParameters parameters,
			String content) {
		// Zero marks the record as never expiring.
		return saveToCache(url, parameters, content, 0);
	}
	

	/**
	 * 在没有网络的情况是从缓存中取数据，有网络情况不会主动去取
	 */
	public static String getFromCacheIfNoNetWork(String url,
			ApiParameters parameters) {
		String query = null;
		KaZhuApplication.NetState netState = KaZhuApplication.getContext()
				.getNetState();
		// For any other network state this returns null without touching the cache.
		if (netState == KaZhuApplication.NetState.NONET || netState == KaZhuApplication.NetState.UNKNOWN) {
			query = getFromCache(url, parameters);
		}
		return query;
	}

	/**
	 * 从缓存中取数据，已过期的记录会被删除并返回null
	 */
	public static String getFromCache(String url, ApiParameters parameters) {
		String result = null;
		String urlKey = HttpManager.generateUrl(url, parameters);
		History history = HistoryDao.getHistory(urlKey);
		if (history != null) {
			long expire = history.getExpire();
			if (expire == 0) {
				result = history.getContent();
			} else if (expire < System.currentTimeMillis()) {
				HistoryDao.deleteHistory(history.getId());
			} else {
				result = history.getContent();
			}
		}
		return result;
	}
}
