/*
 * Feeds a list of short posts to a ListView, filling each recycled row through a ViewHolder with
 * the post's text, time, counters, an optional own image, an optional quoted post and the author's
 * avatar. Images are fetched by URL through LoadSingleImageTask and kept in a shared map of soft
 * references keyed by URL, which setBitmap checks before starting a download. Tapping a row, its
 * counters or its images starts other activities through the host activity's parent, or opens a
 * full-screen preview dialog built by initShowPicDialog. That dialog's progress bar is kept in a
 * field so that later image loads can hide it.
 */
package com.sydara.funchat.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.LoadSingleImageTask;
import com.sydara.funchat.activity.FunChatDetailActivity;
import com.sydara.funchat.activity.SendFunchatActivity;
import com.sydara.funchat.activity.ShowPicViewActivity;
import com.sydara.m_interface.LoadSingleImageCallbackInterface;
import com.sydara.model.FunchatModel;
import com.sydara.util.SmileyParser;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunChatListAdapter extends BaseAdapter{
	private Activity activity;
	private Context context;
	private List<FunchatModel> funchatList;
	/**
	 * Cache keyed by image URL; soft references let the garbage collector reclaim bitmaps under
	 * memory pressure, in which case setBitmap drops the entry and downloads again.
	 */
	private Map<String,SoftReference<Bitmap>> photoMap = new HashMap<String,SoftReference<Bitmap>>();
	private LayoutInflater inflater;
	private SmileyParser parser;
	/**
	 * pBar, layout, showPicDialog, imgIv and showPicBt belong to the most recently opened preview
	 * dialog; each initShowPicDialog call replaces them.
	 */
	private ProgressBar pBar;
	/**
	 * Passed as the request code when a row opens the detail screen.
	 */
	public int type;
	private Button showPicBt;
	private View layout;
	private Dialog showPicDialog;
	private ImageView imgIv;
	
	public List<FunchatModel> getFunchatList() {
		return funchatList;
	}


	public void setFunchatList(List<FunchatModel> funchatList) {
		this.funchatList = funchatList;
	}


	/**
	 * Appends in place to the list this adapter already holds, so that list must be mutable and
	 * non-null; notifyDataSetChanged then makes the ListView rebind its visible rows.
	 */
	public void addList(List<FunchatModel>funchats){
		
		funchatList.addAll(funchats);
		notifyDataSetChanged();
		
	}
	public FunChatListAdapter(Activity activity, List<FunchatModel> funchatList, int type){
		this.activity = activity;
		// The application context is used for inflating and string lookups; the activity itself is
		// kept for intents and for the dialog, which needs an activity window.
		this.context = activity.getApplicationContext();
		this.funchatList = funchatList;
		this.inflater = LayoutInflater.from(this.context);
		parser = new SmileyParser(this.context);
		this.type = type;
	}

	@Override
	public int getCount() {
		
		return funchatList.size();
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
		ViewHolder holder = null;
		View rowView = convertView;
		// A new row is inflated and gets a ViewHolder in its tag; a recycled row reuses that
		// holder, whose child lookups are already cached.
		if(rowView==null){
			rowView = inflater.inflate(R.layout.funchat_list_item, null);
			holder = new ViewHolder(rowView);
			rowView.setTag(holder);
		}else{
			holder = (ViewHolder)rowView.getTag();
		}
		FunchatModel funchat = funchatList.get(position);
		String tContent = funchat.getOpContent();//内容
		String tImg = funchat.getImgMini();//小图
		String tName = funchat.getContactName();//用户名
		String icon = funchat.getPic();
		String contactId = funchat.getContactId();
		String kId = funchat.getkId();//引用微博Id
		String kImgSmall = funchat.getkImgMini();//引用微博小图
		String kContent = funchat.getkContent();//引用微博内容
		String kName = funchat.getkName();//引用微博的用户名称
		String opTime = funchat.getOpTime();//发布时间
		String wComments = funchat.getwComments();
		String transpond = funchat.getTranspond();//转发数
		
		ImageView iconIV = holder.getIcon();
		TextView tContentTV = holder.getTcontent();
		ImageView tImgIV = holder.getTimg();
		RelativeLayout oLayoutRL = holder.getOlayout();
		TextView oContentTV = holder.getOcontent();
		ImageView oImgIV = holder.getOimg();
		TextView timeTV = holder.getTime();
		TextView commentTV = holder.getComment();
		TextView transmitTV = holder.getTrasmit();
		RelativeLayout timeLayoutRL = holder.getTimeLayout();
		
		// Listeners are reattached on every bind so a recycled row acts on its current position,
		// and each click reads the list again at click time. getParent() must return a host
		// activity, which starts the detail screen with type as the request code.
		rowView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FunchatModel funchat = funchatList.get(position);
				Intent intent = new Intent(activity, FunChatDetailActivity.class);
				intent.putExtra("funchat", funchat);
				activity.getParent().startActivityForResult(intent, type);		
			}
		});
		
		if(tContent != null){
			// Post text is formatted together with the author name through a format string, then
			// handed to SmileyParser.replace before display.
			String tCon = String.format(context.getString(R.string.private_msg_get), tName,tContent);
			 tContentTV.setText(parser.replace(tCon));

		}
	
		if(opTime != null){
		
			timeTV.setText(opTime);
		}
		if(wComments != null){
			String com1 =  String.format(context.getResources().getString(R.string.comment), wComments);
			commentTV.setText(com1);
		}
		if(transpond != null){
			String tra =  String.format(context.getResources().getString(R.string.transmit), transpond);
			transmitTV.setText(tra);
		}
			
		
		// Image names shorter than 8 characters count as no image. With an image, the time row is
		// anchored below the image; without one, below the quote block; in both cases right of the
		// avatar.
		if(tImg != null && tImg.length()>=8){
			String pic = "http://res.media.example/uploadfiles/weibo/" + tImg;
			tImgIV.setTag(pic);
			setBitmap(tImgIV);
			tImgIV.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, R.id.img);
			params.addRule(RelativeLayout.RIGHT_OF, R.id.icon);
			timeLayoutRL.setLayoutParams(params);
			// The preview uses the small image while the row shows the mini one, and it opens only
			// if a big image name of at least 8 characters exists.
			tImgIV.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String tImgBig = funchatList.get(position).getImgBig();
					if(tImgBig != null &&tImgBig.length()>= 8){
						String url = "http://res.media.example/uploadfiles/weibo/" + funchatList.get(position).getImgSmall();
						String bigUrl = "http://res.media.example/uploadfiles/weibo/" + funchatList.get(position).getImgBig();
						initShowPicDialog(url, bigUrl);
					}
				}
			});
		}
		else{
			tImgIV.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, R.id.quote_layout);
			params.addRule(RelativeLayout.RIGHT_OF, R.id.icon);
			timeLayoutRL.setLayoutParams(params);
		}
		
		// The quote block shows only when the post has a quoted post id; its image follows the
		// same 8-character rule as the post's own image.
		if(kId == null){
			oLayoutRL.setVisibility(View.GONE);
		}
		else{
			
			if(kContent != null){
				String kCon = String.format(context.getString(R.string.private_msg_get), kName,kContent);
				oContentTV.setText(parser.replace(kCon));
			}
			if(kImgSmall != null && kImgSmall.length()>=8){
				
				String pic = "http://res.media.example/uploadfiles/weibo/" + kImgSmall;
				oImgIV.setTag(pic);
				setBitmap(oImgIV);
				oImgIV.setVisibility(View.VISIBLE);
				oImgIV.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						String kImgBig = funchatList.get(position).getkImgBig();
						if(kImgBig != null &&kImgBig.length()>= 8){
							Log.e("onClick kImgBig", kImgBig);
							String url = "http://res.media.example/uploadfiles/weibo/" + funchatList.get(position).getkImgSmall();
							String bigUrl = "http://res.media.example/uploadfiles/weibo/" + funchatList.get(position).getkImgBig();
							initShowPicDialog(url, bigUrl);
						}					
					}
				});

			}
			else{
				
				oImgIV.setVisibility(View.GONE);
			}
			oLayoutRL.setVisibility(View.VISIBLE);
		}
		
		// A null icon or contact id, an icon of "0", or an icon under 6 characters gives the
		// default drawable. 6 to 8 characters build a face path from icon and contact id. Longer
		// values are cut after their last slash and get "50" appended, e.g. "ab/cd/xyz" (9 chars)
		// becomes "ab/cd/50".
		if(icon!= null && contactId != null && !icon.equals("0")){
			
			String photo = null;
			if(icon.length()<6){
				iconIV.setImageResource(R.drawable.default_head_photo);
			}else{
				if(!(icon.length()>8)){
					photo = "http://res.media.example/uploadfiles/face/"+icon+"/"+contactId+".jpg";
					
				}else{
					photo = icon.substring(0,icon.lastIndexOf("/")+1)+"50";
					
				}
				iconIV.setTag(photo);
				setBitmap(iconIV);
			}
		}
		else{
			iconIV.setImageResource(R.drawable.default_head_photo);
		}
		
		
		// Opens the composer as a comment on this post, passing commentId "0" and the author id as
		// fromUserId.
		commentTV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String funId = funchatList.get(position).getId();//该条微博id
				String fromUserId = funchatList.get(position).getContactId();//该条微博发布者的id
				Intent intent = new Intent(activity, SendFunchatActivity.class);
				intent.putExtra("sendType", "comment");//发送评论
				intent.putExtra("funchatId", funId);//该条微博id
				intent.putExtra("commentId", "0");
				
				intent.putExtra("fromUserId", fromUserId);//该条微博发布者的id
				activity.getParent().startActivity(intent);	
				
			}
		});
		transmitTV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String funId = funchatList.get(position).getId();//该条微博id
				String fromUserName = funchatList.get(position).getContactName();
				String kId = funchatList.get(position).getkId();//引用微博id
				String fromUserId = funchatList.get(position).getContactId();//该条微博发布者的id
				String opcontent = funchatList.get(position).getOpContent();
				Intent intent = new Intent(activity, SendFunchatActivity.class);
				intent.putExtra("sendType", "transmit");//发送转发
				intent.putExtra("funchatId", funId);//该条微博id
				// When this post already quotes another, the forwarded text is prefixed with this
				// post's author, e.g. author "user1" with text "hi" gives "||@user1:hi"; otherwise
				// the plain text is passed.
				if(kId != null){
					opcontent = "||@" + fromUserName + ":" + opcontent;
				}
				intent.putExtra("content", opcontent);	
				intent.putExtra("fromUserId", fromUserId);//该条微博发布者的id
				activity.getParent().startActivity(intent);	
			}
		});
		return rowView;
	}
	
	/**
	 * Shows the image named by the view's tag, which must be a URL String; a view with no tag is
	 * left unchanged. No cache entry starts a download; an entry whose bitmap was reclaimed is
	 * removed and downloaded again; a live bitmap is shown at once. Each finished download stores
	 * its soft reference under the URL the task reports and hides the current dialog's progress
	 * bar if one exists.
	 */
	public void setBitmap(ImageView picView){
		if(picView.getTag()!= null){
			final String url = (String)picView.getTag();//得到当前ImageView的url,其中url是个标识此ImageView应该显示的图片的字符串
			if(!photoMap.containsKey(url)){//map中如果没有此Url对应的Bitmap，需要调用Asynctask的execute方法开始下载图片
				new LoadSingleImageTask(url,picView).execute(new LoadSingleImageCallbackInterface() {
					
					@Override
					public void onLoadImageDone(String bUrl, SoftReference<Bitmap> bitmapCache) {
						if(pBar != null){
							pBar.setVisibility(View.GONE);
						}
						if(bitmapCache != null){
							photoMap.put(bUrl, bitmapCache);
						}
					}
				});
			}else{//map中如果有此Url对应的Bitmap，直接用此Bitmap对象取其显示
				Bitmap bitmap = photoMap.get(url).get();
				if(bitmap == null){
					photoMap.remove(url);
					new LoadSingleImageTask(url,picView).execute(new LoadSingleImageCallbackInterface() {
						
						@Override
						public void onLoadImageDone(String bUrl, SoftReference<Bitmap> bitmapCache) {
							if(pBar != null){
								pBar.setVisibility(View.GONE);
							}
							if(bitmapCache != null){
								photoMap.put(bUrl, bitmapCache);
							}
						}
					});
				}else{
				if(pBar != null){
					pBar.setVisibility(View.GONE);
				}
				if(url == (String)picView.getTag()){//此处判断的原因是虽然已经再setTag的时候设置了ImageView的URL，
					picView.setImageBitmap(photoMap.get(url).get());//在ImageView复用并异步获取Url的情况下，可能出现ScrollView滑动时，显示的图片顺序与相应的Url顺序不一致
				}

				}
			}
		}
	}
	
	
	/**
	 * Builds a fresh full-screen preview dialog on each call. Tapping the image or the background
	 * dismisses it; the button opens the full viewer with bigUrl, or shows a short toast when
	 * bigUrl is null or empty. The small image loads through setBitmap, so a cached copy appears
	 * at once.
	 */
	public void initShowPicDialog(String url, final String bigUrl){
		
		layout = LayoutInflater.from(this.context).inflate(R.layout.show_pic_dialog, null);
		pBar = (ProgressBar) layout.findViewById(R.id.pb);
		imgIv = (ImageView) layout.findViewById(R.id.img);
		showPicBt = (Button) layout.findViewById(R.id.show_pic);
		
		imgIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the field at click time; it refers to this dialog because it is assigned
				// before show().
				showPicDialog.dismiss();
				
			}
		});
		layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPicDialog.dismiss();
				
			}
		});
		showPicBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(bigUrl == null || bigUrl.length() == 0){
					Toast.makeText(context, "暂无原图", Toast.LENGTH_SHORT).show();
				}else{
					Intent it = new Intent(activity, ShowPicViewActivity.class);
					it.putExtra("url", bigUrl);
					activity.getParent().startActivity(it);
				}					
			}
		});
		

		imgIv.setTag(url);
		setBitmap(imgIv);
		
		showPicDialog = new Dialog(activity, R.style.dialog_fullscreen);
		showPicDialog.addContentView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		showPicDialog.show();
	}
	
	/**
	 * Caches each child view on first lookup so later binds of a recycled row skip findViewById;
	 * one holder lives in each row's tag.
	 */
	public class ViewHolder{
		
		private View baseView;
		private RelativeLayout timeLayout;
		private ImageView icon;
		private TextView tContent;
		private ImageView tImg;
		private RelativeLayout oLayout;
		private TextView oContent;
		private ImageView oImg;
		private TextView time;
		private TextView comment;
		private TextView trasmit;
		
		public ViewHolder(View baseView){
			this.baseView = baseView;
		}
		public RelativeLayout getTimeLayout(){
			
			if(timeLayout == null){
				
				timeLayout = (RelativeLayout)baseView.findViewById(R.id.time_layout);
			}
			return timeLayout;
		}
		public ImageView getIcon(){
			
			if(icon == null){
				
				icon = (ImageView)baseView.findViewById(R.id.icon);
			}
			return icon;
		}
		
		public TextView getTcontent(){
			
			if(tContent == null){
				
				tContent = (TextView)baseView.findViewById(R.id.content);				
			}
			return tContent;
		}
		
		public ImageView getTimg(){
			if(tImg == null){
				
				tImg = (ImageView)baseView.findViewById(R.id.img);
			}
			return tImg;
		}

		public RelativeLayout getOlayout(){
			if(oLayout == null){
				
				oLayout = (RelativeLayout)baseView.findViewById(R.id.quote_layout);
			}
			return oLayout;
		}
		
		public TextView getOcontent(){
			if(oContent == null){
				
				oContent = (TextView)baseView.findViewById(R.id.quote_content);
			}
			return oContent;
		}
		public ImageView getOimg(){
			if(oImg == null){
				
				oImg = (ImageView)baseView.findViewById(R.id.quote_img);
			}
			return oImg;
		}
		
		public TextView getTime(){
			if(time == null){
				
				time = (TextView)baseView.findViewById(R.id.time);
			}
			return time;
		}
		public  TextView getComment(){
			if(comment == null){
				
				comment = (TextView)baseView.findViewById(R.id.comment);
			}
			return comment;
		}
		public TextView getTrasmit(){
			if(trasmit == null){
				
				trasmit = (TextView)baseView.findViewById(R.id.trasmit);
			}
			return trasmit;
		}
	}
}
