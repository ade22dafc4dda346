/*
 * Feeds a picture list: each row shows a picture's name and loads its image from the picture path,
 * and loaded bitmaps are kept in a soft-reference cache keyed by path. getView reuses row views
 * through a ViewHolder, stores the path as the image view's tag and passes the view to setBitmap.
 * setBitmap either starts a LoadSingleImageTask or reuses a cached bitmap. setPicList only swaps
 * the list reference and does not notify observers.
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
import android.widget.TextView;

import com.sydara.R;
import com.sydara.asynctask.LoadSingleImageTask;
import com.sydara.m_interface.LoadSingleImageCallbackInterface;
import com.sydara.model.DrawAllPicModel;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrawPicBoardAdapter extends BaseAdapter {
	
	private List<DrawAllPicModel> picList;
    private Context context;
    private LayoutInflater inflater;
    
    /**
     * Bitmap cache keyed by picture path. Values are soft references, so the system may reclaim
     * the bitmaps under memory pressure, and setBitmap then reloads them. Entries are added only
     * by the load callbacks and removed only when their bitmap has been cleared.
     */
    private Map<String, SoftReference<Bitmap>> photoMap = new HashMap<String, SoftReference<Bitmap>>();
	
	public DrawPicBoardAdapter(Context context, List<DrawAllPicModel> picList) {
		this.context = context;
		this.picList = picList;

		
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
		// Throws NullPointerException if the list given to the constructor or setPicList is null.
		return picList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the model; getItemId does the same, so item ids are
		// just positions.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder;

        // A row is inflated only when no recycled view is offered. Otherwise the holder stored in
        // the view's tag is reused, so the child lookups are not repeated.
        if (null == rowView) {
            rowView = inflater.inflate(R.layout.draw_pic_board_item, null);
            holder = new ViewHolder(rowView);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();

        }
        
        DrawAllPicModel allPic = picList.get(position);
        String picPath = allPic.getPicPath();
        String picName = allPic.getPicName();
        
        ImageView headView = holder.getHeadView();
        TextView nameTv = holder.getNameTv();
        // Name and path are applied only when non-empty. A recycled row with an empty name or path
        // therefore keeps the text, tag and image of the row it last showed.
        if (picName != null && picName.length() != 0) {
        	nameTv.setText(picName);
        }
        if (picPath != null && picPath.length() != 0) {
        	Log.e("pic", picPath);
        	// The path is stored as the tag before setBitmap runs, because setBitmap reads it back
        	// as the cache key and compares it on a cache hit.
        	headView.setTag(picPath);
	        setBitmap(headView);
        }
        
        return rowView;
    }
	
	/**
	 * Loads the image for the path held in the view's tag, and does nothing when the tag is null.
	 * A cache miss starts an asynchronous LoadSingleImageTask that is given the view. A cleared
	 * soft reference drops its entry and reloads. A live cached bitmap is set directly.
	 */
	public void setBitmap(ImageView picView) {
        if (picView.getTag() != null) {
            String url = (String) picView.getTag();

            // On a miss the callback only stores the loaded reference in the cache; this method
            // does not set the image itself.
            if (!photoMap.containsKey(url)) {
                new LoadSingleImageTask(url, picView)
                        .execute(new LoadSingleImageCallbackInterface() {

                            @Override
                            public void onLoadImageDone(String bUrl,
                                    SoftReference<Bitmap> bitmapCache) {
                                if (bitmapCache != null) {
                                    photoMap.put(bUrl, bitmapCache);
                                }
                            }
                        });
            } else {
                // containsKey was true, so get(url) is non-null here; the bitmap it references may
                // already have been cleared, which the null check below handles.
                Bitmap bitmap = photoMap.get(url).get();

                if (bitmap == null) {
                    photoMap.remove(url);
                    new LoadSingleImageTask(url, picView)
                            .execute(new LoadSingleImageCallbackInterface() {

                                @Override
                                public void onLoadImageDone(String bUrl,
                                        SoftReference<Bitmap> bitmapCache) {
                                    if (bitmapCache != null) {
                                        photoMap.put(bUrl, bitmapCache);
                                    }
                                }
                            });
                } else {
                    // Reference comparison: the bitmap is applied only when the tag is still the
                    // same String object read above.
                    if (url == (String) picView.getTag()) {
                        picView.setImageBitmap(photoMap.get(url).get());
                    }
                }
            }
        }

    }
	
	/**
	 * Looks up each child view on first access and keeps it, so findViewById runs once per
	 * inflated row.
	 */
	private class ViewHolder {
        private View rowView;
        private ImageView headView;
        private TextView nameTv;

        public ViewHolder(View rowView) {
            this.rowView = rowView;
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

    }


}
