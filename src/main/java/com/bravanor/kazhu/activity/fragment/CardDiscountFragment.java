/*
 * Shows a pull-to-refresh list of discount posts, with an ad carousel at its head when the default
 * tag is active. A scrolling tab strip switches the request tag, and a drop-down menu of six
 * boards sets the title text that every request also sends as a filter. The network callbacks
 * store their results in mPosts and mAds and then send message codes to CardDiscountHandler, which
 * makes every view change on the thread that created it. A pull-down or a tag change requests from
 * offset 0 and replaces the list; a pull-up requests from startCardDiscount and appends to it.
 * onDestroy nulls mHandler, and both callbacks check it before touching any shared state.
 */
package com.bravanor.kazhu.activity.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.CardDiscountDetailsActivity;
import com.bravanor.kazhu.activity.KazhuActivity;
import com.bravanor.kazhu.activity.LoginActivity;
import com.bravanor.kazhu.activity.SearchActivity;
import com.bravanor.kazhu.activity.adapter.CardDiscountAdapter;
import com.bravanor.kazhu.net.ApiParameters;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.PostsApi;
import com.bravanor.kazhu.net.api.SlotApi;
import com.bravanor.kazhu.net.json.Post;
import com.bravanor.kazhu.net.json.Posts;
import com.bravanor.kazhu.net.json.SlotAds;
import com.bravanor.kazhu.util.CacheUtil;
import com.bravanor.kazhu.util.L;
import com.bravanor.kazhu.util.ResourceUtil;
import com.bravanor.kazhu.widget.ScrollMultiTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class CardDiscountFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ScrollMultiTextView mTab = null;

	private CardDiscountHandler mHandler = null;
	private PullToRefreshListView mPullToRefreshListView = null;

	private LinearLayout mLayoutProgress = null;

	private CardDiscountAdapter mCardDiscountAdapter = null;

	private ImageButton mBtnMenu = null;
	private EditText mEtSearch = null;
	private ImageButton mBtnSignIn = null;
	private ImageButton mBtnCamera = null;

	private List<Post> mPosts = null;
	private List<SlotAds.Ad> mAds = null;

	/**
	 * Offset for the next pull-up request. It is reset to 0 on a pull-down or tag change, and set
	 * to mPosts.size() each time a list refresh is shown.
	 */
	private int startCardDiscount = 0;

	/**
	 * Each status is 0 before any result, 1 after a success and -1 after a failure; onRetry
	 * re-requests only the parts at -1.
	 */
	private int mListStatus = 0;
	private int mCoversStatus = 0;
	/**
	 * Message codes handled by CardDiscountHandler; they only need to be distinct.
	 */
	private static final int HANDLER_REFRESH_LISTVIEW = 1;
	private static final int HANDLER_REFRESH_LISTVIEW_ERROR = 2;
	private static final int HANDLER_REFRESH_COVERS = 3;
	private static final int HANDLER_REFRESH_COVERS_ERROR = 4;
	private static final int HANDLER_REFRESH_PROGRESS_SUCCESS = 5;
	private static final int HANDLER_REFRESH_PROGRESS_FAIL = 6;
	private static final int HANDLER_NO_CONTENT = 7;

    /**
     * Request tag, starting as the menu_youhui string and replaced by tab labels in refreshTag.
     * isDefaultTag compares against it to decide whether ads show, and it is set as the data URI
     * of the details intent.
     */
    private String mTag = null;
    /**
     * Set by onSuccess: true for a first page, false for an appended page, so the list jumps to
     * the top only when it is replaced.
     */
    private boolean needScrollToTop = true;
	private ProgressDialog mProgressDialog = null;
	/**
	 * The latest post request; getCardDiscount calls stop() on it before starting another.
	 */
	private CardDiscountCallback mGetPostCallback = null;

	public static CheckInFragment mfragment;

	private RelativeLayout mRLayoutProgress;
	private ProgressBar mProgressBar;
	private TextView mProgressText;

	private LinearLayout mLayoutMenubg;
	private ImageView mLeftIv, mRightIv;

	private LinearLayout topMenu;
	private Animation menuDown, menuUp;
	private TextView tvTitleTag;// 主板块
	private ImageView titleArrow;// 箭头
	private Animation rotateup, rotatedown;
	private RelativeLayout rlSuoYou, rlJiTuan, rlFeiKe, rlLuxing, rlGuiKe,
			rlZuche;
	private TextView tvSuoYou, tvJiTuan, tvFeiKe, tvLuxing, tvGuiKe, tvZuche;
	private ImageView ivSuoYou, ivJiTuan, ivFeiKe, ivLuxing, ivGuiKe, ivZuche;
	/**
	 * Indices 0–5 follow the order of the six menu layouts rlSuoYou to rlZuche. nowTag is the
	 * highlighted item and preTag is the one RefreshMenu un-highlights.
	 */
	private int preTag = 0;
	private int nowTag = 0;

	private TextView tvNoContent;

	private ImageButton btnSearch;

	/**
	 * mWidth is the screen width passed to the tab strip; mright and mletf hold the measured arrow
	 * widths.
	 */
	private int mWidth, mright, mletf;

	private String titleTag = "所有";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance across configuration changes, so mPosts, mAds and the adapter
		// survive; onCreateView then reattaches the existing adapter.
		setRetainInstance(true);
		mTag = getString(R.string.menu_youhui);

		mHandler = new CardDiscountHandler();

		// A new CheckInFragment is stored in the static field on each onCreate; the sign-in button
		// adds this instance.
		mfragment = new CheckInFragment();

		WindowManager wm = mContext.getWindowManager();

		mWidth = wm.getDefaultDisplay().getWidth();
	}
	
	/**
	 * 是否是默认的tag(优惠)
	 * @param tag  需要进行比较的tag值
	 * @return 等于返回true 否则false
	 */
	private boolean isDefaultTag(String tag){
		// Reads the resource on each call, so the fragment must be attached when this runs.
		String defaultTag = getString(R.string.menu_youhui);
		return defaultTag.equals(tag);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_card_discount, null);

		mBtnMenu = (ImageButton) view.findViewById(R.id.btn_left);
		mBtnMenu.setOnClickListener(this);

		mRLayoutProgress = (RelativeLayout) view.findViewById(R.id.rl_progress);// 加载layout
		mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);// 加载图片
		mProgressText = (TextView) view.findViewById(R.id.progresstext);

		mTab = (ScrollMultiTextView) view.findViewById(R.id.tab);
		mLeftIv = (ImageView) view.findViewById(R.id.leftiv);// 左箭头
		mRightIv = (ImageView) view.findViewById(R.id.rightiv);// 右箭头
		ViewTreeObserver vto1 = mLeftIv.getViewTreeObserver();
		// This listener is never removed, so mletf is re-read before every draw; returning true
		// lets the draw go ahead.
		vto1.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				mletf = mLeftIv.getMeasuredWidth();// 获取宽度
				return true;
			}
		});

		// 搜索按钮
		btnSearch = (ImageButton) view.findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(this);
		// 主板块title
		tvTitleTag = (TextView) view.findViewById(R.id.titleTag);
		tvTitleTag.setOnClickListener(this);
		// 箭头
		titleArrow = (ImageView) view.findViewById(R.id.titlearrow);
		// 黑灰色背景
		mLayoutMenubg = (LinearLayout) view.findViewById(R.id.llmenubg);
		mLayoutMenubg.setOnClickListener(this);
		// 菜单动画
		menuDown = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slidingdown);
		menuUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slidingtop);
		// 监听每一个动画开始运行时事件
		menuUp.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mLayoutMenubg.setBackgroundColor(0);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mLayoutMenubg.setVisibility(View.GONE);
			}
		});

		// 旋转箭头
		rotateup = AnimationUtils.loadAnimation(getActivity(),
				R.anim.rotate_up);
		// Fill-after keeps the arrow at its rotated angle once the animation ends.
		rotateup.setFillAfter(true);
		rotatedown = AnimationUtils.loadAnimation(getActivity(),
				R.anim.rotate_down);
		rotatedown.setFillAfter(true);

		// 六个按钮布局装载图层
		topMenu = (LinearLayout) view.findViewById(R.id.lltopmenu);
		topMenu.setOnClickListener(this);
		// 所有布局
		rlSuoYou = (RelativeLayout) view.findViewById(R.id.rlsuoyou);
		rlSuoYou.setOnClickListener(this);
		// 集团布局
		rlJiTuan = (RelativeLayout) view.findViewById(R.id.rljituan);
		rlJiTuan.setOnClickListener(this);
		// 飞客布局
		rlFeiKe = (RelativeLayout) view.findViewById(R.id.rlfeike);
		rlFeiKe.setOnClickListener(this);
		// 旅行布局
		rlLuxing = (RelativeLayout) view.findViewById(R.id.rlluxing);
		rlLuxing.setOnClickListener(this);
		// 贵客布局
		rlGuiKe = (RelativeLayout) view.findViewById(R.id.rlguike);
		rlGuiKe.setOnClickListener(this);
		// 租车布局
		rlZuche = (RelativeLayout) view.findViewById(R.id.rlzuche);
		rlZuche.setOnClickListener(this);

		// 所有TextView
		tvSuoYou = (TextView) view.findViewById(R.id.suoyou);
		// 集团TextView
		tvJiTuan = (TextView) view.findViewById(R.id.jituan);
		// 飞客TextView
		tvFeiKe = (TextView) view.findViewById(R.id.feike);
		// 旅行TextView
		tvLuxing = (TextView) view.findViewById(R.id.luxing);
		// 贵客TextView
		tvGuiKe = (TextView) view.findViewById(R.id.guike);
		// 租车TextView
		tvZuche = (TextView) view.findViewById(R.id.zuche);

		// 所有选中的勾
		ivSuoYou = (ImageView) view.findViewById(R.id.suoyougou);
		// 集团选中的勾
		ivJiTuan = (ImageView) view.findViewById(R.id.jituangou);
		// 飞客选中的勾
		ivFeiKe = (ImageView) view.findViewById(R.id.feikegou);
		// 旅行选中的勾
		ivLuxing = (ImageView) view.findViewById(R.id.luxinggou);
		// 贵客选中的勾
		ivGuiKe = (ImageView) view.findViewById(R.id.guikegou);
		// 租车选中的勾
		ivZuche = (ImageView) view.findViewById(R.id.zuchegou);

		// 列表无内容显示
		tvNoContent = (TextView) view.findViewById(R.id.tv_nocontent);

		// 添加监听 获取按钮右侧箭头的宽度
		ViewTreeObserver vto = mRightIv.getViewTreeObserver();
		// Removes itself after the first layout, so mright is measured once.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// 取消监听
				mRightIv.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
				mright = mRightIv.getWidth(); // 获取宽度
			}
		});
		// 菜单点击事件
		mTab.setInitParameter(mWidth, mLeftIv, mRightIv,
				new ScrollMultiTextView.OnTextClickListener() {
					// Tab positions 0–7 each call refreshTag with a label, which reloads only when
					// the label differs from mTag. Every case except 0 also logs an analytics
					// event.
					public void click(int selectedID) {
						tvNoContent.setVisibility(View.GONE);
						switch (selectedID) {
						case 0: // 全部
							refreshTag("全部");
							break;
						case 1: // 我的
							refreshTag("我的");
							TCAgent.onEvent(getActivity(), "优惠页", "我的订阅");
							break;
						case 2:
							refreshTag("已开始");
							TCAgent.onEvent(getActivity(), "优惠页", "已开始");
							break;
						case 3:
							refreshTag("将结束");
							TCAgent.onEvent(getActivity(), "优惠页", "将结束");
							break;
						case 4:
							refreshTag("已结束");
							TCAgent.onEvent(getActivity(), "优惠页", "已结束");
							break;
						case 5:
							refreshTag("活动");
							TCAgent.onEvent(getActivity(), "优惠页", "活动");
							break;
						case 6:
							refreshTag("经验");
							TCAgent.onEvent(getActivity(), "优惠页", "经验");
							break;
						case 7:
							refreshTag("咨询");
							TCAgent.onEvent(getActivity(), "优惠页", "咨询");
							break;
						default:
							break;
						}
					}
				});

		mEtSearch = (EditText) view.findViewById(R.id.et_search);
		// Opens SearchActivity on ACTION_UP. Returning false leaves the touch to the EditText's
		// own handling.
		mEtSearch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					Intent searchIntent = new Intent(mContext,
							SearchActivity.class);
					startActivity(searchIntent);
					break;

				default:
					break;
				}
				return false;
			}
		});

		mBtnSignIn = (ImageButton) view.findViewById(R.id.btn_sign_in);
		mBtnSignIn.setOnClickListener(this);

		mBtnCamera = (ImageButton) view.findViewById(R.id.btn_camera);
		mBtnCamera.setOnClickListener(this);

		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.listview);

		// BOTH enables the pull-down callback (first page) and the pull-up callback (next page).
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.setOnRefreshListener(this);
		// The adapter is non-null only when a retained instance rebuilds its view, and then it is
		// reattached.
		if (mCardDiscountAdapter != null) {
			mPullToRefreshListView.setAdapter(mCardDiscountAdapter);
		}

		mPullToRefreshListView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Row 0 is ignored and the adapter index is position - 1; for example,
						// tapping position 3 opens adapter item 2. Only Post items open the
						// details page, which gets the Post as an extra and mTag as its data URI.
						if (position != 0) {
							Object object = mCardDiscountAdapter
									.getItem(position - 1);
							if (object instanceof Post) {
								Intent detailsIntent = new Intent(mContext,
										CardDiscountDetailsActivity.class);
								detailsIntent.putExtra("post", (Post) object);
								detailsIntent.setData(Uri.parse(mTag));
								startActivity(detailsIntent);
							}
						}
					}
				});

		mLayoutProgress = (LinearLayout) view.findViewById(R.id.layout_progress);
		mLayoutProgress.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load goes through the same path as a pull-down.
		onPullDownToRefresh(mPullToRefreshListView);
	}

	/**
	 * The new callback records the tag and start offset. The request sends the start, a 0, the
	 * board title text as read at call time, and the tag. This is why the menu handlers set the
	 * title before calling here.
	 */
	private void getCardDiscount(int start, String tag) {
		if (mGetPostCallback != null) {
			mGetPostCallback.stop();
			mGetPostCallback = null;
		}

		mGetPostCallback = new CardDiscountCallback(tag, start);
		new PostsApi().getPostsTwoTag(start, 0, tvTitleTag.getText().toString(), tag,
				mGetPostCallback);
	}

	private void getCardDiscountAds() {
		// Nothing removes duplicates; each call starts a new ads request.
		new SlotApi().getAds(new SlotAdsCallback());
	}

	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause for analytics page timing.
		TCAgent.onPageStart(getActivity(), "优惠页面");
	}

	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(getActivity(), "优惠页面");
	}

	public void onDestroy() {
		// Pending list and cover messages are removed, the carousel stops turning, and mHandler is
		// set to null so network callbacks stop posting.
		if (mCardDiscountAdapter != null) {
			mCardDiscountAdapter.stopCovers();
		}
		mHandler.removeMessages(HANDLER_REFRESH_LISTVIEW);
		mHandler.removeMessages(HANDLER_REFRESH_COVERS);
		mHandler.removeMessages(HANDLER_REFRESH_LISTVIEW_ERROR);
		mHandler.removeMessages(HANDLER_REFRESH_COVERS_ERROR);
		mHandler = null;
		super.onDestroy();
	}

	/**
	 * Shows the full-page progress only on the first load (mPosts null), fetches ads only if none
	 * are held yet, and then requests from offset 0.
	 */
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		tvNoContent.setVisibility(View.GONE);
		startCardDiscount = 0;
		if (mPosts == null) {
			mLayoutProgress.setVisibility(View.VISIBLE);
			mPullToRefreshListView.setVisibility(View.GONE);
		}
		if (mAds == null) {
			getCardDiscountAds();
		}
		L.e("onPullDownToRefresh");
		getCardDiscount(startCardDiscount, mTag);
	}

	/**
	 * Requests from the current offset; for example, with 20 posts shown it asks from 20, and the
	 * callback appends the result.
	 */
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		tvNoContent.setVisibility(View.GONE);
		L.e("onPullUpToRefresh");
		getCardDiscount(startCardDiscount, mTag);
	}

	public void onClick(View v) {

		// A transaction is begun for every click; only the sign-in branch adds to it and commits
		// it.
		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		switch (v.getId()) {
		case R.id.btn_left:
			openMenu(v);
			break;
		case R.id.llmenubg:
			// Tapping the dim background while the menu is open plays the closing animations;
			// menuUp's listener hides the overlay when they end.
			if (mLayoutMenubg.getVisibility() == View.VISIBLE) {
				topMenu.startAnimation(menuUp);
				titleArrow.startAnimation(rotateup);
			}
			break;
		// Each menu item follows the same steps. It moves the highlight only if the index changes,
		// closes the overlay through performClick, and sets the title text that getCardDiscount
		// sends as the filter. It then reloads from offset 0, even when the same item is picked
		// again.
		case R.id.rlsuoyou:
			// 所有模块
			if (nowTag != 0) {
				preTag = nowTag;
				nowTag = 0;
				RefreshMenu(preTag, nowTag);
			}
			mLayoutMenubg.performClick();
			tvTitleTag.setText("所有");
			getCardDiscount(0, mTag);
			break;
		case R.id.rljituan:
			// 集团模块
			if (nowTag != 1) {
				preTag = nowTag;
				nowTag = 1;
				RefreshMenu(preTag, nowTag);
			}
			TCAgent.onEvent(getActivity(), "优惠页", "筛选-酒店集团");
			mLayoutMenubg.performClick();
			tvTitleTag.setText("酒店集团");
			getCardDiscount(0, mTag);
			break;
		case R.id.rlfeike:
			// 飞客模块
			if (nowTag != 2) {
				preTag = nowTag;
				nowTag = 2;
				RefreshMenu(preTag, nowTag);
			}
			TCAgent.onEvent(getActivity(), "优惠页", "筛选-航空飞客");
			mLayoutMenubg.performClick();
			tvTitleTag.setText("航空飞客");
			getCardDiscount(0, mTag);
			break;
		case R.id.rlluxing:
			// 旅行模块
			if (nowTag != 3) {
				preTag = nowTag;
				nowTag = 3;
				RefreshMenu(preTag, nowTag);
			}
			TCAgent.onEvent(getActivity(), "优惠页", "筛选-旅行网站");
			mLayoutMenubg.performClick();
			tvTitleTag.setText("旅行网站");
			getCardDiscount(0, mTag);
			break;
		case R.id.rlguike:
			// 贵客模块
			if (nowTag != 4) {
				preTag = nowTag;
				nowTag = 4;
				RefreshMenu(preTag, nowTag);
			}
			TCAgent.onEvent(getActivity(), "优惠页", "筛选-银联贵客");
			mLayoutMenubg.performClick();
			tvTitleTag.setText("银联贵客");
			getCardDiscount(0, mTag);
			break;
		case R.id.rlzuche:
			// 租车模块
			if (nowTag != 5) {
				preTag = nowTag;
				nowTag = 5;
				RefreshMenu(preTag, nowTag);
			}
			TCAgent.onEvent(getActivity(), "优惠页", "筛选-租车服务");
			mLayoutMenubg.performClick();
			tvTitleTag.setText("租车服务");
			getCardDiscount(0, mTag);
			break;
		case R.id.titleTag:
			tvNoContent.setVisibility(View.GONE);
			// 顶部模块显示或者隐藏动画(黑灰色背景显示隐藏、菜单布局显示隐藏)
			if (mLayoutMenubg.getVisibility() == View.GONE) {
				mLayoutMenubg.setBackgroundColor(0x20000000);
				mLayoutMenubg.setVisibility(View.VISIBLE);
				topMenu.startAnimation(menuDown);
				titleArrow.startAnimation(rotatedown);
			} else {
				topMenu.startAnimation(menuUp);
				titleArrow.startAnimation(rotateup);
			}
			break;
		case R.id.btn_sign_in:
			// With an experience login, text is shown in place of check-in. Otherwise the check-in
			// fragment is added over layout_content on the back stack, so Back removes it.
			if (LoginActivity.isExperienceLogin) {
				showExperienceText();
			} else {
				fragmentTransaction.add(R.id.layout_content, mfragment);
				fragmentTransaction.addToBackStack(null);// 返回键
				fragmentTransaction.commit();
			}
			break;
		case R.id.btn_search:
			TCAgent.onEvent(getActivity(), "优惠页", "搜索关键词");
			Intent searchIntent = new Intent(mContext, SearchActivity.class);
			startActivity(searchIntent);
			break;

		case R.id.btn_camera:
			// The cast requires the host activity to be a KazhuActivity.
			KazhuActivity activity = (KazhuActivity) getActivity();
			activity.menuHotelShow(v);
			break;
		default:
			break;
		}
	}

	// 刷新菜单
	private void RefreshMenu(int pre, int now) {
		// 上次
		switch (pre) {
		case 0:
			tvSuoYou.setTextColor(ResourceUtil.getColor(R.color.darkgray));
			ivSuoYou.setVisibility(View.GONE);
			break;
		case 1:
			tvJiTuan.setTextColor(ResourceUtil.getColor(R.color.darkgray));
			ivJiTuan.setVisibility(View.GONE);
			break;
		case 2:
			tvFeiKe.setTextColor(ResourceUtil.getColor(R.color.darkgray));
			ivFeiKe.setVisibility(View.GONE);
			break;
		case 3:
			tvLuxing.setTextColor(ResourceUtil.getColor(R.color.darkgray));
			ivLuxing.setVisibility(View.GONE);
			break;
		case 4:
			tvGuiKe.setTextColor(ResourceUtil.getColor(R.color.darkgray));
			ivGuiKe.setVisibility(View.GONE);
			break;
		case 5:
			tvZuche.setTextColor(ResourceUtil.getColor(R.color.darkgray));
			ivZuche.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		// 本次
		switch (now) {
		case 0:
			tvSuoYou.setTextColor(ResourceUtil.getColor(R.color.orange));
			ivSuoYou.setVisibility(View.VISIBLE);
			break;
		case 1:
			tvJiTuan.setTextColor(ResourceUtil.getColor(R.color.orange));
			ivJiTuan.setVisibility(View.VISIBLE);
			break;
		case 2:
			tvFeiKe.setTextColor(ResourceUtil.getColor(R.color.orange));
			ivFeiKe.setVisibility(View.VISIBLE);
			break;
		case 3:
			tvLuxing.setTextColor(ResourceUtil.getColor(R.color.orange));
			ivLuxing.setVisibility(View.VISIBLE);
			break;
		case 4:
			tvGuiKe.setTextColor(ResourceUtil.getColor(R.color.orange));
			ivGuiKe.setVisibility(View.VISIBLE);
			break;
		case 5:
			tvZuche.setTextColor(ResourceUtil.getColor(R.color.orange));
			ivZuche.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * This listener only logs. The list uses its own anonymous listener, set in onCreateView.
	 */
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		L.e("onItemClick AdapterView:" + position);
		L.e("adapter:" + adapter.getId());
		switch (adapter.getId()) {
		case R.id.viewflow_cover:
			L.e("viewflow_cover");
			break;
		default:
			break;
		}

	}

	/**
	 * Only the failed parts are re-requested. The list retry goes through onPullDownToRefresh, so
	 * it also resets the offset and may fetch ads again.
	 */
	public void onRetry(View v) {
		if (mCoversStatus == -1) {
			getCardDiscountAds();
		}

		if (mListStatus == -1) {
			onPullDownToRefresh(mPullToRefreshListView);
		}
	}

	public void openMenu(View v) {
		KazhuActivity activity = (KazhuActivity) getActivity();
		activity.openMenu();
	}

	/**
	 * The offset is always reset, but a reload happens only when the tag changes. The overlay
	 * progress shown here is hidden by PROGRESS_SUCCESS, or switched to a failure text by
	 * PROGRESS_FAIL. The refresh listener is registered again before the request.
	 */
	public void refreshTag(String tag) {
		startCardDiscount = 0;
		if (!tag.equals(mTag)) {
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressText.setText("正在刷新");
			mRLayoutProgress.setVisibility(View.VISIBLE);
			mTag = tag;
			mPullToRefreshListView.setOnRefreshListener(this);
			if (mAds == null) {
				getCardDiscountAds();
			}
			getCardDiscount(0, tag);
		}
	}

	@SuppressLint("HandlerLeak")
	private class CardDiscountHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Builds the adapter once and later only swaps its posts. Ads are passed only for the
			// default tag. The list scrolls to the top only for a first page. This case requires
			// mPosts to be non-null.
			case HANDLER_REFRESH_LISTVIEW:
				mListStatus = 1;
				mLayoutProgress.setVisibility(View.GONE);
				mPullToRefreshListView.setVisibility(View.VISIBLE);
				if (mCardDiscountAdapter == null) {
					mCardDiscountAdapter = new CardDiscountAdapter(
							getActivity(), mPosts, mImageLoader);
					mPullToRefreshListView
							.setAdapter(mCardDiscountAdapter);
				} else {
					mCardDiscountAdapter.setPosts(mPosts);
				}
				if(!isDefaultTag(mTag)){
					mCardDiscountAdapter.setAds(null);
				}else{
					mCardDiscountAdapter.setAds(mAds);
				}
				if (needScrollToTop) {
					mPullToRefreshListView.getRefreshableView()
							.setSelection(0);
				}
				mPullToRefreshListView.onRefreshComplete();
				// For example, after a first page of 10 posts the offset becomes 10, so the next
				// pull-up asks from 10.
				startCardDiscount = mPosts.size();
				break;
			case HANDLER_REFRESH_LISTVIEW_ERROR:
				mListStatus = -1;
				// Hides the full-page progress only if nothing has loaded yet. onFailed sends this
				// after the list refresh, so mListStatus ends at -1.
				if (mPosts == null) {
					mLayoutProgress.setVisibility(View.GONE);
				}
				mPullToRefreshListView.onRefreshComplete();
				break;
			case HANDLER_REFRESH_COVERS:
				mCoversStatus = 1;
				// If posts have already arrived, the list is refreshed again so the adapter picks
				// up mAds; if posts arrive later, their own refresh reads mAds.
				if (mPosts != null) {
					sendEmptyMessage(HANDLER_REFRESH_LISTVIEW);
				}
				break;
			case HANDLER_REFRESH_COVERS_ERROR:
				mCoversStatus = -1;
				break;
			case HANDLER_REFRESH_PROGRESS_SUCCESS:
				mRLayoutProgress.setVisibility(View.GONE);
				break;
			case HANDLER_REFRESH_PROGRESS_FAIL:
				mProgressBar.setVisibility(View.GONE);
				mProgressText.setText("加载失败");
				// The failure text stays for 3000 ms before the overlay is hidden.
				postDelayed(new Runnable() {

					@Override
					public void run() {
						mRLayoutProgress.setVisibility(View.GONE);
					}
				}, 3000);
				break;
			case HANDLER_NO_CONTENT:
				tvNoContent.setVisibility(View.VISIBLE);
				// The "我的" tab gets its own empty text.
				if ("我的".equals(mTag)) {
					tvNoContent.setText("暂无订阅内容，请查看其它板块");
				} else {
					tvNoContent.setText("暂无内容，请查看其它板块 ");
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Carries the start offset of its request, which decides caching and whether the result
	 * replaces or extends mPosts.
	 */
	class CardDiscountCallback extends ApiRequestImpl<Posts> {

		private String mRequestTag;
		private int mRequestCount;

		public CardDiscountCallback(String tag, int startCount) {
			mRequestTag = tag;
			mRequestCount = startCount;
		}

		public String getFromCache(String url, ApiParameters params) {

			// Only the first page (offset 0) reads from the cache; later pages return null here.
			return mRequestCount > 0 ? null : CacheUtil
					.getFromCacheIfNoNetWork(url, params);
		}

		public void saveToCache(String url, ApiParameters params, String content) {
			// Only first-page responses are saved, so the cache holds page 0 for each url and
			// params.
			if (mRequestCount == 0) {
				boolean ret = CacheUtil.saveToCache(url, params, content);
				if (!ret) {
					L.e("save error");
				}
			}
		}

		@Override
		public void onSuccess(Posts response) {
			// A response that arrives after onDestroy changes nothing.
			if (mHandler != null) {
				startCardDiscount = mRequestCount;
				// Offset 0 replaces the list; a later offset appends to the existing mPosts.
				if (mRequestCount == 0) {
					mPosts = response.getPosts();
					needScrollToTop = true;
				} else {
					mPosts.addAll(response.getPosts());
					needScrollToTop = false;
				}
				if (response.getCount() < 10) {

					mHandler.post(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
				// The overlay progress is hidden first, then the list refresh is queued.
				mHandler.sendEmptyMessage(HANDLER_REFRESH_PROGRESS_SUCCESS);
				mHandler.sendEmptyMessage(HANDLER_REFRESH_LISTVIEW);
				// An empty page from offset 0 shows the no-content text. An empty later page, such
				// as a pull-up from 20 that returns nothing, only shows a "没有更多了" toast.
				if(0 == response.getPosts().size()){
					if(0 == startCardDiscount){
						//当前列表为空
						mHandler.sendEmptyMessage(HANDLER_NO_CONTENT);
					}else{
						//没有更多数据了
						showToast("没有更多了");
					}
				}
			}
		}

		@Override
		public void onFailed(String message) {
			if (mHandler != null) {
				L.e("onFailed(String message) {");
				// A failure with nothing loaded yet leaves an empty, non-null list so the list message
				// below can still read mPosts.size() and show an empty list.
				if (mRequestCount == 0 && mPosts == null) {
					mPosts = new ArrayList<Post>();
				}
				// Fails the overlay progress, refreshes the list with whatever mPosts holds, then
				// marks the list failed for onRetry. The toast uses the server message, or the
				// card_discount_get_error string when the message is empty.
				mHandler.sendEmptyMessage(HANDLER_REFRESH_PROGRESS_FAIL);
				mHandler.sendEmptyMessage(HANDLER_REFRESH_LISTVIEW);
				mHandler.sendEmptyMessage(HANDLER_REFRESH_LISTVIEW_ERROR);
				String s = TextUtils.isEmpty(message) ? getString(R.string.card_discount_get_error)
						: message;
				showToast(s);
			}
		}

		@Override
		public TypeReference<Posts> getTypeReference() {
			// The anonymous subclass carries the generic type Posts for Jackson deserialization.
			return new TypeReference<Posts>() {
			};
		}
	}

	class SlotAdsCallback extends ApiRequestImpl<SlotAds> {

		@Override
		public String getFromCache(String url, ApiParameters params) {
			// Uses the same CacheUtil read and save as the post callback, but for every ads
			// request.
			return CacheUtil.getFromCacheIfNoNetWork(url, params);
		}

		@Override
		public void saveToCache(String url, ApiParameters params, String content) {
			boolean ret = CacheUtil.saveToCache(url, params, content);
			if (!ret) {
				L.e("save error");
			}
		}

		@Override
		public void onSuccess(SlotAds response) {
			if (mHandler != null) {
				// Ads are stored here and shown only when a later list refresh passes them to the
				// adapter.
				mAds = response.getAds();
				mHandler.sendEmptyMessage(HANDLER_REFRESH_COVERS);
			}
		}

		@Override
		public void onFailed(String message) {
			if (mHandler != null) {
				// Marks the covers as failed, so onRetry requests the ads again.
				mHandler.sendEmptyMessage(HANDLER_REFRESH_COVERS_ERROR);
			}
		}

		@Override
		public TypeReference<SlotAds> getTypeReference() {
			// The anonymous subclass carries the generic type SlotAds for Jackson deserialization.
			return new TypeReference<SlotAds>() {
			};
		}
	}
}
