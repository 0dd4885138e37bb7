/*
 * Binds a list of exchange detail rows. Each row shows one or two type names joined by an inline
 * arrow icon, a mileage figure with its unit, and an optional note. Rows reuse inflated views
 * through a ViewHolder kept in the view's tag. setDetails swaps the backing list, which getCount
 * reads and so must not be null. Whether a row is exchangeable decides both the text colours and
 * which arrow image is drawn.
 */
package com.bravanor.kazhu.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.net.json.MilesExchanges;
import com.bravanor.kazhu.util.ResourceUtil;

import java.util.List;

public class AirExchangeDetailAdapter extends BaseAdapter {
	
	private Context context;
	private List<MilesExchanges.MileExchange.MileExchangeDetails> details;
	private LayoutInflater li;
	
	public AirExchangeDetailAdapter(Context context,List<MilesExchanges.MileExchange.MileExchangeDetails> details){
		
		this.context = context;
		this.details = details;
		li = LayoutInflater.from(this.context);
	}
	
	
	/**
	 * Redrawing happens through notifyDataSetChanged, which makes the list call getView again for
	 * its visible rows.
	 */
	public void setDetails(List<MilesExchanges.MileExchange.MileExchangeDetails> details){
		this.details = details;
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		return details.size();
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
		
		MilesExchanges.MileExchange.MileExchangeDetails med = details.get(pos);
		
		ViewHolder vh ;
		if(convertView==null){
			
			vh=new ViewHolder();
			convertView = li.inflate(R.layout.item_air_exchange_detail, null);
			vh.airlinetype = (TextView)convertView.findViewById(R.id.airlinetype);
			vh.miles=(TextView)convertView.findViewById(R.id.miles);
			vh.comment = (TextView)convertView.findViewById(R.id.comment);
			vh.milesUnit = (TextView) convertView.findViewById(R.id.milesUnit);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		vh.miles.setText(med.getMileages());
		
		// An empty comment hides the note with GONE, so it takes no space; any other value,
		// whitespace included, is shown.
		if(!"".equals(med.getComment())){
			vh.comment.setVisibility(View.VISIBLE);
			vh.comment.setText(med.getComment());
		}else{
			vh.comment.setVisibility(View.GONE);
		}
		
		Drawable arrow;
		// Only the exact string "1" counts as exchangeable; every other value, null included, gets
		// the gray styling and the gray arrow.
		if("1".equals(med.getIf_exchangeable())){
			
			vh.airlinetype.setTextColor(ResourceUtil.praseColor("#313131"));
			vh.miles.setTextColor(context.getResources().getColor(R.color.orange));
			vh.milesUnit.setTextColor(ResourceUtil.praseColor("#8A8A8A"));
			arrow = context.getResources().getDrawable(R.drawable.arrows_reded);
			
		}else{
			vh.airlinetype.setTextColor(ResourceUtil.praseColor("#D7D7D7"));
			vh.miles.setTextColor(ResourceUtil.praseColor("#D7D7D7"));
			vh.milesUnit.setTextColor(ResourceUtil.praseColor("#D7D7D7"));
			arrow = context.getResources().getDrawable(R.drawable.arrows_grayed);
		}
		
		// A drawable's bounds start empty, so without this the span would have zero size; the
		// arrow is given its intrinsic size.
		arrow.setBounds(0,0,arrow.getIntrinsicWidth(),arrow.getIntrinsicHeight());
		ImageSpan imgSpan = new ImageSpan(arrow, ImageSpan.ALIGN_BASELINE);
        // The span covers the four characters "icon" after the first space. With type name "AB"
        // the text is "AB icon ", and the span runs from index 3 to 2 + 5 = 7, so the arrow shows
        // with one space on each side.
        SpannableString spanString = new SpannableString(med.getType_name()+" icon ");
       
        //两个名称之间有箭头
        if(!"".equals(med.getType_name_two())){
        	spanString.setSpan(imgSpan, med.getType_name().length()+1, med.getType_name().length()+" icon".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	vh.airlinetype.setText(spanString);
	        vh.airlinetype.append(med.getType_name_two());
        }
        //只有一个名称，只显示一个名称就可以了
        else{
        	// With no second name the plain first name is set, which also drops any span a
        	// recycled row carried.
        	vh.airlinetype.setText(med.getType_name());
        }
		
		return convertView;
	}
	
	private class ViewHolder{
		
		TextView airlinetype;
		TextView miles;
		TextView comment;
		TextView milesUnit;
	}

}
