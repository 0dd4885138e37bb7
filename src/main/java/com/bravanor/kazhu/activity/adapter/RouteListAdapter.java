/*
 * Feeds a list of routes, inflating item_route only when no recycled view is passed in and caching
 * its widgets in a ViewHolder stored as the view's tag. On every bind, getView reads the route at
 * the previous position and compares its year and month with the current route to decide which
 * header parts to show. Only adjacent rows are compared, so routes of one month share a header
 * only when the list keeps them next to each other. setRoutes replaces the list and triggers a
 * redraw, and a null list gives zero rows.
 */
package com.bravanor.kazhu.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.net.json.GetRoutes.Route;

import java.util.List;

/**
 * Lists routes and hides the year or the whole year/month header when a row shares them with the
 * row just above it.
 */
public class RouteListAdapter extends BaseAdapter{
    private List<Route> mRoutes = null;

    private Context mContext = null;

    private LayoutInflater mInflater = null;
    
    /**
     * Route of the row at the previous position; compared against the current one to decide header
     * visibility.
     */
    private Route preRoute;
    
    private int index = -1;

    public RouteListAdapter(Context context, List<Route> routes) {
        super();
        mContext = context;
        mRoutes = routes;
        mInflater = LayoutInflater.from(mContext);
    }
    
    public void setRoutes(List<Route> routes) {
        mRoutes = routes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list never calls getItem or getView in that state.
        return mRoutes==null ? 0 : mRoutes.size();
    }

    @Override
    public Route getItem(int position) {
        // Throws for a position outside the list, but callers stay within getCount.
        return mRoutes==null ? null : mRoutes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever setRoutes reorders or replaces the
        // data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       
        // Compares against the row at the previous position; position 0 has none.
        preRoute = position > 0 ? getItem(position - 1) : null;
        final Route route = getItem(position);
       
        ViewHolder holder;
        // A null convertView means a new row: inflate it once, look up each widget and keep the
        // holder on the view so later binds skip findViewById.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_route,null);
            holder.toplayout = (LinearLayout) convertView.findViewById(R.id.toplayout);
            holder.routeyear = (TextView) convertView.findViewById(R.id.routeyear);
            holder.routemonth = (TextView) convertView.findViewById(R.id.routemonth);
            holder.routeday = (TextView) convertView.findViewById(R.id.routeday);
            holder.routetime = (TextView) convertView.findViewById(R.id.routetime);
            holder.routestartplace = (TextView) convertView.findViewById(R.id.routestartplace);
            holder.routesupplier = (TextView) convertView.findViewById(R.id.routesupplier);
            holder.datebell = (ImageView) convertView.findViewById(R.id.datebell);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        
      // INVISIBLE keeps the year label's space in the layout. Example: a row with year "2020"
      // under another "2020" hides its year, while a row with "2021" under "2020" shows it.
      if(preRoute!=null&&preRoute.getYear().equals(route.getYear())){
          holder.routeyear.setVisibility(View.INVISIBLE);
        }else{
           
            // Both branches set visibility because a recycled view keeps whatever state its last
            // row left.
            holder.routeyear.setVisibility(View.VISIBLE);
        }
      // GONE removes the header and its space, but only when year and month both match. The same
      // year with a different month keeps the header with the year hidden by the step above.
      if(preRoute!=null&&preRoute.getYear().equals(route.getYear())&&preRoute.getMonth().equals(route.getMonth())){
           
          holder.toplayout.setVisibility(View.GONE);
        }else{
          holder.toplayout.setVisibility(View.VISIBLE);
        }
        // Texts are filled even when hidden, so a recycled row is complete whenever its header
        // becomes visible again.
        holder.routeyear.setText(route.getYear());
        holder.routemonth.setText(route.getMonth());
        holder.routeday.setText(route.getDay());
        holder.routetime.setText(route.getTime());
        holder.routestartplace.setText(route.getStart_place());
        holder.routesupplier.setText(route.getSupplier());
        // Sets the icon when the flag is "0" and clears it otherwise.
        if("0".equals(route.getIsadddate())){
          holder.datebell.setImageResource(R.drawable.about_logo);
        }else{
          // Clearing the image matters because a recycled view may still hold the icon from an
          // earlier row.
          holder.datebell.setImageDrawable(null);
        }
        return convertView;
    }
    
    class ViewHolder{
      
        LinearLayout toplayout;
        TextView routeyear;
        TextView routemonth;
        TextView routeday;
        TextView routetime;
        TextView routestartplace;
        TextView routesupplier;
        ImageView datebell;
    }
}
