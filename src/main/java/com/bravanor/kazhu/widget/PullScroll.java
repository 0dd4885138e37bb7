/*
 * A ScrollView that inflates a brand page with a header image, an intro panel and a brand list,
 * stretches the header image when pulled down at the top, and switches between an intro tab and a
 * brand tab. The host must call set, setImage and setGroupBtn before the view is scrolled, touched
 * or refreshed, because they supply the image loader, the overlay image and the second set of tab
 * buttons and header. Tab clicks go through onClick, and the brand tab fetches data through
 * HotelApi. That callback posts messages to MyHandler, which toggles the progress layout and
 * builds rows with addBrandData. setImageSrcFromUrl fits the loaded bitmap to the header and
 * stores that matrix in defaultMatrix, which onTouchEvent restores when the finger lifts.
 */
package com.bravanor.kazhu.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.CardHotelDetailsActivity;
import com.bravanor.kazhu.activity.WebViewActivity;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.HotelApi;
import com.bravanor.kazhu.net.json.GetBrandData;
import com.bravanor.kazhu.net.json.HotelGroups;
import com.bravanor.kazhu.util.ResourceUtil;
import com.bravanor.kazhu.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class PullScroll extends ScrollView implements View.OnClickListener {
	private Context context;
	private Button btnHotelintro, group_btnhotelintro;
	private Button btnBrands, group_btnbrands;
	private Button btnBenefit, group_btnbenefits;
	private Button btnTele, btnCancel;
	private RelativeLayout mLayoutprogress;
	private LinearLayout brandsLinear;
	private LinearLayout hotelIntroLayout;
	private TextView hotelGroupIntro;
    private LinearLayout lltele;
	private RelativeLayout layout_header;
	private EditText officalWeb, officalTel;
	/**
	 * Scroll offset in pixels (115 dp) at which the overlay image appears; the intro tab also
	 * scrolls back to this offset.
	 */
	private int scrollBound = Utils.dip2px(115);
	/**
	 * Set to MODE_DRAG on finger down and cleared when a second finger lifts; only in MODE_DRAG
	 * does a move stretch the image or apply the bottom limit.
	 */
	private int mode = 0;
	private float startX, startY;
	public static final int MODE_DRAG = 1;
	/**
	 * matrix is applied to topImage; currentMatrix snapshots it at finger down, so each move
	 * rescales from the snapshot instead of compounding earlier moves.
	 */
	private Matrix matrix = new Matrix();
	private Matrix currentMatrix = new Matrix();
	/**
	 * Static, so every instance shares the header size; init resets it to 150 dp high and the full
	 * screen width.
	 */
	public static float imgHeight;
	public static float imgWidth;
	private int displayWidth;
	private int displayHeight;
    private FrameLayout outImage;
	private ImageView topImage;
	private boolean canScroll = true;
    private String mId = "";
    private String type = "";
	private ImageLoader mImageLoader;
    private List<HotelGroups.Brand> brandlist;
    /**
     * Brand details from the last successful fetch; while this list is empty, the brand tab sends
     * a request.
     */
    private List<HotelGroups.Brand> mBrandData = new ArrayList<HotelGroups.Brand>();
    /**
     * Message codes for MyHandler: toggle the progress layout (obj is a Boolean), build the brand
     * rows, and show the no-brands toast.
     */
    private static final int HANDLER_GET_BRAND_PROGRESS = 1;
    private static final int HANDLER_ADDDATA_BRAND = 2;
    private static final int HANDLER_NO_BRANDDATA = 3;
    private MyHandler mHandler;
    private boolean isFirstLoad = true;
    /**
     * Top of the visible window frame in pixels, used as the status bar height; it stays 0 until
     * the first draw.
     */
    private int notifyHeight = 0;
    int hotelIntroLayoutHeight;
    private boolean isSelected = true;//默认选中的是酒店介绍
    /**
     * Blocks a second brand request while one is pending; volatile so the reset made in the
     * callback is visible to the click handler.
     */
    private volatile boolean isLoadingBrand = false;

    public PullScroll(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public PullScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * Needs an Activity context, because it casts context to read the display size; inflates the
	 * page and wires the intro views and tab buttons to onClick.
	 */
	private void init() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;
		View rootView = inflate(context, R.layout.pullscrollview, null);
		addView(rootView);
		topImage = (ImageView) rootView.findViewById(R.id.image);
		topImage.setImageMatrix(matrix);
		// The header's current image matrix becomes the reset state until setImageSrcFromUrl
		// replaces it with a fitted one.
		defaultMatrix.set(topImage.getImageMatrix());
		imgHeight = Utils.dip2px(150);
		imgWidth = displayWidth;
		FrameLayout.LayoutParams relativeLayout = new FrameLayout.LayoutParams(
				(int) imgWidth, (int) imgHeight);
		topImage.setLayoutParams(relativeLayout);
		brandsLinear = (LinearLayout) rootView.findViewById(R.id.brandlist);
		hotelIntroLayout = (LinearLayout) rootView
				.findViewById(R.id.llhotelintro);
		officalWeb = (EditText) rootView.findViewById(R.id.officalweb);
		officalWeb.setCursorVisible(false);
		officalWeb.setOnClickListener(this);
		officalTel = (EditText) rootView.findViewById(R.id.officaltele);
		officalTel.setCursorVisible(false);
		officalTel.setOnClickListener(this);
		hotelGroupIntro = (TextView) rootView.findViewById(R.id.hotelgroupintro);
		btnHotelintro = (Button) rootView.findViewById(R.id.btnhotelintro);
		btnHotelintro.setOnClickListener(this);
		btnBrands = (Button) rootView.findViewById(R.id.btnbrands);
		btnBrands.setOnClickListener(this);
		btnBenefit = (Button) rootView.findViewById(R.id.btnbenefits);
		btnBenefit.setOnClickListener(this);
        lltele = (LinearLayout) findViewById(R.id.ll_tele);
        btnTele = (Button) findViewById(R.id.btn_phone);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        mLayoutprogress = (RelativeLayout) findViewById(R.id.layout_progress);
        mLayoutprogress.setVisibility(View.GONE);
        // The no-argument Handler binds to the looper of the thread that builds the view, so brand
        // callback messages run on that thread.
        mHandler = new MyHandler();
	}

	public static Matrix defaultMatrix = new Matrix();// 用于从新刷新图片

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
            //只在首次绘制时记录介绍区高度和状态栏高度
            if (isFirstLoad) {
                hotelIntroLayoutHeight = hotelIntroLayout.getHeight();
                notifyHeight = getStatusBarHeight();
                isFirstLoad = false;
            }
    }
    /**
     * Repaints both tab sets from isSelected: the chosen tab gets clickbg with orange text and the
     * other gets noclickbg with white text. The group_ buttons come from setGroupBtn, which must
     * run first.
     */
    public void refresh() {
		if(isSelected) {//酒店介绍
			btnHotelintro.setBackgroundResource(R.drawable.clickbg);
			btnHotelintro
					.setTextColor(ResourceUtil.getColor(R.color.orange));
			btnBrands.setBackgroundResource(R.drawable.noclickbg);
			btnBrands.setTextColor(ResourceUtil.getColor(R.color.white));
			group_btnhotelintro.setBackgroundResource(R.drawable.clickbg);
			group_btnhotelintro.setTextColor(ResourceUtil
					.getColor(R.color.orange));
			group_btnbrands.setBackgroundResource(R.drawable.noclickbg);
			group_btnbrands.setTextColor(ResourceUtil.getColor(R.color.white));
		} else {//子品牌
			btnHotelintro.setBackgroundResource(R.drawable.noclickbg);
			btnHotelintro.setTextColor(ResourceUtil.getColor(R.color.white));
			btnBrands.setBackgroundResource(R.drawable.clickbg);
			btnBrands.setTextColor(ResourceUtil.getColor(R.color.orange));
			group_btnhotelintro.setBackgroundResource(R.drawable.noclickbg);
			group_btnhotelintro
					.setTextColor(ResourceUtil.getColor(R.color.white));
			group_btnbrands.setBackgroundResource(R.drawable.clickbg);
			group_btnbrands.setTextColor(ResourceUtil.getColor(R.color.orange));
		}
	}

	/**
	 * Stores the id used by the brand request, the loader used for logos and the header, and the
	 * list that supplies brand names and logos by index. The type code picks the intro tab label;
	 * any other value keeps the label from the layout.
	 */
	public void set(String mId, ImageLoader mImageLoader, List<HotelGroups.Brand> brandlist,
                    String type) {
		this.mId = mId;
		this.mImageLoader = mImageLoader;
        this.brandlist = brandlist;
		if ("1".equals(type)) {
			btnHotelintro.setText("酒店介绍");
		} else if("2".equals(type)) {
			btnHotelintro.setText("集团介绍");
		} else if ("3".equals(type)) {
			btnHotelintro.setText("公司介绍");
		} else if ("4".equals(type)) {
			btnHotelintro.setText("网站介绍");
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Example: if scrollBound is 230 px, scrolling to t = 240 shows the overlay and scrolling
		// back to 200 hides it.
		if (t >= scrollBound) {
			outImage.setVisibility(VISIBLE);
		} else {
			outImage.setVisibility(INVISIBLE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean visible = true;
		float endY;
		float dy; // 移动的距离
		float s; // 缩放的比例
		// Masking removes the pointer index, so multi-touch actions match the cases below.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mode = MODE_DRAG;
			currentMatrix.set(topImage.getImageMatrix());
			startX = ev.getX();
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = 0;
			break;
		// On release, the header gets back its original size and the fitted defaultMatrix, and the
		// event is returned as handled without reaching ScrollView.
		case MotionEvent.ACTION_UP:
			FrameLayout.LayoutParams relativeLayout = new FrameLayout.LayoutParams((int)imgWidth, (int)imgHeight);
			topImage.setLayoutParams(relativeLayout);
			matrix.set(defaultMatrix);
			topImage.setImageMatrix(matrix);
			return visible;
		case MotionEvent.ACTION_MOVE:
			if (mode == MODE_DRAG) {
				endY = ev.getY();
				dy = endY - startY;
                matrix.set(currentMatrix);
				// The scale grows by a quarter of the drag distance. Example: imgHeight 300 px and
				// a 200 px downward drag give s = (50 + 300) / 300 ≈ 1.17, so the image becomes
				// about 350 px high.
				s = (dy / 4 + imgHeight) / imgHeight;
				if (dy > 0 && this.getScrollY() == 0) {//判断下滑距离和scrollview是否to top
					canScroll = false;
					relativeLayout = new FrameLayout.LayoutParams(
							(int) (imgWidth * s), (int) (imgHeight * s));
					topImage.setLayoutParams(relativeLayout);
					// The pivot sits at the horizontal center of the top edge, so the image grows
					// downward and evenly to both sides.
					matrix.postScale(s, s, imgWidth / 2, 0);
					topImage.setImageMatrix(matrix);
				} else {
					canScroll = true;
                    // Applies only on the intro tab and only to upward drags. Example: image 300 +
                    // header 100 + intro 1500 − screen 1920 + status bar 50 = 30, so once scrollY
                    // reaches 30 each further move is consumed.
                    if(isSelected && dy < 0 && topImage.getHeight() +
                            layout_header.getHeight() + hotelIntroLayoutHeight - displayHeight
                                    + notifyHeight <= getScrollY()) {
                        /*
                        TopImage.height+layout_header.height+hotelIntroLayoutHeight是
                        scrollview滑动到底部时的getHeight, -displayHeight是将滚动条拉倒底部时的detHeight
                        减去+notifyHeight后停止滚动
                        */
                        return visible;
                    } else {
                        return super.onTouchEvent(ev);
                    }
				}
			}
			break;
		}
		// Reached for finger down, pointer up and moves outside drag mode; canScroll is false only
		// after a pull-down stretch, until a later move sets it again.
		if (canScroll)
			visible = super.onTouchEvent(ev);
		return visible;
	}

	/**
	 * Supplies the overlay that onScrollChanged shows and hides; it must be set before the first
	 * scroll.
	 */
	public void setImage(FrameLayout image) {
		this.outImage = image;
	}

    /**
     * 设置官网地址和品牌介绍
     *
     * @param officalweb
     * @param tel
     * @param brandintro
     */
    public void addHotelIntro(String officalweb, String tel, String brandintro) {
        officalWeb.setText(officalweb);
        officalTel.setText(tel);
        hotelGroupIntro.setText(brandintro);
    }

    /**
     * 动态添加子品牌介绍
     *
     * @param brandDatas
     * @param mImageLoader
     */
    public void addBrandData(List<HotelGroups.Brand> brandDatas, ImageLoader mImageLoader) {
        // Descriptions come from brandDatas, and names and logos come from brandlist at the same
        // index, so the two lists are read side by side; rows are added to brandsLinear without
        // clearing it first.
        for (int i = 0; i < brandDatas.size(); i++) {
            View dynamicView = inflate(context,
                    R.layout.item_childbrand, null);
            HotelGroups.Brand brandData = brandDatas.get(i);
            ViewHolder holder = new ViewHolder();
            holder.brandicon = (ImageView) dynamicView
                    .findViewById(R.id.brandlogo);
            holder.brandname = (TextView) dynamicView
                    .findViewById(R.id.brandname);
            holder.brandintro = (TextView) dynamicView
                    .findViewById(R.id.brandintro);
            holder.bottomline = (ImageView) dynamicView
                    .findViewById(R.id.line);
            holder.brandintro.setText(brandData.getDesc());
            // Without brandlist, a row shows only its description.
            if (brandlist != null) {
                HotelGroups.Brand brandi = brandlist.get(i);
                holder.brandname.setText(brandi.getName());
                mImageLoader.displayImage(brandi.getLogo(),
                        holder.brandicon);
            }
            brandsLinear.addView(dynamicView);
            // The last row hides its divider. Example: three brands show lines under rows 0 and 1
            // only.
            if (i == brandDatas.size() - 1) {
                holder.bottomline.setVisibility(View.GONE);
            } else {
                holder.bottomline.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holds one row's views while addBrandData fills them; it is not kept after the row is added.
     */
    class ViewHolder {
        ImageView bottomline;
        ImageView brandicon;
        TextView brandname;
        TextView brandintro;
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.btnhotelintro:
		case R.id.group_btnhotelintro:
            officalWeb.setClickable(true);
            officalTel.setClickable(true);
            hotelIntroLayout.setVisibility(View.VISIBLE);
            brandsLinear.setVisibility(View.INVISIBLE);
            // When switching from the brand tab, a scroll past scrollBound jumps back to exactly
            // scrollBound before the tabs are repainted.
            if(!isSelected) {
                if(this.getScrollY() >= scrollBound) {
                    this.scrollTo(0, scrollBound);
                }
                isSelected = true;
                refresh();
            }
			break;
        case R.id.btnbrands:
		case R.id.group_btnbrands:
            TCAgent.onEvent(context, "卡包", "品牌介绍-子品牌");
            // The contact fields stop taking clicks while the intro panel is hidden.
            officalWeb.setClickable(false);
            officalTel.setClickable(false);
            hotelIntroLayout.setVisibility(View.INVISIBLE);
            // Brand data is fetched only while the cached list is empty and no request is
            // pending. A successful response with no brands therefore refetches on every click.
            if (mBrandData.size() == 0) {
                if (isLoadingBrand) {
                    break;
                }
                isLoadingBrand = true;
                mHandler.obtainMessage(HANDLER_GET_BRAND_PROGRESS, true).sendToTarget();
                HotelApi api = new HotelApi();
                api.GetDataBrand(mId, new GetBrandDataCallBack());
            } else {
                brandsLinear.setVisibility(View.VISIBLE);
            }
            if(isSelected) {
                isSelected=false;
                refresh();
            }
			break;
        case R.id.btnbenefits:
		case R.id.group_btnbenefits:
            officalWeb.setClickable(false);
            officalTel.setClickable(false);
            TCAgent.onEvent(context, "卡包", "品牌介绍-积分攻略");
            // Opens WebViewActivity on the address in the static
            // CardHotelDetailsActivity.scoreDetail.
            Intent it = new Intent(context, WebViewActivity.class);
            it.setData(Uri.parse(CardHotelDetailsActivity.scoreDetail));
            context.startActivity(it);
			break;
            case R.id.ll_tele:
                lltele.setVisibility(View.GONE);
                break;
            case R.id.btn_phone:
                // Dials only when the phone field has text; the phone panel is hidden in both
                // cases.
                if (!officalTel.getText().toString().equals("")) {
                    Intent phoneintent1 = new Intent(Intent.ACTION_CALL, Uri.parse(
                            "tel:" + officalTel.getText().toString()));
                    context.startActivity(phoneintent1);
                }
                lltele.setVisibility(View.GONE);
                break;
            case R.id.officaltele:
                // Tapping the phone field asks for confirmation first, then places the call with
                // the same empty-text check.
                new AlertDialog.Builder(context)
                        .setTitle(R.string.dialog_title_tip)
                        .setMessage("您确定拨打电话:"+officalTel.getText().toString()+" 吗？")
                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!officalTel.getText().toString().equals("")) {
                                    Intent phoneintent = new Intent(Intent.ACTION_CALL, Uri.parse(
                                            "tel:" + officalTel.getText().toString()));
                                    context.startActivity(phoneintent);
                                }
                            }
                        })
                        .setNegativeButton(R.string.button_cancel, null).create().show();
                break;
            case R.id.officalweb:
                // The field text becomes the data URI for WebViewActivity; empty text opens
                // nothing.
                if (!officalWeb.getText().toString().equals("")) {
                    Intent webintent = new Intent(context, WebViewActivity.class);
                    webintent.setData(Uri.parse(officalWeb.getText().toString()));
                    context.startActivity(webintent);
                }
                break;
		}
	}

	/**
	 * 加载图片
	 * 
	 * @param url
	 */
	public void setImageSrcFromUrl(String url, final ImageView groupImage) {
        // Uses the loader given to set. Only the completion callback acts, so a failed or
        // cancelled load, or a null bitmap, leaves both images unchanged.
        mImageLoader.loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
                if (null != bmp) {
                    // Separate x and y factors stretch the bitmap to exactly the header size.
                    // Example: width 1080 px, header 300 px high and a 540 × 200 bitmap give s = 2
                    // and h = 1.5.
                    float s = (float) imgWidth / bmp.getWidth();
                    float h = (float) Utils.dip2px(150) / bmp.getHeight();
                    // setScale replaces the existing matrix, so each load starts from this fit.
                    matrix.setScale(s, h, 0, 0);
                    topImage.setImageMatrix(matrix);
                    // defaultMatrix is static, so this fit becomes the release reset for
                    // onTouchEvent in every instance.
                    defaultMatrix.set(topImage.getImageMatrix());
                    topImage.setImageBitmap(bmp);
                    // The overlay image gets the same matrix and bitmap, so it matches the header.
                    groupImage.setImageMatrix(defaultMatrix);
                    groupImage.setImageBitmap(bmp);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

	/**
	 * The second set of tab buttons uses this view's onClick, so both sets switch tabs the same
	 * way; the height of layoutHeader enters the bottom limit in onTouchEvent.
	 */
	public void setGroupBtn(Button group_btnhotelintro, Button group_btnbrands, Button group_btnbenefits, RelativeLayout layoutHeader) {
		this.group_btnhotelintro = group_btnhotelintro;
		this.group_btnhotelintro.setOnClickListener(this);
		this.group_btnbrands = group_btnbrands;
		this.group_btnbrands.setOnClickListener(this);
		this.group_btnbenefits = group_btnbenefits;
		this.group_btnbenefits.setOnClickListener(this);
		this.layout_header = layoutHeader;
	}

    /**
     * Callback for the brand request; it changes views only through mHandler messages.
     */
    class GetBrandDataCallBack extends ApiRequestImpl<GetBrandData> {

        @Override
        public TypeReference<GetBrandData> getTypeReference() {
            return new TypeReference<GetBrandData>() {
            };
        }

        @Override
        public void onSuccess(GetBrandData response) {
            // The hide-progress message is posted before the add-rows message, so brandsLinear
            // becomes visible and then gets filled, in that order on the handler.
            mHandler.obtainMessage(HANDLER_GET_BRAND_PROGRESS, false).sendToTarget();
            mBrandData = response.getBrands();
            isLoadingBrand = false;
            mHandler.sendEmptyMessage(HANDLER_ADDDATA_BRAND);
        }

        @Override
        public void onFailed(String error) {
            isLoadingBrand = false;
            mHandler.obtainMessage(HANDLER_GET_BRAND_PROGRESS, false).sendToTarget();

            // An empty error gets a default retry message; the server's no-brands message shows a
            // toast instead of the error dialog.
            if (TextUtils.isEmpty(error)) {
                error = "获取子品牌介绍失败,请重试！";
            } else if (error.equals("没有旗下品牌")) {
                mHandler.sendEmptyMessage(HANDLER_NO_BRANDDATA);
                return;
            }
            Utils.showErrorDialog(context, mHandler, error);
        }

    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_GET_BRAND_PROGRESS:
                    // obj carries the Boolean sent with the message: true shows the progress
                    // layout and hides the list, false does the opposite.
                    boolean show = (Boolean) msg.obj;
                    if (show) {
                        mLayoutprogress.setVisibility(View.VISIBLE);
                        brandsLinear.setVisibility(View.GONE);
                    } else {
                        mLayoutprogress.setVisibility(View.GONE);
                        brandsLinear.setVisibility(View.VISIBLE);
                    }
                    break;
                case HANDLER_ADDDATA_BRAND:
                    addBrandData(mBrandData, mImageLoader);
                    break;

                case HANDLER_NO_BRANDDATA:
                    Toast.makeText(context, "暂无子品牌", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the top of the window's visible frame, the height the status bar covers; it needs an
     * Activity context.
     */
    private int getStatusBarHeight() {
        Rect r = new Rect();
        ((Activity)(context)).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        return r.top;
    }

}
