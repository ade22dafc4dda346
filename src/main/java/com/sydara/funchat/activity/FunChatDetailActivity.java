/*
 * Shows one funchat post in full from a serialized FunchatModel passed in the launching intent:
 * text, time, comment and transmit counts, the post image, an optional quoted original post and
 * the avatar. Each image view gets its URL as its tag, and setBitmap loads it through
 * LoadSingleImageTask, keeping soft references in photoMap keyed by URL. Listeners open
 * SendFunchatActivity to transmit the post and FunChatCommentsActivity to read comments, or send a
 * delete request whose status string picks the toast and decides whether the screen closes. init
 * must run before addListener, because the listeners read the fields and views it sets.
 */
package com.sydara.funchat.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.FunchatRequestTask;
import com.sydara.asynctask.LoadSingleImageTask;
import com.sydara.m_interface.FunchatRequestCallbackInterface;
import com.sydara.m_interface.LoadSingleImageCallbackInterface;
import com.sydara.model.FunchatModel;
import com.sydara.model.LoginInfoModel;
import com.sydara.util.ProgressDialogUtil;
import com.sydara.util.ShowPicActivity;
import com.sydara.util.SmileyParser;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FunChatDetailActivity extends Activity {
  private RelativeLayout   oLayout;
  private LinearLayout     timeLayout;
  private ImageView        iconIV;  //头像 
  private TextView         tContentTV;  //内容
  private ImageView        tImgIV; //内容图
  private TextView         oContentTV; //原微聊内容
  private ImageView        oImgIV;
  private TextView         timeTV;
  private TextView         commentTV;
  private TextView         trasmitTV;
  private Button           backBt;
  private FunchatModel     funchat;
  private ProgressDialogUtil dialog;  
  /**
   * Maps an image URL to a soft reference; an entry can outlive its bitmap, and setBitmap detects
   * that case and loads the image again.
   */
  private Map<String,SoftReference<Bitmap>>  photoMap = new HashMap<String,SoftReference<Bitmap>>();
  private String myId; //我的id
  private String funchatId; //微聊id
  private String content; //微聊内容
  /**
   * Full-size image URL; when a quoted post has an image this field is overwritten with that
   * image's URL, and the quote's click listener reads the field when it is clicked.
   */
  private String bigPic; //原图
  private String contactId; //发布者id
  private String tName; //微聊名字
  /**
   * Id of the quoted original post; null means there is no quote, which hides the quote block and
   * keeps the transmit text unprefixed.
   */
  private String kId;
  private TextView  delTV;
  private String fromUserId;
  private SmileyParser parser;  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.funchat_detail);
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
  
  private void init() {
    dialog = new ProgressDialogUtil(this);
    // Read from a static login field; the myId.equals call below requires it to be non-null.
    myId = LoginInfoModel.userId;
    Intent getIntent = getIntent();
    // The "funchat" extra must be present, because its id is read on the next line.
    funchat = (FunchatModel)getIntent.getSerializableExtra( "funchat" );
    this.funchatId = funchat.getId();
    
    this.parser = new SmileyParser( getApplicationContext() );
    
    // This local shadows the content field and holds the same value, which the transmit listener
    // reads later.
    String content = funchat.getOpContent();
    this.content = content;
    String fromUserId = funchat.getContactId();
    this.fromUserId = fromUserId;
    String img = funchat.getImgSmall();
    String imgBig = funchat.getImgBig();
    tName = funchat.getContactName();
    String headImg = funchat.getPic();
    contactId = funchat.getContactId();
    kId = funchat.getkId();
    String oImg = funchat.getkImgSmall();
    String oImgBig = funchat.getkImgBig();
    String oContent = funchat.getkContent();
    String oName = funchat.getkName();
    String time = funchat.getOpTime();
    String comment = funchat.getwComments();
    String trasmit = funchat.getTranspond();
    
    // 初始化控件
    iconIV = (ImageView)findViewById( R.id.icon );
    tContentTV = (TextView)findViewById( R.id.content );
    tImgIV = (ImageView)findViewById( R.id.img );
    oLayout = (RelativeLayout)findViewById( R.id.quote_layout );
    oContentTV = (TextView)findViewById( R.id.quote_content );
    oImgIV = (ImageView)findViewById( R.id.quote_img );
    timeTV = (TextView)findViewById( R.id.time ); 
    commentTV = (TextView)findViewById( R.id.comment );
    trasmitTV = (TextView)findViewById( R.id.trasmit );
    delTV = (TextView)findViewById( R.id.del );
    timeLayout = (LinearLayout)findViewById( R.id.time_layout );
    backBt = (Button)findViewById( R.id.backup_bt );
    
    // 显示内容
    if ( myId.equals( fromUserId ) ) {
      delTV.setVisibility( View.VISIBLE );
    } else {
      delTV.setVisibility( View.GONE );
    }
    //显示微聊内容
    if ( content != null ) {
      // The string resource is formatted with two arguments, the poster's name and then the text,
      // and emoticon codes are replaced before display.
      String tCon = String.format( getApplicationContext().getString( R.string.private_msg_get ), tName, content );
      tContentTV.setText( parser.replace( tCon ) );
    } 
    //日期
    if ( time != null ) {
      timeTV.setText( time );
    }
    //评论条数
    if ( comment != null ) {
      // Both counts use a one-argument format resource and are skipped when the model has no
      // value.
      String com = String.format ( getApplicationContext().getResources().getString( R.string.comment ), comment );
      commentTV.setText( com );
    }
    //转发条数
    if ( trasmit != null ) {
      String tra = String.format( getApplicationContext().getResources().getString( R.string.transmit ), trasmit );
      trasmitTV.setText( tra );
    }
    
    // 内容图
    if ( img != null && img.length() >= 8 ) {
      //图片地址
      img = "http://res.sample-host.example/uploadfiles/weibo/" + img;
      // bigPic may be overwritten below by the quoted funchat's image, so this listener keeps
      // its own copy of the full-size URL.
      bigPic = "http://res.sample-host.example/uploadfiles/weibo/" + imgBig;
      final String tBigPic = bigPic;
      tImgIV.setTag( img );
      setBitmap( tImgIV );
      tImgIV.setVisibility( View.VISIBLE ); 
      tImgIV.setOnClickListener( new OnClickListener() {
        public void onClick(View v) {
          Intent bigImg = new Intent ( FunChatDetailActivity.this,ShowPicActivity.class );
          bigImg.putExtra( "url", tBigPic );
          startActivity( bigImg ); 
        }
          
      } );
      // With a post image, the time view is placed below the image and right of the avatar, and
      // the time row spans the full width below it.
      RelativeLayout.LayoutParams params = 
          new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT,
              LayoutParams.WRAP_CONTENT);
      
      params.addRule( RelativeLayout.BELOW, R.id.img );
      params.addRule( RelativeLayout.RIGHT_OF, R.id.icon );
      timeTV.setLayoutParams( params );
      RelativeLayout.LayoutParams params15 = 
          new RelativeLayout.LayoutParams( LayoutParams.FILL_PARENT,
              LayoutParams.WRAP_CONTENT );
      params15.addRule( RelativeLayout.BELOW, R.id.time );
      timeLayout.setLayoutParams( params15 );
    } else {
      //没有图片
      tImgIV.setVisibility( View.GONE );
      // Without a post image, the time view is anchored below the quote block instead and the time
      // row again goes below the time view.
      RelativeLayout.LayoutParams param3 = 
          new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, 
              LayoutParams.WRAP_CONTENT );
      
      param3.addRule( RelativeLayout.BELOW, R.id.quote_layout );
      param3.addRule( RelativeLayout.RIGHT_OF, R.id.icon );
      timeTV.setLayoutParams( param3 );
      RelativeLayout.LayoutParams params2 =
          new RelativeLayout.LayoutParams( LayoutParams.FILL_PARENT, 
              LayoutParams.WRAP_CONTENT );
      params2.addRule( RelativeLayout.BELOW, R.id.time );
      timeLayout.setLayoutParams( params2 );
    }
    
    //原微聊显示
    if ( kId == null ) {
      //没有原微聊
      oLayout.setVisibility( View.GONE );
    } else {
      //有原微聊
      //内容
      if( oContent != null ) {
        String oCon = String.format( getApplicationContext().getString( R.string.private_msg_get ),  oName, oContent );
        oContentTV.setText( parser.replace( oCon ) );
      }
      //图片
      if ( oImg != null && oImg.length() >= 8 ) {
        oImg = "http://res.sample-host.example/uploadfiles/weibo/" + oImg;
        // Overwrites the main image's full-size URL; the main listener is unaffected because it
        // captured its own copy earlier.
        bigPic = "http://res.sample-host.example/uploadfiles/weibo/" + oImgBig;
        oImgIV.setTag( oImg );
        setBitmap( oImgIV );
        oImgIV.setVisibility( View.VISIBLE );
        oImgIV.setOnClickListener( new OnClickListener() {
          public void onClick(View v) {
            Intent bigImg = new Intent ( FunChatDetailActivity.this,ShowPicActivity.class );
            bigImg.putExtra( "url", bigPic );
            startActivity( bigImg ); 
          }
        } );
      } else {
        //原始微聊无图片
        oImgIV.setVisibility( View.GONE );
      }
      //layout显示
      oLayout.setVisibility( View.VISIBLE );
    }
    
    //头像
    if ( headImg == null || contactId == null || headImg.equals( "0" ) ||
        headImg.length() < 6 ) {
      
    } else {
      if ( headImg.length() > 8) {
        headImg = headImg.substring( 0, headImg.lastIndexOf( "/" ) + 1 );
        headImg += "50";
      } else {
        headImg = "http://res.sample-host.example/uploadfiles/face/"+
        headImg + "/" + contactId + ".jpg";
      }
      iconIV.setTag( headImg );
      setBitmap( iconIV );
    }
  }

  // 初始化侦听器
  private void addListener() {
    //转发
    trasmitTV.setOnClickListener( new OnClickListener() {
      public void onClick(View v) { 
        Intent intent = new Intent( FunChatDetailActivity.this,SendFunchatActivity.class );
        intent.putExtra( "sendType", "transmit" );
        intent.putExtra( "funchatId", funchatId );
        String transmitContent = content;
        // A quoted post is forwarded with a prefix: name "x" and text "hi" give "||@x:hi"; without
        // a quote the plain text is sent.
        if ( kId != null ) {
          transmitContent = "||@" + tName +":" + content;
        }
        intent.putExtra( "content", transmitContent );
        intent.putExtra( "fromUserId", fromUserId );
        startActivity( intent );
      }
    } );
    //评论
    commentTV.setOnClickListener( new OnClickListener() {
     
      public void onClick(View v) {
        Intent intent = new Intent(FunChatDetailActivity.this,FunChatCommentsActivity.class);
        intent.putExtra( "funchatId", funchatId );
        // contactId and fromUserId both come from getContactId, so the comments screen receives
        // the post author.
        intent.putExtra( "fromUserId", contactId );
        startActivity( intent ); // 进到评论界面
      }
      
    } );
    //back
    backBt.setOnClickListener( new OnClickListener() {
     
      public void onClick(View v) {
        FunChatDetailActivity.this.finish(); 
      }
      
    } );
    //del
    delTV.setOnClickListener( new OnClickListener(){

      public void onClick(View v) {
        // Sends ty "1" and the post id. A status of "1" closes this screen, any other non-null
        // status reports a failed delete, and null reports a timeout; the dialog is dismissed
        // first in every case.
        dialog.showDialog();
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add( new BasicNameValuePair( "ty", "1" ) );
        values.add( new BasicNameValuePair( "fid",funchatId ) );
        new FunchatRequestTask("/mcenter/weibo_t-dweibo.qxa", values )
        .execute( new FunchatRequestCallbackInterface(){

          public void onRespond(String status) {
            dialog.dissmissDialog();
            if ( status != null) {
              if ( status.equals( "1" ) ) {
                Toast.makeText( getApplicationContext(), "删除成功",
                    Toast.LENGTH_SHORT ).show();
                FunChatDetailActivity.this.finish();
              } else {
              Toast.makeText( getApplicationContext(), "删除失败",
                Toast.LENGTH_SHORT ).show();    
              }
            } else {
              Toast.makeText ( getApplicationContext(), "响应超时",
                  Toast.LENGTH_SHORT ).show();
            }
            
          }
          
        } );
      }
      
    } );
  }
  
  /**
   * Does nothing when the view has no tag. For an uncached URL it starts a task that is given the
   * view itself, and the callback only records the soft reference. A cached but cleared entry is
   * removed and loaded again the same way, and a live entry is drawn straight from the map.
   */
  public void setBitmap( ImageView picView ) {
    if(picView.getTag() != null){
      // 取出url
      String url = (String) picView.getTag();
      // 判断内存中有没有
      if(!photoMap.containsKey(url)){ 
        // 如果没有 生成任务 在任务中直接设了头像
        new LoadSingleImageTask(url, picView )
        .execute(new LoadSingleImageCallbackInterface() {

          public void onLoadImageDone(String bUrl,
              SoftReference<Bitmap> bitmapCache) {
            // 获取新头像
            if (bitmapCache != null) {
              // A null result is not stored, so the next call for this URL starts a new load.
              photoMap.put(bUrl, bitmapCache);
            }
          }

        });
      } else {
        // 如果有 判断是空
        Bitmap bitmap = photoMap.get(url).get();
        if ( bitmap == null) {
          // 为空移除引用 重新生成新任务
          photoMap.remove(url);
          new LoadSingleImageTask(url, picView)
              .execute(new LoadSingleImageCallbackInterface() {

            public void onLoadImageDone(String bUrl,
                SoftReference<Bitmap> bitmapCache) {
              // 获取新头像
              if (bitmapCache != null) {
                photoMap.put(bUrl, bitmapCache);
              }
            }
          });
        } else {
          // 不为空 取出并为其赋值
          if (url == (String) picView.getTag()) {
            picView.setImageBitmap(photoMap.get(url).get());
          }
        }
      }
    }
  }
  
}
