/*
 * Shows one page of at most SIZE (8) images from a longer path list as 80 by 80 ImageViews and
 * highlights the last one tapped. The constructor copies that page's slice into pagePathList.
 * getView binds a path, loads it through loadBitmap and a soft-reference cache, and on tap records
 * the selection, redraws, and posts a delayed message to the handler carrying the 1-based position
 * across the whole list.
 */
package com.sydara.draw.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sydara.asynctask.LoadSingleImageSaveLocalTask;
import com.sydara.m_interface.LoadSingleImageCallbackInterface;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrawPartDetailAdapter extends BaseAdapter {
	private ImageView[] imageItems;
	private Context context;
	private Handler handler;
	private List<String> pathList;
	/**
	 * -1 means no cell is selected, so every cell starts with a white background.
	 */
	private int selected = -1;
	private int page;
	private int selectPart;
	private int selectType;
	private Map<String, SoftReference<Bitmap>> picCache = new HashMap<String, SoftReference<Bitmap>>();
	public static final int SIZE = 8;
	private List<String> pagePathList;
	
	public DrawPartDetailAdapter(Context context, List<String> pathList, int page, Handler handler, int selectPart,
			int selectType) {
		super();
		this.context = context;
		this.pathList = pathList;
		this.handler = handler;
		this.page = page;
		this.selectPart = selectPart;
		this.selectType = selectType;
		// 取出当前页的图片路径
		int j = page * DrawPartDetailAdapter.SIZE;
		int indexEnd = j + DrawPartDetailAdapter.SIZE;
		pagePathList = new ArrayList<String>();
		for(;j < pathList.size(); j++) {
			if(j >= indexEnd) {
				break;
			}
			pagePathList.add(pathList.get(j));
		}
	}

	@Override
	public int getCount() {
		return pagePathList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView iv;
		if (convertView == null) {
			iv = new ImageView(context);
			iv.setLayoutParams(new AbsListView.LayoutParams(80, 80));
			iv.setPadding(8, 8, 8, 8);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			iv = (ImageView) convertView;
		}
		if (selected == position) {
			iv.setBackgroundColor(Color.GREEN);
		} else {
			iv.setBackgroundColor(Color.WHITE);
		}
		if (pagePathList.size() != 0) {
			String path = pagePathList.get(position);
			if (path.length() != 0) {
				Log.e("adapter path", path);
				iv.setTag(path);
				loadBitmap(iv);
			}	
		}
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selected = position;
				notifyDataSetChanged();
				Message msg = new Message();
				Bundle data = new Bundle();
				// The position is 1-based over the whole list: the fourth cell (position 3) on
				// page 2 sends 3 + 1 + 16 = 20.
				data.putInt("position", position + 1 + page * DrawPartDetailAdapter.SIZE);
				msg.setData(data);
				// The message code is selectPart, sent after 100 ms; for part 7 a message goes out
				// only when selectType is 1, otherwise the tap just moves the highlight.
				if (selectPart == 7) {
					if (selectType == 1) {
						msg.what = 7;
						handler.sendMessageDelayed(msg, 100);
					}
				} else {
					msg.what = selectPart;
					handler.sendMessageDelayed(msg, 100);
				}

			}
		});

		return iv;
	}

	/**
	 * Needs the path as the view's tag. A live cached bitmap is shown at once and the tag is
	 * cleared; an uncached url or a reclaimed bitmap goes to getRemotePic.
	 */
	public void loadBitmap(final ImageView picView) {
		if (picView.getTag() != null) {
			final String url = (String) picView.getTag();
			if (picCache.containsKey(url)) {
				Bitmap bmp = picCache.get(url).get();
				if (bmp == null) {
					// 已经被回收
					getRemotePic(url, picView);
				} else {
					// 取到这张图片
					picView.setImageBitmap(bmp);
					picView.setTag(null);

				}
			} else {
				getRemotePic(url, picView);
			}
		}

	}

	/**
	 * Loads through LoadSingleImageSaveLocalTask with the context; only a non-null result enters
	 * picCache, and a failure is logged with its url.
	 */
	public void getRemotePic(final String url, final ImageView iv) {
		new LoadSingleImageSaveLocalTask(context, url, iv).execute(new LoadSingleImageCallbackInterface() {

			@Override
			public void onLoadImageDone(String bUrl, SoftReference<Bitmap> bitmapCache) {
				if (bitmapCache != null) {
					picCache.put(bUrl, bitmapCache);

				} else {
					Log.e("don't get pic", bUrl);
				}
			}
		});
	}
}
