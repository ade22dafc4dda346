/*
 * Lists classmates to pick for drawing. Each row shows a name, a photo loaded from the photo path,
 * and a draw button whose label depends on the sex field. Rows are reused through a ViewHolder,
 * and photos go through a soft-reference cache and LoadSingleImageTask in setBitmap. Tapping a
 * row's button opens DrawPicActivity with that person's id, sex and name, then finishes the
 * hosting activity.
 */
package com.sydara.draw.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.asynctask.LoadSingleImageTask;
import com.sydara.draw.activity.DrawPicActivity;
import com.sydara.m_interface.LoadSingleImageCallbackInterface;
import com.sydara.model.DrawAllPicModel;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrawSelectMateAdapter extends BaseAdapter {
	
	private List<DrawAllPicModel> picList;
    private Context context;
    /**
     * The activity is kept for starting DrawPicActivity and finishing itself; the application
     * context taken from it is used only to inflate rows.
     */
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Soft-reference bitmap cache keyed by photo path, filled only by the load callbacks in
     * setBitmap.
     */
    private Map<String, SoftReference<Bitmap>> photoMap = new HashMap<String, SoftReference<Bitmap>>();
	
	public DrawSelectMateAdapter(Activity activity, List<DrawAllPicModel> picList) {
		this.activity = activity;
		context = activity.getApplicationContext();
		this.picList = picList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return picList.size();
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
	    View rowView = convertView;
	    ViewHolder holder;
	    if (null == rowView) {
	        rowView = inflater.inflate(R.layout.draw_choose_classmates_item, null);
	        holder = new ViewHolder(rowView);
	        rowView.setTag(holder);
	    } else {
	        holder = (ViewHolder) rowView.getTag();
	    }
	        
	    DrawAllPicModel picInfo = picList.get(position);
	    String name = picInfo.getPicName();
	    String photo = picInfo.getPicPath();
	        
	    ImageView headView = holder.getHeadView();
	    TextView nameTv = holder.getNameTv();
	    Button drawBt = holder.getDrawBt();
	    
	    // Rows with no photo path show the default photo and drop the tag a recycled row had.
	    if (photo != null && photo.length() != 0) {
	        headView.setTag(photo);
	        setBitmap(headView);
	    } else {
	        headView.setTag(null);
	        headView.setImageResource(R.drawable.default_head_photo);
	    }
	    // Unlike the photo and sex fields, the name is set on every bind, overwriting whatever a
	    // recycled row showed.
	    nameTv.setText(name);
	    String sex = picList.get(position).getSex();
	    // Any non-empty value other than "0" picks the second label. A null or empty sex leaves
	    // whatever label the recycled row or the layout already had.
	    if (sex != null && sex.length() != 0) {
	    	if (sex.equals("0")) {
	    		drawBt.setText("画他");
	    	} else {
	    		drawBt.setText("画她");
	    	}
	    }
	    // A new listener is set on each bind and replaces the one from the row's previous
	    // position, so a click always uses this row's position.
	    drawBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent (activity, DrawPicActivity.class);
				// Values are read from picList at click time, so they reflect the list as it is
				// when the button is tapped.
				String id = picList.get(position).getPicId();
				String sex = picList.get(position).getSex();
				String name = picList.get(position).getPicName();
				intent.putExtra("id", id);
				// The sex string is parsed as an int here; a null, empty or non-numeric value
				// leaves the extra unset so the drawing screen uses its default.
				try {
					intent.putExtra("sex", Integer.parseInt(sex));
				} catch (NumberFormatException e) {
					// Extra left unset.
				}
				intent.putExtra("name", name);
				// Finishing after startActivity closes this selection screen once a person is
				// chosen, so back does not return to it.
				activity.startActivity(intent);
				activity.finish();
			}
		});
	    
	    
	    return rowView;
    }
	
	/**
	 * A null tag does nothing and a missing entry starts an asynchronous load. A cleared soft
	 * reference is removed and reloaded. A live bitmap is applied at once if the tag is still the
	 * same String object.
	 */
	public void setBitmap(ImageView picView) {
        if (picView.getTag() != null) {
            String url = (String) picView.getTag();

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
                // containsKey was true, so the map lookup is non-null; only the bitmap it
                // references may have been cleared.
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
                    if (url == (String) picView.getTag()) {
                        picView.setImageBitmap(photoMap.get(url).get());
                    }
                }
            }
        }

    }

    /**
     * Resolves each child view lazily on first request and keeps it for as long as the row view is
     * reused.
     */
    class ViewHolder {
        private View rowView;
        private ImageView headView;
        private TextView nameTv;
        private Button drawBt;
        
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
        
        public Button getDrawBt() {
        	if (drawBt == null) {
        		drawBt = (Button) rowView.findViewById(R.id.draw);
        	}
        	return drawBt;
        }

    }

}
