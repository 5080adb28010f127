/*
 * Stores string key/value pairs as one JSON object in a file named system.rc at the external
 * storage root. setValueWithKey merges the given pairs into whatever the file already holds and
 * writes the merged object back. getValueWithKey reads the file and returns only the requested
 * keys.
 */
package com.cydenia.plugin;

import android.os.Environment;
import android.text.TextUtils;

import com.cydenia.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地数据存储模块
 */
public class CydeNiaSystemDB extends CydeNiaPlugin {
	private File settingsFile;

	public CydeNiaSystemDB() {
		settingsFile = new File(Environment.getExternalStorageDirectory(), "system.rc");
	}
	
	@Override
	public final void execute(String action, String data, CydeNiaCallbackContext context) {
		try {
			if ("setValueWithKey".equals(action)) {
				JSONObject object = new JSONObject(data);
				ArrayList<String> keys = new ArrayList<String>(4);
				ArrayList<String> values = new ArrayList<String>(4);
				
				Iterator<?> iterator = object.keys();
				while(iterator.hasNext()){
					String key = iterator.next().toString();
					// optString turns each value into text, so {"n":5} is saved as "5".
					String value = object.optString(key);
					keys.add(key);
					values.add(value);
				}
				
				saveValues(keys, values);
				context.sendResult(STATUS_OK);
			} else if ("getValueWithKey".equals(action)) {
				JSONArray array = new JSONArray(data);
				ArrayList<String> keys = new ArrayList<String>(array.length());
				int size = array.length();
				for(int i=0; i<size; i++){
					keys.add(array.getString(i));
				}
				JSONObject object = getValues(keys);
				context.sendResult(1, object);
			} else {
				context.sendResult(STATUS_INVALID_ACTION);
			}
		} catch (Exception e) {
			context.sendResult(STATUS_EXCEPTION);
		}
	}

	private void saveValues(ArrayList<String> keys, ArrayList<String> values) throws IOException, JSONException {
		JSONObject object = null;
		if (settingsFile.exists()) {
			String data = FileUtil.readFile(settingsFile);
			if (!TextUtils.isEmpty(data)) {
				try {
					// Content that is not valid JSON is dropped and saving starts from an empty
					// object, so the earlier entries in such a file are lost.
					object = new JSONObject(data);
				} catch (JSONException exception){
				}
			}
		}
		if(null == object){
			object = new JSONObject();
		}
		int size = keys.size();
		for(int i=0; i<size; i++){
			// A key that is already stored is overwritten by the new value.
			object.put(keys.get(i), values.get(i));
		}
		FileUtil.writeFile(settingsFile, object.toString(), false);
	}
	
	private JSONObject getValues(ArrayList<String> keys) throws IOException, JSONException {
		JSONObject result = new JSONObject();
		String data = FileUtil.readFile(settingsFile);
		if (!TextUtils.isEmpty(data)) {
			// Unlike saving, content that is not valid JSON throws here, and the caller gets
			// STATUS_EXCEPTION.
			JSONObject object = new JSONObject(data);
			for(String key : keys){
				// opt returns null for an unknown key and put with null stores nothing, so absent
				// keys are left out; asking for a and x when the file holds only a returns just a.
				result.put(key, object.opt(key));
			}
		}
		return result;
	}

}
