/*
 * Shows the user's saved membership cards as a pull-to-refresh list and offers several ways to add
 * more, including a manual add screen, a scan of the SMS inbox and a server-side scan of bound
 * mailboxes. Network callbacks and the SMS worker thread post numbered messages to CardHandler,
 * which was created on the main thread in onCreate and does most of the view changes. The card
 * list lives in the public static mCardCollections, so the adapter, the pin and delete callbacks
 * and openedCard all work on that one list. onResume reads public static flags such as deleteCard
 * and needRefreshCards to drop a card or redraw the list. Scans lock the add button until their
 * finish message arrives, and the SMS scan and the all-mailbox scan also clear canDelete until
 * then.
 */
package com.bravanor.kazhu.activity.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravanor.kazhu.KaZhuApplication;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.AddCardActivity;
import com.bravanor.kazhu.activity.BindCreditCardActivity;
import com.bravanor.kazhu.activity.BindedEmailActivity;
import com.bravanor.kazhu.activity.CardHotelDetailsActivity;
import com.bravanor.kazhu.activity.CouponBindActivity;
import com.bravanor.kazhu.activity.LoginActivity;
import com.bravanor.kazhu.activity.adapter.CardPacketAdapter;
import com.bravanor.kazhu.manager.PreferenceManager;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.HotelApi;
import com.bravanor.kazhu.net.api.UserApi;
import com.bravanor.kazhu.net.json.CardCollections;
import com.bravanor.kazhu.net.json.EmailModel;
import com.bravanor.kazhu.net.json.EmailsProgress;
import com.bravanor.kazhu.net.json.GroupId;
import com.bravanor.kazhu.net.json.HotelGroups;
import com.bravanor.kazhu.net.json.KazhuResponse;
import com.bravanor.kazhu.util.L;
import com.bravanor.kazhu.util.Utils;
import com.bravanor.kazhu.widget.MyPullRefreshListView;
import com.bravanor.kazhu.widget.MyRelativeLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class CardPackageFragment extends BaseFragment implements View.OnClickListener {

	View view;
	private ImageButton mBtnAdd = null;
	private Button mBtnNoAdd = null;
	private RelativeLayout mLayout;
	private RelativeLayout mLayoutCardNo = null;

	private TextView tv_ShowAddCard;
	private LinearLayout ll_HideAddCard;

	private MyRelativeLayout mv_Prompt;
	private ImageView iv_Prompt;

	private RelativeLayout mLayoutAdd = null;
	private Button mHandadd = null;
	private Button mTeleadd = null;
	private Button mEmailadd = null;

	private RelativeLayout mLayoutContent;

	private ImageView iv_experience;
	private RelativeLayout mTopProgress = null;
	private TextView mProgresstitle;
	private TextView mProgressNum;
	private ProgressBar mProgressBar;

	private RelativeLayout mPointsLayout;
	private RelativeLayout mPointsProgressLayout;
	private LinearLayout mLayoutprogress;
	private RelativeLayout mTopTips = null;
	/**
	 * Total inbox rows and rows read so far during an SMS scan; written by the worker thread in
	 * getSms and read by HANDLER_REFRESH_PROGRESS_BAR to draw the percentage.
	 */
	private int smsLength = 0;
	private int nowLocal = 0;

	private static final int HANDER_REFRESH_HOTEL = 25;

	/**
	 * Message codes for CardHandler; each value is distinct so one switch can route them.
	 * HANDLER_GET_CARDS_PROGRESS and HANDLER_REFRESH_HOTEL_PROGRESS carry a Boolean in msg.obj,
	 * which the handler unboxes, so they must be sent through obtainMessage with that value.
	 */
	private static final int HANDLER_GET_CARDS = 1;
	private static final int HANDLER_GET_CARDS_PROGRESS = 3;
	private static final int HANDLER_NO_CARD = 4;
	private static final int HANDLER_REFRESH_CARDS = 5;
	private static final int HANDLER_REFRESH_PROGRESS_BAR = 6;
	private static final int HANDLER_SMSFINISH_PROGRESS_BAR = 7;
	private static final int HANDLER_ONEKEY_UPDATE = 8;
	private static final int HANDLER_REFRESH_EMAILPROGRESS_BAR = 9;
	private static final int HANDLER_FINISH_EMAILPROGRESS_BAR = 16;
	private static final int HANDLER_BIND_EMAIL = 17;
	private static final int HANDLER_GET_PROGRESS = 18;
	private static final int HANDLER_FINISH_EMAILPROGRESS_100 = 19;
	private static final int HANDLER_UPDATE_CARDS = 20;
	private static final int HANDLER_UPDATE_FAIL = 21;
	private static final int HANDLER_NETWORK_ERROR = 22;
	private static final int HANDLER_REFRESH_HOTEL_PROGRESS = 24;
	private static final int HANDLER_SHOW_PROGRESS = 23;

	public static final int REQUEST_ADD_CARD = 1;
	public static final int REQUEST_REMOVE_CARD = 2;

	private CardHandler mHandler = null;

	private MyPullRefreshListView swipeListView;
	private PullToRefreshScrollView scrollView;
	private CardPacketAdapter adapter;

	/**
	 * Groups returned by the last add-multiple call; SyncCardsCallback2 appends them to
	 * mCardCollections.
	 */
	private List<HotelGroups.HotelGroup> mCardReturn = null;

	private Fragment mOneKeyGetCardsFragment = null;
	private Fragment mBindEmailFragment = null;
	private Fragment mAddCardFragment = null;

	private String key = null;

	/**
	 * Holds the most recently created instance; overwritten in each onCreate.
	 */
	public static CardPackageFragment mfragment;

	public static int addedCardNum = 0;
	public static HotelGroups.HotelGroup clickCard;
	/**
	 * Cleared when an SMS scan or an all-mailbox scan starts and set back to true when
	 * HANDLER_SMSFINISH_PROGRESS_BAR or HANDLER_FINISH_EMAILPROGRESS_BAR runs.
	 */
	public static boolean canDelete = true;
	/**
	 * Checked and reset in onResume; when true the adapter is fed mCardCollections again.
	 */
	public static boolean needRefreshCards = false;
	/**
	 * Index into mCardCollections, with -1 as the value that openedCard turns into null.
	 */
	public static int cardIndex = -1;

	/** The package's entry of the card opened last, or null while no card of the package is open. */
	public static HotelGroups.HotelGroup openedCard() {
		// Any value other than -1 must lie within the current mCardCollections, because List.get
		// throws IndexOutOfBoundsException for an index past its end.
		return cardIndex == -1 ? null : mCardCollections.get(cardIndex);
	}
	/**
	 * When true at onResume, clickCard is removed from mCardCollections and the flag is reset, so
	 * the removal happens once.
	 */
	public static boolean deleteCard = false;
	private HotelGroups.HotelGroup addCard;
	/**
	 * Set by the pull gesture so SyncCardsCallback reports through HANDLER_UPDATE_CARDS; cleared
	 * once the list's refresh header is closed in the update or fail branch.
	 */
	private boolean isPullRefresh = false;

	private Animation promptZeroAlpha;
	private Animation promptHundredAlpha;
	private Animation promptUp;
	private Animation promptDown;
	private Animation showCardAnimation;

	/**
	 * Reaching 100 marks the mailbox scan finished: HANDLER_GET_PROGRESS then stops polling and
	 * HANDLER_REFRESH_EMAILPROGRESS_BAR stops redrawing. Both mailbox scan methods reset it to 0
	 * when they start.
	 */
	int progresTemp = 0;
	/**
	 * Group ids found by the mailbox scan; replaced by SyncCardsIdCallback and sent to
	 * addMultipleGroupsAndReturn.
	 */
	private ArrayList<String> groupidList = new ArrayList<String>();
	/**
	 * Which scan is in flight; SyncCardsCallback2 chooses its toast and finish steps from
	 * isScanEmail and isScanSms.
	 */
	private boolean isScanEmail = false;
	private boolean isBindEmail;
	/**
	 * Latest progress percentage, as text, and stage title from the server.
	 * HANDLER_REFRESH_EMAILPROGRESS_BAR parses progress with Integer.parseInt, so it must hold a
	 * decimal integer string.
	 */
	String progress = "";
	String progressname = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built here on the main thread, so the handler binds to the main looper and every message
		// it gets runs on the UI thread, including those posted by the SMS worker.
		mHandler = new CardPackageFragment.CardHandler();
		mOneKeyGetCardsFragment = new OneKeyGetCardsFragment();
		mBindEmailFragment = new BindEmailFragment();
		mAddCardFragment = new AddCardFragment();
		mfragment = this;
		mCardReturn = new ArrayList<HotelGroups.HotelGroup>();

		// One non-cancelable dialog is reused for pin and delete requests; its message is swapped
		// before each show, and HANDLER_REFRESH_HOTEL_PROGRESS with false dismisses it.
		progressbar = new ProgressDialog(mContext);
		progressbar.setMessage("正在删除...");
		progressbar.setCancelable(false);
	}

	/**
	 * Key and value handed to OneKeyGetCardsFragment in its arguments; importshow also mutes the
	 * load-error dialog in SyncCardsCallback and SyncCardsCallback2.
	 */
	public static String IMPORTSHOW = "importshow";
	public static boolean importshow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_card_package, null);

		mLayout = (RelativeLayout) view.findViewById(R.id.mycardpackage);
		mBtnAdd = (ImageButton) view.findViewById(R.id.btn_add);
		mBtnAdd.setOnClickListener(this);

		scrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.scrollView1);
		// Pull from the top is the resting mode; the single-mailbox scan sets DISABLED and both
		// finish messages restore this mode.
		scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		@SuppressWarnings("unused")
		float width = getResources().getDisplayMetrics().widthPixels;

		swipeListView = (MyPullRefreshListView) view
				.findViewById(R.id.swipelistview);
		// A pull clears both scan flags so the fetch result is not taken for a scan result, and it
		// sets isPullRefresh so SyncCardsCallback keeps the current adapter and closes the refresh
		// header.
		swipeListView
				.setonRefreshListener(new MyPullRefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						mLayoutCardNo.setVisibility(View.GONE);
						isScanEmail = false;
						isScanSms = false;
						isPullRefresh = true;
						new UserApi()
								.GetUserCollectionsGroups(new SyncCardsCallback());
					}
				});

		iv_experience = (ImageView) view.findViewById(R.id.iv_experience);
		if (LoginActivity.isExperienceLogin) {
			iv_experience.setVisibility(View.VISIBLE);
		} else {
			iv_experience.setVisibility(View.GONE);
		}

		// The top progress bar and the completion tips start hidden; scans show mTopProgress and
		// hide it after a delay when they finish.
		mTopProgress = (RelativeLayout) view
				.findViewById(R.id.rl_progressLayout);
		mTopProgress.setVisibility(View.GONE);
		mTopTips = (RelativeLayout) view.findViewById(R.id.rl_complete);
		mTopTips.setVisibility(View.GONE);

		mProgresstitle = (TextView) view.findViewById(R.id.progressTitle);
		mProgressNum = (TextView) view.findViewById(R.id.progressNum);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
		mLayoutprogress = (LinearLayout) view
				.findViewById(R.id.layout_progress);
		// Loading overlay that HANDLER_GET_CARDS_PROGRESS swaps with the content layout.
		mLayoutprogress.setVisibility(View.GONE);

		mLayoutContent = (RelativeLayout) view.findViewById(R.id.layout_content);
		mLayoutCardNo = (RelativeLayout) view
				.findViewById(R.id.layout_content_no);
		mBtnNoAdd = (Button) mLayoutCardNo.findViewById(R.id.btn_no_add);

		mBtnNoAdd.setOnClickListener(this);
		mLayoutCardNo.findViewById(R.id.onekeygetcard).setOnClickListener(this);
		showCardAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.show_add_card);

		mLayoutAdd = (RelativeLayout) view.findViewById(R.id.rl_add);
		// Tapping the add overlay dismisses it: if the prompt is down it is rolled up first, with
		// the scroll started 50 ms later, then the overlay fades out and promptZeroAlpha's
		// listener sets it GONE.
		mLayoutAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mLayoutAdd.getVisibility() == View.VISIBLE) {
					if (iv_Prompt.getTag().toString().equals("down")) {
						iv_Prompt.startAnimation(promptUp);
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								mv_Prompt.scrollToUp();
							}
						}, 50);
					}
					v.startAnimation(promptZeroAlpha);
				}
			}
		});

		iv_Prompt = (ImageView) view.findViewById(R.id.cardPackage_promptIv);
		// The tag holds the prompt's state, "down" or "up"; the up and down animations rewrite it
		// when they start, and the click handlers branch on it.
		iv_Prompt.setTag("down");
		mv_Prompt = (MyRelativeLayout) view.findViewById(R.id.cardPackage_prompt);
		promptZeroAlpha = AnimationUtils.loadAnimation(getActivity(),
				R.anim.prompt_zero_alpha);
		// Taps on the overlay are blocked while it fades, so a second tap cannot restart the fade;
		// the overlay becomes GONE only when the fade ends.
		promptZeroAlpha.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mLayoutAdd.setClickable(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mLayoutAdd.setClickable(true);
				mLayoutAdd.setVisibility(View.GONE);
			}
		});
		promptHundredAlpha = AnimationUtils.loadAnimation(getActivity(),
				R.anim.prompt_hundred_alpha);

		promptDown = AnimationUtils.loadAnimation(getActivity(),
				R.anim.prompt_down);
		// Both prompt animations block taps on the arrow and the overlay while they run, so the
		// tag cannot flip twice during one animation.
		promptDown.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				iv_Prompt.setClickable(false);
				mLayoutAdd.setClickable(false);
				iv_Prompt.setTag("down");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				iv_Prompt.setClickable(true);
				mLayoutAdd.setClickable(true);
			}
		});
		promptUp = AnimationUtils.loadAnimation(getActivity(),
				R.anim.prompt_up);
		promptUp.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				iv_Prompt.setClickable(false);
				mLayoutAdd.setClickable(false);
				iv_Prompt.setTag("up");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				iv_Prompt.setClickable(true);
				mLayoutAdd.setClickable(true);
			}
		});
		// fillAfter keeps the arrow at its final up position after the animation; onResume relies
		// on this when it plays promptUp with zero duration to set that position at once.
		promptUp.setFillAfter(true);
		// Toggles the prompt: from down it plays promptUp and scrolls the container up, from up it
		// plays promptDown and scrolls down, each scroll delayed 50 ms on mHandler. The 250 ms
		// duration is set on each tap because onResume may have left promptUp at 0.
		iv_Prompt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getTag().toString().equals("down")) {
					promptUp.setDuration(250);
					iv_Prompt.startAnimation(promptUp);
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							mv_Prompt.scrollToUp();
						}
					}, 50);
				} else {
					iv_Prompt.startAnimation(promptDown);
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							mv_Prompt.scrollToDown();
						}
					}, 50);
				}

			}
		});

		mHandadd = (Button) view.findViewById(R.id.add_at_once);
		mHandadd.setOnClickListener(this);
		mTeleadd = (Button) view.findViewById(R.id.teleadd);
		mTeleadd.setOnClickListener(this);
		mEmailadd = (Button) view.findViewById(R.id.emailadd);
		mEmailadd.setOnClickListener(this);

		tv_ShowAddCard = (TextView) view.findViewById(R.id.show_addCard);
		tv_ShowAddCard.setOnClickListener(this);
		ll_HideAddCard = (LinearLayout) view.findViewById(R.id.hide_addCard);
		ll_HideAddCard.setOnClickListener(this);

		loginToken = PreferenceManager.getToken();

		importshow = PreferenceManager.getImportShow();

		syncData();

		return view;
	}

	/**
	 * Chooses the first screen: a logged-in user gets HANDLER_GET_CARDS, which shows the loading
	 * overlay and fetches the groups; otherwise HANDLER_NO_CARD shows the empty layout. Both paths
	 * go through the handler, on the same queue as later updates.
	 */
	private void syncData() {
		isScanEmail = false;
		if (KaZhuApplication.getContext().isLogin()) {
			mHandler.sendEmptyMessage(HANDLER_GET_CARDS);
		} else {
			mHandler.sendEmptyMessage(HANDLER_NO_CARD);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The import flag is one-shot: when set, the add overlay is shown with the prompt's second
		// child hidden, and the flag is written back to false so the next resume takes the else
		// branch.
		if (PreferenceManager.getImportShow()) {
			mLayoutAdd.setVisibility(View.VISIBLE);
			mv_Prompt.getChildAt(1).setVisibility(View.GONE);
			PreferenceManager.setImportShow(false);
		} else {
			mv_Prompt.getChildAt(1).setVisibility(View.VISIBLE);
			// The arrow snaps to up through a zero-length promptUp, and the prompt is measured
			// with UNSPECIFIED specs, which set no size limit, so scrollToUp receives its natural
			// height.
			promptUp.setDuration(0);
			iv_Prompt.startAnimation(promptUp);
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			mv_Prompt.measure(w, h);
			mv_Prompt.scrollToUp(mv_Prompt.getMeasuredHeight());
		}
		// Bind screens report success through their static bindSuccess flags; each flag is reset
		// after one refresh so later resumes do not redraw again.
		if (BindCreditCardActivity.bindSuccess
				|| CouponBindActivity.bindSuccess) {
			refreshCards();
			BindCreditCardActivity.bindSuccess = false;
			CouponBindActivity.bindSuccess = false;
		}

		if (CardHotelDetailsActivity.addPointRefreshCardpacket || needRefreshCards) {
			refreshCards();
			needRefreshCards = false;
		}

		if (mCardCollections != null && mCardCollections.size() > 0) {
			mLayoutCardNo.setVisibility(View.GONE);
		}

		// The removal is done locally, with no fetch; it matches clickCard against the list
		// entries, and the empty layout then follows the new size.
		if (deleteCard) {
			mCardCollections.remove(clickCard);
			adapter.notifyDataSetChanged();
			if (mCardCollections.size() == 0) {
				mLayoutCardNo.setVisibility(View.VISIBLE);
			} else {
				mLayoutCardNo.setVisibility(View.GONE);
			}
			deleteCard = false;
		}

		// Reported together with onPause under the same page name, so TCAgent sees matching page
		// start and end events.
		TCAgent.onPageStart(getActivity(), "卡包页");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(getActivity(), "卡包页");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		L.e("onClick:" + v.getId());
		// One listener serves all the buttons, switched on view id; under experience login the two
		// add buttons and the one-key button only show the experience text.
		switch (v.getId()) {
		case R.id.show_addCard:
			ll_HideAddCard.setVisibility(View.VISIBLE);
			ll_HideAddCard.startAnimation(showCardAnimation);
			break;

		case R.id.hide_addCard:
			ll_HideAddCard.setVisibility(View.GONE);
			break;

		case R.id.btn_add:
		case R.id.btn_no_add:
			if (LoginActivity.isExperienceLogin) {
				showExperienceText();
				break;
			}
			// The overlay fades in only while it is hidden, so repeated taps do not restart
			// promptHundredAlpha.
			if (mLayoutAdd.getVisibility() == View.GONE) {
				mLayoutAdd.startAnimation(promptHundredAlpha);
				promptUp.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						iv_Prompt.setClickable(false);
						mLayoutAdd.setClickable(false);
						iv_Prompt.setTag("up");
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						iv_Prompt.setClickable(true);
						mLayoutAdd.setClickable(true);
					}
				});
				mLayoutAdd.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.onekeygetcard:
			if (LoginActivity.isExperienceLogin) {
				showExperienceText();
				break;
			}
			// The one-key fragment is added on top of the package container with importshow in its
			// arguments; the instance made in onCreate is reused each time.
			Bundle args = new Bundle();
			args.putBoolean(IMPORTSHOW, importshow);
			mOneKeyGetCardsFragment.setArguments(args);
			getActivity().getSupportFragmentManager().beginTransaction()
					.add(R.id.mycardpackage, mOneKeyGetCardsFragment).commit();
			break;
		case R.id.add_at_once:
			// Each add route first closes the add overlay and the card menu through
			// hideAddCardLayout.
			hideAddCardLayout();
			Intent addIntent = new Intent(mContext, AddCardActivity.class);
			startActivity(addIntent);
			break;
		case R.id.emailadd:
			hideAddCardLayout();
			// Asks the server for the bound mailboxes; GetEmailsCallback opens the mailbox list
			// or, when there are none, the bind-email fragment.
			new UserApi().getBindedEMails(new GetEmailsCallback());
			break;
		case R.id.teleadd:
			hideAddCardLayout();
			analysizeSms();
			break;

		default:
			break;
		}
	}

	private ProgressDialog progressbar;

	private String loginToken;

	/**
	 * Starts a scan of the given mailboxes with the flag "N": resets progress to 0, locks the add
	 * button and the pull gesture, starts the progress poll and asks the server for group ids,
	 * which SyncCardsIdCallback passes on to the add step.
	 */
	public void updateGroupsByOneEmail(ArrayList<String> maillist) {
		progresTemp = 0;
		mProgresstitle.setText("扫描邮件");
		isScanSms = false;
		isScanEmail = true;
		mLayoutCardNo.setVisibility(View.GONE);
		mBtnAdd.setClickable(false);
		mBtnAdd.setImageResource(R.drawable.cantadd);
		scrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		isBindEmail = true;
		getProgress();
		new UserApi().updateGroupByEmails(maillist, "N", new SyncCardsIdCallback());
	}

	/**
	 * Runs the same scan with the flag "Y"; here the pull gesture stays enabled and canDelete
	 * stays false until HANDLER_FINISH_EMAILPROGRESS_BAR runs.
	 */
	public void updateGroupsByAllEmail(ArrayList<String> maillist) {
		progresTemp = 0;
		mProgresstitle.setText("扫描邮件");
		isScanSms = false;
		isScanEmail = true;
		mLayoutCardNo.setVisibility(View.GONE);
		mBtnAdd.setClickable(false);
		mBtnAdd.setImageResource(R.drawable.cantadd);
		isBindEmail = false;
		canDelete = false;
		getProgress();
		new UserApi().updateGroupByEmails(maillist, "Y", new SyncCardsIdCallback());

	}

	/**
	 * One poll of the scan progress; SyncProgressCallback schedules the next poll 2 s later
	 * through HANDLER_GET_PROGRESS, until progress reads "100" or a failure sets progresTemp to
	 * 100.
	 */
	private void getProgress() {
		new UserApi().updateGroupByEmailsProgress(null, "Y",
				new SyncProgressCallback());
	}

	/**
	 * SyncCardsCallback replaces mCardCollections with a new list, so an existing adapter must be
	 * handed the current list through setData before it is notified.
	 */
	public void refreshCards() {
		if (adapter != null) {
			adapter.setData(mCardCollections);
			adapter.notifyDataSetChanged();
		} else {
			// The first adapter is built with its pin and delete listeners.
			mHandler.sendEmptyMessage(HANDLER_REFRESH_CARDS);
		}
	}

	/**
	 * Unlike a tap on the overlay, this hides the overlay at once with no fade, after rolling the
	 * prompt up when it is down.
	 */
	public void hideAddCardLayout() {
		ll_HideAddCard.setVisibility(View.GONE);
		if (mLayoutAdd.getVisibility() == View.VISIBLE) {
			if (iv_Prompt.getTag().toString().equals("down")) {
				iv_Prompt.startAnimation(promptUp);
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mv_Prompt.scrollToUp();
					}
				}, 50);
			}
			mLayoutAdd.setVisibility(View.GONE);
		}
	}

	/**
	 * The message codes route UI work from the network callbacks and the SMS worker thread to the
	 * main thread, where these cases change the views.
	 */
	@SuppressLint("HandlerLeak")
	class CardHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Used after a pull refresh or a scan: refreshCards reuses the existing adapter, and
			// the pull header is closed if a pull started the fetch.
			case HANDLER_UPDATE_CARDS:
				mLayoutCardNo.setVisibility(View.GONE);
				mLayoutContent.setVisibility(View.VISIBLE);
				refreshCards();

				if (isPullRefresh) {
					swipeListView.onRefreshComplete();
					isPullRefresh = false;
				}
				break;
			case HANDLER_UPDATE_FAIL:
				if (isPullRefresh) {
					swipeListView.onRefreshComplete();
					isPullRefresh = false;
				}
				break;

			case HANDLER_GET_CARDS_PROGRESS:

				// msg.obj must be a Boolean; true swaps the content for the loading overlay and
				// false swaps it back.
				boolean show = (Boolean) msg.obj;
				L.d("progress:" + show);
				if (show) {
					mLayoutprogress.setVisibility(View.VISIBLE);
					mLayoutContent.setVisibility(View.GONE);
				} else {
					mLayoutprogress.setVisibility(View.GONE);
					mLayoutContent.setVisibility(View.VISIBLE);
				}
				break;

			// Shows the loading overlay before requesting the groups; SyncCardsCallback hides it
			// again through HANDLER_REFRESH_CARDS, HANDLER_NO_CARD or its failure path.
			case HANDLER_GET_CARDS:
				mLayoutCardNo.setVisibility(View.GONE);
				mLayoutContent.setVisibility(View.VISIBLE);
				mHandler.obtainMessage(HANDLER_GET_CARDS_PROGRESS, true)
						.sendToTarget();
				new UserApi().GetUserCollectionsGroups(new SyncCardsCallback());
				break;

			case HANDLER_NO_CARD:
				swipeListView.onRefreshComplete();
				mLayoutprogress.setVisibility(View.GONE);
				mLayoutContent.setVisibility(View.GONE);
				mLayoutCardNo.setVisibility(View.VISIBLE);
				break;

			// Builds a new adapter over mCardCollections and installs the swipe actions: the right
			// action pins a card to the top, and the left action deletes it after a confirm
			// dialog. Both show progressbar until their callback dismisses it.
			case HANDLER_REFRESH_CARDS:
				swipeListView.onRefreshComplete();
				mHandler.obtainMessage(HANDLER_GET_CARDS_PROGRESS, false)
						.sendToTarget();
				mLayoutCardNo.setVisibility(View.GONE);
				mLayoutContent.setVisibility(View.VISIBLE);
				adapter = new CardPacketAdapter(mContext, mCardCollections,
						swipeListView, mImageLoader);
				swipeListView.setAdapter(adapter);

				adapter.setOnRightItemClickListener(new CardPacketAdapter.onRightItemClickListener() {

					@Override
					public void onRightItemClick(View v, int position) {
						// topCard and deleteGroup record which entry the pending request concerns,
						// since the callbacks get no position; a second action before the first
						// returns overwrites them.
						topCard = mCardCollections.get(position);
						progressbar.setMessage("加载中...");
						progressbar.show();
						new UserApi().CollectionsGroupsTop(topCard.getId(),
								new TopHotelCallback());
					}

					@Override
					public void onLeftItemClick(View v, int position) {
						if (LoginActivity.isExperienceLogin) {
							showExperienceText();
						} else {
							deleteGroup = mCardCollections.get(position);
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setTitle(R.string.dialog_title_tip)
									.setNegativeButton(R.string.button_cancel,
											null)
									.setMessage(
											R.string.card_details_delete_confirm)
									.setPositiveButton(
											R.string.button_ok,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													progressbar
															.setMessage("正在删除...");
													progressbar.show();
													// The group id is parsed with Long.parseLong, so it
													// must be a decimal string, or NumberFormatException
													// is thrown.
													new HotelApi()
															.delHotelById(
																	Long.parseLong(deleteGroup
																			.getId()),
																	new DelHotelCallback());
												}
											}).create().show();
						}
					}
				});
				break;
			case HANDLER_REFRESH_HOTEL_PROGRESS:
				// This local name hides the dialog field, so the dialog is reached as
				// CardPackageFragment.this.progressbar.
				boolean progressbar = (Boolean) msg.obj;
				if (progressbar) {
					CardPackageFragment.this.progressbar.show();
				} else {
					CardPackageFragment.this.progressbar.dismiss();
				}
				break;
			// After a pin or a delete has changed mCardCollections in place, setting the adapter
			// again makes the list redraw in the new order; the empty layout follows the size.
			case HANDER_REFRESH_HOTEL:
				if (mCardCollections.size() == 0) {
					mLayoutCardNo.setVisibility(View.VISIBLE);
				} else {
					mLayoutCardNo.setVisibility(View.GONE);
				}
				swipeListView.setAdapter(adapter);
				break;
			case HANDLER_NETWORK_ERROR:
				showToast("您的网络不给力哦，请稍后再试");
				break;

			// The percentage is nowLocal / smsLength as a double, times 100, truncated: 37 of 200
			// rows gives 18.5, shown as "18%". smsLength is nonzero here, because the worker sends
			// this message only after moveToFirst succeeded.
			case HANDLER_REFRESH_PROGRESS_BAR:
				mLayoutCardNo.setVisibility(View.GONE);
				mProgressBar.setMax(smsLength);
				mProgressBar.setProgress(nowLocal);
				mProgressNum.setText(""
						+ (int) ((double) nowLocal / smsLength * 100) + "%");
				Log.i("fdsfafasfsfasfsfs",
						"" + (int) ((double) nowLocal / smsLength * 100) + "%");
				break;

			// Ignored once progresTemp is 100, so a queued update cannot overwrite the 100% set by
			// HANDLER_FINISH_EMAILPROGRESS_100.
			case HANDLER_REFRESH_EMAILPROGRESS_BAR:
				if (progresTemp != 100) {
					mLayoutCardNo.setVisibility(View.GONE);
					mTopProgress.setVisibility(View.VISIBLE);
					mProgressBar.setMax(100);
					mProgresstitle.setText(progressname);
					mProgressBar.setProgress(Integer.parseInt(progress));
					mProgressNum.setText(progress + "%");
				}

				break;

			// Ends the SMS scan: unlocks adding and pulling, hides the top bar after 500 ms so the
			// final percentage stays on screen that long, and sends the collected ids to
			// addMultipleGroupsAndReturn, whose callback reports the count.
			case HANDLER_SMSFINISH_PROGRESS_BAR:
				canDelete = true;

				mBtnAdd.setClickable(true);
				mBtnAdd.setImageResource(R.drawable.ic_add);
				scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mTopProgress.setVisibility(View.GONE);
					}
				}, 500);
				if (smsIdList.size() < 0) {
					showToast("短信内暂无卡片信息");
				}
				new UserApi().addMultipleGroupsAndReturn(smsIdList,
						new SyncCardsCallback2());

				break;
			// Sends the mailbox scan's group ids, which may be empty after a failure, to
			// addMultipleGroupsAndReturn; SyncCardsCallback2 then ends the scan.
			case HANDLER_ONEKEY_UPDATE:
				if (groupidList.size() >= 0) {
					new UserApi().addMultipleGroupsAndReturn(groupidList,
							new SyncCardsCallback2());
				}

				break;

			// With no bound mailbox, the bind-email fragment replaces the contents of the package
			// container.
			case HANDLER_BIND_EMAIL:
				getActivity()
						.getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.mycardpackage, mBindEmailFragment)
						.commit();
				break;

			// Unlocks adding and pulling and hides the top bar after 1 s, so the 100% state stays
			// on screen that long.
			case HANDLER_FINISH_EMAILPROGRESS_BAR:
				canDelete = true;

				scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				mBtnAdd.setClickable(true);
				mBtnAdd.setImageResource(R.drawable.ic_add);
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mTopProgress.setVisibility(View.GONE);
					}
				}, 1000);
				// falls through to the progress check

			case HANDLER_GET_PROGRESS:
				// Polls again only while the scan is unfinished; in the finish paths shown
				// progresTemp is already 100, so the fall-through sends no request.
				if (progresTemp != 100) {
					getProgress();
				}

				break;
			case HANDLER_FINISH_EMAILPROGRESS_100:

				mProgresstitle.setText("即将完成");
				mProgressBar.setProgress((int) 100);
				mProgressNum.setText("100" + "%");

				break;

			default:
				break;
			}
		}
	}

	private HotelGroups.HotelGroup topCard;

	/**
	 * Pin result: on success the card moves to the head of the list locally, so [A, B, C] with C
	 * pinned becomes [C, A, B]. On failure the list is redrawn unchanged and an error dialog shows
	 * the server message or a default text.
	 */
	class TopHotelCallback extends ApiRequestImpl<KazhuResponse> {

		@Override
		public TypeReference<KazhuResponse> getTypeReference() {
			return new TypeReference<KazhuResponse>() {
			};
		}

		@Override
		public void onSuccess(KazhuResponse response) {
			mHandler.obtainMessage(HANDLER_REFRESH_HOTEL_PROGRESS, false)
					.sendToTarget();
			showToast("置顶成功！");
			mCardCollections.remove(topCard);
			mCardCollections.add(0, topCard);
			mHandler.sendEmptyMessage(HANDER_REFRESH_HOTEL);
		}

		@Override
		public void onFailed(String message) {
			mHandler.obtainMessage(HANDLER_REFRESH_HOTEL_PROGRESS, false)
					.sendToTarget();
			mHandler.sendEmptyMessage(HANDER_REFRESH_HOTEL);
			if (TextUtils.isEmpty(message)) {
				message = "置顶失败，稍后重试";
			}
			Utils.showErrorDialog(mContext, mHandler, message);
		}

		@Override
		public void onToastNetworkIssue() {
			mHandler.obtainMessage(HANDLER_REFRESH_HOTEL_PROGRESS, false)
					.sendToTarget();
			mHandler.sendEmptyMessage(HANDLER_NETWORK_ERROR);
		}
	}

	/**
	 * Delete result: on success deleteGroup is removed locally and the list redraws, with the
	 * empty layout shown if it was the last card; on failure the dialog is dismissed and the error
	 * is reported.
	 */
	class DelHotelCallback extends ApiRequestImpl<KazhuResponse> {

		@Override
		public TypeReference<KazhuResponse> getTypeReference() {
			return new TypeReference<KazhuResponse>() {
			};
		}

		@Override
		public void onSuccess(KazhuResponse response) {

			mHandler.obtainMessage(HANDLER_REFRESH_HOTEL_PROGRESS, false).sendToTarget();
			showToast(R.string.card_details_delete_success);
			mCardCollections.remove(deleteGroup);
			mHandler.sendEmptyMessage(HANDER_REFRESH_HOTEL);
		}

		@Override
		public void onFailed(String message) {
			mHandler.obtainMessage(HANDLER_REFRESH_HOTEL_PROGRESS, false).sendToTarget();
			if (TextUtils.isEmpty(message)) {
				message = "删除失败";
			}
			Utils.showErrorDialog(mContext, mHandler, message);
		}

		@Override
		public void onToastNetworkIssue() {
			mHandler.obtainMessage(HANDLER_REFRESH_HOTEL_PROGRESS, false).sendToTarget();
			mHandler.sendEmptyMessage(HANDLER_NETWORK_ERROR);
		}
	}

	/**
	 * A non-empty list opens BindedEmailActivity with the addresses under the extra "maillist"; a
	 * null or empty list leads to the bind fragment. getEmails must return an ArrayList or null,
	 * since it is cast before the check.
	 */
	class GetEmailsCallback extends ApiRequestImpl<EmailModel> {

		@Override
		public TypeReference<EmailModel> getTypeReference() {
			return new TypeReference<EmailModel>() {
			};
		}

		@Override
		public void onSuccess(EmailModel response) {
			emails = (ArrayList<String>) response.getEmails();
			if (null != emails && emails.size() > 0) {
				Intent intent = new Intent(mContext, BindedEmailActivity.class);
				intent.putStringArrayListExtra("maillist", emails);
				startActivity(intent);
			} else {
				mHandler.sendEmptyMessage(HANDLER_BIND_EMAIL);
			}
		}

		@Override
		public void onFailed(String message) {
			if (TextUtils.isEmpty(message)) {
				message = "获取邮箱信息失败";
			}
			Utils.showErrorDialog(mContext, mHandler, message);
		}
	}

	/**
	 * Full fetch: the response list replaces mCardCollections outright. An empty list shows the
	 * empty layout; otherwise a pull refresh reuses the adapter and a first load builds one.
	 */
	class SyncCardsCallback extends ApiRequestImpl<CardCollections> {

		@Override
		public TypeReference<CardCollections> getTypeReference() {
			return new TypeReference<CardCollections>() {
			};
		}

		@Override
		public void onSuccess(CardCollections response) {
			mCardCollections = response.getGroups();
			if (mCardCollections.size() == 0) {
				mHandler.sendEmptyMessage(HANDLER_NO_CARD);
			} else {
				if (isPullRefresh) {
					mHandler.sendEmptyMessage(HANDLER_UPDATE_CARDS);
				} else {
					mHandler.sendEmptyMessage(HANDLER_REFRESH_CARDS);
				}
			}
		}

		@Override
		public void onFailed(String message) {
			// Both failure paths close the pull header and the loading overlay; the error dialog
			// is skipped while importshow is set.
			mHandler.sendEmptyMessage(HANDLER_UPDATE_FAIL);
			mHandler.obtainMessage(HANDLER_GET_CARDS_PROGRESS, false)
					.sendToTarget();
			if (TextUtils.isEmpty(message) && !importshow) {
				message = mContext.getString(R.string.card_package_get_error);
			}
			if (!importshow) {
				Utils.showErrorDialog(mContext, mHandler, message);
			}
		}

		@Override
		public void onToastNetworkIssue() {
			mHandler.sendEmptyMessage(HANDLER_UPDATE_FAIL);
			mHandler.obtainMessage(HANDLER_GET_CARDS_PROGRESS, false)
					.sendToTarget();
			mHandler.sendEmptyMessage(HANDLER_NETWORK_ERROR);
		}
	}

	private ArrayList<String> emails = new ArrayList<String>();
	private ArrayList<String> selectList = new ArrayList<String>();

	private boolean isScanSms = false;

	/**
	 * Polls the mailbox scan progress; every reply either redraws and schedules the next poll or
	 * finishes the scan.
	 */
	class SyncProgressCallback extends ApiRequestImpl<EmailsProgress> {

		@Override
		public TypeReference<EmailsProgress> getTypeReference() {
			return new TypeReference<EmailsProgress>() {
			};
		}

		@Override
		public void onSuccess(EmailsProgress response) {

			progress = response.getProgress();
			progressname = response.getProgressname();

			// progress must be non-null for this check. At "100" the pending redraw and poll
			// messages are removed, so no stale 2 s poll fires after the finish messages.
			if (progress.equals("100")) {
				progresTemp = 100;
				mHandler.sendEmptyMessage(HANDLER_FINISH_EMAILPROGRESS_100);
				mHandler.sendEmptyMessage(HANDLER_FINISH_EMAILPROGRESS_BAR);
				mHandler.removeMessages(HANDLER_REFRESH_EMAILPROGRESS_BAR);
				mHandler.removeMessages(HANDLER_GET_PROGRESS);
			} else {
				mHandler.sendEmptyMessage(HANDLER_REFRESH_EMAILPROGRESS_BAR);
				// Not finished: redraw now and poll again in 2000 ms; HANDLER_GET_PROGRESS skips
				// the poll if progresTemp has reached 100 in the meantime.
				mHandler.sendEmptyMessageDelayed(HANDLER_GET_PROGRESS, 2000);
			}
		}

		@Override
		public void onFailed(String message) {
			if (TextUtils.isEmpty(message)) {
				message = "更新卡包失败";
			}
			// On failure the scan is marked finished, so the poll below is not sent again.
			progresTemp = 100;
			mHandler.sendEmptyMessage(HANDLER_FINISH_EMAILPROGRESS_BAR);
			Utils.showErrorDialog(mContext, mHandler, message);
		}
	}

	/**
	 * Receives the group ids found in the mailboxes and, after 500 ms, triggers the add step.
	 */
	class SyncCardsIdCallback extends ApiRequestImpl<GroupId> {

		@Override
		public TypeReference<GroupId> getTypeReference() {
			return new TypeReference<GroupId>() {
			};
		}

		@Override
		public void onSuccess(GroupId response) {

			groupidList = (ArrayList<String>) response.getGroups();
			mHandler.sendEmptyMessageDelayed(HANDLER_ONEKEY_UPDATE, 500);

		}

		@Override
		public void onFailed(String message) {
			// On failure the update still runs, with no ids, so the scan finishes.
			groupidList = new ArrayList<String>();
			mHandler.sendEmptyMessage(HANDLER_ONEKEY_UPDATE);
		}
	}

	/**
	 * Ids collected by the SMS worker thread; cleared at the start of each scan and read by
	 * HANDLER_SMSFINISH_PROGRESS_BAR and SyncCardsCallback2.
	 */
	private ArrayList<String> smsIdList = new ArrayList<String>();

	/**
	 * Result of adding scanned groups: chooses the toast from the scan flag and the id count, ends
	 * a mailbox scan by sending the 100% and finish messages, and appends the returned groups to
	 * mCardCollections.
	 */
	class SyncCardsCallback2 extends ApiRequestImpl<CardCollections> {

		@Override
		public TypeReference<CardCollections> getTypeReference() {
			return new TypeReference<CardCollections>() {
			};
		}

		@Override
		public void onSuccess(CardCollections response) {

			mCardReturn = response.getGroups();
			// The toasts count the ids that were sent, not the groups that came back.
			if (smsIdList.size() == 0 && isScanSms) {
				showToast("未在您的短信中找到相关集团信息");
				isScanSms = false;
			} else if (isScanSms) {

				showToast("扫描短信成功，发现" + smsIdList.size()
						+ "张会员卡，请进入卡片详情页绑定帐号，同步积分管理账号！");
				isScanSms = false;
			}

			// Both mailbox branches finish the scan the same way as a "100" progress reply and
			// remove the pending poll; only the toast differs.
			if (groupidList.size() == 0 && isScanEmail) {
				progresTemp = 100;
				mHandler.sendEmptyMessage(HANDLER_FINISH_EMAILPROGRESS_100);
				mHandler.sendEmptyMessage(HANDLER_FINISH_EMAILPROGRESS_BAR);
				mHandler.removeMessages(HANDLER_REFRESH_EMAILPROGRESS_BAR);
				mHandler.removeMessages(HANDLER_GET_PROGRESS);
				showToast("未在您的邮箱中找到相关集团邮件");
				isScanEmail = false;
			} else if (isScanEmail) {

				progresTemp = 100;
				mHandler.sendEmptyMessage(HANDLER_FINISH_EMAILPROGRESS_100);
				mHandler.sendEmptyMessage(HANDLER_FINISH_EMAILPROGRESS_BAR);
				mHandler.removeMessages(HANDLER_REFRESH_EMAILPROGRESS_BAR);
				mHandler.removeMessages(HANDLER_GET_PROGRESS);

				showToast("扫描邮件成功，发现" + groupidList.size()
						+ "张会员卡，请进入卡片详情页绑定帐号，同步积分管理账号！");
				isScanEmail = false;
			}

			// New groups are appended rather than replacing the list, so the cards already shown
			// stay; when nothing comes back the list is left as it is.
			if (mCardReturn != null && mCardReturn.size() > 0) {
				mCardCollections.addAll(mCardReturn);
				if (mCardCollections.size() == 0) {
					mHandler.sendEmptyMessage(HANDLER_NO_CARD);
				} else {
					mHandler.sendEmptyMessage(HANDLER_UPDATE_CARDS);
				}
			}

		}

		@Override
		public void onFailed(String message) {

			mHandler.obtainMessage(HANDLER_GET_CARDS_PROGRESS, false)
					.sendToTarget();
			if (TextUtils.isEmpty(message) && !importshow) {
				message = mContext.getString(R.string.card_package_get_error);
			}
			if (!importshow) {
				Utils.showErrorDialog(mContext, mHandler, message);
			}
		}
	}

	/**
	 * Shared card list: replaced by SyncCardsCallback, changed in place by pin, delete, onResume
	 * and SyncCardsCallback2, and read by openedCard; as a static field it outlives any one
	 * instance of the fragment.
	 */
	public static List<HotelGroups.HotelGroup> mCardCollections = new ArrayList<HotelGroups.HotelGroup>();
	private HotelGroups.HotelGroup deleteGroup;

	/**
	 * Starts the SMS scan: shows the top bar with the SMS title, locks adding, clears canDelete
	 * and hands off to getSms. It always returns null; the ids arrive later in smsIdList and
	 * through the handler.
	 */
	public ArrayList<String> analysizeSms() {
		mProgresstitle.setText("扫描短信");
		mTopProgress.setVisibility(View.VISIBLE);
		canDelete = false;
		mBtnAdd.setClickable(false);
		mBtnAdd.setImageResource(R.drawable.cantadd);

		getSms(mHandler);
		return null;
	}

	/**
	 * Sets the scan flags and counters, then reads the inbox body column on a new thread, posting
	 * one progress message per row read and a finish message at the end.
	 */
	private void getSms(final Handler handler) {
		isScanSms = true;
		isScanEmail = false;
		smsLength = 0;
		nowLocal = 0;

		new Thread(new Runnable() {

			@Override
			public void run() {
				Cursor cur = null;
				try {
					// Reading the SMS provider needs the READ_SMS permission; a refused query or a
					// null cursor throws inside the try, which ends the scan early, and the finish
					// message is still sent.
					Uri uri = Uri.parse("content://sms/inbox");
					String[] projection = new String[] { "body" };

					// 初始控制关键字列表
					selectList.clear();
					// The keyword list is rebuilt on every scan because matched keywords are
					// removed from it during the scan.
					selectList.add("喜达屋");
					selectList.add("洲际");
					selectList.add("温德姆");
					selectList.add("雅高");
					selectList.add("希尔顿");
					selectList.add("凯悦");
					selectList.add("万豪");
					selectList.add("香格里拉");
					selectList.add("雷迪森");
					selectList.add("开元");
					selectList.add("金陵");
					selectList.add("格林豪泰");
					selectList.add("华住");
					selectList.add("铂涛");
					selectList.add("布丁");
					selectList.add("如家");
					selectList.add("维尔纳");
					selectList.add("锦江");
					selectList.add("千禧");

					selectList.add("中国国际航空");
					selectList.add("中国南方航空");
					selectList.add("中国东方航空");
					selectList.add("海南航空");
					selectList.add("携程");
					selectList.add("艺龙");
					selectList.add("同程");
					selectList.add("去哪儿");
					selectList.add("一嗨租车");
					selectList.add("神州租车");
					selectList.add("春秋航空");
					selectList.add("吉祥航空");
					selectList.add("国泰航空");
					selectList.add("美国联合航空");
					selectList.add("爱琴海航空");
					selectList.add("美国航空");
					selectList.add("宜必思");
					selectList.add("达美航空");
					selectList.add("汉莎航空");

					selectList.add("法国航空");
					selectList.add("龙腾出行");
					selectList.add("英国航空");
					selectList.add("丽思卡尔顿");
					selectList.add("君澜");
					selectList.add("卡尔森");
					selectList.add("中华航空");
					selectList.add("厦门航空");
					selectList.add("四川航空");

					cur = getActivity().getContentResolver().query(uri,
							projection, null, null, null);
					int index_Body;

					// Cleared on the worker just before reading; the handler reads it only after
					// the finish message.
					smsIdList.clear();
					if (cur.moveToFirst()) {
						index_Body = cur.getColumnIndex("body");
						// The row count is the denominator of the progress percentage, and
						// nowLocal counts rows from 1.
						smsLength = cur.getCount();
						while (true) {
							nowLocal++;
							String strbody = cur.getString(index_Body);

							// Each message is checked against the remaining keywords in list
							// order. The first keyword found is removed and the loop breaks, so a
							// message adds at most one id and a keyword at most one id per scan. A
							// message holding two keywords adds the one earlier in the list, and
							// the other can still match a later message.
							for (int i = 0; i < selectList.size(); i++) {
								if (strbody.contains(selectList.get(i))) {
									// The removed keyword is mapped to its fixed id string by the
									// chain below.
									String key = selectList.remove(i);
									if (key.contains("喜达屋"))
										smsIdList.add("100");
									else if (key.contains("洲际"))
										smsIdList.add("101");
									else if (key.contains("温德姆"))
										smsIdList.add("102");
									else if (key.contains("雅高"))
										smsIdList.add("103");
									else if (key.contains("希尔顿"))
										smsIdList.add("104");
									else if (key.contains("凯悦"))
										smsIdList.add("105");
									else if (key.contains("万豪"))
										smsIdList.add("106");
									else if (key.contains("香格里拉"))
										smsIdList.add("107");
									else if (key.contains("雷迪森"))
										smsIdList.add("118");
									else if (key.contains("开元"))
										smsIdList.add("121");
									else if (key.contains("金陵"))
										smsIdList.add("122");
									else if (key.contains("格林豪泰"))
										smsIdList.add("137");
									else if (key.contains("华住"))
										smsIdList.add("138");
									else if (key.contains("铂涛"))
										smsIdList.add("139");
									else if (key.contains("布丁"))
										smsIdList.add("140");
									else if (key.contains("如家"))
										smsIdList.add("142");
									else if (key.contains("维尔纳"))
										smsIdList.add("144");
									else if (key.contains("锦江"))
										smsIdList.add("150");
									else if (key.contains("千禧"))
										smsIdList.add("169");

									else if (key.contains("中国国际航空"))
										smsIdList.add("267");
									else if (key.contains("中国南方航空"))
										smsIdList.add("268");
									else if (key.contains("中国东方航空"))
										smsIdList.add("269");
									else if (key.contains("海南航空"))
										smsIdList.add("270");
									else if (key.contains("携程"))
										smsIdList.add("271");
									else if (key.contains("艺龙"))
										smsIdList.add("272");
									else if (key.contains("同程"))
										smsIdList.add("273");
									else if (key.contains("去哪儿"))
										smsIdList.add("274");
									else if (key.contains("一嗨租车"))
										smsIdList.add("275");
									else if (key.contains("神州租车"))
										smsIdList.add("276");

									else if (key.contains("春秋航空"))
										smsIdList.add("277");
									else if (key.contains("吉祥航空"))
										smsIdList.add("278");
									else if (key.contains("国泰航空"))
										smsIdList.add("279");
									else if (key.contains("美国联合航空"))
										smsIdList.add("280");
									else if (key.contains("爱琴海航空"))
										smsIdList.add("281");
									else if (key.contains("美国航空"))
										smsIdList.add("282");
									else if (key.contains("宜必思"))
										smsIdList.add("283");
									else if (key.contains("达美航空"))
										smsIdList.add("284");
									else if (key.contains("汉莎航空"))
										smsIdList.add("285");

									else if (key.contains("法国航空"))
										smsIdList.add("286");
									else if (key.contains("龙腾出行"))
										smsIdList.add("287");
									else if (key.contains("英国航空"))
										smsIdList.add("288");
									else if (key.contains("丽思卡尔顿"))
										smsIdList.add("289");
									else if (key.contains("君澜"))
										smsIdList.add("290");
									else if (key.contains("卡尔森"))
										smsIdList.add("291");
									else if (key.contains("中华航空"))
										smsIdList.add("292");
									else if (key.contains("厦门航空"))
										smsIdList.add("293");
									else if (key.contains("四川航空"))
										smsIdList.add("294");

									break;
								}
							}
							// One progress message per row, so an inbox of 500 messages queues 500
							// redraws on the main thread.
							if (handler != null) {
								handler.sendEmptyMessage(HANDLER_REFRESH_PROGRESS_BAR);
							}

							// The cursor is closed here when it runs past the last row; other
							// exits are closed in the finally block below.
							if (!cur.moveToNext()) {
								if (!cur.isClosed()) {
									cur.close();
								}
								break;
							}
						}
					}
				} catch (Exception e) {

				} finally {
					if (cur != null && !cur.isClosed()) {
						cur.close();
					}
				}

				// Sent after the cursor is closed, whether the loop ended normally or by an
				// exception, so the scan reaches its finish step either way.
				if (handler != null) {
					handler.sendEmptyMessage(HANDLER_SMSFINISH_PROGRESS_BAR);
				}
			}
		}).start();

	}
}
