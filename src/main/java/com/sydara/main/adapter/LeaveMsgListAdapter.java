/*
 * Binds a list of MessageModel entries to rows of a message board list. Each row shows the poster
 * name, time, smiley-parsed content and an avatar loaded asynchronously into a soft-reference
 * cache keyed by image URL. Each row also has a pop-up function bar with reply and delete actions.
 * The fields isShow, selected and functionLayout track the single open bar, and every click
 * handler reads them and resets them together. Reply starts SendMessageActivity from the parent
 * activity; delete posts the message ids through SendMsgTask and removes the row when the callback
 * reports success.
 */
package com.sydara.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.LoadSingleImageTask;
import com.sydara.asynctask.SendMsgTask;
import com.sydara.m_interface.LoadSingleImageCallbackInterface;
import com.sydara.main.activity.SendMessageActivity;
import com.sydara.model.LoginInfoModel;
import com.sydara.model.MessageModel;
import com.sydara.util.SmileyParser;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LeaveMsgListAdapter extends BaseAdapter {
	private List<MessageModel> msgList;	//保存消息数据
	private Context context;
	private LayoutInflater inflater;
	private SmileyParser parser;	//匹配表情
	/**
	 * Board owner id; getView compares it and the poster id with LoginInfoModel.userId to decide
	 * whether the delete action is offered.
	 */
	private String userId;
	private Activity activity;
	/**
	 * Keyed by the avatar URL stored in the ImageView tag; a soft reference can lose its Bitmap
	 * under memory pressure, which setBitmap detects and answers by loading again.
	 */
	private Map<String, SoftReference<Bitmap>> photoMap = new HashMap<String, SoftReference<Bitmap>>();	//保存头像的Map
	/**
	 * One parameter list reused by every delete click; it is cleared and refilled before each
	 * request.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	
	private boolean isShow = false;	//标识功能栏是否显示
	/**
	 * Holds the adapter position whose bar is open, or -1 for none; functionLayout holds that
	 * row's bar view, and the close paths reset all three to false, null and -1.
	 */
	private int selected = -1;		//标识被选择的功能栏的索引
	private RelativeLayout functionLayout;
	private Animation showFuncAnim,dissmissFuncAnim;
	
	public LeaveMsgListAdapter(Activity activity, List<MessageModel> msgList, String userId) {
		this.activity = activity;
		// The application context is used for inflation, smileys and animations, while the
		// Activity itself is kept for toasts and for reaching its parent to start activities.
		this.context = activity.getApplicationContext();
		this.msgList = msgList;
		this.inflater = LayoutInflater.from(context);
		this.parser = new SmileyParser(context);
		this.userId = userId;
		
		showFuncAnim = AnimationUtils.loadAnimation(context, R.anim.show_func);
		// An overshoot tension of 2 lets the bar run slightly past its end position before
		// settling when it appears.
		showFuncAnim.setInterpolator(new OvershootInterpolator(2));
		dissmissFuncAnim = AnimationUtils.loadAnimation(context, R.anim.dismiss_func);
	}
	
	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}
	
	public RelativeLayout getFunctionLayout() {
		return functionLayout;
	}

	public void setFunctionLayout(RelativeLayout functionLayout) {
		this.functionLayout = functionLayout;
	}

	public List<MessageModel> getMsgList() {
		return msgList;
	}

	/**
	 * Unlike addMsgList, this does not call notifyDataSetChanged, so the caller must refresh the
	 * list.
	 */
	public void setMsgList(List<MessageModel> msgList) {
		this.msgList = msgList;
	}

	public void addMsgList(List<MessageModel> msgList) {
		// Appends to the list already held rather than replacing it, then redraws.
		this.msgList.addAll(msgList);
		notifyDataSetChanged();
	}

	public int getCount() {
		return msgList.size();
	}

	public Object getItem(int position) {
		// Returns the position itself rather than the MessageModel; row data is read through
		// msgList directly.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		View rowView = convertView;
		// Rows are recycled, so every view field set below must be set on every call or stale
		// values from another message will show.
		if(rowView == null) {	//没有可复用的view时加载新的布局
			rowView = inflater.inflate(R.layout.message_board_item, null);	//使用加载留言板消息的布局文件
			viewHolder = new ViewHolder(rowView);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}
		final MessageModel message = msgList.get(position);	//获得留言对象
		
		final String stId = message.getStId();
		final String spId = message.getSpId();
		final String puId = message.getPuId();
		final String uName = message.getuName();
		final String pName = message.getpName();
		String pPic = message.getpPic();
		String cTime = message.getcTime();
		String content = message.getContent();
		String status = message.getStatus();
		
		final ImageView headIcon = viewHolder.getHeadIcon();
		TextView name = viewHolder.getName();
		TextView contentTv = viewHolder.getContent();
		TextView time = viewHolder.getTime();
		final ImageButton funcBt = viewHolder.getFuncBt();
		final RelativeLayout funcLayout = viewHolder.getFuncLayout();
		RelativeLayout replyLayout = viewHolder.getReplyLayout();
		RelativeLayout delLayout = viewHolder.getDelLayout();
		final LinearLayout funcLL = viewHolder.getFuncLL();
		
		// The button's tag carries this row's bar, so its click handler acts on whichever bar the
		// recycled row now holds.
		funcBt.setTag(funcLayout);
		
		name.setText(pName);
		time.setText(cTime);
		//由于listview会存在复用的问题，看见图片会有相似的view，所以当功能栏显示时，如果不是选择的功能栏，则功能栏要隐藏
		if(selected != -1) {
			// When selected is -1 the recycled bar keeps its current visibility; the close
			// handlers set it GONE before resetting selected.
			if(selected == position) {
				if(isShow) {
					funcLayout.setVisibility(View.VISIBLE);
				}
			} else {
				funcLayout.setVisibility(View.GONE);
			}
		}
		
		// For example, uName "A" and content "hi" become "回复A：hi" before smiley codes are
		// replaced.
		if(status.equals("1")) {	//如果是回复的留言，则在内容前加上回复对象
			String tem = "回复"+uName+"："+content;
			contentTv.setText(parser.replace(tem));	//替换表情
		} else {	//如果是正常留言则正常显示
			contentTv.setText(parser.replace(content));
		}
		//设置好友头像
		if(pPic != null && puId != null && !pPic.equals("0") 
				&& pPic.length() >= 6) {
				// A pPic longer than 8 characters is taken as a full address: text up to and
				// including the last '/' is kept and "50" is appended, so "a/b/c.jpg" becomes
				// "a/b/50"; lengths 6 to 8 are used as a folder name joined with puId under a
				// fixed base address.
				String bUrl;
				if(pPic.length() > 8) {	//完整地址，取其目录并加上尺寸
					int index = pPic.lastIndexOf("/")+1;
					bUrl = pPic.substring(0, index);
					bUrl += "50";
				} else 
				  bUrl = "http://res.learning-site.example/uploadfiles/face/" + pPic + "/" + puId + ".jpg";
				// The tag carries the URL into setBitmap; the null tag in the else branch makes
				// setBitmap do nothing.
				headIcon.setTag(bUrl);
				setBitmap(headIcon);
			} else {
				headIcon.setTag(null);
				headIcon.setImageResource(R.drawable.default_head_photo);
			}
			
			// Delete shows when the logged-in user owns the board or wrote the message; a null
			// puId counts as not the writer.
			if(!userId.equals(LoginInfoModel.userId) && (puId == null || !puId.equals(LoginInfoModel.userId))) {
				delLayout.setVisibility(View.GONE);
			} else {
				delLayout.setVisibility(View.VISIBLE);
			}
		
			replyLayout.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Shared bar state is cleared before leaving the list, so no bar is marked
					// open when the list is seen again.
					functionLayout.setVisibility(View.GONE);
					functionLayout = null;
					isShow = false;
					selected = -1;
					// The intent is built with and started from the parent of the given activity;
					// the extras are read from msgList by position when the click happens.
					Intent intent = new Intent(activity.getParent(), SendMessageActivity.class);
					intent.putExtra("toName", msgList.get(position).getpName());
					intent.putExtra("toId", msgList.get(position).getPuId());
					intent.putExtra("stId", msgList.get(position).getStId());
					intent.putExtra("isPrivate", false);
					activity.getParent().startActivity(intent);
				}
			});
			
			delLayout.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// The ids are read by position when the click happens, not when the row was
					// bound.
					String msgId = msgList.get(position).getStId();
					String uid = msgList.get(position).getuId();
					String spId = msgList.get(position).getSpId();
					functionLayout.setVisibility(View.GONE);
					functionLayout = null;
					isShow = false;
					selected = -1;
					values.clear();
					// The request carries the logged-in id, the writer id, the message id and the
					// spId of this message.
					values.add(new BasicNameValuePair("userid", LoginInfoModel.userId));
					values.add(new BasicNameValuePair("uid", uid));
					values.add(new BasicNameValuePair("stid", msgId));
					values.add(new BasicNameValuePair("spid", spId));
					// The task runs asynchronously and reports its status string through
					// onSendMsgDone.
					new SendMsgTask("/mcenter/info_t-dt.qxa", values).execute(new SendMessageActivity.SendMsgCallback() {
						
						public void onSendMsgDone(String status) {
							if(status != null) {
								if(status.equals("3")) {
									// The message bound to this row is removed. Only status "3"
									// removes the item; any other non-null status shows a failure
									// toast, and null is reported as a timeout.
									msgList.remove(message);
									notifyDataSetChanged();
									Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
								} else 
									Toast.makeText(activity, "删除失败 ", Toast.LENGTH_SHORT).show();
							} else 
								Toast.makeText(activity, "响应超时", Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
		
		//点击整个item，取消显示的功能栏
		rowView.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						// functionLayout is shared, so tapping any row closes the open bar, even
						// one shown on another row.
						if(isShow && functionLayout != null) {
							functionLayout.startAnimation(dissmissFuncAnim);
							functionLayout.setVisibility(View.GONE);
							functionLayout = null;
							isShow = false;
							selected = -1;
						}
					}
				});
		
		
		
		//处理功能栏的显示与隐藏
		funcBt.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The tag was set in getView, so this is the bar of the row this button currently
				// belongs to.
				RelativeLayout layout = (RelativeLayout) v.getTag();
				
				//当控制显示bar的对象不存在时
				if(functionLayout == null) {
					functionLayout = layout;	//将当前的layout保存为控制对象
					if(!isShow) {	//如果当前不显示
						selected = position;
						isShow = true;
						layout.setVisibility(View.VISIBLE);
						layout.startAnimation(showFuncAnim);
					} else {	//如果已经显示
						// Reached when no bar is tracked but isShow is still true; the state is
						// reset and this row's bar is hidden.
						isShow = false;
						selected = -1;
						functionLayout = null;
						layout.startAnimation(dissmissFuncAnim);
						layout.setVisibility(View.GONE);
					}
				} else {	//如果存在控制显示的对象
					// A tap while another bar is tracked only closes that bar. With row 2 open,
					// tapping row 5's button closes row 2 and leaves row 5 closed until a second
					// tap.
					if(isShow) {	//如果已经显示
						functionLayout.startAnimation(dissmissFuncAnim);
						functionLayout.setVisibility(View.GONE);
						functionLayout = null;
						isShow = false;
						selected = -1;
					}
				}
			}
		});
		
		return rowView;
	}
	
	/**
	 * With no cached entry for the tagged URL, a LoadSingleImageTask is started for this view, and
	 * its callback caches only non-null references. A cleared entry is removed and loaded again,
	 * and a live entry is drawn at once.
	 */
	public void setBitmap(final ImageView picView) {
		if(picView.getTag() != null) {
			final String url = (String) picView.getTag();
			if(!photoMap.containsKey(url)) {	//如果图片不存在，则请求加载图片
				new LoadSingleImageTask(url, picView).execute(new LoadSingleImageCallbackInterface() {
					
					public void onLoadImageDone(String bUrl, SoftReference<Bitmap> bitmapCache) {
						if(bitmapCache != null) {
							photoMap.put(bUrl, bitmapCache);
						}
					}
				});
			} else {
				Bitmap bitmap = photoMap.get(url).get();
				if(bitmap == null) {	//如果bitmap为null，则移除并重新添加
					photoMap.remove(url);
					new LoadSingleImageTask(url, picView).execute(new LoadSingleImageCallbackInterface() {
						
						public void onLoadImageDone(String bUrl, SoftReference<Bitmap> bitmapCache) {
							if(bitmapCache != null) {
								photoMap.put(bUrl, bitmapCache);
							}
						}
					});
				} else {
					if(url == (String) picView.getTag())
						picView.setImageBitmap(photoMap.get(url).get());
				}
			}
		}
	}
	
	/**
	 * Each getter finds its child view by id on first use and keeps it, so a recycled row searches
	 * for each child only once.
	 */
	public class ViewHolder {
		private View rowView;
		private ImageView headIcon;
		private TextView name;
		private TextView content;
		private TextView time;
		private ImageButton funcBt;
		private RelativeLayout funcLayout;
		private RelativeLayout replyLayout;
		private RelativeLayout delLayout;
		private LinearLayout funcLL;
		
		public ViewHolder(View rowView) {
			this.rowView = rowView;
		}
		public ImageView getHeadIcon() {
			if(headIcon == null) {
				headIcon = (ImageView) rowView.findViewById(R.id.head_icon);
			}
			return headIcon;
		}
		public TextView getName() {
			if(name == null) {
				name = (TextView) rowView.findViewById(R.id.friend_name);
			}
			return name;
		}
		public TextView getContent() {
			if(content == null) {
				content = (TextView) rowView.findViewById(R.id.msg_info);
			}
			return content;
		}
		public TextView getTime() {
			if(time == null) {
				time = (TextView) rowView.findViewById(R.id.msg_time);
			}
			return time;
		}
		public ImageButton getFuncBt() {
			if(funcBt == null) {
				funcBt = (ImageButton) rowView.findViewById(R.id.func_bt);
			}
			return funcBt;
		}
		public RelativeLayout getFuncLayout() {
			if(funcLayout == null) {
				funcLayout = (RelativeLayout) rowView.findViewById(R.id.function_layout);
			}
			return funcLayout;
		}
		public RelativeLayout getReplyLayout() {
			if(replyLayout == null) {
				replyLayout = (RelativeLayout) rowView.findViewById(R.id.reply_layout);
			}
			return replyLayout;
		}
		public RelativeLayout getDelLayout() {
			if(delLayout == null) {
				delLayout = (RelativeLayout) rowView.findViewById(R.id.delete_layout);
			}
			return delLayout;
		}
		public LinearLayout getFuncLL() {
			if(funcLL == null) {
				funcLL = (LinearLayout) rowView.findViewById(R.id.func_ll);
			}
			return funcLL;
		}
		
	}
}
