/*
 * Builds a layered cartoon portrait of a member from image assets. The portrait is stacked
 * ImageViews in a FrameLayout (background, cloth, face, brows, eyes, nose, mouth, glasses, front
 * and back hair). The part dialog sets the part index (selectPart / currentPartPosition). The
 * bottom grid then picks a type (selectType), and getBitmapIconList plus initPartDetailWindow page
 * that type's thumbnails. The handler reacts to messages carrying a part index and item position:
 * it builds a small path for display and a big path for preview, then loads the image through
 * loadBitmap. The tuning window offsets brows, eyes, nose and mouth by padding. Preview sends the
 * big paths, offsets and a text record of every choice to DrawPicPreviewActivity.
 */
package com.sydara.draw.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.LoadSingleImageSaveLocalTask;
import com.sydara.base.BaseActivity;
import com.sydara.draw.adapter.DrawPartDetailAdapter;
import com.sydara.draw.adapter.DrawPartDialogAdapter;
import com.sydara.draw.adapter.SelectPartAdapter;
import com.sydara.m_interface.LoadSingleImageCallbackInterface;
import com.sydara.model.LoginInfoModel;
import com.sydara.view.ScrollLayout;
import com.sydara.view.ScrollLayout.PageListener;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;

/**
 * 绘图主界面
 */
public class DrawPicActivity extends BaseActivity {
	/**
	 * Bottom grid of type buttons for the current part; a tap at position p selects type p + 1,
	 * except the special tuning entry of part 7.
	 */
	private GridView itemsGv;
	private Button backBt;
	private TextView menberNameTv;
	/**
	 * Shown in the title and sent to the preview; taken from the "name" extra, or from
	 * LoginInfoModel when that extra is missing.
	 */
	private String menberName;
	private String menberId;
	private Button selectBt;
	private GridView partGv;	
	private FrameLayout photoLayout;
	private ScrollLayout curPage;
	private GridView partDetailGridView;
	private ImageView leftIcon;
	private ImageView rightIcon;
	/**
	 * Part category index 0 to 7, matching the handler's message codes. It is set from the part
	 * dialog and advanced by the detail window's confirm button, never past 7.
	 */
	private int currentPartPosition = 0;
    /**
     * Cache of loaded bitmaps keyed by the small asset path used as a view tag. Soft references
     * can be cleared under memory pressure, in which case loadBitmap fetches the image again.
     */
    private Map<String,SoftReference<Bitmap>> photoMap = new HashMap<String, SoftReference<Bitmap>>();
    private List<NameValuePair> values = new ArrayList<NameValuePair>();
    private int gridID = -1;
    /**
     * Brow left/right offset in steps, kept within -5 to 5 by the tuning buttons and sent to the
     * preview; the other five tune fields below follow the same rule.
     */
    private int browLrTune = 0;
    private int browUdTune = 0;
    private int eyeLrTune = 0;
    private int eyeUdTune = 0;
    private int noseUdTune = 0;
    private int mouthUdTune = 0;
    /**
     * Pixels per tuning step; with 1, a tune of -3 becomes a padding of -3 px.
     */
    private int move = 1;
    private List<SoftReference<Bitmap>> photoList = new ArrayList<SoftReference<Bitmap>>();
    /**
     * Mirrors currentPartPosition after each part choice; getBitmapIconList and each
     * DrawPartDetailAdapter read this copy.
     */
    private int selectPart = 0;
    /**
     * One-based type number: it names the type folder in asset paths and indexes the count arrays
     * as selectType - 1.
     */
    private int selectType = 1;
    private Button previewBt;
    private TextView browLr;
    private TextView browUd;
    private TextView eyeLr;
    private TextView eyeUd;
    private TextView noseUd;
    private TextView mouthUd;
    /**
     * 0 selects the man asset set and 1 the woman set; every branch below tests sex == 0 and
     * treats anything else as woman, except the switch that sets path.
     */
    private int sex = 0;
    /**
     * Asset root "/man" or "/woman"; only sex values 0 and 1 assign it.
     */
    private String path;
    /**
     * Part folder such as "/hair", set by getBitmapIconList; the handler reads it, so a detail
     * window must have been opened for it to hold the right folder.
     */
    private String partPath;
    private Handler handler;
    private String currentPath;   
    private ImageView backgroundIv;	
	/**
	 * Resource string parsed as the number of background images available for the random pick.
	 */
	private String background;    
    /**
     * Per-sex arrays, one entry per type, each a numeric string giving how many items that type
     * folder holds.
     */
    private String[] manBrow;	
    private String[] manSkin;
    private String[] manEyes;
    private String[] manFace;
    private String[] manHair;
    private String[] manModify;
    private String[] manMouth;
    private String[] manNose;
	/**
	 * Numeric string giving how many cloth images exist for the random pick in initCloth.
	 */
	private String manCloth;
	private String[] womanBrow;    
	private String[] womanEyes;
	private String[] womanFace;
	private String[] womanHair;
	private String[] womanModify;
	private String[] womanMouth;
	private String[] womanNose;
	/**
	 * Titles shown on the bottom type buttons for the current part.
	 */
	private String[] currentPart;
	private SelectPartAdapter partTypeAdapter;
	private DrawPartDialogAdapter partAdapter;
	/**
	 * The three popups are rebuilt every time they are opened, so their fields always point to the
	 * latest instance.
	 */
	private PopupWindow partSelectWd;
	private PopupWindow partDetailPop;
	private PopupWindow tuningWindow;
	private ImageView clothIv;
	private ImageView faceIv;
	private ImageView browLeftIv;
	private ImageView browRightIv;
	private ImageView eyeLeftIv;
	private ImageView eyeRightIv;
	private ImageView glassIv;
	private ImageView noseIv;
	private ImageView mouthIv;
	private ImageView hairIv;
	private ImageView hairBackIv;
	private String womanCloth;
	private String[] womanSkin;	

	/**
	 * Small asset paths currently shown; an empty string means that layer has not been picked from
	 * assets yet. The default drawables set in setDefaultPart leave these empty.
	 */
	private String backgroundUrl = "";
	private String clothUrl = "";
	private String faceUrl = "";
	private String browLeftUrl = "";
	private String browRightUrl = "";
	private String eyeLeftUrl = "";
	private String eyeRightUrl = "";
	private String glassUrl = "";
	private String noseUrl = "";
	private String mouthUrl = "";
	private String hairUrl = "";
	private String hairBackUrl = "";
	
	/**
	 * Big asset paths handed to the preview; all except the glasses path must be non-empty before
	 * preview starts.
	 */
	private String bdBUrl = "";
	private String chBUrl = "";
	private String feBUrl = "";
	private String blBUrl = "";
	private String brBUrl = "";
	private String elBUrl = "";
	private String erBUrl = "";
	private String gsBurl = "";
	private String neBUrl = "";
	private String hrBUrl = "";
	private String hkBUrl = "";
	private String mhBUrl = "";
	private String[] bFiles;
	private String[] bRightFiles;
	private String[] sFiles;
	private String[] sRightFiles;
	/**
	 * Declared as float so the page count division is not truncated: 13 items / 8f = 1.625, which
	 * Math.ceil turns into 2 pages.
	 */
	private static final float PAGE_SIZE = 8;
    private int pageCount;
    private int PageCurrent;
	private String sPath = "";
	private String bPath = "";
	/**
	 * Per-part record "part,type,item,0,0" that starts at type 1 item 1. The handler rewrites it
	 * on each choice, and the preview button joins all ten records into picInfo.
	 */
	private String hairValue = "0,1,1,0,0";
	private String faceValue = "1,1,1,0,0";
	private String browValue = "2,1,1,0,0";
	private String eyesValue = "3,1,1,0,0";
	private String noseValue = "4,1,1,0,0";
	private String mouthValue = "5,1,1,0,0";
	private String skinValue = "6,1,1,0,0";
	private String glassValue = "7,1,1,0,0";
	private String backgroundValue = "8,1,1,0,0";
	private String clothValue = "9,1,1,0,0";
    /**
     * Created on the UI thread during construction, so the delayed tuning Runnables run on the UI
     * thread and may touch views.
     */
    private Handler tuningHandler = new Handler();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Android requires the title feature to be requested before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.draw_pic_page);
        // init must run first because the listeners registered by addListener use the views and
        // adapters it sets up.
        init();
		addListener();
	}	
	
	/**
	 * 初始化控件
	 */
	private void init() {
		// The portrait layers are found here; their stacking order in the FrameLayout comes from
		// the layout and is changed later only by the tuning window.
		backBt = (Button) findViewById(R.id.backup_bt);
		selectBt = (Button) findViewById(R.id.select_bt);
		menberNameTv = (TextView) findViewById(R.id.name);
		itemsGv = (GridView) findViewById(R.id.grid);
		photoLayout = (FrameLayout) findViewById(R.id.draw_photo_layout);
		previewBt = (Button) findViewById(R.id.preview);
		backgroundIv = (ImageView)findViewById(R.id.background);
		clothIv = (ImageView)findViewById(R.id.cloth);
		faceIv = (ImageView)findViewById(R.id.face);
		browLeftIv = (ImageView)findViewById(R.id.brow_left);
		browRightIv = (ImageView)findViewById(R.id.brow_right);
		eyeLeftIv = (ImageView)findViewById(R.id.eye_left);
		eyeRightIv = (ImageView)findViewById(R.id.eye_right);
		glassIv = (ImageView)findViewById(R.id.glass);
		noseIv = (ImageView)findViewById(R.id.nose);
		mouthIv = (ImageView)findViewById(R.id.mouth);
		hairIv = (ImageView)findViewById(R.id.hair);
		hairBackIv = (ImageView)findViewById(R.id.hair_back);	
		// Counts and per-type item counts are read once here; getBitmapIconList, initCloth and
		// setBackground parse them with Integer.parseInt.
		background = getString(R.string.draw_background);
	    manBrow = getResources().getStringArray(R.array.man_brow);	
	    manSkin = getResources().getStringArray(R.array.man_skin);
	    manEyes = getResources().getStringArray(R.array.man_eyes);
	    manFace = getResources().getStringArray(R.array.man_face);
	    manHair = getResources().getStringArray(R.array.man_hair);
	    manModify = getResources().getStringArray(R.array.man_modify);
	    manMouth = getResources().getStringArray(R.array.man_mouth);
	    manNose = getResources().getStringArray(R.array.man_nose);
		manCloth = getString(R.string.man_cloth);
		womanBrow = getResources().getStringArray(R.array.woman_brow);    
		womanEyes = getResources().getStringArray(R.array.woman_eyes);
		womanFace = getResources().getStringArray(R.array.woman_face);
		womanHair = getResources().getStringArray(R.array.woman_hair);
		womanModify = getResources().getStringArray(R.array.woman_modify);
		womanMouth = getResources().getStringArray(R.array.woman_mouth);
		womanNose = getResources().getStringArray(R.array.woman_nose);
		womanCloth = getString(R.string.woman_cloth);
		womanSkin = getResources().getStringArray(R.array.woman_skin);
		// With no "name" extra the logged-in user is drawn; LoginInfoModel.sex must then be
		// numeric, or parseInt throws NumberFormatException.
		Intent getIntent = getIntent();
		menberName = getIntent.getStringExtra("name");
		menberId = getIntent.getStringExtra("id");
		sex = getIntent.getIntExtra("sex", 0);
		if(menberName == null) {
			menberName = LoginInfoModel.trueName;
			menberId = LoginInfoModel.userId;
			sex = Integer.parseInt(LoginInfoModel.sex);
		}
		menberNameTv.setText(menberName);
		// Only 0 and 1 map to an asset root; other values keep path unset.
		switch(sex) {
			case 0:
				path = "/man";				
				break;
			case 1:
				path = "/woman";				
				break;				
		}
		// Placeholder drawables go in first, then a random cloth and background are loaded from
		// assets, so only those two layers start with real paths.
		setDefaultPart(sex);
		initCloth();
		setBackground();
        // Lets the portrait FrameLayout keep a drawing cache of its composed layers.
        photoLayout.setDrawingCacheEnabled(true);	
        // currentPartPosition starts at 0 (hair), so the bottom grid begins with the hair type
        // titles for the member's sex.
        if(sex == 0) {
        	currentPart = getResources().getStringArray(R.array.hair);
        } else {
        	currentPart = getResources().getStringArray(R.array.hair_famale);
        }
        // Each type button is one fifth of the screen width wide.
        int width = getWindowManager().getDefaultDisplay().getWidth() / 5;
        partTypeAdapter = new SelectPartAdapter(getApplicationContext(), width, ViewGroup.LayoutParams.WRAP_CONTENT, currentPart);
		itemsGv.setAdapter(partTypeAdapter);
		// Created on the UI thread, so every message it handles may update the ImageViews
		// directly. msg.what is the part index 0 to 7 and the "position" data is the chosen item
		// number.
		handler = new Handler() {
            public void handleMessage(Message msg) {	  
                super.handleMessage(msg);
                // Asset names follow one pattern: "<position>s<n>.png" is the small image shown here
                // and "<position>b<n>.png" the big one sent to the preview; n is the chosen skin for
                // face, eyes, nose and mouth, else 1. A trailing "r" marks
                // the right-hand image of a paired part, and "2" marks hair's back layer. For
                // example, man hair type 2 item 3 gives "/man/hair/2/3s1.png" and
                // "/man/hair/2/3b1.png".
                int position = msg.getData().getInt("position");
                // Rebuilt from partPath and selectType at message time, so it always reflects the
                // detail window opened last.
                currentPath = path + partPath + "/" + String.valueOf(selectType);
                // The third field of skinValue is the chosen skin item; with the default
                // "6,1,1,0,0" this is "1", after choosing skin 3 it is "3".
                String skin = skinValue.split(",")[2];
                switch(msg.what) {
                    // Hair sets both the front layer (s1/b1) and the back layer (s2/b2) from one
                    // choice.
                    case 0:
                    	hairUrl = currentPath + "/" + String.valueOf(position) + "s1.png";
                    	hrBUrl = currentPath + "/" + String.valueOf(position) + "b1.png";
                        hairBackUrl = currentPath + "/" + String.valueOf(position) + "s2.png";
                        hkBUrl = currentPath + "/" + String.valueOf(position) + "b2.png";
                        hairIv.setTag(hairUrl);
                        loadBitmap(hairIv);
                        hairBackIv.setTag(hairBackUrl);
                        loadBitmap(hairBackIv);	
                        // Records the choice as "0,type,item,0,0", e.g. type 2 item 3 gives
                        // "0,2,3,0,0"; brow, eyes, nose and mouth below follow the same form with
                        // their own part number.
                        hairValue = "0," + String.valueOf(selectType) + "," + position + ",0,0";
                        break;
                    case 1:
                    	// Face, eyes, nose and mouth embed the current skin number, so they match
                    	// the skin picked earlier; later skin changes rewrite them in case 6.
                    	faceUrl = currentPath + "/" + String.valueOf(position) + "s" + skin + ".png";
                    	feBUrl = currentPath + "/" + String.valueOf(position) + "b" + skin + ".png";
                        faceIv.setTag(faceUrl);
                        loadBitmap(faceIv);
                        faceValue = "1," + String.valueOf(selectType) + "," + position + ",0,0";                    
                        break;
                    case 2:
                    	// Brows load a left and a right image; the right one carries the "r"
                    	// suffix.
                    	browLeftUrl = currentPath + "/" + String.valueOf(position) + "s1.png";
                        blBUrl = currentPath + "/" + String.valueOf(position) + "b1.png";
                        browRightUrl = currentPath + "/" + String.valueOf(position) + "s1r.png";
                        brBUrl = currentPath + "/" + String.valueOf(position) + "b1r.png";
                        browLeftIv.setTag(browLeftUrl);
                        loadBitmap(browLeftIv);
                        browRightIv.setTag(browRightUrl);
                        loadBitmap(browRightIv);  
                        browValue = "2," + String.valueOf(selectType) + "," + position + ",0,0";                    
                        break;
                    case 3:
                    	eyeLeftUrl = currentPath + "/" + String.valueOf(position) + "s" + skin + ".png";
                    	elBUrl = currentPath + "/" + String.valueOf(position) + "b" + skin + ".png";
                        eyeRightUrl = currentPath + "/" + String.valueOf(position) + "s" + skin + "r.png";
                        erBUrl = currentPath + "/" + String.valueOf(position) + "b" + skin + "r.png";
                        eyeLeftIv.setTag(eyeLeftUrl);
                        loadBitmap(eyeLeftIv);
                        eyeRightIv.setTag(eyeRightUrl);
                        loadBitmap(eyeRightIv);  
                        eyesValue = "3," + String.valueOf(selectType) + "," + position + ",0,0";                    
                        break;
                    case 4:
                    	noseUrl = currentPath + "/" + String.valueOf(position) + "s" + skin + ".png";
                		neBUrl = currentPath + "/" + String.valueOf(position) + "b" + skin + ".png";
                		noseIv.setTag(noseUrl);
                        loadBitmap(noseIv);
                        noseValue = "4," + String.valueOf(selectType) + "," + position + ",0,0";    
                        break;
                    case 5:
                    	mouthUrl = currentPath + "/" + String.valueOf(position) + "s" + skin + ".png";
                		mhBUrl = currentPath + "/" + String.valueOf(position) + "b" + skin + ".png";
                        mouthIv.setTag(mouthUrl);
                        loadBitmap(mouthIv);
                        mouthValue = "5," + String.valueOf(selectType) + "," + position + ",0,0";    
                        break;
                    case 6:
                    	// A skin change needs cloth, face, mouth, nose and left eye already loaded
                    	// from assets; the face parts stay empty until picked, since the
                    	// placeholder drawables carry no path.
                    	if(clothUrl.length() == 0 || faceUrl.length() == 0 || mouthUrl.length() == 0 || noseUrl.length() == 0 || eyeLeftUrl.length() == 0) {
                    	    Toast.makeText(getApplicationContext(), "人可不能缺鼻子少眼噢，把五官都加上吧!", Toast.LENGTH_SHORT).show();
                    	} else {
                        	// Replaces the single character before the first dot with the new skin
                        	// number: "/man/face/2/4s1.png" cut at indexOf(".") - 1 gives
                        	// "/man/face/2/4s", and skin 3 makes "/man/face/2/4s3.png". This
                        	// relies on one-digit skin numbers and no other dots in the path.
                        	faceUrl = faceUrl.substring(0, faceUrl.indexOf(".") - 1) + position + ".png";
                        	feBUrl = feBUrl.substring(0, faceUrl.indexOf(".") - 1) + position + ".png";
                    		faceIv.setTag(faceUrl);  
                    		Log.e("faceUrl", faceUrl);
                            loadBitmap(faceIv);
                            // Cloth is rewritten the same way, so the random cloth also switches
                            // to the skin variant: "/man/cloth/5s1.png" becomes
                            // "/man/cloth/5s3.png" for skin 3.
                            clothUrl = clothUrl.substring(0, clothUrl.indexOf(".") - 1) + position + ".png";
                            chBUrl = chBUrl.substring(0, clothUrl.indexOf(".") - 1) + position + ".png";
                    		clothIv.setTag(clothUrl);  
                    		Log.e("clothUrl", clothUrl);
                            loadBitmap(clothIv);
                            mouthUrl = mouthUrl.substring(0, mouthUrl.indexOf(".") - 1) + position + ".png";
                    		mhBUrl = mhBUrl.substring(0, mouthUrl.indexOf(".") - 1) + position + ".png";
                            mouthIv.setTag(mouthUrl);
                            loadBitmap(mouthIv);
                            Log.e("mouthUrl", mouthUrl);
                    		noseUrl = noseUrl.substring(0, noseUrl.indexOf(".") - 1) + position + ".png";
                    		neBUrl = neBUrl.substring(0, noseUrl.indexOf(".") - 1) + position + ".png";
                    		noseIv.setTag(noseUrl);
                            loadBitmap(noseIv);
                            Log.e("noseUrl", noseUrl);
                            eyeLeftUrl = eyeLeftUrl.substring(0, eyeLeftUrl.indexOf(".") - 1) + position + ".png";
                            elBUrl = elBUrl.substring(0, eyeLeftUrl.indexOf(".") - 1) + position + ".png";
                            eyeLeftIv.setTag(eyeLeftUrl);
                            loadBitmap(eyeLeftIv); 
                            Log.e("eyeLeftUrl", eyeLeftUrl);
                            // The right eye ends in "<skin>r.png", so two characters are cut
                            // instead of one: ".../4s1r.png" becomes ".../4s" + 3 + "r.png".
                            eyeRightUrl = eyeRightUrl.substring(0, eyeRightUrl.indexOf(".") - 2) + position + "r.png";
                            erBUrl = erBUrl.substring(0, eyeRightUrl.indexOf(".") - 2) + position + "r.png";
                            eyeRightIv.setTag(eyeRightUrl);
                            loadBitmap(eyeRightIv);  
                            Log.e("eyeRightUrl", eyeRightUrl);
                            // Skin is stored with type fixed at 1, e.g. skin 3 gives "6,1,3,0,0".
                            skinValue = "6,1," + position + ",0,0";                    
                    	}
                        break;
                    case 7:
                        // Only type 1 of part 7 loads an image (glasses); type 2 of that part
                        // opens the tuning window from the bottom grid instead of sending a
                        // message here.
                        switch(selectType) {
                        	case 1:
                        		glassUrl = currentPath + "/" + String.valueOf(position) + "s1.png";
                        		gsBurl = currentPath + "/" + String.valueOf(position) + "b1.png";
                                glassIv.setTag(glassUrl);
                                loadBitmap(glassIv);
                                Log.e("glassUrl", glassUrl);
                                glassValue = "7,1," + position + ",0,0";                            
                        	default:
                        		break;
                        }
                        break;
                }
            }
        };
	}

	/**
	 * 设置默认部件
	 * @param sex
	 */
	private void setDefaultPart(int sex) {
		// Shows packaged placeholder drawables for the face parts and hair; background, cloth and
		// glasses are not set here.
		switch(sex) {
			case 0:				
			    hairBackIv.setImageResource(R.drawable.man_hair_back);
		    	faceIv.setImageResource(R.drawable.man_face);
		    	mouthIv.setImageResource(R.drawable.man_mouth);
		    	noseIv.setImageResource(R.drawable.man_nose);
		    	eyeLeftIv.setImageResource(R.drawable.man_left_eye);
		    	eyeRightIv.setImageResource(R.drawable.man_right_eye);
		    	browLeftIv.setImageResource(R.drawable.man_left_brow);
		    	browRightIv.setImageResource(R.drawable.man_right_brow);
		    	hairIv.setImageResource(R.drawable.man_hair);			
				break;
			case 1:
				hairBackIv.setImageResource(R.drawable.woman_hair_back);
		    	faceIv.setImageResource(R.drawable.woman_face);
		    	mouthIv.setImageResource(R.drawable.woman_mouth);
		    	noseIv.setImageResource(R.drawable.woman_nose);
		    	eyeLeftIv.setImageResource(R.drawable.woman_left_eye);
		    	eyeRightIv.setImageResource(R.drawable.woman_right_eye);
		    	browLeftIv.setImageResource(R.drawable.woman_left_brow);
		    	browRightIv.setImageResource(R.drawable.woman_right_brow);
		    	hairIv.setImageResource(R.drawable.woman_hair);	
				break;				
		}
	}
	
	/**
	 * 设置随机衣服
	 */
	private void initCloth() {
	    // nextInt(clothCount + 1) yields 0 to clothCount and 0 is folded into 1, so results run 1
	    // to clothCount with item 1 drawn for both 0 and 1. With a count of 4, the values 0 and 1
	    // both give cloth 1.
	    Random rnd = new Random();
	    int clothCount = 0;
	    int i = 0;
	    if(sex == 0) {
	    	clothCount = Integer.parseInt(manCloth);
		    i = rnd.nextInt(clothCount + 1);
		    if(i == 0) {
		    	i = 1;
		    }
	    	// The cloth starts with skin variant 1; a later skin choice rewrites the digit before
	    	// ".png".
	    	clothUrl = "/man/cloth/" + i + "s1.png";	
	    	chBUrl = "/man/cloth/" + i + "b1.png";
	   	      
	    } else {
	    	clothCount = Integer.parseInt(womanCloth);
		    i = rnd.nextInt(clothCount + 1);
		    if(i == 0) {
		    	i = 1;
		    }	    	
	    	clothUrl = "/woman/cloth/" + i + "s1.png";	
	    	chBUrl = "/woman/cloth/" + i + "b1.png";
	    }
    	Log.e("clothUrl",clothUrl);
    	// Stored as "9,1,i,0,0" so the preview record matches the randomly chosen cloth.
    	clothValue = "9,1," + i + ",0,0";
    	// The tag carries the path into loadBitmap, which needs it to find or fetch the image.
    	clothIv.setTag(clothUrl);
		loadBitmap(clothIv);
	}
	
	/**
	 * 设置随机背景
	 */
	private void setBackground() {
	    Random rnd = new Random();
	    // Same draw as initCloth: background numbers run 1 to the count, with 1 also taking the 0
	    // result.
	    int bacgroundCount = Integer.parseInt(background);
	    int i = rnd.nextInt(bacgroundCount + 1);
	    if(i == 0) {
	    	i = 1;
	    }
	    // Backgrounds are JPEG assets, unlike the PNG part layers.
	    backgroundUrl = "/background/" + i + "s1.jpg";
	    bdBUrl = "/background/" + i + "b1.jpg";
	    backgroundValue = "8,1," + i + ",0,0";
	    backgroundIv.setTag(backgroundUrl);
	    Log.e("background url",backgroundUrl);
		loadBitmap(backgroundIv);		
	}
	
	/**
	 * 控件监听
	 */
	private void addListener() {
		// Tapping the portrait opens the same part dialog as the select button, anchored below
		// that button.
		photoLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			    initPartSelectWidnow();
			    // The popup and its adapter were just recreated, so the current part's highlight
			    // has to be set again before showing.
			    partAdapter.setFocus(currentPartPosition);
			    partSelectWd.showAsDropDown(findViewById(R.id.select_bt));
			}
			
		});
		
		backBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DrawPicActivity.this.finish();
			}
			
		});
		
		selectBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("select","click");
				initPartSelectWidnow();
			    partAdapter.setFocus(currentPartPosition);
			    partSelectWd.showAsDropDown(v);
			}
			
		});
		
		itemsGv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Highlights the tapped type button before the popup opens.
				partTypeAdapter.setFocus(position);
				// Part 7's second type button opens the tuning window rather than a thumbnail
				// page.
				if(currentPartPosition == 7 && position == 1) {
					initTuningWindow();
					tuningWindow.showAtLocation((View) findViewById(R.id.part_layout), Gravity.BOTTOM, 0, 0);
				} else {
					// Type numbers are one-based: grid position 0 becomes type 1.
					selectType = 1;
					selectType += position;
					// Must run before the detail window is built, since it sets partPath and
					// currentPath, which the handler later reads to compose image paths.
					List<String> pathList = getBitmapIconList();
					initPartDetailWindow(pathList);
					partDetailPop.showAtLocation((View) findViewById(R.id.part_layout), Gravity.BOTTOM, 0, 0);
				}
			}
			
		});
		
		previewBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every big path except glasses must be set, so the user has to pick each face
				// part and hair from assets before preview; only background and cloth are preset.
				if(bdBUrl.length() == 0 || chBUrl.length() == 0 || feBUrl.length() == 0 || blBUrl.length() == 0 || brBUrl.length() == 0 || 
			    elBUrl.length() == 0 || erBUrl.length() == 0 || neBUrl.length() == 0 || hrBUrl.length() == 0 || hkBUrl.length() == 0 || mhBUrl.length() == 0) {
					Toast.makeText(getApplicationContext(), "人可不能缺鼻子少眼噢，把五官都加上吧!", Toast.LENGTH_SHORT).show();
				} else {
					// Ten records joined by "<br>" in fixed order: hair, face, brow, eyes, nose,
					// mouth, skin, glasses, background, cloth.
					String picInfo = hairValue + "<br>" + faceValue + "<br>" + browValue + "<br>" + eyesValue + "<br>" + noseValue + "<br>" + mouthValue + "<br>" + skinValue + "<br>" + glassValue + "<br>" + backgroundValue + "<br>" + clothValue;
					Intent intent = new Intent(DrawPicActivity.this, DrawPicPreviewActivity.class);
					intent.putExtra("backgroundUrl", bdBUrl);
					intent.putExtra("clothUrl", chBUrl);
					intent.putExtra("faceUrl", feBUrl);
					intent.putExtra("browLeftUrl", blBUrl);
					intent.putExtra("browRightUrl", brBUrl);
					intent.putExtra("eyeLeftUrl", elBUrl);
					intent.putExtra("eyeRightUrl", erBUrl);
					intent.putExtra("glassUrl", gsBurl);
					intent.putExtra("noseUrl", neBUrl);
					intent.putExtra("mouthUrl", mhBUrl);
					intent.putExtra("hairUrl", hrBUrl);
					intent.putExtra("hairBackUrl", hkBUrl);
					// Tune values go as ints in steps, not pixels; the preview receives them
					// unscaled by move.
					intent.putExtra("browLrTune", browLrTune);
					intent.putExtra("browUdTune", browUdTune);
					intent.putExtra("eyeLrTune", eyeLrTune);
					intent.putExtra("eyeUdTune", eyeUdTune);
					intent.putExtra("noseUdTune", noseUdTune);
					intent.putExtra("mouthUdTune", mouthUdTune);
					intent.putExtra("picInfo", picInfo);
					intent.putExtra("menberId", menberId);
					intent.putExtra("menberName", menberName);
					// Sex is sent as a String here, though it arrives in this activity as an int
					// extra.
					intent.putExtra("sex", String.valueOf(sex));
					startActivity(intent);
				}
			}
			
		});
	}
	
    /**
     * 部件选择window
     */
    private void initPartSelectWidnow() {
        // Inflates a fresh part dialog each time it is opened; the caller must set focus on the
        // new adapter after this returns.
        LayoutInflater partDlgLayoutInflater = getLayoutInflater();
        View partLayout = partDlgLayoutInflater.inflate(R.layout.draw_part_dialog, null, false);
        partGv = (GridView) partLayout.findViewById(R.id.draw_part);
        partAdapter = new DrawPartDialogAdapter(getApplicationContext());
        partGv.setAdapter(partAdapter);
        partGv.setOnItemClickListener(new OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// A part choice updates both currentPartPosition and selectPart, clears the type
            	// highlight with -1 and closes the dialog before reloading titles.
            	currentPartPosition = position;
                partAdapter.setFocus(position);
                partTypeAdapter.setFocus(-1);
                partSelectWd.dismiss();
                selectPart = position;
                Log.e("selectPart",String.valueOf(selectPart));
                // Hair titles differ by sex; the other parts share one title array for both.
                switch(position) {
                	case 0:
                		if(sex == 0) {
                            currentPart = getResources().getStringArray(R.array.hair);
                		} else {
                        	currentPart = getResources().getStringArray(R.array.hair_famale);
                		}
                		break;
                	case 1:
                        currentPart = getResources().getStringArray(R.array.face);
                		break;
                	case 2:
                        currentPart = getResources().getStringArray(R.array.brow);
                		break;
                	case 3:
                        currentPart = getResources().getStringArray(R.array.eye);
                		break;
                	case 4:
                        currentPart = getResources().getStringArray(R.array.nose);
                		break;   
                	case 5:
                        currentPart = getResources().getStringArray(R.array.lips);
                		break;  
                	case 6:
                        currentPart = getResources().getStringArray(R.array.skin);
                		break;
                	case 7:
                        currentPart = getResources().getStringArray(R.array.modify);
                		break;
                }
                // Titles are replaced only when the chosen part yields a non-empty array;
                // otherwise the previous titles stay on the buttons.
                if(currentPart != null && currentPart.length != 0) {
                    partTypeAdapter.setBtTitle(currentPart);  
                }
            }
            
        });
        // Fixed 350 by 200 px popup; true makes it focusable, so outside taps and back go to the
        // popup.
        partSelectWd = new PopupWindow(partLayout, 350 , 200, true);
    }
	
    /**
     * 细节window
     */
    private void initPartDetailWindow(List<String> pathList) {
        LayoutInflater partDetailLayoutInflater = getLayoutInflater();
        // Inflated anew per opening, so curPage, the arrows and the confirm/cancel handlers all
        // belong to this instance.
        View partDetailLayout = partDetailLayoutInflater.inflate(R.layout.draw_part_detail_popwindow, null, false);
        curPage = (ScrollLayout) partDetailLayout.findViewById(R.id.scr);   
        // The scrolling pager is a third of the screen height plus 50 px.
        curPage.getLayoutParams().height = getWindowManager().getDefaultDisplay().getHeight() / 3 + 50;
        Button confirmBt = (Button) partDetailLayout.findViewById(R.id.confirm);
        Button cancelBt = (Button) partDetailLayout.findViewById(R.id.cancel);        
        leftIcon = (ImageView) partDetailLayout.findViewById(R.id.left_icon);
        rightIcon = (ImageView) partDetailLayout.findViewById(R.id.right_icon);
        confirmBt.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                // Confirm applies no image itself, since images change in the handler when item
                // messages arrive. It steps to the next part category, stopping at 7, and loads
                // that part's type titles.
                currentPartPosition++;
                if(currentPartPosition > 7) {
                    currentPartPosition = 7;
                }
                partTypeAdapter.setFocus(-1);
                selectPart = currentPartPosition;
                Log.e("selectPart",String.valueOf(selectPart));
                // Same part-to-title mapping as the part dialog, applied to the advanced index.
                switch(currentPartPosition) {
                	case 0:
                		if(sex == 0) {
                            currentPart = getResources().getStringArray(R.array.hair);
                		} else {
                        	currentPart = getResources().getStringArray(R.array.hair_famale);
                		}
                		break;
                	case 1:
                        currentPart = getResources().getStringArray(R.array.face);
                		break;
                	case 2:
                        currentPart = getResources().getStringArray(R.array.brow);
                		break;
                	case 3:
                        currentPart = getResources().getStringArray(R.array.eye);
                		break;
                	case 4:
                        currentPart = getResources().getStringArray(R.array.nose);
                		break;   
                	case 5:
                        currentPart = getResources().getStringArray(R.array.lips);
                		break;  
                	case 6:
                        currentPart = getResources().getStringArray(R.array.skin);
                		break;
                	case 7:
                        currentPart = getResources().getStringArray(R.array.modify);
                		break;
                }
                if(currentPart != null && currentPart.length != 0) {
                    partTypeAdapter.setBtTitle(currentPart);  
                }
                partDetailPop.dismiss();
            }
            
        });     
        
        cancelBt.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                // Cancel only closes the window; any image already applied through the handler
                // stays.
                partDetailPop.dismiss();
            }
            
        });
        // With PAGE_SIZE 8, 8 items give 1 page, 9 give 2, and an empty list gives 0 pages.
        pageCount = (int) Math.ceil(pathList.size() / PAGE_SIZE);
        if(partDetailGridView != null) {
        	curPage.removeAllViews();
        }
        // One GridView per page. Each page's adapter gets the full path list, its page index i,
        // the handler, and the current part and type.
        for (int i = 0; i < pageCount; i++) {
        	partDetailGridView = new GridView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
            params.setMargins(10, 10, 10, 10);   
            params.gravity = Gravity.CENTER; 
            partDetailGridView.setLayoutParams(params);
            partDetailGridView.setAdapter(new DrawPartDetailAdapter(getApplicationContext(), pathList, i, handler, selectPart, selectType));
            // Four columns, so a page of 8 items fills two rows.
            partDetailGridView.setNumColumns(4);
            partDetailGridView.setHorizontalSpacing(4);
            partDetailGridView.setVerticalSpacing(2);
            partDetailGridView.setPadding(20, 20, 0, 0);            
            curPage.addView(partDetailGridView);
        }
        // Shows the arrows for the first page; the listener keeps them in step as the user pages.
        setCurPage(0);
        curPage.setPageListener(new PageListener() {

            @Override
            public void page(int page) {
                setCurPage(page);
            }
            
        });
        // Full screen width and a third of the height, anchored at the bottom by the caller.
        partDetailPop = new PopupWindow(partDetailLayout, getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight() / 3, true);
        partDetailPop.setAnimationStyle(R.style.AnimationFadeUpDown);
    }

    /**
     * Hides the left arrow on the first page and the right arrow on the last. With 3 pages, page 0
     * shows only the right arrow, page 1 both, page 2 only the left; a single page hides both.
     */
    private void setCurPage(int page) {
        if (pageCount > 1) {
            if (page + 1 == pageCount) {
                rightIcon.setVisibility(View.GONE);
            } else {
                rightIcon.setVisibility(View.VISIBLE);
            }
            if (page == 0) {
                leftIcon.setVisibility(View.GONE);
            } else {
                leftIcon.setVisibility(View.VISIBLE);
            }
        } else {
            leftIcon.setVisibility(View.GONE);
            rightIcon.setVisibility(View.GONE);
        }
    }
	
	private void saveViewToPic(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bmp = view.getDrawingCache();
        BitmapFactory.Options options = new BitmapFactory.Options();
        savePic(bmp,  "sdcard/test.png");
        Toast.makeText(getApplicationContext(), "saved", Toast.LENGTH_LONG).show();
    }
	
	private void savePic(Bitmap b, String strFileName) {
        FileOutputStream fos = null;
        try { 
            fos = new FileOutputStream(strFileName);
            if (null != fos) {
                b.compress(Bitmap.CompressFormat.PNG, 100, fos);  
                fos.flush();  
                fos.close();  
            }   
        } catch (FileNotFoundException e) {
            e.printStackTrace();   
        } catch (IOException e)  {
            e.printStackTrace();   
        }
    }	
	
    /**
     * Picks the part folder and per-sex count array from selectPart, then builds one thumbnail
     * path per item in the chosen type folder.
     */
    private List<String> getBitmapIconList() {
    	photoList.clear();  
    	String[] pathType = null;
		switch(selectPart) {
			case 0:
				partPath = "/hair";
				if(sex == 0) {
				    pathType = manHair;
				} else {
					pathType = womanHair;
				}
				break;
			case 1:
				partPath = "/face";
				if(sex == 0) {
					pathType = manFace;
				} else {
					pathType = womanFace;
				}
				break;
			case 2:
				partPath = "/brow";
				if(sex == 0) {
					pathType = manBrow;
				} else {
					pathType = womanBrow;
				}
				break;
			case 3:
				partPath = "/eyes";
				if(sex == 0) {
					pathType = manEyes;
				} else {
					pathType = womanEyes;
				}
				break;								
			case 4:
				partPath = "/nose";
				if(sex == 0) {
				    pathType = manNose;
				} else {
					pathType = womanNose;
				}
				break;
			case 5:
				partPath = "/mouth";
				if(sex == 0) {
					pathType = manMouth;
				} else {
					pathType = womanMouth;
				}
				break;	
			case 6:
				partPath = "/skin";
				if(sex == 0) {
					pathType = manSkin;
				} else {
					pathType = womanSkin;
				}
				break;				
			case 7:
				partPath = "/modify";
				if(sex == 0) {
					pathType = manModify;
				} else {
					pathType = womanModify;
				}
				break;					
		}
		// Also sets currentPath so it matches the folder of the thumbnails shown.
		currentPath = path + partPath + "/" + String.valueOf(selectType);
		Log.e("currentPath", currentPath);
		if(pathType != null) {
			List<String> list = new ArrayList<String>();
		    // The count comes from the type's entry; selectType must not exceed the array length
		    // or indexing throws.
		    int count = Integer.parseInt(pathType[selectType - 1]);
		    for(int i = 1; i <= count; i ++) {
		    	// Thumbnails use "i1.jpg": woman nose type 2 with count "3" gives
		    	// "/woman/nose/2/1i1.jpg" through "/woman/nose/2/3i1.jpg".
		    	String url = currentPath + "/" + i + "i" + "1.jpg";
		    	Log.e("draw pic url", url);
		    	list.add(url);
		    }
		    return list;
		}
		// Only reached when selectPart lies outside 0 to 7.
		return null;
	}
    
    /**
     * Builds a fresh tuning popup whose eight step buttons move brows, eyes, nose and mouth within
     * -5 to 5 steps.
     */
    private void initTuningWindow() {
    	View tuningView;
    	LayoutInflater inflater = getLayoutInflater();
    	tuningView = inflater.inflate(R.layout.draw_pic_tuning_window, null);
    	Button browLrDel = (Button) tuningView.findViewById(R.id.brow_lr_del);
		Button browLrAdd = (Button) tuningView.findViewById(R.id.brow_lr_add);
    	browLr = (TextView) tuningView.findViewById(R.id.brow_lr);
    	Button browUdDel = (Button) tuningView.findViewById(R.id.brow_ud_del);
		Button browUdAdd = (Button) tuningView.findViewById(R.id.brow_ud_add);
    	browUd = (TextView) tuningView.findViewById(R.id.brow_ud);
    	Button eyeLrDel = (Button) tuningView.findViewById(R.id.eye_lr_del);
		Button eyeLrAdd = (Button) tuningView.findViewById(R.id.eye_lr_add);
    	eyeLr = (TextView) tuningView.findViewById(R.id.eye_lr);
    	Button eyeUdDel = (Button) tuningView.findViewById(R.id.eye_ud_del);
		Button eyeUdAdd = (Button) tuningView.findViewById(R.id.eye_ud_add);
    	eyeUd = (TextView) tuningView.findViewById(R.id.eye_ud);
    	Button noseUdDel = (Button) tuningView.findViewById(R.id.nose_ud_del);
		Button noseUdAdd = (Button) tuningView.findViewById(R.id.nose_ud_add);
    	noseUd = (TextView) tuningView.findViewById(R.id.nose_ud);
    	Button mouthUdDel = (Button) tuningView.findViewById(R.id.mouth_ud_del);
		Button mouthUdAdd = (Button) tuningView.findViewById(R.id.mouth_ud_add);
    	mouthUd = (TextView) tuningView.findViewById(R.id.mouth_ud);
    	Button saveBt = (Button) tuningView.findViewById(R.id.save);
    	// Each step button checks the bound at click time and then changes the value in a Runnable
    	// posted 100 ms later on tuningHandler.
    	browLrDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(browLrTune > -5) {
					tuningHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            browLrTune --;
				    		browLr.setText(String.valueOf(browLrTune));
			                // The brow views are removed and re-added so they move to the end of
			                // the FrameLayout's child list. Glasses and hair are then re-added
			                // after them so those stay drawn on top.
			                photoLayout.removeView(browLeftIv);	
			                photoLayout.removeView(browRightIv);
			                photoLayout.removeView(glassIv);
			                photoLayout.removeView(hairIv);
			                // Mirrored padding: the left brow is padded on its right side and the
			                // right brow on its left side by the same amount, and both get bottom
			                // padding from the up/down value. Negative steps give negative
			                // padding, e.g. -2 steps gives -2 px.
			                browLeftIv.setPadding(0, 0, browLrTune * move, browUdTune * move);
			                browRightIv.setPadding(browLrTune * move, 0, 0, browUdTune * move);
			                photoLayout.addView(browLeftIv);
			                photoLayout.addView(browRightIv);		
			                photoLayout.addView(glassIv);
			                photoLayout.addView(hairIv);	
                        }
                    }, 100);
				}
			}
    		
    	});
    	// Same as the decrease handler, stepping browLrTune up to at most 5.
    	browLrAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(browLrTune < 5) {
					tuningHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            browLrTune ++;
				    		browLr.setText(String.valueOf(browLrTune));
			                photoLayout.removeView(browLeftIv);	
			                photoLayout.removeView(browRightIv);
			                photoLayout.removeView(glassIv);
			                photoLayout.removeView(hairIv);
			                browLeftIv.setPadding(0, 0, move * browLrTune, move * browUdTune);
			                browRightIv.setPadding(move * browLrTune, 0, 0, move * browUdTune);
			                photoLayout.addView(browLeftIv);
			                photoLayout.addView(browRightIv);
			                photoLayout.addView(glassIv);
			                photoLayout.addView(hairIv);
                        }
                    }, 100);
				}
			}
    		
    	});
    	// Changes the brows' up/down step; the left/right padding is reapplied from the current
    	// value so it is kept.
    	browUdDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(browUdTune > -5) {					
					tuningHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            browUdTune --;
				    		browUd.setText(String.valueOf(browUdTune));
			                photoLayout.removeView(browLeftIv);	
			                photoLayout.removeView(browRightIv);
			                photoLayout.removeView(glassIv);
			                photoLayout.removeView(hairIv);
			                browLeftIv.setPadding(0, 0, move * browLrTune, move * browUdTune);
			                browRightIv.setPadding(move * browLrTune, 0, 0, move * browUdTune);
			                photoLayout.addView(browLeftIv);
			                photoLayout.addView(browRightIv);
			                photoLayout.addView(glassIv);
			                photoLayout.addView(hairIv);
                        }
                    }, 100);
				}
			}
    		
    	});
    	// Raises browUdTune by one step, up to 5, with the same re-layering as above.
    	browUdAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(browUdTune < 5) {
					tuningHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            browUdTune ++;
				    		browUd.setText(String.valueOf(browUdTune));
			                photoLayout.removeView(browLeftIv);	
			                photoLayout.removeView(browRightIv);
			                photoLayout.removeView(glassIv);
			                photoLayout.removeView(hairIv);
			                browLeftIv.setPadding(0, 0, move * browLrTune, move * browUdTune);
			                browRightIv.setPadding(move * browLrTune, 0, 0, move * browUdTune);		   
			                photoLayout.addView(browLeftIv);
			                photoLayout.addView(browRightIv);	
			                photoLayout.addView(glassIv);
			                photoLayout.addView(hairIv);
                        }
                    }, 100);
				}
			}
    		
    	});
    	// Eyes use the same mirrored padding and re-add order as the brows, with glasses and hair
    	// again restored on top.
    	eyeLrDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(eyeLrTune > -5) {
					tuningHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            eyeLrTune --;
				    		eyeLr.setText(String.valueOf(eyeLrTune));
			                photoLayout.removeView(eyeLeftIv);	
			                photoLayout.removeView(eyeRightIv);
			                photoLayout.removeView(glassIv);
			                photoLayout.removeView(hairIv);
			                eyeLeftIv.setPadding(0, 0, eyeLrTune * move, eyeUdTune * move);
			                eyeRightIv.setPadding(eyeLrTune * move, 0, 0, eyeUdTune * move);	
			                photoLayout.addView(eyeLeftIv);
			                photoLayout.addView(eyeRightIv);
			                photoLayout.addView(glassIv);
			                photoLayout.addView(hairIv);
                        }
                    }, 100);
				}
			}
    		
    	});
    	// Raises eyeLrTune by one step, at most 5.
    	eyeLrAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(eyeLrTune < 5) {
					tuningHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            eyeLrTune ++;
				    		eyeLr.setText(String.valueOf(eyeLrTune));
			                photoLayout.removeView(eyeLeftIv);	
			                photoLayout.removeView(eyeRightIv);
			                photoLayout.removeView(glassIv);
			                photoLayout.removeView(hairIv);
			                eyeLeftIv.setPadding(0, 0, eyeLrTune * move, eyeUdTune * move);
			                eyeRightIv.setPadding(eyeLrTune * move, 0, 0, eyeUdTune * move);	
			                photoLayout.addView(eyeLeftIv);
			                photoLayout.addView(eyeRightIv); 
			                photoLayout.addView(glassIv);
			                photoLayout.addView(hairIv);
                        }
                    }, 100);
				}				
			}
    		
    	});
    	// Lowers eyeUdTune by one step, no lower than -5.
    	eyeUdDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(eyeUdTune > -5) {
					tuningHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            eyeUdTune --;
				    		eyeUd.setText(String.valueOf(eyeUdTune));
			                photoLayout.removeView(eyeLeftIv);	
			                photoLayout.removeView(eyeRightIv);
			                photoLayout.removeView(glassIv);
			                photoLayout.removeView(hairIv);
			                eyeLeftIv.setPadding(0, 0, eyeLrTune * move, eyeUdTune * move);
			                eyeRightIv.setPadding(eyeLrTune * move, 0, 0, eyeUdTune * move);	
			                photoLayout.addView(eyeLeftIv);
			                photoLayout.addView(eyeRightIv);
			                photoLayout.addView(glassIv);
			                photoLayout.addView(hairIv);
                        }
                    }, 100);
				}				
			}
    		
    	});
    	// Raises eyeUdTune by one step, at most 5.
    	eyeUdAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(eyeUdTune < 5) {
					tuningHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            eyeUdTune ++;
				    		eyeUd.setText(String.valueOf(eyeUdTune));
			                photoLayout.removeView(eyeLeftIv);	
			                photoLayout.removeView(eyeRightIv);
			                photoLayout.removeView(glassIv);
			                photoLayout.removeView(hairIv);
			                eyeLeftIv.setPadding(0, 0, eyeLrTune * move, eyeUdTune * move);
			                eyeRightIv.setPadding(eyeLrTune * move, 0, 0, eyeUdTune * move);
			                photoLayout.addView(eyeLeftIv);
			                photoLayout.addView(eyeRightIv);
			                photoLayout.addView(glassIv);
			                photoLayout.addView(hairIv);
                        }
                    }, 100);
				}				
			}
    		
    	});
    	// The nose only moves vertically, so only bottom padding changes; it is re-added under
    	// glasses and hair.
    	noseUdDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(noseUdTune > -5) {
					tuningHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            noseUdTune --;
				    		noseUd.setText(String.valueOf(noseUdTune));
			                photoLayout.removeView(noseIv);
			                photoLayout.removeView(glassIv);
			                photoLayout.removeView(hairIv);
			                noseIv.setPadding(0, 0, 0, noseUdTune * move);
			                photoLayout.addView(noseIv);
			                photoLayout.addView(glassIv);
			                photoLayout.addView(hairIv);
                        }
                    }, 100);
				}				
			}
    		
    	});
    	// Raises noseUdTune by one step, at most 5.
    	noseUdAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(noseUdTune < 5) {
					tuningHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            noseUdTune ++;
				    		noseUd.setText(String.valueOf(noseUdTune));
			                photoLayout.removeView(noseIv);		
			                photoLayout.removeView(glassIv);
			                photoLayout.removeView(hairIv);
			                noseIv.setPadding(0, 0, 0, noseUdTune * move);
			                photoLayout.addView(noseIv);
			                photoLayout.addView(glassIv);
			                photoLayout.addView(hairIv);
                        }
                    }, 100);
				}				
			}
    		
    	});
    	// The mouth also moves only vertically through bottom padding, and is re-added under
    	// glasses and hair.
    	mouthUdDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mouthUdTune > -5) {
					tuningHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mouthUdTune --;
				    		mouthUd.setText(String.valueOf(mouthUdTune));
			                photoLayout.removeView(mouthIv);	
			                photoLayout.removeView(glassIv);
			                photoLayout.removeView(hairIv);
			                mouthIv.setPadding(0, 0, 0, mouthUdTune * move);
			                photoLayout.addView(mouthIv);	
			                photoLayout.addView(glassIv);
			                photoLayout.addView(hairIv);
                        }
                    }, 100);
				}				
			}
    		
    	});
    	// Raises mouthUdTune by one step, at most 5.
    	mouthUdAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mouthUdTune < 5) {
					tuningHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mouthUdTune ++;
				    		mouthUd.setText(String.valueOf(mouthUdTune));
			                photoLayout.removeView(mouthIv);	
			                photoLayout.removeView(glassIv);
			                photoLayout.removeView(hairIv);
			                mouthIv.setPadding(0, 0, 0, mouthUdTune * move);
			                photoLayout.addView(mouthIv);	
			                photoLayout.addView(glassIv);
			                photoLayout.addView(hairIv);
                        }
                    }, 100);
				}				
			}
    		
    	});
    	// The offsets are already applied and stored in the tune fields, so saving just closes the
    	// window.
    	saveBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tuningWindow.dismiss();				
			}
    		
    	});
    	// Full width, a third of the screen high, and focusable, like the detail window.
    	tuningWindow = new PopupWindow(tuningView, getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight() / 3, true);
    	tuningWindow.setAnimationStyle(R.style.AnimationFadeUpDown);
    }

    /**
     * The view's tag holds the small asset path and acts as the cache key; with no tag there is
     * nothing to load.
     */
    public void loadBitmap(ImageView picView) {
        if(picView.getTag() == null) {
            return;
        }           
        String url = (String) picView.getTag();
        // A cached entry can hold a cleared soft reference, so a null bitmap is fetched again just
        // like a missing key.
        if(photoMap.containsKey(url)) {
            Bitmap bmp = photoMap.get(url).get();
            if(bmp == null) {
                getRemotePic(url, picView);
            } else {
                picView.setImageBitmap(bmp);
                // The tag is cleared after a cache hit, so a repeated call for this view does
                // nothing until a new path is tagged.
                picView.setTag(null);
            }
        } else {
            // On a miss the tag stays set and the view goes to the loading task together with its
            // path.
            getRemotePic(url, picView);
        }           
    }
	
    /**
     * Starts LoadSingleImageSaveLocalTask for the path and view. The callback caches the result in
     * photoMap under the key the task reports, and logs when no bitmap came back.
     */
    public void getRemotePic(String url, ImageView iv) {
        LoadSingleImageSaveLocalTask pictureTask = new LoadSingleImageSaveLocalTask(getApplicationContext(), url, iv);
        pictureTask.execute(new LoadSingleImageCallbackInterface() {

            @Override
            public void onLoadImageDone(String bUrl, SoftReference<Bitmap> bitmapCache) {
                if(bitmapCache != null) {
                    photoMap.put(bUrl, bitmapCache);
                } else {
                    Log.e("don't get pic", bUrl);
                }
            }
            
        });
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key is consumed and never closes the activity; leaving goes through
		// the back button in the layout. Other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			 return true;
		}
		return false;
	}
}
