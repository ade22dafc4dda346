/*
 * Shows the comments on one funchat post and lets the user add a comment or reply to one. init
 * reads the post id and author id from the launching intent, shows a progress dialog and sends the
 * post id as "fid" to GetCommentListTask. The task's callback closes the dialog and either shows a
 * toast or stores the list and binds it to the list view. Tapping a row opens a one-item dialog
 * that starts SendFunchatActivity with that comment's ids. The comment button starts the same
 * activity with comment id "0" and the author id taken from the intent.
 */
package com.sydara.funchat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.GetCommentListTask;
import com.sydara.funchat.adapter.FunchatCommentsAdapter;
import com.sydara.model.CommentModel;
import com.sydara.util.ProgressDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FunChatCommentsActivity extends Activity {
  
  private Button             backBt;
  private Button             commentBt;
  private ListView           commentsLV;
  /**
   * Request parameters for the comment list; init adds the single "fid" pair, and onCreate calls
   * init only once.
   */
  private List<NameValuePair> values = new ArrayList<NameValuePair>();
  /**
   * Set only when the request returns at least one comment; the row click handler indexes into it
   * by list position.
   */
  private List<CommentModel>  commentList;
  private FunchatCommentsAdapter adapter;
  /**
   * Shown at the start of init and dismissed only inside the list callback, so it stays up until
   * the request answers.
   */
  private ProgressDialogUtil  dialog = new ProgressDialogUtil(this);
  private String funchatId;
  private String fromUid;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.funchat_comments_list);
    init();
    addListener();
  }
  @Override
  protected void onPause() {
      super.onPause();
      MobclickAgent.onPause( this );
  }
  
  @Override
  protected void onResume() {
      super.onResume();
      MobclickAgent.onResume( this );
  }
  
  //初始化
  private void init() {
    dialog.showDialog();
    
    commentsLV = (ListView)findViewById( R.id.comments_list );
    backBt = (Button)findViewById( R.id.backup_bt );
    commentBt = (Button)findViewById( R.id.comment );
    Intent intent = getIntent();
    funchatId = intent.getStringExtra( "funchatId" );
    fromUid = intent.getStringExtra( "fromUserId" );
     // 请求评论数据
    values.add( new BasicNameValuePair( "fid", funchatId ) );
    // With a null or empty result only a toast appears and the list view gets no adapter, so there
    // are no rows to click and commentList is never read.
    new GetCommentListTask( "/mcenter/weibo_t-vplweibo.qxa", values )
        .execute( new GetCommentsListCallback() {
          public void onGetListDone(List<CommentModel> commentList) {
            //界面操作
            dialog.dissmissDialog();
            // 数据为空
            if ( commentList == null || commentList.size() == 0 ) {
              Toast.makeText( getApplicationContext(), "暂无数据",
                  Toast.LENGTH_SHORT ).show();
            } else {
              //保存评论列表，点击评论列表时会用到
              FunChatCommentsActivity.this.commentList = commentList;
              //初始化评论列表适配器
              adapter = new FunchatCommentsAdapter( getApplicationContext(),
                  commentList );
              commentsLV.setAdapter( adapter );
            }
        
      }
    } );
   
  }
  
  private void addListener() {
    //评论列表点击事件
    commentsLV.setOnItemClickListener( new OnItemClickListener(){
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        // The position matches the index in commentList because the adapter was built from this
        // same list.
        CommentModel comment = commentList.get( position );
        final String funchatId = comment.getWeiboId();
        final String commentId = comment.getCommentId();
        final String fromUserId = comment.getUserId();
        // 弹出评论处理对话框
        new AlertDialog.Builder(FunChatCommentsActivity.this)  
        .setTitle("评论")  
        .setItems(new String[]{"回复评论"},  
            new DialogInterface.OnClickListener() {  
          // The dialog has a single item, so the chosen position is not checked; this parameter
          // hides the outer row position.
          public void onClick(DialogInterface dialog, int position) {  
            Intent intent = new Intent(FunChatCommentsActivity.this,SendFunchatActivity.class);
            intent.putExtra( "sendType", "comment" );
            intent.putExtra( "funchatId", funchatId );
            intent.putExtra( "commentId", commentId );
            intent.putExtra( "fromUserId", fromUserId );
            startActivity( intent );
          }  
        }).show();
        
      }
      
    } );
    
    backBt.setOnClickListener( new OnClickListener(){
      public void onClick(View v) {
        FunChatCommentsActivity.this.finish(); 
      }
      
    });
    
    commentBt.setOnClickListener( new OnClickListener(){
      public void onClick(View v) {
        Intent intent = new Intent(FunChatCommentsActivity.this,SendFunchatActivity.class);
        intent.putExtra( "sendType", "comment" );
        intent.putExtra( "funchatId", funchatId );
        // Passes "0" where the reply path passes the chosen comment's id, with the post author
        // from the launching intent as the target user.
        intent.putExtra( "commentId", "0" );
        intent.putExtra( "fromUserId", fromUid );
        startActivity( intent );
      }
      
    });
  }
  
  /**
   * Handed to GetCommentListTask.execute; onGetListDone receives the loaded list, which the
   * activity treats the same way whether it is null or empty.
   */
  public interface GetCommentsListCallback {
    void onGetListDone ( List<CommentModel> commentList );
  }
}
