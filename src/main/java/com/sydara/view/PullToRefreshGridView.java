package com.sydara.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.GridView;

import com.sydara.m_interface.EmptyViewMethodAccessor;

/**
 * Pull-to-refresh around a GridView; the GridView takes the layout's own GridView attributes
 * (numColumns and the like).
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		// The grid is given the layout's own attributes.
		GridView gv = new InternalGridView(context, attrs);
		// The wrapper has the layout's id, so the grid gets one of its own.
		gv.setId(View.NO_ID);
		return gv;
	}

	/**
	 * Puts the empty view in the grid's place, where it shows while the grid's adapter is empty.
	 */
	public void setEmptyView(View emptyView) {
		// A view can have only one parent, and addView throws for a view that still has one, so it
		// is taken from its old place first.
		ViewParent parent = emptyView.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(emptyView);
		}
		// The empty view goes right after the grid with the same weight.
		addView(emptyView, indexOfChild(mRefreshableView) + 1,
				new LayoutParams(LayoutParams.FILL_PARENT, 0, 1.0f));
		((EmptyViewMethodAccessor) mRefreshableView).setEmptyViewInternal(emptyView);
	}

	@Override
	protected boolean isReadyForPullDown() {
		Adapter adapter = mRefreshableView.getAdapter();
		// With no adapter or no items the grid counts as being at both ends.
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (mRefreshableView.getFirstVisiblePosition() == 0) {
			View first = mRefreshableView.getChildAt(0);
			// A first child not yet laid out counts as being at the top.
			return first == null || first.getTop() >= 0;
		}
		return false;
	}

	@Override
	protected boolean isReadyForPullUp() {
		Adapter adapter = mRefreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int last = adapter.getCount() - 1;
		int lastVisible = mRefreshableView.getLastVisiblePosition();
		if (lastVisible >= last) {
			// Visible children are indexed from the first visible position: last visible 23 with
			// first visible 12 is child 11.
			View lastChild = mRefreshableView.getChildAt(lastVisible
					- mRefreshableView.getFirstVisiblePosition());
			return lastChild == null
					|| lastChild.getBottom() <= mRefreshableView.getHeight();
		}
		return false;
	}

	/**
	 * The GridView, handing an empty view set on it to the wrapper.
	 */
	private class InternalGridView extends GridView implements EmptyViewMethodAccessor {

		public InternalGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			PullToRefreshGridView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
