/*
 * Lists user rewrites of a quote. A row shows a voice layout when it has a sound path and a text
 * layout otherwise, and both show the user's avatar. All rows share one MediaPlayer from the
 * caller and one looping three-frame animation. The iconIv field remembers which voice icon is
 * animating, so that stopping or finishing playback can restore that icon. Tapping a voice icon
 * stops any playback, then plays the tapped clip unless the same icon was tapped again. setBitmap
 * caches avatar bitmaps by URL in soft references and starts a download when one is missing or has
 * been reclaimed.
 */
package com.sydara.famous.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.asynctask.LoadSingleImageTask;
import com.sydara.m_interface.LoadSingleImageCallbackInterface;
import com.sydara.model.FamousRecreateModel;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 名言再创作首页适配器
 */
public class FamousRecreateListAdapter extends BaseAdapter {
	
	private Context context;
	private List<FamousRecreateModel> recreateList;
	private LayoutInflater inflater;
	/**
	 * One animation for all voice rows, so only one icon can show it at a time.
	 */
	private AnimationDrawable animationDrawable;
	/**
	 * Player supplied by the caller and shared by every row; play() resets it before each clip.
	 */
	private MediaPlayer mp;
	/**
	 * Voice icon that is showing, or last showed, the animation; null until the first tap.
	 */
	private ImageView iconIv;
	/**
	 * Cache from URL to bitmap; soft references let the garbage collector reclaim bitmaps, after
	 * which setBitmap downloads them again.
	 */
	private Map<String,SoftReference<Bitmap>> photoMap = new HashMap<String,SoftReference<Bitmap>>();

	public FamousRecreateListAdapter(Context context,MediaPlayer mp,List<FamousRecreateModel> recreateList){
		this.context = context;
		this.recreateList = recreateList;
		inflater	  = LayoutInflater.from(context);
		this.mp = mp;
		animationDrawable = new AnimationDrawable();
		for(int i=1;i<4;i++){
			// Frames are looked up by name voice1 to voice3 in the com.sydara package, each shown
			// for 200 ms and looped.
			int id = context.getResources().getIdentifier("voice"+i, "drawable", "com.sydara");
			animationDrawable.addFrame(context.getResources().getDrawable(id), 200);
		}
		animationDrawable.setOneShot(false);
	}
	
	
	
	public List<FamousRecreateModel> getRecreateList() {
		return recreateList;
	}

	public void setRecreateList(List<FamousRecreateModel> recreateList) {
		this.recreateList = recreateList;
	}

	public void addRecreateList(List<FamousRecreateModel> recreateList){
		// Appends into the list held by the adapter, so that list must be mutable; the caller's
		// list object changes too.
		this.recreateList.addAll(recreateList);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return recreateList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the model; use getRecreateList().get(position) for the
		// data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder = null;
		if(null == rowView){
			rowView = inflater.inflate(R.layout.famous_recreate_list_item, null);
			holder = new ViewHolder(rowView);
			rowView.setTag(holder);
		}else{
			holder = (ViewHolder) rowView.getTag();
		}
		FamousRecreateModel recreate = recreateList.get(position);
		String name = recreate.getUserName();
		String pic = recreate.getUserPic();
		String content = recreate.getContent();
		final String soundPath = recreate.getSound();
		String soundTime = recreate.getSoundTime();
		String date = recreate.getCwtime();
		RelativeLayout wordsLayout = holder.getWordsLayout();
		RelativeLayout voiceLayout = holder.getVoiceLayout();
		ImageView wordsIv = holder.getWordsIv();
		TextView wordsNameTv = holder.getWordsNameTV();
		TextView wordsTv = holder.getWordsTv();
		TextView wordsTimeTv = holder.getWordsTimeTv();
		ImageView voiceIv = holder.getVoiceIv();
		TextView voiceNameTv = holder.getVoiceNameTv();
		ImageView voiceIconIv = holder.getVoiceIconIv();
		TextView voiceScondTv = holder.getVoiceScondTv();
		TextView voiceDateTv = holder.getVoiceDateTv();
		
		// Any non-null sound path, even an empty one, selects the voice layout, and only null
		// selects the text layout. Both layouts exist in every row, so the unused one is hidden
		// each time to undo a recycled row's earlier state.
		if(null != soundPath ){
			wordsLayout.setVisibility(View.GONE);
			voiceLayout.setVisibility(View.VISIBLE);
			voiceNameTv.setText(name);
			voiceScondTv.setText(soundTime);
			voiceDateTv.setText(date);
			// Replaces the shared player's completion listener on each voice bind. When a clip
			// ends, it stops the animation and resets whichever icon iconIv points to at that
			// moment.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					animationDrawable.stop();
					iconIv.setImageResource(R.drawable.voice_nomal);
				}
			});
			voiceIconIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// If icon A is playing, tapping A again stops it and leaves it idle; tapping B
					// instead stops A and then animates B and plays B's clip. When nothing is
					// playing, the tapped clip simply starts.
					if(mp.isPlaying()){
						mp.stop();
						animationDrawable.stop();
						iconIv.setImageResource(R.drawable.voice_nomal);
						if(iconIv != v){
							iconIv = (ImageView) v;
							iconIv.setImageDrawable(animationDrawable);
							animationDrawable.start();
							play(soundPath);
						}
					}else{
						iconIv = (ImageView) v;
						iconIv.setImageDrawable(animationDrawable);
						animationDrawable.start();
						play(soundPath);
					}
				}
			});
			// "0" means the user has no avatar, so the default head image is shown. Any other
			// value is stored in the tag as the URL that setBitmap reads.
			if(!pic.equals("0")){
				voiceIv.setTag(pic);
				setBitmap(voiceIv);
		    }else{
		    	voiceIv.setImageResource(R.drawable.default_head_photo);
		    }
		}else{
			wordsLayout.setVisibility(View.VISIBLE);
			voiceLayout.setVisibility(View.GONE);
			wordsNameTv.setText(name);
			wordsTv.setText(content);
			wordsTimeTv.setText(date);
			if(!pic.equals("0")){
				wordsIv.setTag(pic);
				setBitmap(wordsIv);
		    }else{
		    	wordsIv.setImageResource(R.drawable.default_head_photo);
		    }
		}
		
		return rowView;
	}
	
	/**
	 * Reads the URL from the view's tag. If the URL is not cached, a download starts. If it is
	 * cached but its bitmap was reclaimed, the entry is dropped and the image is downloaded again.
	 * If the bitmap is still alive, it is set on the view directly.
	 */
	public void setBitmap(ImageView picView){
		if(null != picView.getTag()){
			String url = (String) picView.getTag();
			if(!photoMap.containsKey(url)){
				new LoadSingleImageTask(url,picView).execute(new LoadSingleImageCallbackInterface() {
					@Override
					public void onLoadImageDone(String bUrl,SoftReference<Bitmap> bitmapCache) {
						if(null != bitmapCache ){
							photoMap.put(bUrl, bitmapCache);
						}
					}
				});
			}else{
				Bitmap bitmap = photoMap.get(url).get();
				// A null value here means the garbage collector cleared the soft reference after
				// the image was cached.
				if(null == bitmap){
					photoMap.remove(url);
					new LoadSingleImageTask(url,picView).execute(new LoadSingleImageCallbackInterface() {
						@Override
						public void onLoadImageDone(String bUrl,SoftReference<Bitmap> bitmapCache) {
							if(null != bitmapCache ){
								photoMap.put(bUrl, bitmapCache);
							}
						}
					});
				}else{
					 // url was read from this same tag above, so this reference comparison matches
					 // and the cached bitmap is applied.
					 if(url == (String)picView.getTag()){
							picView.setImageBitmap(photoMap.get(url).get());
					 }
				}
			}
		}
	}
	
	/**
	 * Holder for both layouts of a row; each child view is looked up only on first use.
	 */
	public class ViewHolder{
		private View baseView;
		private RelativeLayout wordsLayout;
		private RelativeLayout voiceLayout;
		private ImageView wordsIv;
		private TextView wordsNameTv;
		private TextView wordsTv;
		private TextView wordsTimeTv;
		private ImageView voiceIv;
		private TextView voiceNameTv;
		private ImageView voiceIconIv;
		private TextView voiceScondTv;
		private TextView voiceDateTv;
		
		public ViewHolder(View baseView){
			this.baseView = baseView;
		}
		public RelativeLayout getWordsLayout(){
			if(null == wordsLayout)
				wordsLayout = (RelativeLayout)baseView.findViewById(R.id.words_layout);
			return wordsLayout;
		}
		public RelativeLayout getVoiceLayout(){
			if(null == voiceLayout)
				voiceLayout = (RelativeLayout)baseView.findViewById(R.id.voice_layout);
			return voiceLayout;
		}
		public ImageView getWordsIv(){
			if(null == wordsIv)
				wordsIv = (ImageView)baseView.findViewById(R.id.words_icon);
			return wordsIv;
		}
		public TextView getWordsNameTV(){
			if(null == wordsNameTv)
				wordsNameTv = (TextView)baseView.findViewById(R.id.words_name);
			return wordsNameTv;
		}
		public TextView getWordsTv(){
			if(null == wordsTv)
				wordsTv = (TextView)baseView.findViewById(R.id.words_content);
			return wordsTv;
		}
		public TextView getWordsTimeTv(){
			if(null == wordsTimeTv)
				wordsTimeTv = (TextView)baseView.findViewById(R.id.words_time);
			return wordsTimeTv;
		}
		public ImageView getVoiceIv(){
			if(null == voiceIv)
				voiceIv = (ImageView)baseView.findViewById(R.id.voice_photo);
			return voiceIv;
		}
		public TextView getVoiceNameTv(){
			if(null == voiceNameTv)
				voiceNameTv = (TextView)baseView.findViewById(R.id.voice_name);
			return voiceNameTv;
		}
		public ImageView getVoiceIconIv(){
			if(null == voiceIconIv)
				voiceIconIv = (ImageView)baseView.findViewById(R.id.voice_icon);
			return voiceIconIv;
		}
		public TextView getVoiceScondTv(){
			if(null == voiceScondTv)
				voiceScondTv = (TextView)baseView.findViewById(R.id.voice_time);
			return voiceScondTv;
		}
		public TextView getVoiceDateTv(){
			if(null == voiceDateTv)
				voiceDateTv = (TextView)baseView.findViewById(R.id.voice_date);
			return voiceDateTv;
		}
	}
	
	private void play(String path){
        try {
            // reset() puts the player back into its idle state, so a new source can be set even
            // after stop() or after a clip has finished.
            mp.reset();
            mp.setDataSource(path);
            // prepareAsync() readies the source without blocking the caller; playback starts once it is prepared.
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.start();
                }
            });
            mp.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
