/*
 * Tests the city picker over the bundled city data. The intent's groupid and brand extras choose
 * which domestic and foreign lists the picker shows and whether a brand tip appears. Rows are
 * SectionListItems carrying a section label and a city. A pick is written to the static
 * CityListData.cityModel and finishes the picker; the readCities setup loads the data and clears
 * that value before each test. The tests cover the tabs, sections, the letter bar, search by
 * Chinese, English or pinyin, group-specific lists, and, under native graphics, the tab
 * backgrounds.
 */
package com.bravanor.kazhu.compute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravanor.kazhu.AppTest;
import com.bravanor.kazhu.CityListData;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.CitySelectActivity;
import com.bravanor.kazhu.net.json.CityModel;
import com.bravanor.kazhu.widget.RightListWidget;
import com.bravanor.kazhu.widget.citywidget.SectionListItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The city picker (CitySelectActivity) over res/raw/city. */
public class CitySelectTest extends AppTest {

	@Before
	public void readCities() {
		// Loading runs asynchronously, so the tests wait for its flag before opening the picker.
		new CityListData().prepareData();
		waitFor(() -> CityListData.isReadDataFinish);
		CityListData.cityModel = null;
	}

	static CitySelectActivity open(String groupId, String brand) {
		// groupid and brand choose the lists the picker shows and the tip text.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CitySelectActivity.class)
				.putExtra("groupid", groupId).putExtra("brand", brand);
		return Robolectric.buildActivity(CitySelectActivity.class, intent).setup().get();
	}

	/** Taps the city at this position of a city list, as SectionListAdapter's rows take the tap. */
	static void tapCity(ListView list, int position) {
		// The row is built fresh rather than laid out, so any position can be tapped, even off
		// screen; it must be a ViewGroup with at least two children.
		ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
		row.getChildAt(1).performClick();
	}

	static SectionListItem item(ListView list, int position) {
		// Each entry holds a section label and, in item, the city.
		return (SectionListItem) list.getAdapter().getItem(position);
	}

	@Test
	public void tabsSectionsLetterBarAndPick() {
		CitySelectActivity picker = open("default", "");
		ListView dome = (ListView) picker.findViewById(R.id.citylist);
		ListView fore = (ListView) picker.findViewById(R.id.citylistfore);
		assertEquals(View.VISIBLE, dome.getVisibility());
		assertEquals(View.GONE, fore.getVisibility());
		assertEquals(View.GONE, picker.findViewById(R.id.tips).getVisibility());
		// 8 hot cities first, then the 40 cities A-Z.
		assertEquals(48, dome.getAdapter().getCount());
		assertEquals("热门城市", item(dome, 0).section);
		assertEquals("北京", ((CityModel) item(dome, 0).item).getCityName());
		assertEquals("A", item(dome, 8).section);
		assertEquals("鞍山", ((CityModel) item(dome, 8).item).getCityName());
		assertEquals("Z", item(dome, 47).section);

		// The letter bar: touching "S" scrolls the list to the first S city.
		RightListWidget bar = (RightListWidget) picker.findViewById(R.id.city_rightwidget);
		// The bar has 27 equal slots: hot cities, then A to Z. S is slot 19 (hot is 0, A is 1, R
		// is 18), and +0.5 aims at the slot's middle, i.e. 19.5/27 of the height.
		float y = bar.getHeight() * (19 + 0.5f) / 27; // "热门", A .. R, then S
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		idle();
		assertEquals("S", item(dome, dome.getFirstVisiblePosition()).section);
		// The first visible row is the first S city, and the row before it is a Q city because no
		// R city exists.
		assertEquals("Q", item(dome, dome.getFirstVisiblePosition() - 1).section); // no R city

		picker.findViewById(R.id.btn_international).performClick();
		assertEquals(View.GONE, dome.getVisibility());
		assertEquals(View.VISIBLE, fore.getVisibility());
		assertEquals(21, fore.getAdapter().getCount());
		// On the international tab's 21 cities, tapping the first sets the picked city to 巴黎 with
		// id 1002 and finishes.
		tapCity(fore, 0);
		assertEquals("巴黎", CityListData.cityModel.getCityName());
		assertEquals("1002", CityListData.cityModel.getId());
		assertTrue(picker.isFinishing());
	}

	/** The tabs show their labels whole, and the chosen one stands out from the other and the header. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tabLabelsShowWholeAndTheChosenTabStandsOut() {
		CitySelectActivity picker = open("default", "");
		Button dome = (Button) picker.findViewById(R.id.btn_domestic);
		Button fore = (Button) picker.findViewById(R.id.btn_international);
		for (Button tab : new Button[] { dome, fore }) {
			// Each tab's height inside its padding must fit at least one line of text.
			assertTrue(tab.getHeight() - tab.getPaddingTop() - tab.getPaddingBottom() >= tab.getLineHeight());
		}
		// The header is the tabs' grandparent, whose background both tabs must differ from.
		int header = pixel((View) dome.getParent().getParent());
		assertNotEquals(header, pixel(dome));
		assertNotEquals(pixel(fore), pixel(dome));
		fore.performClick();
		assertNotEquals(header, pixel(fore));
		assertNotEquals(pixel(dome), pixel(fore));
	}

	/** The colour of a view's background. */
	private static int pixel(View view) {
		// newDrawable gives a separate copy, so setBounds does not change the view's own drawable.
		// It is drawn into a 4×4 bitmap and the middle pixel is read; NATIVE graphics make the
		// drawing produce real pixels.
		Drawable art = view.getBackground().getConstantState().newDrawable();
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		art.setBounds(0, 0, 4, 4);
		art.draw(new Canvas(bitmap));
		return bitmap.getPixel(2, 2);
	}

	@Test
	public void searchByChineseEnglishOrPinyin() {
		CitySelectActivity picker = open("default", "");
		EditText box = (EditText) picker.findViewById(R.id.searchbox);
		ListView results = (ListView) picker.findViewById(R.id.searchList);
		TextView none = (TextView) picker.findViewById(R.id.nocitytext);

		// "州" matches six cities, listed in the adapter's order.
		assertEquals("[福州, 广州, 杭州, 兰州, 苏州, 郑州]", search(box, results, "州"));
		assertEquals("[厦门]", search(box, results, "XIAMEN"));
		assertEquals("[北京]", search(box, results, "bei"));
		assertEquals(View.VISIBLE, results.getVisibility());
		// No match: the text shows and the earlier results go (the list is no longer showing
		// rows its adapter has dropped).
		search(box, results, "xyz");
		idle();
		assertEquals(View.VISIBLE, none.getVisibility());
		assertEquals(View.GONE, results.getVisibility());
		// Clearing the box hides the text.
		picker.findViewById(R.id.searchclean).performClick();
		assertEquals(View.GONE, none.getVisibility());

		search(box, results, "Wuhan");
		idle();
		// Tapping the first result picks 武汉 and finishes.
		results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
		assertEquals("武汉", CityListData.cityModel.getCityName());
		assertTrue(picker.isFinishing());
	}

	@Test
	public void groupListsAndTip() {
		// A hotel group's own lists, with its name as the tip; air has domestic cities only.
		CitySelectActivity picker = open("105", "悦途酒店集团");
		assertEquals("你已选择悦途酒店集团", ((TextView) picker.findViewById(R.id.brandtips)).getText().toString());
		assertEquals(View.VISIBLE, picker.findViewById(R.id.tips).getVisibility());
		// Group 105's domestic list holds the 8 hot cities plus its own 3.
		assertEquals(8 + 3, ((ListView) picker.findViewById(R.id.citylist)).getAdapter().getCount());
		CitySelectActivity air = open("air", "");
		// Air shows the 8 hot cities plus 21 more, and the foreign list stays empty.
		assertEquals(21 + 8, ((ListView) air.findViewById(R.id.citylist)).getAdapter().getCount());
		assertEquals(0, CityListData.cityListForeALL.size());
	}

	private static String search(EditText box, ListView results, String key) {
		box.setText(key);
		// Results are read from the adapter right after the search action, joined as "[a, b]"; no
		// result gives "[]".
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < results.getAdapter().getCount(); i++) {
			names.append(i == 0 ? "" : ", ").append(((CityModel) results.getAdapter().getItem(i)).getCityName());
		}
		return "[" + names + "]";
	}
}
