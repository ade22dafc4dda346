/*
 * Builds a province list from the bundled asset areadata.js instead of from the network. On a
 * background thread, getContent reads the asset as UTF-8 text into builder, and getProvince parses
 * that text as a JSON object, creating one ProvinceModel per top-level key. onPostExecute passes
 * both the list and the raw text to the RegisterCallbackInterface given as the first execute
 * argument. An I/O or JSON error is printed and makes the list null.
 */
package com.sydara.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.sydara.m_interface.RegisterCallbackInterface;
import com.sydara.model.ProvinceModel;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetProvinceTask extends
		AsyncTask<RegisterCallbackInterface, Void, List<ProvinceModel>> {
	private RegisterCallbackInterface myListener;
	private Context context;
	private StringBuilder builder;
	private JSONObject allObj;

	public GetProvinceTask(Context con) {
		this.context = con;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(List<ProvinceModel> result) {
		// builder is created at the start of getContent, before anything can fail, so it is set
		// here. After an I/O error it holds only the text read so far.
		myListener.onParseJsonDone(result, builder.toString());
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected List<ProvinceModel> doInBackground(
			RegisterCallbackInterface... listener) {
		// The listener must be passed to execute; only the first one is kept.
		myListener = listener[0];
		return getContent();
	}

	public List<ProvinceModel> getContent() {
		Log.e("in get content", "inininin");
		builder = new StringBuilder();
		try {
			InputStream in = new BufferedInputStream(context.getAssets().open(
					"areadata.js"));
			BufferedReader br = new BufferedReader(new InputStreamReader(in,
					"UTF-8"));
			String temp = null;
			// readLine drops line terminators, so the lines are joined with no separator. JSON
			// tolerates this because line breaks are only whitespace between tokens.
			while ((temp = br.readLine()) != null) {
				builder.append(temp);
			}
			br.close();
			in.close();
			Log.e("bulder", builder.toString());
			return getProvince(builder.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public List<ProvinceModel> getProvince(String jString) {
		try {
			// The text must be a single JSON object. A top-level array or malformed text throws
			// JSONException.
			allObj = new JSONObject(jString);
			Iterator<String> iterator = allObj.keys();
			List<ProvinceModel> list = new ArrayList<ProvinceModel>();
			// Each key becomes a ProvinceModel built from the key alone; the key's value is not
			// read here. An empty object such as {} yields an empty list, not null.
			while (iterator.hasNext()) {
				ProvinceModel province = new ProvinceModel(context,
						iterator.next());
				list.add(province);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
