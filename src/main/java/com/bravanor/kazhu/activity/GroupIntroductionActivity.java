/*
 * Shows a hotel group's introduction page, built from intent extras, and lets the user go on to
 * bind a membership card for that group. onCreate reads the group id, name, type, links, image and
 * brand list, labels the intro button by type, and sizes the header image from PullScroll's static
 * dimensions. It then hands the data and the three tab buttons to PullScroll. onResume hides the
 * add button once the group counts as added. That button looks up the group in
 * AddCardActivity.mHotelGroups and passes its member fields to BindCreditCardActivity.
 */
package com.bravanor.kazhu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.adapter.HotelGroupAdapter;
import com.bravanor.kazhu.net.json.HotelGroups;
import com.bravanor.kazhu.util.Utils;
import com.bravanor.kazhu.widget.PullScroll;

import java.util.Iterator;
import java.util.List;

public class GroupIntroductionActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton btnLeft;
	private Button btnAdd;
	private String id;
	private List<HotelGroups.Brand> brandlist;
	/**
	 * The initial "1" is replaced by the grouptype extra in onCreate.
	 */
	private String hoteltype ="1";
	private String hotelname;
	private String desc_url;
	private String hotelTel;
	private String hotelweb;
	private String hotelImg;
	private HotelGroups.HotelGroup addHotelGroup;
	/**
	 * "1" means already added; onResume compares with "1".equals, so a null extra counts as not
	 * added.
	 */
	private String isAdd = "0";
	Button group_btnhotelintro,group_btnbrands,group_btnbenefits;
	RelativeLayout layout_header;
	private TextView tvGroupName;// 集团名称
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		id = getIntent().getStringExtra("groupid");
		hotelname = getIntent().getStringExtra("groupname");
		desc_url = getIntent().getStringExtra("desc");
		hoteltype = getIntent().getStringExtra("grouptype");
		hotelweb = getIntent().getStringExtra("groupweb");
		hotelTel = getIntent().getStringExtra("groupcall");
		hotelImg = getIntent().getStringExtra("img");
		isAdd = getIntent().getStringExtra("isadd");
		brandlist = (List<HotelGroups.Brand>) getIntent().getSerializableExtra("brands");
		setContentView(R.layout.activity_addcardhoteldetail);
		layout_header = (RelativeLayout) findViewById(R.id.layout_header);

		group_btnhotelintro = (Button) findViewById(R.id.group_btnhotelintro);
		// Only type codes "1" to "4" change the label; any other value, including null, keeps the
		// layout's own text.
		if("1".equals(hoteltype)){
			group_btnhotelintro.setText("酒店介绍");
		}else if("2".equals(hoteltype)){
			group_btnhotelintro.setText("集团介绍");
		}else if("3".equals(hoteltype)){
			group_btnhotelintro.setText("公司介绍");
		}else if("4".equals(hoteltype)){
			group_btnhotelintro.setText("网站介绍");
		}
		group_btnbrands = (Button) findViewById(R.id.group_btnbrands);
		group_btnbenefits = (Button) findViewById(R.id.group_btnbenefits);
		ImageView image = (ImageView) findViewById(R.id.image1);
		FrameLayout rela = (FrameLayout) findViewById(R.id.rela);
		PullScroll  pullScroll = (PullScroll) findViewById(R.id.scroll);
		// The image frame is sized to PullScroll.imgWidth by imgHeight, with both values cast to
		// int.
		FrameLayout.LayoutParams params = new FrameLayout
				.LayoutParams((ViewGroup.MarginLayoutParams) new FrameLayout
						.LayoutParams((int)PullScroll.imgWidth, (int)PullScroll.imgHeight));
		image.setLayoutParams(params);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout
				.LayoutParams((ViewGroup.MarginLayoutParams) new RelativeLayout
						.LayoutParams((int)PullScroll.imgWidth, (int)PullScroll.imgHeight));
		// A negative top margin of 115 dp, converted to pixels, pulls the image frame upward.
		layoutParams.setMargins(0, -Utils.dip2px(115), 0, 0);
		rela.setLayoutParams(layoutParams);
		image.setImageMatrix(PullScroll.defaultMatrix);
		pullScroll.setImage(rela);
		pullScroll.set(id,mImageLoader,brandlist,hoteltype);
		pullScroll.addHotelIntro(hotelweb, hotelTel, desc_url);
		pullScroll.setImageSrcFromUrl(hotelImg,image);
		pullScroll.setGroupBtn(group_btnhotelintro,group_btnbrands,group_btnbenefits,layout_header);
		
	}

	@Override
	protected void initViews() {
		btnLeft = (ImageButton)findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);
		btnAdd = (Button)findViewById(R.id.btn_right);
		btnAdd.setOnClickListener(this);
		tvGroupName = (TextView)findViewById(R.id.tv_title);
		tvGroupName.setText(hotelname);
	}

	@Override
	protected void initData() {
	}
	
	@Override
	protected void onResume() {
		// This check runs on every resume, so the button also hides when the static
		// HotelGroupAdapter.isadded is true, not only when the isadd extra is "1".
		if ("1".equals(isAdd) || HotelGroupAdapter.isadded) {
        	btnAdd.setVisibility(View.GONE);
		} else {
        	btnAdd.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			// indexHotels never returns null; with no match, the getters below read a freshly
			// constructed empty group.
			addHotelGroup = indexHotels(AddCardActivity.mHotelGroups);
			Intent bindcard = new Intent(mContext, BindCreditCardActivity.class);
			bindcard.putExtra("hotelid", id);
			bindcard.putExtra("member_findpsw", addHotelGroup.getMember_findpsw());
			bindcard.putExtra("member_findname", addHotelGroup.getMember_findname());
			bindcard.putExtra("member_groupname", addHotelGroup.getName());
			bindcard.putExtra("member_inputnametip", addHotelGroup.getMember_inputname());
			bindcard.putExtra("member_inputpwdtip", addHotelGroup.getMember_inputpsw());
			bindcard.putExtra("member_warn", addHotelGroup.getMember_warn());
			bindcard.putExtra("memberlink", addHotelGroup.getMemberlink());
			// The binding screen is told it was not opened from a detail page.
			bindcard.putExtra("fromdetail", false);
			startActivity(bindcard);
			break;
		}
	}
	/**
	 * 在传入的集团列表中查找 id 与当前集团相同的一项，找不到时返回一个空的集团对象
	 */
	private HotelGroups.HotelGroup indexHotels(List<HotelGroups.HotelGroup> hotelgroups) {
		// When AddCardActivity.mHotelGroups is null, the search is skipped and an empty group is
		// returned.
		if(AddCardActivity.mHotelGroups != null){
			Iterator<HotelGroups.HotelGroup> iterator = hotelgroups.iterator();
			while (iterator.hasNext()) {
				HotelGroups.HotelGroup hg = iterator.next();
				// Ids are compared as strings, and the first matching group wins.
				if (hg.getId().equals(id)) {
					return hg;
				}
			}
		}
		return new HotelGroups.HotelGroup();
	}

}
