/*
 * Routes actions from a JavaScript bridge to native ad handling by parsing rawArgs as JSON and
 * building an ad request, a resource queue or an AdvItem. The three AdvItem actions dispatch by
 * slot id and answer RESULT_OK at once; an unknown action gets RESULT_INVALID_ACTION, and any
 * exception gets RESULT_ERROR.
 */
package com.cydenia.plugin;

import com.jallatix.android.JallaTixEnviroment;
import com.jallatix.android.JallaTixResQueue;
import com.cydenia.request.AdRequest;
import com.cydenia.request.HeaderUtil;
import com.cydenia.util.AdvItemDispatcher;
import com.cydenia.NetworkManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class JallaTixJSAdPlugin extends JsPlugin {

	@Override
	public final void execute(String action, String rawArgs, CydeNiaCallbackContext callbackContext) {
		try {
			// Args here are a JSON object; getString, getInt and getBoolean throw when a key is
			// missing. responseHeaders is optional, and charset defaults to UTF-8.
			if("sendAdvRequest".equals(action)) {
				JSONObject jsonObj = new JSONObject(rawArgs);
				AdRequest request = new AdRequest(callbackContext, jsonObj.getString("slotId"), jsonObj.getString("url"), jsonObj
						.getJSONObject("head"), jsonObj.getString("data"),
						jsonObj.getInt("priorityLevel"), jsonObj
								.getBoolean("isNeedResponse"), jsonObj
								.getInt("timeOut"), HeaderUtil
								.parseHeaders(jsonObj
										.optJSONArray("responseHeaders")),
						jsonObj.optString("charset", "UTF-8"));
				// No result is sent here; the callback context travels inside the request for the
				// network layer to answer.
				NetworkManager.getInstance().add(request);
			}
			else if("sendResQueue".equals(action)) {
				JSONArray jsonArray = new JSONArray(rawArgs);
				// Args are a two-element array of a string and an object, and the queue keeps the
				// callback.
				JallaTixResQueue queue = new JallaTixResQueue(callbackContext, jsonArray.getString(0), jsonArray.getJSONObject(1));
				queue.start();
			}
			else if("eventTrigger".equals(action)) {
				JSONArray jsonArray = new JSONArray(rawArgs);
				JallaTixEnviroment.AdvItem advItem = new JallaTixEnviroment.AdvItem();
				advItem.mAction = "advEvent";
				advItem.mSlotId = jsonArray.getString(0);
				advItem.mData = jsonArray.getInt(1);
				// optString returns an empty string when index 2 is absent, so the message is
				// optional.
				advItem.mMessage = jsonArray.optString(2);
				advItem.mCallback = callbackContext;
				AdvItemDispatcher.getInstance().dispatch(advItem.mSlotId, advItem);
				callbackContext.sendResult(RESULT_OK);
			}
			else if("noticeAdContent".equals(action)) {
				JSONArray jsonArray = new JSONArray(rawArgs);
				String msgId = jsonArray.getString(0);
				JSONObject adContent = jsonArray.getJSONObject(1);
				JallaTixEnviroment.AdvItem advItem = new JallaTixEnviroment.AdvItem();
				advItem.mAction = "advContent";
				// The message id serves as the dispatch key where the other actions use a slot id.
				advItem.mSlotId = msgId;
				advItem.mData = adContent;
				advItem.mCallback = callbackContext;
				AdvItemDispatcher.getInstance().dispatch(advItem.mSlotId, advItem);
				callbackContext.sendResult(RESULT_OK);
			}
			else if("bindAdView".equals(action)) {
				JSONArray jsonArray = new JSONArray(rawArgs);
				JallaTixEnviroment.AdvItem advItem = new JallaTixEnviroment.AdvItem();
				advItem.mAction = "advBind";
				advItem.mSlotId = jsonArray.getString(0);
				advItem.mData = jsonArray.getString(1);
				advItem.mCallback = callbackContext;
				AdvItemDispatcher.getInstance().dispatch(advItem.mSlotId, advItem);
				callbackContext.sendResult(RESULT_OK);
			}
			else {
				callbackContext.sendResult(RESULT_INVALID_ACTION);
			}
		}
		catch (Exception e) {
			callbackContext.sendResult(RESULT_ERROR);
		}
	}

}
