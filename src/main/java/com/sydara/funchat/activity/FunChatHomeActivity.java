/*
 * Hosts the funchat screens as child activities embedded in a LinearLayout, with a three-column
 * footer grid to switch between them. A footer tap goes through completeOperation, which records
 * currentPosition, to switchActivity, which highlights the item, clears the container and starts
 * the chosen child under the shared id "subActivity". Positions 0 and 1 both start
 * FunChatWholeChatActivity, with vtype "2" or "1"; position 2 starts FunchatTopicActivity. The
 * write button starts SendFunchatActivity with request code 0, and onActivityResult passes codes 0
 * and 1 to the current feed child and reloads the topic child for any other code.
 */
package com.sydara.funchat.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.sydara.R;
import com.sydara.funchat.adapter.FunchatFooterAdapter;
import com.sydara.util.ProgressDialogUtil;

public class FunChatHomeActivity extends ActivityGroup {
  
  private Button                 backBt;
  private Button                 writeChatBt;        // 写微聊
  private GridView               footerBar;          // footer工具条
  private FunchatFooterAdapter   footerAdapter;      // footerBar适配器
  private LinearLayout           container;
  /**
   * Read by the refresh button to restart the same child that the footer last selected.
   */
  private int                    currentPosition = 0;// 当前所在子activity的位置
  private Button                 freshBt;            // 刷新按钮
  private ProgressDialogUtil dialog = new ProgressDialogUtil( this );

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.funchat_home_page);
    init();
  }
  
  //初始化类
  private void init() {
    backBt = (Button)findViewById( R.id.backup_bt );
    freshBt = (Button) findViewById( R.id.fresh);
    backBt.setOnClickListener(new OnClickListener(){

      public void onClick(View v) {
        FunChatHomeActivity.this.finish();       
      }
      
    });
    
    writeChatBt = (Button) findViewById(R.id.write_funchat);
    footerBar = (GridView) findViewById(R.id.footer_bar);
    container = (LinearLayout) findViewById(R.id.container);

    // 让footerbar显示分3列
    footerBar.setNumColumns(3);
    // 点击时不要使任何图片渐变
    footerBar.setSelector(new ColorDrawable(Color.TRANSPARENT));
    // footerbar中子item居中显示
    footerBar.setGravity(Gravity.CENTER);
    // 消除行隔
    footerBar.setVerticalSpacing(0);
    // Each of the three footer columns gets a third of the display width; for example, a 480 px
    // display gives 160 px per cell.
    int width = this.getWindowManager().getDefaultDisplay().getWidth() / 3;
    // 处理图片大小和位置
    footerAdapter = new FunchatFooterAdapter(this.getApplicationContext(),
        width, 70);
    footerBar.setAdapter(footerAdapter);

    // 为footerbar设置侦听器。
    footerBar.setOnItemClickListener(new OnItemClickListener() {

      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        completeOperation(position);
      }

    });

    // 写微聊点击
    writeChatBt.setOnClickListener(new OnClickListener() {

      public void onClick(View v) {
        Intent intent = new Intent( FunChatHomeActivity.this,SendFunchatActivity.class );
        intent.putExtra( "sendType", "funchat" );
        startActivityForResult( intent, 0 );
      }
      
    });
    
    freshBt.setOnClickListener(new OnClickListener(){

      public void onClick(View v) {
        // Refresh restarts the current child through switchActivity with the stored position,
        // without changing currentPosition.
        dialog.showDialog();
        switchActivity( currentPosition );
        dialog.dissmissDialog();
      }
      
    });
    // Opens on position 0, the whole-site feed, and records it as the current position.
    this.completeOperation( 0 );
  }
  
 
  //完成点击处理
  private void completeOperation(int position) {

    // 记录当前位置
    this.currentPosition = position;
    // 切换子activity
    switchActivity( currentPosition );
  }

  private void switchActivity(int position) {
    // 高亮选中的footer项
    footerAdapter.setFocus(position);
    // Clearing the container first leaves only the newly started child's window in it.
    container.removeAllViews();
    switch (position) {
    case 0:
      Intent whole = new Intent(this, FunChatWholeChatActivity.class);
      whole.putExtra( "vtype", "2" ); // 全站微聊
      whole.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      // Every case starts its child under the same id "subActivity", so the manager's current
      // activity is the last child started here; onActivityResult relies on this.
      Window homePage = getLocalActivityManager().startActivity(
          "subActivity", whole);
      container.addView(homePage.getDecorView(), LayoutParams.FILL_PARENT,
          LayoutParams.FILL_PARENT);
      // 显示刷新按钮
      this.freshBt.setVisibility( View.VISIBLE );
      break;
    case 1:
      Intent focus = new Intent(this, FunChatWholeChatActivity.class);
      focus.putExtra( "vtype", "1" ); // 关注
      focus.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      Window focusPage = getLocalActivityManager().startActivity(
          "subActivity", focus);
      container.addView(focusPage.getDecorView(), LayoutParams.FILL_PARENT,
          LayoutParams.FILL_PARENT);
      // 显示刷新按钮
      this.freshBt.setVisibility( View.VISIBLE );
      break;
    case 2:
      // The topic child gets no vtype extra; it is a different activity class from the two feed
      // tabs.
      Intent topic = new Intent(this, FunchatTopicActivity.class);
      topic.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      Window topicPage = getLocalActivityManager().startActivity(
          "subActivity", topic);
      container.addView(topicPage.getDecorView(), LayoutParams.FILL_PARENT,
          LayoutParams.FILL_PARENT);
      // This is the last case, so no break is needed. A position outside 0 to 2 sets the footer
      // focus but leaves the container empty.
      this.freshBt.setVisibility( View.VISIBLE );
    }
  }
  
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if ( requestCode ==  0  || requestCode == 1) {
      // Codes 0 and 1 reload the current child when it is a feed; the topic tab has none.
      if ( getLocalActivityManager().getCurrentActivity() instanceof FunChatWholeChatActivity ) {
        FunChatWholeChatActivity sub = (FunChatWholeChatActivity)getLocalActivityManager().getCurrentActivity();
        sub.handleActivityResult( requestCode, resultCode, data );
      }
    } else {
      // Any other request code rebuilds the topic child but leaves currentPosition and the footer
      // highlight as they were.
      container.removeAllViews();
      Intent topic = new Intent(this, FunchatTopicActivity.class);
      topic.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      Window topicPage = getLocalActivityManager().startActivity(
          "subActivity", topic);
      container.addView(topicPage.getDecorView(), LayoutParams.FILL_PARENT,
          LayoutParams.FILL_PARENT);
      this.freshBt.setVisibility( View.VISIBLE );
    }
    // The base class is called after the result has been routed to the child.
    super.onActivityResult(requestCode, resultCode, data);
  }
}
