/*
 * Lists products as an image, a price text and a name, loading each image through the ImageLoader
 * passed in; setProducts replaces the list, and a null list counts as empty.
 */
package com.bravanor.kazhu.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.net.json.GetProducts;
import com.bravanor.kazhu.util.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ProductAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<GetProducts.Product> mProducts = null;
	private LayoutInflater mInflater = null;
	protected ImageLoader mImageLoader = null;

	/**
	 * The loader is required, because getView uses it for every row.
	 */
	public ProductAdapter(Context context, List<GetProducts.Product> offers,
			ImageLoader imageLoader) {
		mContext = context;
		mProducts = offers;
		mInflater = LayoutInflater.from(mContext);
		mImageLoader = imageLoader;
	}

	public void setProducts(List<GetProducts.Product> products) {
		this.mProducts = products;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mProducts == null ? 0 : mProducts.size();
	}

	@Override
	public GetProducts.Product getItem(int position) {
		return mProducts == null ? null : mProducts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows are inflated; the three child views are fetched through ViewHolder.get on
		// every bind, recycled rows included.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_discountlist, null);
		}

		ImageView productImage = ViewHolder.get(convertView, R.id.productimage);
		TextView price = ViewHolder.get(convertView, R.id.price);
		TextView productName = ViewHolder.get(convertView, R.id.productname);

		GetProducts.Product product = getItem(position);
		// Price and name are shown as given, and the image URL goes to the shared loader.
		price.setText(product.getPrice());
		productName.setText(product.getName());
		mImageLoader.displayImage(product.getImg(), productImage);
		return convertView;
	}

}
