/*
 * Feeds a grid with one ImageView per drawable id; all of them are built in the constructor, and
 * getView returns the one for the requested position. Because each view is kept for the adapter's
 * lifetime, the grid never inflates or rebinds a cell.
 */
package com.sydara.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * gridView适配器
 * 获得gridView中每一个item对应的 view
 */
public class FaceGridAdapter extends BaseAdapter {

	private int[] faceSrc;
	private Context context;
	private ImageView[] imageIcons;
	//设置imageIcons各参数
	public FaceGridAdapter(Context context, int[] faceSrc) {
		this.context = context;
		this.faceSrc = faceSrc;
		imageIcons = new ImageView[faceSrc.length];
		for (int i = 0; i < faceSrc.length; i++) {
			imageIcons[i] = new ImageView(context);
			// Images are centered without scaling and made non-focusable and non-clickable, so
			// taps reach the grid's item handling instead of stopping at the image.
			imageIcons[i].setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			imageIcons[i].setImageResource(faceSrc[i]);
			imageIcons[i].setScaleType(ImageView.ScaleType.CENTER);
			imageIcons[i].setFocusable(false);
			imageIcons[i].setFocusableInTouchMode(false);
			imageIcons[i].setClickable(false);
		}
	}

	@Override
	public int getCount() {
		// One cell per drawable id; an empty array gives an empty grid.
		return faceSrc.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;
		if (convertView == null) {
			iv = imageIcons[position];
		} else {
			// A recycled view may belong to another position, so this position's own view is
			// returned instead.
			iv = imageIcons[position];
		}
		return iv;
	}
}
