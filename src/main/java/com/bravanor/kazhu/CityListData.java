package com.bravanor.kazhu;

import com.bravanor.kazhu.net.json.CityModel;
import com.bravanor.kazhu.util.L;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The city lists of CitySelectActivity, read from res/raw/city. Each line of that file is one city
 * of one table, tab-separated: table name, id, Chinese name, English name, pinyin, hot flag (1 or
 * 0). Lines of a table are kept in file order, which is pinyin order. A table named by
 * getCityData but absent from the file (ForeCityListAir) gives empty lists.
 */
public class CityListData {

	/**
	 * Set once res/raw/city has been parsed; city pickers ignore taps until then.
	 */
	public static volatile boolean isReadDataFinish = false;

	/**
	 * The city picked in CitySelectActivity, read back by the screen that opened it.
	 */
	public static CityModel cityModel;

	/**
	 * Number of cities in the A-Z lists of the domestic and the foreign table.
	 */
	public static int cursorCount;
	public static int cursorCountFore;

	public static final List<CityModel> cityListHot = new ArrayList<CityModel>();
	public static final List<CityModel> cityListHotFore = new ArrayList<CityModel>();
	public static final List<CityModel> cityListDomeALL = new ArrayList<CityModel>();
	public static final List<CityModel> cityListForeALL = new ArrayList<CityModel>();

	public static final List<CityModel> cityListA = new ArrayList<CityModel>();
	public static final List<CityModel> cityListB = new ArrayList<CityModel>();
	public static final List<CityModel> cityListC = new ArrayList<CityModel>();
	public static final List<CityModel> cityListD = new ArrayList<CityModel>();
	public static final List<CityModel> cityListE = new ArrayList<CityModel>();
	public static final List<CityModel> cityListF = new ArrayList<CityModel>();
	public static final List<CityModel> cityListG = new ArrayList<CityModel>();
	public static final List<CityModel> cityListH = new ArrayList<CityModel>();
	public static final List<CityModel> cityListI = new ArrayList<CityModel>();
	public static final List<CityModel> cityListJ = new ArrayList<CityModel>();
	public static final List<CityModel> cityListK = new ArrayList<CityModel>();
	public static final List<CityModel> cityListL = new ArrayList<CityModel>();
	public static final List<CityModel> cityListM = new ArrayList<CityModel>();
	public static final List<CityModel> cityListN = new ArrayList<CityModel>();
	public static final List<CityModel> cityListO = new ArrayList<CityModel>();
	public static final List<CityModel> cityListP = new ArrayList<CityModel>();
	public static final List<CityModel> cityListQ = new ArrayList<CityModel>();
	public static final List<CityModel> cityListR = new ArrayList<CityModel>();
	public static final List<CityModel> cityListS = new ArrayList<CityModel>();
	public static final List<CityModel> cityListT = new ArrayList<CityModel>();
	public static final List<CityModel> cityListU = new ArrayList<CityModel>();
	public static final List<CityModel> cityListV = new ArrayList<CityModel>();
	public static final List<CityModel> cityListW = new ArrayList<CityModel>();
	public static final List<CityModel> cityListX = new ArrayList<CityModel>();
	public static final List<CityModel> cityListY = new ArrayList<CityModel>();
	public static final List<CityModel> cityListZ = new ArrayList<CityModel>();

	public static final List<CityModel> cityListAFore = new ArrayList<CityModel>();
	public static final List<CityModel> cityListBFore = new ArrayList<CityModel>();
	public static final List<CityModel> cityListCFore = new ArrayList<CityModel>();
	public static final List<CityModel> cityListDFore = new ArrayList<CityModel>();
	public static final List<CityModel> cityListEFore = new ArrayList<CityModel>();
	public static final List<CityModel> cityListFFore = new ArrayList<CityModel>();
	public static final List<CityModel> cityListGFore = new ArrayList<CityModel>();
	public static final List<CityModel> cityListHFore = new ArrayList<CityModel>();
	public static final List<CityModel> cityListIFore = new ArrayList<CityModel>();
	public static final List<CityModel> cityListJFore = new ArrayList<CityModel>();
	public static final List<CityModel> cityListKFore = new ArrayList<CityModel>();
	public static final List<CityModel> cityListLFore = new ArrayList<CityModel>();
	public static final List<CityModel> cityListMFore = new ArrayList<CityModel>();
	public static final List<CityModel> cityListNFore = new ArrayList<CityModel>();
	public static final List<CityModel> cityListOFore = new ArrayList<CityModel>();
	public static final List<CityModel> cityListPFore = new ArrayList<CityModel>();
	public static final List<CityModel> cityListQFore = new ArrayList<CityModel>();
	public static final List<CityModel> cityListRFore = new ArrayList<CityModel>();
	public static final List<CityModel> cityListSFore = new ArrayList<CityModel>();
	public static final List<CityModel> cityListTFore = new ArrayList<CityModel>();
	public static final List<CityModel> cityListUFore = new ArrayList<CityModel>();
	public static final List<CityModel> cityListVFore = new ArrayList<CityModel>();
	public static final List<CityModel> cityListWFore = new ArrayList<CityModel>();
	public static final List<CityModel> cityListXFore = new ArrayList<CityModel>();
	public static final List<CityModel> cityListYFore = new ArrayList<CityModel>();
	public static final List<CityModel> cityListZFore = new ArrayList<CityModel>();

	private static final List<CityModel>[] DOME_LETTERS = letters(
			cityListA, cityListB, cityListC, cityListD, cityListE, cityListF,
			cityListG, cityListH, cityListI, cityListJ, cityListK, cityListL,
			cityListM, cityListN, cityListO, cityListP, cityListQ, cityListR,
			cityListS, cityListT, cityListU, cityListV, cityListW, cityListX,
			cityListY, cityListZ);
	private static final List<CityModel>[] FORE_LETTERS = letters(
			cityListAFore, cityListBFore, cityListCFore, cityListDFore,
			cityListEFore, cityListFFore, cityListGFore, cityListHFore,
			cityListIFore, cityListJFore, cityListKFore, cityListLFore,
			cityListMFore, cityListNFore, cityListOFore, cityListPFore,
			cityListQFore, cityListRFore, cityListSFore, cityListTFore,
			cityListUFore, cityListVFore, cityListWFore, cityListXFore,
			cityListYFore, cityListZFore);

	/**
	 * Rows of res/raw/city by table name; each row is {id, name, eName, pinyin, hot}.
	 */
	private static Map<String, List<String[]>> mTables = null;

	/**
	 * Parses res/raw/city on a background thread.
	 */
	public void prepareData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				readData();
			}
		}).start();
	}

	/**
	 * Fills the domestic lists from table domeName and the foreign lists from table foreName,
	 * replacing what an earlier call left. Parses the file first if that has not happened yet.
	 */
	public static void getCityData(String domeName, String foreName) {
		readData();
		cursorCount = fill(mTables.get(domeName), cityListHot, DOME_LETTERS, cityListDomeALL);
		cursorCountFore = fill(mTables.get(foreName), cityListHotFore, FORE_LETTERS,
				cityListForeALL);
	}

	private static synchronized void readData() {
		if (mTables != null) {
			return;
		}
		Map<String, List<String[]>> tables = new HashMap<String, List<String[]>>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(KaZhuApplication.getContext()
					.getResources().openRawResource(R.raw.city), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split("\t");
				if (fields.length < 6) {
					continue;
				}
				List<String[]> rows = tables.get(fields[0]);
				if (rows == null) {
					rows = new ArrayList<String[]>();
					tables.put(fields[0], rows);
				}
				rows.add(new String[] { fields[1], fields[2], fields[3], fields[4], fields[5] });
			}
		} catch (IOException e) {
			L.e("read city data failed", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		mTables = tables;
		isReadDataFinish = true;
	}

	/**
	 * Puts every row into all, the hot ones also into hot, and each into the list of the first
	 * letter of its pinyin. Returns the number of rows placed in the letter lists.
	 */
	private static int fill(List<String[]> rows, List<CityModel> hot,
			List<CityModel>[] letters, List<CityModel> all) {
		hot.clear();
		all.clear();
		for (List<CityModel> list : letters) {
			list.clear();
		}
		int count = 0;
		if (rows == null) {
			return count;
		}
		for (String[] row : rows) {
			CityModel city = new CityModel();
			city.setId(row[0]);
			city.setCityName(row[1]);
			city.seteName(row[2]);
			city.setPinyin(row[3]);
			all.add(city);
			if ("1".equals(row[4])) {
				hot.add(city);
			}
			int index = Character.toUpperCase(row[3].charAt(0)) - 'A';
			if (index >= 0 && index < letters.length) {
				letters[index].add(city);
				count++;
			}
		}
		return count;
	}

	@SafeVarargs
	private static List<CityModel>[] letters(List<CityModel>... lists) {
		return lists;
	}
}
