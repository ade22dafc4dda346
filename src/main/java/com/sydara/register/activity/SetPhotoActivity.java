/*
 * Lets a newly registering user set a profile photo, either by taking a camera picture that is
 * then cropped or by picking a cropped image from the gallery. Both crop requests ask for a 1:1,
 * 100x100 result. Both paths end in onActivityResult under PHOTO_PICKED_WITH_DATA, which shows the
 * bitmap and has storePhoto write it to temp.png, setting the shared imageFile field. Save uploads
 * imageFile with the logged-in user id as a multipart request and then opens
 * AddChoosedFriendsActivity, and skip opens it without uploading. Back asks for confirmation,
 * sends a logout request, broadcasts a shutdown action and finishes.
 */
package com.sydara.register.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.SendRequestTask;
import com.sydara.asynctask.UploadFileTask;
import com.sydara.m_interface.ServerRespondInterface;
import com.sydara.model.LoginInfoModel;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

public class SetPhotoActivity extends Activity {
	
	private Button takePicBt;
	private Button selectPicBt;
	private ImageView imageIcon;
	private Button backupBt;
	private Button jumpOverBt;
	private Button saveBt;
	
	/**
	 * Request codes for startActivityForResult. The camera result is only an intermediate step;
	 * both the cropper and the gallery picker report under PHOTO_PICKED_WITH_DATA.
	 */
	private final static int CAMERA_WITH_DATA = 0;
    private final static int PHOTO_PICKED_WITH_DATA = 1;
    private Intent intent;
    /**
     * Last bitmap returned by the camera or cropper. storePhoto reads this field, so it must be
     * set before that call.
     */
    private Bitmap bitmap;
    /**
     * Set by storePhoto. The save button refuses to upload while it is null.
     */
    private File imageFile;
	/**
	 * Replaced with a fresh entity on every save, so parts added by an earlier attempt are not
	 * sent again.
	 */
	private MultipartEntity mpEntity = new MultipartEntity();
	
	/**
	 * Form parameters for the logout request, reused and cleared before each use.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	/**
	 * Spinner shown while a request runs. Each showDialog call creates a new one, and the response
	 * callback dismisses it.
	 */
	private ProgressDialog dialog;
	private static String SHUT_DOWN_ACTION = "shutdown_activity";
	private AlertDialog ad;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or requestWindowFeature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.register_set_photo);
        
        // init must run before addListener, which dereferences the views it looks up.
        init();
        addListener();
    }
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
	public void init()
	{
		takePicBt = (Button)findViewById(R.id.take_pic_bt);
		selectPicBt = (Button)findViewById(R.id.select_pic_bt);
		imageIcon = (ImageView)findViewById(R.id.image_icon);
		backupBt = (Button)findViewById(R.id.backup_bt);
		jumpOverBt = (Button)findViewById(R.id.jump_over);
		saveBt = (Button)findViewById(R.id.save_bt);
	}
	public void addListener()
	{
		backupBt.setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						SetPhotoActivity.this.finish();
					}
				});
		takePicBt.setOnClickListener(
				new OnClickListener()
				{
					public void onClick(View v) 
					{
						// With no output URI, the camera returns only a small thumbnail in the
						// "data" extra, which onActivityResult reads.
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(intent, CAMERA_WITH_DATA);
					}
				});
		selectPicBt.setOnClickListener(
				new OnClickListener()
				{
					public void onClick(View v) 
					{
						// The gallery picker crops the image itself and returns the bitmap
						// directly, so this path skips the separate crop step.
						Intent intent = getImageClipIntent();
                    	startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
					}
				});
		jumpOverBt.setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						Intent intent = new Intent(SetPhotoActivity.this, AddChoosedFriendsActivity.class);
						startActivity(intent);
						// Finishing removes this screen from the back stack, so Back from the next
						// screen does not return here.
						finish();
					}
				});
		saveBt.setOnClickListener(
				new OnClickListener()
				{
					public void onClick(View v) 
					{
						// imageFile is null until a photo has been stored, and again after a
						// failed external-storage write.
						if(imageFile == null)
						{
							Toast.makeText(getApplicationContext(), "请选择图片！", Toast.LENGTH_SHORT).show();
						}
						else
						{
							// The spinner is shown before the task starts and is dismissed only in
							// its callback.
							showDialog();
							ContentBody cbFile = new FileBody(imageFile);
							ContentBody cbUserId = null;
							try 
							{
								// LoginInfoModel.userId is a static value and must already be set
								// when save is pressed.
								cbUserId = new StringBody(LoginInfoModel.userId);
							} 
							catch (UnsupportedEncodingException e) 
							{
								e.printStackTrace();
							}
						    
						    mpEntity = new MultipartEntity();
						    mpEntity.addPart("source", cbFile);
						    mpEntity.addPart("userid", cbUserId);
						    
						    UploadFileTask task = new UploadFileTask("/mcenter/rgs_t-stx.qxa", mpEntity);
						    
						    task.execute(new ServerRespondInterface()
							    		{

											@Override
											public void onRequstRespond(String msg) 
											{
												// Dismissed first so the spinner closes whatever the
												// reply is.
												dialog.dismiss();
												if(msg != null)
												{
													// A reply of 0 shows a failure toast but still
													// continues to the next screen. Any other reply does
													// the same, including text that is not a number,
													// which parseReply maps to -1. Only a null reply
													// keeps the user here.
													switch(parseReply(msg))
													{
														case 0:
														{
															Toast.makeText(getApplicationContext(), "保存失败！",
											    							Toast.LENGTH_SHORT).show();
														}break;
													}
													Intent intent = new Intent (SetPhotoActivity.this, AddChoosedFriendsActivity.class);
													startActivity(intent);
													SetPhotoActivity.this.finish();
												}
												else
												{
													Toast.makeText(getApplicationContext(), "保存失败！",
					    							Toast.LENGTH_SHORT).show();
												}
												
											}});
						}
					}
				});
	}
	public void showDialog()
	{
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("请稍侯...");
		dialog.setIndeterminate(false);
		dialog.setCancelable(false);
		dialog.show();
	}
	/**
	 * Converts the reply to an int. Anything that is not a plain integer, such as "ok" or " 1"
	 * with a leading space, becomes -1.
	 */
	private static int parseReply(String msg)
	{
		try
		{
			return Integer.parseInt(msg);
		}
		catch(NumberFormatException e)
		{
			return -1;
		}
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
        // Cancelled results are ignored, leaving bitmap and imageFile as they were.
        if (resultCode == RESULT_OK) 
        {
            switch (requestCode) 
            {
                case CAMERA_WITH_DATA: 
                {
                	// The camera thumbnail is sent on to the cropper, whose result arrives as PHOTO_PICKED_WITH_DATA
                	bitmap = (Bitmap)data.getParcelableExtra("data");
                	if(bitmap != null)
                	{
                		doCropPhoto(bitmap);
                	}
                    break;
                }
                case PHOTO_PICKED_WITH_DATA:
                {
                	if(data != null)
                	{
                		bitmap = (Bitmap)data.getParcelableExtra("data");
                		if(bitmap != null)
                		{
                			imageIcon.setImageBitmap(bitmap);
	                		// storePhoto writes the bitmap field that was just set.
	                		storePhoto();
                		}
                	}
	                break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	/**
	 * Builds a gallery picker request for an image with crop extras: 1:1 aspect, 100x100 output,
	 * and the bitmap returned inline through return-data. If no "data" bitmap comes back,
	 * onActivityResult leaves the screen unchanged.
	 */
	public static Intent getImageClipIntent() 
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
	    intent.setType("image/*");
	    intent.putExtra("crop", "true");
	    intent.putExtra("aspectX", 1);
	    intent.putExtra("aspectY", 1);
	    intent.putExtra("outputX", 100);
	    intent.putExtra("outputY", 100);
	    intent.putExtra("return-data", true);
	    return intent;
	}
	/**
	 * Sends the crop result to PHOTO_PICKED_WITH_DATA so it is handled exactly like a gallery
	 * pick.
	 */
	protected void doCropPhoto(Bitmap data)
    {
        Intent intent = getCropImageIntent(data);
        startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
    }
	public static Intent getCropImageIntent(Bitmap data) 
	{
		// Uses the camera crop action and passes the bitmap itself in the "data" extra, with the
		// same 1:1, 100x100 inline-return settings as getImageClipIntent.
		Intent intent = new Intent("com.android.camera.action.CROP");
	    intent.setType("image/*");
	    intent.putExtra("data", data);
	    intent.putExtra("crop", "true");
	    intent.putExtra("aspectX", 1);
	    intent.putExtra("aspectY", 1);
	    intent.putExtra("outputX", 100);
	    intent.putExtra("outputY", 100);
	    intent.putExtra("return-data", true);	    
	    
		return intent;
	}
	
	/**
	 * Writes the current bitmap as PNG to a single fixed name, temp.png, so each new pick replaces
	 * the previous file rather than adding one. Uses external storage when it is mounted and the
	 * app's private files directory otherwise; in both cases imageFile ends up pointing at the
	 * written file, or is null if writing to external storage failed.
	 */
	protected void storePhoto()
	{	
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{	
			OutputStream stream = null;
			BufferedOutputStream bufferedStream = null;
		
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

			byte[] photoBytes = baos.toByteArray();
			
			String path = Environment.getExternalStorageDirectory()+"/temple";
			File file = new File(path);
			if(!file.exists())
			{
				// mkdir creates only this last directory level, under the external storage root.
				file.mkdir();
			}
			imageFile = new File(path , "temp.png");
			// Deleting first means the existence check below passes unless the delete failed. In
			// that case nothing is written, and imageFile still points at the old file.
			imageFile.delete();
			if(!imageFile.exists())
			{
				try
				{
					
					imageFile.createNewFile();
					stream =new FileOutputStream(imageFile);
					bufferedStream = new BufferedOutputStream(stream);
					bufferedStream.write(photoBytes);
					bufferedStream.flush();
					imageFile.getPath();
				}
				catch(IOException e)
				{
					e.printStackTrace();
					// Clearing imageFile makes save refuse to upload a partly written file.
					imageFile = null;
				}
				finally
				{
		            // Streams are closed in the finally block so that a failed write still
		            // releases them; bufferedStream is closed before stream because closing the buffered
		            // wrapper flushes the buffered bytes into the file stream.
		            if(baos != null)
		            {
		                try
		                {
		                	baos.close();
		                }
		                catch(Exception e)
		                {
		                    e.printStackTrace();
		                }
		            }
					
					if(bufferedStream!=null)
					{
						try
						{
							bufferedStream.close();
						}
						catch(Exception e)
						{
						}
					}
					if(stream != null)
					{
						try 
						{
							stream.close();
						}
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}	
				}
			}
		}
		else
		{

			try
			{
				// Private app storage needs no mounted card. getFileStreamPath resolves the same
				// name to the file's full path.
				FileOutputStream opos = 
					this.getApplicationContext().openFileOutput("temp.png", 
							Context.MODE_PRIVATE);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, opos);
				// If opening fails, imageFile keeps its previous value, which may be null.
				imageFile = this.getApplicationContext().getFileStreamPath("temp.png");
			}
			catch(FileNotFoundException e)
			{
				e.printStackTrace();
			}
			
			
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		
		// Back is intercepted to confirm logout instead of simply finishing. Returning true stops
		// the system from also handling the key.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			ad = new AlertDialog.Builder(SetPhotoActivity.this)
							   .setTitle("退出趣学")
							   .setMessage("确定退出趣学？")
							   .setPositiveButton("确定", 
									   		new DialogInterface.OnClickListener() 
							   				{
												public void onClick(DialogInterface dialog, int which) 
												{
													showDialog();
													// values is shared with earlier logout attempts, so
													// it is cleared to send only one userid.
													values.clear();
													values.add(new BasicNameValuePair("userid", LoginInfoModel.userId));
													SendRequestTask task = 
														new SendRequestTask("/mcenter/lgout.qx", values);
													task.execute(new ServerRespondInterface(){
									    				
									    				@Override
														public void onRequstRespond(
																String msg) 
														{
															// The listener's own dialog parameter hides the
															// field here, so the progress dialog is reached
															// through the outer instance.
															SetPhotoActivity.this.dialog.dismiss();
															if(msg != null)
													    	{
													    		
													    		if(msg.equals("1"))
													    		{
													    			Toast.makeText(getApplicationContext(), "已退出", 
											    							Toast.LENGTH_SHORT).show();
													    		}
													    		else
													    		{
													    			Toast.makeText(getApplicationContext(), "退出失败", 
											    							Toast.LENGTH_SHORT).show();
													    		}	
													    	}
															// This runs whether the reply was 1, something else
															// or null, so the app shuts down even when logout
															// failed.
															Intent sendBc = new Intent();
											            	sendBc.setAction(SHUT_DOWN_ACTION);
											            	sendBroadcast(sendBc);
											            	ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
															// killBackgroundProcesses only ends processes in the
															// background, so it does not stop this visible
															// activity; finish does that.
															am.killBackgroundProcesses(getPackageName());
															ad.dismiss();
											            	finish();
														}});
												}
											})
							   .setNegativeButton("取消", 
							   					  new DialogInterface.OnClickListener() 
												  {
													public void onClick(DialogInterface dialog, int which) 
													{
														ad.dismiss();
													}
												  }
							   )
							   .show();
			return true;
		}
		// Other keys return false as unhandled, without calling super.
		return false;
	}
}
