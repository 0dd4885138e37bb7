/*
 * Fills the airline list rows with the airline name, a frequency text, a coloured circle behind
 * the airline logo, and either the member's mileage figures or a prompt to bind a membership. The
 * bound flag picks one of two states inside the same inflated row. Each branch sets the visibility
 * of every view it depends on, so a recycled row never keeps views from the other state. Logos
 * load asynchronously through the ImageLoader passed to the constructor, and setBrandPoints
 * replaces the list and triggers a redraw.
 */
package com.bravanor.kazhu.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.net.json.MilesExchanges;
import com.bravanor.kazhu.util.ResourceUtil;
import com.bravanor.kazhu.util.Utils;
import com.bravanor.kazhu.widget.DrawColorCircle;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AirExchangeListAdapter extends BaseAdapter{
	
	private Context context;
	private List<MilesExchanges.MileExchange> airlines;
	private LayoutInflater li;
	protected ImageLoader mImageLoader = null;
	private Drawable grayplane;
	private Drawable redplane;
	private Drawable greenplane;
	
	/**
	 * The list and loader must be non-null: getCount reads the list, and getView calls the loader
	 * for every row.
	 */
	public AirExchangeListAdapter(Context context, List<MilesExchanges.MileExchange> airlines,ImageLoader imageLoader){
		
		this.context = context;
		this.airlines = airlines;
		li = LayoutInflater.from(this.context);
		this.mImageLoader = imageLoader;
		grayplane = this.context.getResources().getDrawable(R.drawable.plane_gray);
		redplane = this.context.getResources().getDrawable(R.drawable.plane_red);
		greenplane = this.context.getResources().getDrawable(R.drawable.plane_green);
	}
	
	public void setBrandPoints(List<MilesExchanges.MileExchange> airlines){
		this.airlines = airlines;
		
		notifyDataSetChanged();
	}
	

	@Override
	public int getCount() {
		return airlines.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		
		MilesExchanges.MileExchange me = airlines.get(pos);
		ViewHolder vh ;
		if(convertView==null){
			
			vh=new ViewHolder();
			convertView = li.inflate(R.layout.item_air_exchange_list, null);
			vh.tv_AirlineName = (TextView)convertView.findViewById(R.id.listitem_exchange_airlinename);
			vh.tv_AirNum = (TextView)convertView.findViewById(R.id.listitem_exchange_airlinenum);
			vh.planeicon = (ImageView) convertView.findViewById(R.id.planeicon);
			vh.tv_Mileage=(TextView)convertView.findViewById(R.id.listitem_exchange_firstcontent);
			vh.tv_UpMileage=(TextView)convertView.findViewById(R.id.listitem_exchange_SecContent);
			vh.tv_firsttitle = (TextView)convertView.findViewById(R.id.listitem_exchange_firsttitle);
			vh.tv_sectitlte = (TextView)convertView.findViewById(R.id.listitem_exchange_SecTitle);
			vh.tv_firstend=(TextView)convertView.findViewById(R.id.listitem_exchange_firstend);
			vh.tv_secend=(TextView)convertView.findViewById(R.id.listitem_exchange_Secend);
			vh.arrowRight=(ImageView)convertView.findViewById(R.id.arrowright);
			vh.tv_CardLevel=(TextView)convertView.findViewById(R.id.listitem_unbindtips);
			vh.bg=(DrawColorCircle)convertView.findViewById(R.id.groupiconbg);
			vh.iv_AirlineIcon=(ImageView)convertView.findViewById(R.id.groupicon);
			
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		vh.tv_AirlineName.setText(me.getName());
		vh.bg.setWidth(Utils.dip2px(60f));
		vh.tv_AirNum.setText(me.getFreq_text());
		
		// Only the exact string "1" counts as bound; any other value, null included, shows the
		// unbound prompt.
		if("1".equals(me.getIf_binded())){
			
			vh.planeicon.setVisibility(View.GONE);
			// Bound rows show the card level in the same view that unbound rows use for the bind
			// prompt, so both branches must set its text.
			vh.tv_CardLevel.setText(me.getCard_mileageslevel());
			
			vh.tv_Mileage.setVisibility(View.VISIBLE);
			vh.tv_UpMileage.setVisibility(View.VISIBLE);
			vh.arrowRight.setVisibility(View.VISIBLE);
			vh.tv_firsttitle.setVisibility(View.VISIBLE);
			vh.tv_firstend.setVisibility(View.VISIBLE);
			vh.tv_secend.setVisibility(View.VISIBLE);
			vh.tv_sectitlte.setVisibility(View.VISIBLE);
			
			vh.tv_Mileage.setText(me.getLeast_mileages());
			vh.tv_UpMileage.setText(me.getLeast_upmileages());
			
			// Bound rows take the airline's own colour string for the circle, while unbound rows
			// use a fixed gray.
			vh.bg.setPaintColor(ResourceUtil.praseColor(me.getColor()));
			
		}else{
			
			vh.planeicon.setVisibility(View.VISIBLE);
			vh.arrowRight.setVisibility(View.GONE);
			
			// if_more picks the plane tint: "3" gives red, "2" gives green, and anything else,
			// null included, gives gray.
			if("3".equals(me.getIf_more())){
				
				vh.planeicon.setImageResource(R.drawable.plane_red);
			}else if("2".equals(me.getIf_more())){
				
				vh.planeicon.setImageResource(R.drawable.plane_green);
			}else{
				
				vh.planeicon.setImageResource(R.drawable.plane_gray);
			}
			
			vh.tv_CardLevel.setText("绑定航空会员，查看积分兑换信息！");
			// These six views are hidden rather than cleared so the prompt fills the row; the
			// bound branch turns all six back on, together with the right arrow.
			vh.tv_Mileage.setVisibility(View.GONE);
			vh.tv_UpMileage.setVisibility(View.GONE);
			vh.tv_firsttitle.setVisibility(View.GONE);
			vh.tv_firstend.setVisibility(View.GONE);
			vh.tv_secend.setVisibility(View.GONE);
			vh.tv_sectitlte.setVisibility(View.GONE);
			vh.bg.setPaintColor(ResourceUtil.praseColor("#D7D7D7"));
		}
		
		// With an empty logo no image is requested, so the icon left from the previous airline
		// the recycled row showed is cleared.
		if(!"".equals(me.getLogo())){
			
			// Universal Image Loader ties each load to its ImageView, so on a recycled row the new
			// request supersedes the one for the airline shown before.
			mImageLoader.displayImage(me.getLogo(), vh.iv_AirlineIcon);
		}else{
			mImageLoader.cancelDisplayTask(vh.iv_AirlineIcon);
			vh.iv_AirlineIcon.setImageDrawable(null);
		}

		return convertView;
	}
	
	/**
	 * Holds the row's child views after the first inflate, so rebinding skips findViewById; it is
	 * stored as the row view's tag.
	 */
	private class ViewHolder{
		
		TextView tv_AirlineName;
		TextView tv_AirNum;
		ImageView planeicon;
		TextView tv_Mileage;
		TextView tv_UpMileage;
		TextView tv_firsttitle;
		TextView tv_sectitlte;
		TextView tv_firstend;
		TextView tv_secend;
		ImageView arrowRight;
		TextView tv_CardLevel;
		DrawColorCircle bg;
		ImageView iv_AirlineIcon;
	}
}
