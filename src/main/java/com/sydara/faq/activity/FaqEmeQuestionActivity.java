/*
 * Shows one of three panels chosen by the "action" intent extra: a confirmation after a normal
 * question, a zero-count notice that leads to payment, or a payment-success panel that asks the
 * server for the remaining count. onCreate reads the intent extras before init, because init picks
 * the visible panel from them and then attaches this activity as the listener for every button.
 * onClick then routes each tap: back closes the screen, pay opens FaqPayActivity, pay-ok opens
 * FaqSendQuestionActivity, and the type text shows or hides the introduction. The pause and resume
 * hooks report screen sessions to Umeng analytics.
 */
package com.sydara.faq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.format.Time;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.asynctask.FunchatRequestTask;
import com.sydara.m_interface.FunchatRequestCallbackInterface;
import com.umeng.analytics.MobclickAgent;

/**
 * @see 提交紧急问答窗口 
 *
 */

public class FaqEmeQuestionActivity extends Activity implements View.OnClickListener {
	
	/**
	 * @see 正常提问
	 */
	public static final int TYPE_OK=0;	
	
	/**
	 * @see 没有紧急问答次数
	 */
	public static final int TYPE_NOCOUNT=1;
	
	/**
	 * @see 充值成功
	 */
	public static final int TYPE_PAY_SUCCESS=2;
	
	
	/**
	 * @see 问答类型说明页面
	 */
	private TextView mTypeIntroduceTxt;
	
	/**
	 * Read from the "istime" extra; in the TYPE_OK panel a value of "0" selects the first message
	 * and any other value selects the second.
	 */
	private String isTime;
	
	/**
	 * Read from the "action" extra and defaulting to TYPE_OK when absent; a value outside 0 to 2
	 * matches no case, so the three panels keep their layout visibility.
	 */
	private int rtype;
	
	/**
	 * @see 知道了，返回按钮
	 */
	private Button mBackBtn;
	
	/**
	 * @see 充值按钮
	 */
	private Button mPayBtn;
	

	
	/**
	 * @see 列出问答介绍界面
	 */			
	private TextView mIntroduceQuestionsTxt;
	
	/**
	 * @see 没有问答次数界面
	 */
	private View mNoCount;
	
	/**
	 * @see 正常界面
	 */
	private View mOKView;
	
	/**
	 * @see 充值成功界面
	 */
	private View mPayOKView;	

	//以下针对无问答次数布局 
	private TextView mNoCountTxt;	

	
	//以下针对付款成功布局
	private Button mPayOkBtn;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_emergency_question_lay);
		
		// Both extras are read here because init branches on them immediately.
		rtype=getIntent().getIntExtra("action", 0);
		isTime=getIntent().getStringExtra("istime");	
		init();
	}
	
	
	private void init()
	{
		//初始化三个显示界面
		mNoCount=findViewById(R.id.no_count_lay);
		mOKView=findViewById(R.id.ok_lay);
		mPayOKView=findViewById(R.id.pay_ok_lay);	
		
		mBackBtn=(Button)findViewById(R.id.backup_bt);
		mPayBtn=(Button)findViewById(R.id.to_pay_btn);
		mPayOkBtn=(Button)findViewById(R.id.pay_ok_btn);
		
		//根据跳转的类型
		switch(rtype)
		{
		case TYPE_OK:
			{
				mNoCount.setVisibility(View.GONE);
				mPayOKView.setVisibility(View.GONE);
				mOKView.setVisibility(View.VISIBLE);
				Time mTime=new Time();
				mTime.setToNow();
				// equals is called on isTime, so the TYPE_OK path needs the "istime" extra to be
				// present.
				if(isTime.equals("0")){ //提示是否迟到了 
					((TextView)findViewById(R.id.jiji_content)).setText("哇，您好勤奋哦(*^__^*)/r幸苦的老师们还没上班哦，问题可能会延迟得到解答，/r请谅解~~(>_<)~~");
				}else{
					((TextView)findViewById(R.id.jiji_content)).setText("老师会在一小时内解答");
				}//end if 
				
				break;
				
			}
			
		case TYPE_NOCOUNT:
			{
				mPayOKView.setVisibility(View.GONE);
				mOKView.setVisibility(View.GONE);
				mNoCount.setVisibility(View.VISIBLE);	
				
				break;
			}
			
		case TYPE_PAY_SUCCESS:
			{
				//请求剩余次数网络数据处理
				FunchatRequestTask rTask = new FunchatRequestTask(
						"/mcenter/weibo_t-jjtimes.qxa", null);
				// The callback fills in the returned count and disables the pay-ok button for "0";
				// setOnClickListener below makes a view clickable again, so this disabling holds
				// only when the response arrives after init has finished.
				rTask.execute(new FunchatRequestCallbackInterface() {

					@Override
					public void onRespond(String responseDate) {
						// A null response leaves the layout's default text in place.
						if(responseDate != null) {
							((TextView)findViewById(R.id.pay_ok_txt)).setText("充值成功，当前紧急数为"+responseDate+"次");
							if("0".equals(responseDate)) {
								mPayOkBtn.setClickable(false);
							}
						}
						
					}
				});
				// The panel is shown at once, before the count request answers.
				mPayOKView.setVisibility(View.VISIBLE);
				mOKView.setVisibility(View.GONE);
				mNoCount.setVisibility(View.GONE);
				break;
			}
			
		}
		
		
		// Listeners are attached to all buttons whatever panel is visible; hidden buttons simply
		// cannot be tapped.
		mTypeIntroduceTxt=(TextView)findViewById(R.id.type_introduce_txt);
		mBackBtn.setOnClickListener(this);
		mPayBtn.setOnClickListener(this);
		mTypeIntroduceTxt.setOnClickListener(this);
		mPayOkBtn.setOnClickListener(this);
		
		
		
		
		
		mIntroduceQuestionsTxt=(TextView)findViewById(R.id.introduce_questions_txt);
		mNoCountTxt=(TextView)findViewById(R.id.no_count_txt);
		
		//初始化在为次数为0的时候显示的字体的html	
		mNoCountTxt.setText(Html.fromHtml("<b><font size=\"5\" >"+"紧急数为"+"</font>"+
				"" +
				"<font size=\"5\" color=\"red\">0</font>" + //字体颜色为红色
				"" +
				"<font size=\"5\" >"+",不能提问"+"</font></b>"));

		mIntroduceQuestionsTxt.setText(Html.fromHtml(getString(R.string.introduce_jinji_questions)));
		
		// The introduction starts hidden and only the type_introduce_txt tap toggles it.
		mIntroduceQuestionsTxt.setVisibility(View.GONE); //设置不可见

	}





	@Override
	public void onClick(View v) {
		
		switch(v.getId())
		{
		case R.id.backup_bt:
			finish();
			break;
			
		case R.id.to_pay_btn:  //转向充值界面
			{
				Intent intent=new Intent(FaqEmeQuestionActivity.this,FaqPayActivity.class);
				startActivity(intent);
				// Finishing here keeps this screen out of the back stack once the user moves on to
				// payment.
				finish();
				break;
			}
			
		case R.id.pay_ok_btn:
			{
				Intent intents=new Intent(FaqEmeQuestionActivity.this,FaqSendQuestionActivity.class);
				// Opens the send screen with qtype "1" as a string extra.
				intents.putExtra("qtype", "1");  //设置问题的类型
				startActivity(intents);
				finish();
				
				break;
			}
			
		case R.id.type_introduce_txt:
			{
				//切换问答介绍的可见状态
				if(mIntroduceQuestionsTxt.getVisibility()==View.GONE)
				{
					mIntroduceQuestionsTxt.setVisibility(View.VISIBLE);  
				}else{
					mIntroduceQuestionsTxt.setVisibility(View.GONE);
				}
				
				break;
			}
			
		}//end switch
		
	
		
		
	}
	
	

}
