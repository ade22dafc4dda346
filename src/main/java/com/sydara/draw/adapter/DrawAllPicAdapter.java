/*
 * Adapts a list of DrawAllPicModel entries into grid rows inflated from draw_grid_item, each
 * showing a name, a comment and an image fetched by url. getView reuses rows through a ViewHolder
 * kept as the row's tag, fills in the text, then stores the image path as the ImageView's tag and
 * hands the view to setBitmap. setBitmap checks photoMap, a url-keyed cache of soft references
 * shared by all rows, and either shows a still-live bitmap or starts a LoadSingleImageTask whose
 * callback adds its result to the cache.
 */
package com.sydara.draw.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.asynctask.LoadSingleImageTask;
import com.sydara.m_interface.LoadSingleImageCallbackInterface;
import com.sydara.model.DrawAllPicModel;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 作品界面的展示图像的和用户的界面的适配器，通过参数来控制
 * 
 */
public class DrawAllPicAdapter extends BaseAdapter {
	private Context context;

	private List<DrawAllPicModel> picList;

	private LayoutInflater inflater;

	private int picType;
	/**
	 * Shared by every row and keyed by url; soft references let the runtime reclaim bitmaps under
	 * memory pressure, so an entry can exist with a cleared referent and must be checked before
	 * use.
	 */
	private Map<String, SoftReference<Bitmap>> photoMap = new HashMap<String, SoftReference<Bitmap>>();

	public DrawAllPicAdapter(Context context, int picType, List<DrawAllPicModel> picList) {
		super();
		this.context = context;
		this.picList = picList;
		this.picType = picType;
		inflater = LayoutInflater.from(context);
	}

	public List<DrawAllPicModel> getPicList() {
		return picList;
	}

	public void setPicList(List<DrawAllPicModel> picList) {
		this.picList = picList;
	}

	@Override
	public int getCount() {
		return picList.size();
	}

	/**
	 * Appends to the list held by reference, so the list given to the constructor or setPicList
	 * grows too; notifyDataSetChanged makes the grid re-query getCount and redraw.
	 */
	public void addPicList(List<DrawAllPicModel> pics) {
		picList.addAll(pics);
		notifyDataSetChanged();
	}
	

	/**
	 * Returns the position itself rather than the model; the model is reached through
	 * getPicList().
	 */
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
		ViewHolder holder = null;
		View rowView = convertView;
		// A row is inflated only when there is no view to recycle; a recycled row carries its
		// ViewHolder in its tag, so child lookups happen once per row.
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.draw_grid_item, null);
			holder = new ViewHolder(rowView);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		DrawAllPicModel allPic = picList.get(position);
		allPic.getPicId();
		String picPath = allPic.getPicPath();
		String comment = allPic.getComments();
		String picName = allPic.getPicName();
		ImageView headView = holder.getHeadView();
		TextView nameTv = holder.getNameTv();
		TextView commentTv = holder.getCommentTv();
		// Only a non-empty name is written; with picType 0 it appears as is, otherwise after the
		// author label, so picType 1 and name "abc" give "作者：abc".
		if (picName != null && picName.length() != 0) {
			if (picType == 0) {
				nameTv.setText(picName);
			} else {
				nameTv.setText("作者：" + picName);
			}
		}
		commentTv.setText(comment);
		if (picPath != null && picPath.length() != 0) {
			Log.e("pic", picPath);
			// The path is stored as the view's tag because setBitmap takes the url from the tag,
			// not from a parameter.
			headView.setTag(picPath);
			setBitmap(headView);
		}
		return rowView;
	}
	
	/**
	 * Does nothing when the tag is null. An uncached url starts a load; a cached entry whose
	 * bitmap was reclaimed is removed and reloaded; a live entry is set on the view directly.
	 */
	public void setBitmap(ImageView picView) {
		if(picView.getTag() != null) {
			String url = (String) picView.getTag();
			if (!photoMap.containsKey(url)) {
				// there is not this pic
				new LoadSingleImageTask(url, picView).execute(new LoadSingleImageCallbackInterface() {

					@Override
					public void onLoadImageDone(String bUrl, SoftReference<Bitmap> bitmapCache) {
						// A null result is not cached, so the next bind of this url tries the load
						// again.
						if (bitmapCache != null) {
							photoMap.put(bUrl, bitmapCache);
						}
					}
				});
			} else {
				// 查看软引用是否已被回收
				Bitmap bitmap = photoMap.get(url).get();
				if (bitmap == null) {
					// 已经被回收
					photoMap.remove(url);
					new LoadSingleImageTask(url, picView).execute(new LoadSingleImageCallbackInterface() {

						@Override
						public void onLoadImageDone(String bUrl, SoftReference<Bitmap> bitmapCache) {
							if (bitmapCache != null) {
								photoMap.put(bUrl, bitmapCache);
							}
						}
					});
				} else {
					// 取到这张图片
					if (url == (String) picView.getTag()) {
						picView.setImageBitmap(photoMap.get(url).get());
					}
				}
			}	
		}
	}

	/**
	 * Looks up each child view by id on first request and keeps it, so findViewById runs at most
	 * once per child per row.
	 */
	class ViewHolder {
		private View rowView;

		private ProgressBar pb;

		private ImageView headView;

		private TextView nameTv;

		private TextView commentTv;

		public ViewHolder(View rowView) {
			this.rowView = rowView;
		}

		public ProgressBar getPb() {
			if(pb == null) {
				pb = (ProgressBar) rowView.findViewById(R.id.pb);
			}
			return pb;
		}

		public ImageView getHeadView() {
			if (headView == null) {
				headView = (ImageView) rowView.findViewById(R.id.head);
			}
			return headView;
		}

		public TextView getNameTv() {
			if (nameTv == null) {
				nameTv = (TextView) rowView.findViewById(R.id.name);
			}
			return nameTv;
		}

		public TextView getCommentTv() {
			if (commentTv == null) {
				commentTv = (TextView) rowView.findViewById(R.id.comment);
			}
			return commentTv;
		}
	}
}
