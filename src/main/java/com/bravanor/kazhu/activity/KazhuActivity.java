package com.bravanor.kazhu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.fragment.BaseFragment;
import com.bravanor.kazhu.activity.fragment.CardDiscountFragment;
import com.bravanor.kazhu.activity.fragment.CardPackageFragment;
import com.bravanor.kazhu.activity.fragment.CardPointComputeFragment;
import com.bravanor.kazhu.activity.fragment.CardTravelDiscountFragment;
import com.bravanor.kazhu.activity.fragment.HotelShowFragment;
import com.bravanor.kazhu.activity.fragment.MyAccountFragment;
import com.bravanor.kazhu.widget.ImageMenuLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: six tabs behind the bottom menu, shown and hidden in the container
 * layout_content, and the category side menu of the discount tab.
 */
public class KazhuActivity extends BaseActivity {

	/** true: open on the card package (卡包) tab instead of the discount tab. */
	public static final String EXTRA_FIRST_KABAO = "isfirstkabao";

	private static final int TAB_CARD_DISCOUNT = 0;
	private static final int TAB_HOTEL_SHOW = 1;
	private static final int TAB_CARD_PACKAGE = 2;
	private static final int TAB_DISCOUNT_ORDER = 3;
	private static final int TAB_COMPUTE = 4;
	private static final int TAB_MY = 5;

	private static final int[] MENU_IDS = { R.id.layout_card_discount, R.id.layout_hotel_show,
			R.id.layout_card_package, R.id.layout_discount_order, R.id.layout_compute, R.id.layout_my };

	private static final int[] SIDE_MENU_IDS = { R.id.im_youhui, R.id.im_my_sub, R.id.im_jingxuan, R.id.im_hotel,
			R.id.im_feike, R.id.im_luxingse, R.id.im_guike, R.id.im_saidan, R.id.im_fanxian, R.id.im_zekou,
			R.id.im_jiaqi, R.id.im_mianfei, R.id.im_shenji, R.id.im_shihui, R.id.im_jinping, R.id.im_bindian };

	private static final String KEY_TAB = "tab";

	/**
	 * The dim background behind the side menu; MyLLayout hides it when the menu is swiped away.
	 */
	public static View tranbg = null;

	/**
	 * Every callback registered gets every result of this screen. Never cleared.
	 */
	private static final List<ActivityResultCallback> mResultCallbacks = new ArrayList<ActivityResultCallback>();

	private final Fragment[] mFragments = new Fragment[MENU_IDS.length];
	private final ImageMenuLayout[] mMenus = new ImageMenuLayout[MENU_IDS.length];
	private int mCurrentTab = -1;
	private View mLayoutMenu = null;

	public interface ActivityResultCallback {
		void resultCallback(int requestCode, int resultCode, Intent data);
	}

	public static void regiestActivityResult(ActivityResultCallback callback) {
		if (!mResultCallbacks.contains(callback)) {
			mResultCallbacks.add(callback);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content);

		int tab = getIntent().getBooleanExtra(EXTRA_FIRST_KABAO, false) ? TAB_CARD_PACKAGE : TAB_CARD_DISCOUNT;
		if (savedInstanceState != null) {
			// The fragment manager brought the tabs back; they are found again by their tags.
			tab = savedInstanceState.getInt(KEY_TAB, tab);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			for (int i = 0; i < mFragments.length; i++) {
				mFragments[i] = getSupportFragmentManager().findFragmentByTag(tabTag(i));
				if (mFragments[i] != null) {
					transaction.hide(mFragments[i]);
				}
			}
			transaction.commit();
		}
		showTab(tab);
	}

	@Override
	protected void initViews() {
		tranbg = findViewById(R.id.main_tranbg);
		tranbg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMenu();
			}
		});
		mLayoutMenu = findViewById(R.id.layout_menu);
		for (int i = 0; i < MENU_IDS.length; i++) {
			mMenus[i] = (ImageMenuLayout) findViewById(MENU_IDS[i]);
		}
		View.OnClickListener sideMenuListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label of a category is the tag its posts carry.
				closeMenu();
				((CardDiscountFragment) mFragments[TAB_CARD_DISCOUNT]).refreshTag(((TextView) v).getText()
						.toString());
			}
		};
		for (int id : SIDE_MENU_IDS) {
			findViewById(id).setOnClickListener(sideMenuListener);
		}
	}

	@Override
	protected void onDestroy() {
		if (tranbg == findViewById(R.id.main_tranbg)) {
			tranbg = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_TAB, mCurrentTab);
	}

	private static String tabTag(int tab) {
		return "tab" + tab;
	}

	private Fragment newTab(int tab) {
		switch (tab) {
		case TAB_HOTEL_SHOW:
			return new HotelShowFragment();
		case TAB_CARD_PACKAGE:
			return new CardPackageFragment();
		case TAB_DISCOUNT_ORDER:
			return new CardTravelDiscountFragment();
		case TAB_COMPUTE:
			return new CardPointComputeFragment();
		case TAB_MY:
			return new MyAccountFragment();
		default:
			return new CardDiscountFragment();
		}
	}

	/**
	 * Hides the shown tab and shows the given one, creating it the first time. Pages pushed on the
	 * back stack over a tab (check-in, settings ...) are closed first.
	 */
	private void showTab(int tab) {
		if (tab == mCurrentTab) {
			return;
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (mCurrentTab >= 0) {
			transaction.hide(mFragments[mCurrentTab]);
			mMenus[mCurrentTab].setStatus(false);
		}
		if (mFragments[tab] == null) {
			mFragments[tab] = newTab(tab);
			transaction.add(R.id.layout_content, mFragments[tab], tabTag(tab));
		} else {
			transaction.show(mFragments[tab]);
			((BaseFragment) mFragments[tab]).refresh();
		}
		transaction.commit();
		mMenus[tab].setStatus(true);
		mCurrentTab = tab;
	}

	public void menuCardDiscount(View v) {
		showTab(TAB_CARD_DISCOUNT);
	}

	public void menuHotelShow(View v) {
		showTab(TAB_HOTEL_SHOW);
	}

	public void menuCardPackage(View v) {
		showTab(TAB_CARD_PACKAGE);
	}

	public void menuDiscountOrder(View v) {
		showTab(TAB_DISCOUNT_ORDER);
	}

	public void menuCompute(View v) {
		showTab(TAB_COMPUTE);
	}

	public void menuMy(View v) {
		showTab(TAB_MY);
	}

	/**
	 * Slides in the category menu of the discount tab over the dimmed screen.
	 */
	public void openMenu() {
		tranbg.setVisibility(View.VISIBLE);
		mLayoutMenu.setVisibility(View.VISIBLE);
		mLayoutMenu.startAnimation(AnimationUtils.loadAnimation(this, R.anim.sliding_in));
	}

	private void closeMenu() {
		if (mLayoutMenu.getVisibility() == View.VISIBLE) {
			mLayoutMenu.startAnimation(AnimationUtils.loadAnimation(this, R.anim.sliding_out));
			mLayoutMenu.setVisibility(View.GONE);
		}
		tranbg.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		if (mLayoutMenu.getVisibility() == View.VISIBLE) {
			closeMenu();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super hands results of startActivityForResult from a fragment back to that fragment.
		super.onActivityResult(requestCode, resultCode, data);
		for (ActivityResultCallback callback : new ArrayList<ActivityResultCallback>(mResultCallbacks)) {
			callback.resultCallback(requestCode, resultCode, data);
		}
	}
}
