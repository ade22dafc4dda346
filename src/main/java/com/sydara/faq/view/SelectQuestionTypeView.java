/*
 * Builds a popup anchored to the bottom of the screen that lets the user choose one of two
 * question kinds. Which of two layouts it uses is fixed by styleType at construction. newPopWinDow
 * inflates one layout, shows one of its two sections and wires only that section's widgets, so the
 * fields of the other section stay null. Either choice dismisses the popup and runs a network
 * task. The task's callback parses a numeric string and then posts to the optional Handler, starts
 * an activity for result on the host Activity, or shows a toast or dialog. The popup has to exist
 * before show, dismiss or either send method runs, and both public constructors build it.
 */
package com.sydara.faq.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.FunchatRequestTask;
import com.sydara.asynctask.SendMsgTask;
import com.sydara.faq.activity.FaqEmeQuestionActivity;
import com.sydara.faq.activity.FaqSendQuestionActivity;
import com.sydara.m_interface.FunchatRequestCallbackInterface;
import com.sydara.main.activity.SendMessageActivity;
import com.sydara.util.ImageUtil;

public class SelectQuestionTypeView
		implements View.OnClickListener
{
	
	/**
	 * Selects the section with two buttons and an introduction text that opens and closes a
	 * sliding drawer.
	 */
	public static final int STYLE_TYPE_ONE = 1090;
	
	/**
	 * Selects the section with two clickable rows, each holding a radio button; checking a radio
	 * sends at once.
	 */
	public static final int STYLE_TYPE_AGAIN = 1091;
	
	private TextView mTypeMessageTxt;
	
	private Button mEQuestionBtn;
	
	private Button mCQuestionBtn;
	
	private TextView mIntroduceQuestionsTxt;
	
	private PopupWindow pw;
	
	private SlidingDrawer mSdrawer;
	
	private Activity mActivity;
	
	/**
	 * Optional. When it is set, a count that passes the check is posted as a Message instead of
	 * starting FaqSendQuestionActivity: what 1 from sendEquestion, what 0 from sendCquestion.
	 */
	private Handler hander = null;
	
	/**
	 * Both public constructors overwrite this default before newPopWinDow reads it.
	 */
	private int styleType = STYLE_TYPE_ONE;
	
	private View mAgainEQuestionlay;
	
	private View mAgainCQuestionlay;
	
	private RadioButton mAgainEQuestionRadio;
	
	private RadioButton mAgainCQuestionRadio;
	
	/**
	 * An instance built here would leave pw null, so show and dismiss would do nothing on it.
	 */
	private SelectQuestionTypeView()
	{
		
	}
	
	public SelectQuestionTypeView(Activity activity, int styleType)
	{
		this.styleType = styleType;
		mActivity = activity;
		// Must come after styleType and mActivity are assigned, because newPopWinDow reads both.
		newPopWinDow();
	}
	
	public SelectQuestionTypeView(Activity activity, Handler hander,
			int styleType)
	{
		mActivity = activity;
		this.styleType = styleType;
		this.hander = hander;
		newPopWinDow();
	}
	
	private void newPopWinDow()
	{
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.select_question_type_lay, null);
		pw = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// A styleType other than the two constants matches neither case, so no listener is wired
		// and every widget field stays null.
		switch (styleType)
		{
			case STYLE_TYPE_ONE:
				view.findViewById(R.id.type_one_lay).setVisibility(View.VISIBLE);
				view.findViewById(R.id.type_again_lay).setVisibility(View.GONE);
				
				mTypeMessageTxt = (TextView) view
						.findViewById(R.id.type_introduce_txt);
				mEQuestionBtn = (Button) view
						.findViewById(R.id.emergency_questions_btn);
				mCQuestionBtn = (Button) view
						.findViewById(R.id.common_questions_btn);
				mIntroduceQuestionsTxt = (TextView) view
						.findViewById(R.id.introduce_questions_txt);
					
				// The string resource is parsed as HTML so that its markup shows as styled text.
				CharSequence cha=Html.fromHtml(mActivity.getResources().getString(R.string.introduce_questions));
				mIntroduceQuestionsTxt.setText(cha);
				mSdrawer = (SlidingDrawer) view
						.findViewById(R.id.introduce_questions_sdrawer);
				// A tap on the introduction text toggles mSdrawer in onClick.
				mTypeMessageTxt.setOnClickListener(this);
				mCQuestionBtn.setOnClickListener(this);
				mEQuestionBtn.setOnClickListener(this);
				break;
			
			case STYLE_TYPE_AGAIN:
				view.findViewById(R.id.type_one_lay).setVisibility(View.GONE);
				view.findViewById(R.id.type_again_lay).setVisibility(View.VISIBLE);
				mAgainEQuestionlay = view
						.findViewById(R.id.again_emergency_questions_lay);
				mAgainCQuestionlay = view
						.findViewById(R.id.again_common_questions_lay);
				mAgainEQuestionRadio = (RadioButton) view
						.findViewById(R.id.again_emergency_questions_radio);
				mAgainCQuestionRadio = (RadioButton) view
						.findViewById(R.id.again_common_questions_radio);
				mAgainCQuestionlay.setOnClickListener(this);
				mAgainEQuestionlay.setOnClickListener(this);
				// Only a change to checked sends; a change to unchecked does nothing. onClick
				// calls setChecked, which calls this listener only when the state actually
				// changes.
				mAgainCQuestionRadio
						.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener()
						{
							
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked)
							{
								if (isChecked)
								{
									sendCquestion();
								}
								
							}
						});
				mAgainEQuestionRadio
						.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener()
						{
							
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked)
							{
								if (isChecked)
								{
									sendEquestion();
								}
								
							}
						});
				break;
		}
		
	}
	
	/**
	 * The popup is placed at the bottom of the window that holds the given view, and a call made
	 * while it is already showing is ignored.
	 */
	public void show(View view)
	{
		if (pw != null && !pw.isShowing())
		{
			pw.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		}
	}
	
	public boolean isShowing()
	{
		return pw.isShowing();
	}
	
	public void dismiss()
	{
		if (pw != null&& pw.isShowing())
						{
			pw.dismiss();
		}
	}
	
	private void sendEquestion()
	{
		// The popup is dismissed before the request starts, so it is gone whatever the response
		// is.
		pw.dismiss();
		new FunchatRequestTask("/mcenter/weibo_t-jjtimes.qxa", null)
				.execute(new FunchatRequestCallbackInterface()
				{
					
					@Override
					public void onRespond(String str)
					{
						
						// A null response counts as a failed query, and only a toast appears.
						if (str != null)
						{
							// Example: "3" gives a count above 0, so the Handler gets what 1, or
							// FaqSendQuestionActivity opens with qtype "1". "0" opens
							// FaqEmeQuestionActivity with action 1 instead.
							int count = Integer.parseInt(str);
							if (count > 0)
							{
								if (hander != null)
								{
									hander.sendMessage(hander
											.obtainMessage(1));
								} else
								{
									Intent intent = new Intent(mActivity,
											FaqSendQuestionActivity.class);
									intent.putExtra("qtype", "1");
									// Request code 0 delivers the result to the host Activity's
									// onActivityResult.
									mActivity.startActivityForResult(intent, 0);
								}
							} else
							{
								Intent intent = new Intent(mActivity,
										FaqEmeQuestionActivity.class);
								intent.putExtra("action", 1);
								mActivity.startActivityForResult(intent, 0);
							}
						} else
						{
							Toast.makeText(mActivity, "查询紧急次数失败",
									Toast.LENGTH_SHORT).show();
						}
						
					}
				});
	}
	
	private void sendCquestion()
	{
		pw.dismiss();
		new SendMsgTask("/mcenter/info_t-tianguo.qxa", null)
				.execute(new SendMessageActivity.SendMsgCallback()
				{
					
					@Override
					public void onSendMsgDone(String str)
					{
						
						if (str != null)
						{
							int count = Integer.parseInt(str);
							// The threshold here is 10, not 0. "11" goes on to the Handler with
							// what 0, or to FaqSendQuestionActivity with qtype "0". "10" or
							// anything lower shows the no_tianguo_dialog layout instead.
							if (count > 10)
							{
								if (hander != null)
								{
									hander.sendMessage(hander
											.obtainMessage(0));
								} else
								{
									Intent intent = new Intent(mActivity,
											FaqSendQuestionActivity.class);
									intent.putExtra("qtype", "0");
									mActivity.startActivityForResult(intent, 0);
								}
							} else
							{
								// Declared final so that the confirm button's listener can dismiss
								// it.
								final Dialog dialog=	new Dialog(mActivity);
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题;  
								dialog.getWindow().setBackgroundDrawableResource(R.color.alfa);//设置窗口背景; 
								View dialogView=LayoutInflater.from(mActivity).inflate(
										R.layout.no_tianguo_dialog, null);
								// The content is sized 300 by 280 in dip, passed through
								// ImageUtil.dip2px.
								dialog.addContentView(dialogView,  
										new ViewGroup.LayoutParams(ImageUtil.dip2px(mActivity, 300),ImageUtil.dip2px(mActivity, 280))); 
								
								dialogView.findViewById(R.id.confirm_bt).setOnClickListener(new View.OnClickListener()
								{
									
									@Override
									public void onClick(View v)
									{
										dialog.dismiss();
										
									}
								});
								dialog.show();
							}
						} else
						{
							Toast.makeText(mActivity, "查询甜果数失败",
									Toast.LENGTH_SHORT).show();
						}
						
					}
				});
		
	}
	
	@Override
	public void onClick(View v)
	{
		// Only the section chosen in newPopWinDow registered this listener, so only that section's
		// ids arrive here.
		switch (v.getId())
		{
			case R.id.type_introduce_txt:
				if (mSdrawer.isOpened())
				{
					mSdrawer.animateClose();
				} else
				{
					mSdrawer.animateOpen();
				}
					
				break;
			
			case R.id.emergency_questions_btn:
				sendEquestion();
				break;
			case R.id.common_questions_btn:
				sendCquestion();
				break;
			case R.id.again_emergency_questions_lay:
					// Exactly one send happens per tap. If the radio is already checked it sends
					// here, and the setChecked(true) after it changes nothing. If it is unchecked,
					// setChecked(true) fires the radio listener, which sends.
					if (mAgainEQuestionRadio.isChecked())
					{
						sendEquestion();
					}
					mAgainEQuestionRadio.setChecked(true);
					mAgainCQuestionRadio.setChecked(false);
					
				break;
			case R.id.again_common_questions_lay:
				// Mirrors the case above for the other row and radio.
				if (mAgainCQuestionRadio.isChecked())
				{
					sendCquestion();
				}
				mAgainEQuestionRadio.setChecked(false);
				mAgainCQuestionRadio.setChecked(true);
				break;
		}
		
	}
	
}
