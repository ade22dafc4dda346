/*
 * Turns a gallery pick or a camera shot into a JPEG copy under the attachment directory and, when
 * an EditText is given, uploads that copy and shows it inline. getPic is the entry point for an
 * activity result: it routes by request code to showLocalPic or to reading the camera file, and
 * both paths call saveJpg, which first makes the directories through createAttachPathDir.
 * uploadImageFile hands the file to SendPicTask with a GetPic callback, which maps the returned
 * img tag to the local path in shared preferences; setImageForEdt later reads that map to redraw
 * thumbnails. The static isUpload flag allows one upload at a time across all instances.
 */
package com.sydara.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.sydara.asynctask.SendPicTask;
import com.sydara.funchat.activity.SendFunchatActivity;
import com.sydara.model.PicInfoModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;

/**
 * 获取图片  调用摄像机
 */
public class GetpicManager {
	/** Photos from the gallery **/
	public static final int PHOTO_FROM_LOCAL = 0;
	/** The camera takes pictures **/
	public static final int CAMERA_WITH_DATA = 1;
	public static final int PHOTO_PICKED_WITH_DATA = 10297;
	/** Whether an image upload is in progress **/
	public static boolean isUpload = false;
	String filePath = null;
	EditText contentEt = null;
	private Context appContext;
	/** Attachment directory when a storage card is present **/
	public static final String ATTACHMENT_DIR = "sdcard/sydara";
	/** Attachment directory without a storage card **/
	public static final String NO_SD_ATTACHMENT_DIR = "data/data/com.sydara";
	/** Image file directory when a storage card is present **/
	public static final String ATTACHMENT_PATH_DIR = ATTACHMENT_DIR + "/file";
	/** Image file directory without a storage card **/
	public static final String NO_SD_ATTACHMENT_PATH_DIR = NO_SD_ATTACHMENT_DIR + "/file";
	/** File name of the taken photo **/
	private String takeFileName;
	private String []faceInfo;

	public GetpicManager(){}

	public GetpicManager(Context appContext){
		 this.appContext = appContext;
	}
	
	/**
	 * Handles a picked or taken picture, saves it locally and uploads it when an EditText is given
	 * @return the local path of the saved picture
	 */
	public  String getPic(Context appContext,int requestCode,Intent intent, EditText contentEt, String filename) {
		String imagePath = null;
		this.appContext = appContext;
		this.contentEt = contentEt;
		takeFileName = filename;
		// Reset on every call so a branch that fails returns null rather than the path left by the
		// previous call.
		filePath = null;
		if (requestCode == PHOTO_FROM_LOCAL) {
			if (intent != null) {
				filePath = showLocalPic(intent);
			}
		} else if (requestCode == CAMERA_WITH_DATA) {
			// The camera branch expects the photo to already exist in the external storage root
			// under the given name; otherwise it returns null without uploading.
			if (takeFileName == null) {
				return imagePath;
			}
			File temp = new File(Environment.getExternalStorageDirectory(), takeFileName);
			if ((temp == null) || !temp.exists()) {
				return imagePath;
			}
			Bitmap newBitmap = ByteFileObject.getBytesFromFile(temp.getPath());
			if (newBitmap != null) {
				// "mounted" is the value of Environment.MEDIA_MOUNTED; with no mounted card the
				// copy goes under the app data directory instead.
				String saveDir = Environment.getExternalStorageState().equals("mounted") ? ATTACHMENT_PATH_DIR: NO_SD_ATTACHMENT_PATH_DIR;
				// saveJpg returns 0 when it cannot create the directory or file; the size is only
				// logged, and the path below is set either way.
				long FileSize= saveJpg(saveDir, takeFileName, newBitmap);
				Log.i("log", "FileSize:"+FileSize);
				filePath=saveDir+"/"+takeFileName;
			}
		}
		// The upload runs asynchronously, so the path is returned before it finishes; a null path
		// makes uploadImageFile return at once.
		if (contentEt == null) {
			imagePath = filePath;
		} else {
			uploadImageFile(filePath,contentEt);
			imagePath = filePath;
		}
		return imagePath;
	}
	
	public void setImageForEdt(EditText editTxt,Context context)
	{
		String sendContextStr=editTxt.getText().toString();
		String starTag="<img src=\"";
		String  endTag="\">";
		// The same preferences file GetPic writes to: keys are whole img tags, values are local
		// file paths.
		SharedPreferences  mShared = context.getSharedPreferences("FaqSendQuestionActivity", context.MODE_PRIVATE);
		SpannableString spannableString = new SpannableString(sendContextStr);
		// Splitting on the opening tag leaves the src text at the start of each later piece. For
		// example, 'a<img src="h/p.jpg">b' gives 'a' and 'h/p.jpg">b', and the second piece
		// rebuilds the key '<img src="h/p.jpg">'.
		String []ss=sendContextStr.split(starTag);
		for(String s:ss)
		{
			if(-1!=s.indexOf(endTag))
			{
				String path=starTag+s.substring(0,s.indexOf(endTag))+endTag;
				if(mShared.contains(path))
				{
					String loaclPath=mShared.getString(path,null);
					if(loaclPath!=null&&isPictureType(loaclPath))
					{
						Bitmap bitmap = ImageUtil.getThumbnailToBitmap(loaclPath, 100);
                        if (bitmap != null) 
                        {
                        	Drawable drawable = new BitmapDrawable(bitmap);
                            drawable.setBounds(0, 0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());  
                            ImageSpan span = new ImageSpan(drawable);  
                        	// indexOf finds the first occurrence, so if the same tag appears
                        	// twice, only the first one gets the thumbnail.
                        	spannableString.setSpan(span, sendContextStr.indexOf(path),sendContextStr.indexOf(path) + path.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
					}
				}
			}
		}
		SmileyParser sp=new SmileyParser(context);
		editTxt.setText(sp.replace(spannableString));
	}

	
	public void uploadImageFile(String filepath,EditText editTxt)
	{
		// Because isUpload is static, a second upload from any instance while one is pending only
		// shows the wait toast.
		if (isUpload ==false)
		{
			// Checked before the flag is set, so an empty path never blocks later uploads.
			if (filepath == null || "".equals(filepath)) {
				return;
			}
			isUpload = true;
			Toast.makeText(appContext,"正在上传图片",Toast.LENGTH_SHORT).show();
			File file = new File(filepath);
			ContentBody cbFile = new FileBody(file);
			MultipartEntity mpEntity = new MultipartEntity();
			mpEntity.addPart("pic", cbFile);
			// The file goes out as the "pic" part; GetPic keeps the path and field so the result
			// can be tied back to them.
			new SendPicTask("/mcenter/weibo_t-upimg.qxa?top=2", mpEntity).execute(new GetPic(filepath, editTxt));
		}
		else
		{
			Toast.makeText(appContext,"正在上传图片，请稍后再插入图片",Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Get pictures information interface
	 *
	 */
	private class GetPic implements SendFunchatActivity.GetPicInfoCallback {
		private final String filepath;
		private final EditText editTxt;

		GetPic(String filepath, EditText editTxt) {
			this.filepath = filepath;
			this.editTxt = editTxt;
		}

		@Override
		public void onGetInfoDone(PicInfoModel pickInfo) {
			// Cleared before the result is checked, so a failed upload also frees the flag.
			isUpload = false;
			if (pickInfo!=null) {
				String bigAddress = pickInfo.getBigPicAddr(); 
				String hostAddress = pickInfo.getHostAddr();
				// The tag built from host and big-picture address becomes both the preference key
				// and the text behind the inline image, which lets setImageForEdt find the local
				// file later.
				String urlImg="<img src=\""+hostAddress+bigAddress+"\">";
				SharedPreferences  mShared = appContext.getSharedPreferences("FaqSendQuestionActivity", appContext.MODE_PRIVATE);
				mShared.edit().putString(urlImg, filepath).commit();
				setAttachmentToEditText(filepath,urlImg,editTxt);
			} else {
				Toast.makeText(appContext,"图片上传失败",Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Gets the actual path from the uri
	 */
	public String getPathFromUri(Uri uri) {
		// A null URI gives null, but a content query that returns no cursor gives the empty
		// string.
		if (uri == null) {
			return null;
		}
		String path = "";
		// file: URIs carry the path directly; other schemes are resolved through the DATA column
		// of the first row of a content resolver query.
		if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
			path = uri.getPath();
		} else {
			Cursor cursor = appContext.getContentResolver().query(uri,new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			if (cursor != null) {
				int index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
				cursor.moveToFirst();
				path = cursor.getString(index);
				cursor.close();
			}
		}
		return path;
	}
	/**
	 * Copies the picked local image into the attachment directory
	 */
	private String showLocalPic(Intent intent) {
		String imgPath = null;
		String filePath = null;
		try {
			Uri uri = intent.getData();
			imgPath = getPathFromUri(uri);
			// The copy keeps the source file name, so two picked images with the same name end up
			// in one file, the later overwriting the earlier.
			String imgName=imgPath.substring(imgPath.lastIndexOf("/")+1);
			Log.i("log", "ImgPath:"+imgPath+":"+imgName);
			if(isPictureType(imgPath)){
				Bitmap newBitmap = ByteFileObject.getBytesFromFile(imgPath);
				if (newBitmap != null) {
					String saveDir = Environment.getExternalStorageState().equals("mounted") ? ATTACHMENT_PATH_DIR: NO_SD_ATTACHMENT_PATH_DIR;
					saveJpg(saveDir, imgName, newBitmap);
					filePath=saveDir+"/"+imgName;
				}
			}else{
				Toast.makeText(appContext,"图片获取失败",Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			// Any failure here, such as a null path from a null URI, is only printed and makes the
			// method return null.
			e.printStackTrace();
		}
		return filePath;
	}
	/**
	 * Image format detection
	 * @param fileName   bitmap path
	 * @return
	 */
	public boolean isPictureType(String fileName){
		boolean isFlag=false;
		// Only the text from the last dot on is compared, ignoring case: "a/IMG.JPG" gives ".jpg"
		// and passes, while "photo" has no dot and fails.
		int index = fileName.lastIndexOf(".");
		if (index != -1) {
			String end = fileName.substring(index).toLowerCase();
			if (".png".equals(end) || ".jpg".equals(end)
					|| ".bmp".equals(end) || ".jpeg".equals(end) || ".gif".equals(end)) {
				isFlag=true;
			}
		}
		return isFlag;
	}
	
	@SuppressWarnings("deprecation")
	public void setAttachmentToEditText(String attachmentPath,String url,EditText editTxt) {  
        // Paths that are not images, or whose thumbnail cannot be decoded, insert nothing.
        if (isPictureType(attachmentPath)) {  
            Bitmap bitmap = ImageUtil.getThumbnailToBitmap(attachmentPath, 100);  
            if (bitmap != null) {  
                Drawable drawable = new BitmapDrawable(bitmap);  
                //设置图片的显示区域，必须要设，否则图集不显示  
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());  
               /* 
                *  获取SpannableString对象并根据attachmentPath设置其中的文本对应的图片的url   
                *  此时会在SpannableString对象setSpan的位置设置成一个标签  
                */  
                SpannableString spannableString = new SpannableString(url);  
                ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);  
              //设置图片在标签对象中的位置和图片显示的区域，前两个是起始、结束位置，中间参数是图片标签（实现了ParcelableSpan接口的对象），
                //最后一个参数是结束位置的取值控制。
                spannableString.setSpan(span, 0, url.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
                //将spannableString插入到edittext的末尾，这样会根据spannableString.setSpan设置的标签显示图片
                Editable editText = editTxt.getEditableText();  
                // The span covers the whole tag, so the field holds the tag text while the
                // thumbnail is what is shown.
                editText.insert(editTxt.getText().length(), spannableString);  
            }  
        }  
    }  
	/**
	 * Create a picture path
	 */
	public boolean createAttachPathDir(){
			String megafonDirStr;
			String fileDirStr;
			if(Environment.getExternalStorageState().equals("mounted")){
				Log.i("log", "有SD卡");
				megafonDirStr = ATTACHMENT_DIR;
				fileDirStr = ATTACHMENT_PATH_DIR;
			}else{
				Log.i("log", "没有SD卡");
				megafonDirStr = NO_SD_ATTACHMENT_DIR;
				fileDirStr = NO_SD_ATTACHMENT_PATH_DIR;
			}
			
			
			File megafonDir = new File(megafonDirStr);
			File fileDir = new File(fileDirStr);
			boolean attachmentDirExists = megafonDir.exists();
			boolean fileDirExists = fileDir.exists();
			
			// mkdirs also makes missing parents; the method returns true only when both
			// directories exist or were just created.
			if (!attachmentDirExists) 
				attachmentDirExists = megafonDir.mkdirs();
				
			if (!fileDirExists) 
				fileDirExists = fileDir.mkdirs();
			
			return (attachmentDirExists && fileDirExists);
	}
	/**
	 * Save local image
	 */
	private long saveJpg(String filePath, String fileName, Bitmap bmp)
	{
		 FileOutputStream out = null;
		 FileInputStream fis = null;
		 long fileSize=0;
           try
           {
        	   // Returns 0 without writing when the directories or the file cannot be made.
        	   if(!createAttachPathDir())return fileSize;
               File jpgFile = new File(filePath+"/"+fileName);
               boolean fileExists = jpgFile.exists();
               if(!fileExists)
            	   fileExists = jpgFile.createNewFile();
               if(!fileExists)return fileSize;
               out = new FileOutputStream(jpgFile);
               // Output is always JPEG at the highest quality setting, whatever the source format
               // was.
               bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			   out.flush();
			   // The size comes from reopening the written file; for a local file, available()
			   // here reports its full length.
			   fis = new FileInputStream(jpgFile);
			   fileSize = fis.available();
          }
           catch (IOException e)
           {
               e.printStackTrace();
          }
           finally
           {
        	// Each stream is closed in its own try, so a failure closing one still closes the
        	// other.
        	if(out!=null)   
               try {
				out.close();
               } catch (IOException e1) {
				e1.printStackTrace();
               }
           	if(fis!=null)
               try {
				fis.close();
               } catch (IOException e) {
				e.printStackTrace();
               }	
          }
   		return fileSize;
	}
}
