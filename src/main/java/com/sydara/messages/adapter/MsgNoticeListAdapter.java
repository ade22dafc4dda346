/*
 * Shows a list of notices, each row with a task icon, the task name in blue brackets before the
 * notice content, the creation time and a delete button. Rows are inflated once and reused through
 * ViewHolder, which looks up each child view lazily on first access. A delete goes through a
 * confirmation dialog and then a SendMsgTask request carrying the user id and notice id; only a
 * reply of "1" removes the notice from the backing list and refreshes the view. Icons go through
 * setBitmap, which keeps loaded bitmaps in photoMap as soft references keyed by URL.
 */
package com.sydara.messages.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.LoadSingleImageTask;
import com.sydara.asynctask.SendMsgTask;
import com.sydara.m_interface.LoadSingleImageCallbackInterface;
import com.sydara.main.activity.SendMessageActivity;
import com.sydara.model.LoginInfoModel;
import com.sydara.model.NoticeModel;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MsgNoticeListAdapter extends BaseAdapter {

        /**
         * 列表数据
         */
        private List<NoticeModel> noticeList;
        private Context context;
        private Activity activity;
        private LayoutInflater inflater;
        /**
         * One shared request parameter list, cleared and refilled on each delete; this same object
         * is handed to SendMsgTask.
         */
        private List<NameValuePair> values = new ArrayList<NameValuePair>();
        /**
         * Per-adapter cache from image URL to SoftReference, so the garbage collector can clear
         * entries under memory pressure and each one must be checked before use.
         */
        private Map<String, SoftReference<Bitmap>> photoMap = new HashMap<String, SoftReference<Bitmap>>();

        /**
         * The application context serves inflation and toasts, while the Activity is kept so the
         * delete dialog can be built from its parent.
         */
        public MsgNoticeListAdapter(Activity activity, List<NoticeModel> noticeList) {
                this.activity = activity;
                context = activity.getApplicationContext();
                this.noticeList = noticeList;
                inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
                // noticeList is the caller's list stored by reference, so removals in the delete
                // callback also change the list the caller holds.
                return noticeList.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
                View rowView = convertView;
                ViewHolder holder;
                if (rowView == null) {
                        // Inflating with a null parent means the layout_ params on the item XML
                        // root are not applied, and the list supplies its own.
                        rowView = inflater.inflate(R.layout.messages_notice_list_item, null);
                        holder = new ViewHolder(rowView);
                        rowView.setTag(holder);
                } else {
                        holder = (ViewHolder) rowView.getTag();
                }

                noticeList.get(position).getNoticeId();
                noticeList.get(position).getTaskId();
                String content = noticeList.get(position).getContent();
                String time = noticeList.get(position).getCreateTime();
                String typeName = noticeList.get(position).getTaskName();
                String pic = noticeList.get(position).getTaskPic();

                ImageView icon = holder.getIcon();
                // Only a non-null pic sets the tag and starts loading; setBitmap reads the URL
                // back from that tag.
                if (pic != null) {
                        icon.setTag(pic);
                        setBitmap(icon);
                }
                // The task name is wrapped in a font tag and rendered by Html.fromHtml; e.g.
                // typeName "Sign-in" and content "done" show as "[Sign-in]done" with the name in
                // blue. Any markup inside typeName or content is interpreted as well.
                String text = "[<font color=\"#549DED\">" + typeName + "</font>]" + content;
                TextView contentTv = holder.getContent();
                contentTv.setText(Html.fromHtml(text));
                TextView timeTv = holder.getTime();
                timeTv.setText(time);

                Button delBt = holder.getDelBt();
                // The row position is stored on the button because the confirm handler reads it
                // back from the view tag, not from the captured position.
                delBt.setTag(position);
                delBt.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                                // The dialog uses the parent activity as its context; getParent()
                                // returns null unless this Activity is embedded inside another
                                // one.
                                new AlertDialog.Builder(activity.getParent())
                                .setTitle("注意")
                                .setMessage("您确定要删除这条通知吗？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                                // The notice itself is captured here and removed by
                                                // identity in the result callback, so changes to the
                                                // list between the request and its reply are safe.
                                                final int p = (Integer) v.getTag();
                                                final NoticeModel notice = noticeList.get(p);
                                                String noticeId = notice.getNoticeId();
                                                // Clearing first leaves only this request's two
                                                // pairs in the shared list.
                                                values.clear();
                                                values.add(new BasicNameValuePair("userid", LoginInfoModel.userId));
                                                values.add(new BasicNameValuePair("nid", noticeId));
                                                new SendMsgTask("/mcenter/info_t-dtz.qxa", values).execute(new SendMessageActivity.SendMsgCallback() {
                                                        
                                                        @Override
                                                        public void onSendMsgDone(String result) {
                                                                // A null result means the request itself failed. "1"
                                                                // counts as success, and any other string counts as
                                                                // a failed delete.
                                                                if (result != null) {
                                                                        if (result.equals("1")) {
                                                                                Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                                                                                // Removes by object rather than by index, then
                                                                                // notifyDataSetChanged makes the list re-query
                                                                                // getCount and rebind its rows.
                                                                                noticeList.remove(notice);
                                                                                notifyDataSetChanged();
                                                                        } else {
                                                                                Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                } else {
                                                                        Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
                                                                }
                                                        }
                                                });
                                        }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                }).create().show();
                        }
                });

                return rowView;
        }

        /**
         * Holds the row's root view and caches each child after its first findViewById, so later
         * binds of a recycled row skip the lookups.
         */
        public class ViewHolder {

                private View baseView;
                private ImageView icon;
                private TextView time;
                private TextView content;
                private Button delBt;

                public ViewHolder(View baseView) {
                        this.baseView = baseView;
                }

                public TextView getContent() {
                        if (content == null) {
                                content = (TextView) baseView.findViewById(R.id.content);
                        }
                        return content;
                }

                public ImageView getIcon() {
                        if (icon == null) {
                                icon = (ImageView) baseView.findViewById(R.id.icon);
                        }
                        return icon;
                }

                public TextView getTime() {
                        if (time == null) {
                                time = (TextView) baseView.findViewById(R.id.time);
                        }
                        return time;
                }
                
                public Button getDelBt() {
                        if (delBt == null) {
                                delBt = (Button) baseView.findViewById(R.id.del);
                        }
                        return delBt;
                }
                
        }

        /**
         * The URL comes from the view's tag, and a view with no tag is left untouched. A missing
         * cache entry starts LoadSingleImageTask with the URL and the view; the callback only
         * records a non-null SoftReference in photoMap. An entry whose bitmap was reclaimed is
         * dropped and reloaded the same way. A live bitmap is set on the view at once.
         */
        public void setBitmap(ImageView picView) {
                if (picView.getTag() == null) {
                        return;
                }
                String url = (String) picView.getTag();
                if (!photoMap.containsKey(url)) {
                        /**
                         * 如果没有该Bitmap则加载
                         */
                        LoadSingleImageTask loadSingleImageTask = new LoadSingleImageTask(url, picView);
                        loadSingleImageTask.execute(new LoadSingleImageCallbackInterface() {

                                @Override
                                public void onLoadImageDone(String url, SoftReference<Bitmap> cache) {
                                        if (cache != null) {
                                                photoMap.put(url, cache);
                                        }
                                }
                        });
                } else {
                        /**
                         * 如果存在该Bitmap则为其赋值
                         */
                        Bitmap bitmap = photoMap.get(url).get();
                        // A null from get() means the garbage collector cleared the soft
                        // reference, so the entry is removed before reloading and a stale key
                        // never counts as cached.
                        if (bitmap == null) {
                                photoMap.remove(url);
                                LoadSingleImageTask loadSingleImageTask = new LoadSingleImageTask(url, picView);
                                loadSingleImageTask.execute(new LoadSingleImageCallbackInterface() {

                                        @Override
                                        public void onLoadImageDone(String url, SoftReference<Bitmap> cache) {
                                                if (cache != null) {
                                                        photoMap.put(url, cache);
                                                }
                                        }
                                });
                        } else {
                                if (url == (String) picView.getTag()) {
                                        picView.setImageBitmap(photoMap.get(url).get());
                                }
                        }
                }
        }
}
