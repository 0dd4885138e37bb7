package com.bravanor.kazhu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bravanor.kazhu.R;

/**
 * List that loads more at its end: once a listener is set and the last row scrolls into view, the
 * loading footer (adapter_refresh_footer) appears and OnRefreshListener.onRefresh runs, once, until
 * onRefreshCompleted hides the footer again. The footer row is not selectable, so item positions
 * stay those of the adapter.
 */
public class FooterRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/** The progress row inside the footer; the footer row is empty while it is hidden. */
	private View mFooterContent;
	private OnRefreshListener mOnRefreshListener = null;
	private boolean mRefreshing = false;

	public FooterRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public FooterRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		View footer = LayoutInflater.from(context).inflate(R.layout.adapter_refresh_footer,
				this, false);
		mFooterContent = footer.findViewById(R.id.scroll_to_refresh_footer);
		mFooterContent.setVisibility(View.GONE);
		addFooterView(footer, null, false);
		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * Ends a load started at the list end and hides the footer; the next time the end is reached
	 * loads again.
	 */
	public void onRefreshCompleted() {
		mRefreshing = false;
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// The footer itself counts as an item, so the end is reached when it becomes visible.
		if (mOnRefreshListener != null && !mRefreshing && totalItemCount > 1
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			mRefreshing = true;
			mFooterContent.setVisibility(View.VISIBLE);
			mOnRefreshListener.onRefresh();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
