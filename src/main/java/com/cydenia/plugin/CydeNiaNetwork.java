/*
 * Turns each request action's JSON object into one request object (plain GET or POST, tracked GET
 * or POST with a retry count, file download or upload) and adds it to the NetworkManager
 * singleton, passing the callback context into the request. This class replies itself only when
 * the manager refuses the request, the upload file does not exist, the action is unknown, or
 * parsing or construction throws. Two further actions take a one-element JSON array to resize the
 * manager's work and wait lists, replying OK or ERROR by the boolean the manager returns.
 */
package com.cydenia.plugin;

import com.cydenia.NetworkManager;
import com.cydenia.request.FileDownloadRequest;
import com.cydenia.request.HeaderUtil;
import com.cydenia.request.HttpGetRequest;
import com.cydenia.request.HttpPostRequest;
import com.cydenia.request.TrackGetRequest;
import com.cydenia.request.TrackPostRequest;
import com.cydenia.request.UploadRequest;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络模块
 */
public final class CydeNiaNetwork extends CydeNiaPlugin {

	@Override
	public final void execute(String action, String data, CydeNiaCallbackContext context) {
		// {url:'',priorityLevel:1,head:null,responseHeaders:['Content-Type','Date'],timeOut:5000,isNeedResponse:1,retryNumber:1,extra:0,charset:'gb2312'}
		try {
			// url, priorityLevel and timeOut are read with getString and getInt, so a missing one
			// throws and the caller gets STATUS_EXCEPTION; head and responseHeaders may be absent,
			// and charset defaults to UTF-8.
			if("sendHttpGet".equals(action)){
				//http的get请求
				JSONObject object = new JSONObject(data);
				HttpGetRequest request = new HttpGetRequest(context, //回调接口
						object.getString("url"),//url地址
						object.optJSONObject("head"),//头数据
						object.getInt("priorityLevel"),//优先级
						isNeedResponse(object),//是否需要回调数据
						object.getInt("timeOut"),//超时时间
						HeaderUtil.parseHeaders(object.optJSONArray("responseHeaders")),//返回的头数据
						object.optString("charset", "UTF-8"));//字符集
				// When the manager accepts the request nothing is sent here; when it refuses, the
				// caller gets STATUS_ERROR.
				if (!NetworkManager.getInstance().add(request)) {
					context.sendResult(STATUS_ERROR);
				}
			} else if("sendHttpPost".equals(action)){
				//http的post请求
				JSONObject object = new JSONObject(data);
				// Same fields as the GET request, plus a required string field named data that is
				// passed on as the POST body.
				HttpPostRequest request = new HttpPostRequest(context, //回调
						object.getString("url"), //地址
						object.optJSONObject("head"), //头
						object.getString("data"),//post 数据
						object.getInt("priorityLevel"),//优先级
						isNeedResponse(object),//回调
						object.getInt("timeOut"),//超时
						HeaderUtil.parseHeaders(object.optJSONArray("responseHeaders")),//接收头
						object.optString("charset", "UTF-8"));//字符集
				if (!NetworkManager.getInstance().add(request)) {
					context.sendResult(STATUS_ERROR);
				}
			} else if("sendHttpPostTrack".equals(action)){
				//跟踪用的post请求
				JSONObject object = new JSONObject(data);
				// retryNumber defaults to 1 when absent; the remaining fields are read as for the
				// plain POST.
				TrackPostRequest request = new TrackPostRequest(context, //回调
						object.getString("url"), //地址
						object.optJSONObject("head"), //头
						object.getString("data"),//post 数据
						object.getInt("priorityLevel"),//优先级
						isNeedResponse(object),//回调
						object.getInt("timeOut"), //超时时间
						true, 
						HeaderUtil.parseHeaders(object.optJSONArray("responseHeaders")), //接收头
						object.optInt("retryNumber", 1), //重试次数
						object.optString("charset", "UTF-8")); //字符集
				if (!NetworkManager.getInstance().add(request)) {
					context.sendResult(STATUS_ERROR);
				}
			} else if("sendHttpTrack".equals(action)){
				//跟踪用的get请求
				JSONObject object = new JSONObject(data);
				// Read like sendHttpGet, plus retryNumber, which defaults to 1.
				TrackGetRequest request = new TrackGetRequest(context, //回调
						object.getString("url"), //地址
						object.optJSONObject("head"), //发送头
						object.getInt("priorityLevel"),//优先级
						isNeedResponse(object), //回调
						object.getInt("timeOut"), //超时时间
						HeaderUtil.parseHeaders(object.optJSONArray("responseHeaders")), //接收头
						object.optInt("retryNumber", 1), //重试
						object.optString("charset", "UTF-8")); //字符集
				if (!NetworkManager.getInstance().add(request)) {
					context.sendResult(STATUS_ERROR);
				}
			} else if("sendHttpRes".equals(action)){
				//下载文件
				JSONObject object = new JSONObject(data);
				// localPath is required; extra defaults to 0 and is passed on unchanged.
				FileDownloadRequest request = new FileDownloadRequest(context, //回调
						object.getString("url"), //地址
						object.optJSONObject("head"), //头
						object.getString("localPath"), //本地路径
						object.getInt("priorityLevel"), //优先级
						isNeedResponse(object), //回调
						object.getInt("timeOut"), //超时
						object.optInt("extra", 0), //extra参数
						HeaderUtil.parseHeaders(object.optJSONArray("responseHeaders")), //返回头
						object.optString("charset", "UTF-8")); //字符集
				if (!NetworkManager.getInstance().add(request)) {
					context.sendResult(STATUS_ERROR);
				}
			} else if("setWorkListMaxSize".equals(action)){
				//设置工作队列最大个数
				JSONArray array = new JSONArray(data);
				// data is an array whose first element is the new size, so [8] passes 8; the
				// manager decides whether to accept it.
				boolean accepted = NetworkManager.getInstance().setWorkListMaxSize(array.getInt(0));
				context.sendResult(accepted ? STATUS_OK : STATUS_ERROR);
			} else if("setWaitListMaxSize".equals(action)){
				//设置等待队列个数
				JSONArray array = new JSONArray(data);
				// Same form as setWorkListMaxSize, applied to the wait list.
				boolean accepted = NetworkManager.getInstance().setWaitListMaxSize(array.getInt(0));
				context.sendResult(accepted ? STATUS_OK : STATUS_ERROR);
			} else if("sendHttpUpload".equals(action)){
				//上传文件
				JSONObject object = new JSONObject(data);
				// The file is checked before any request is built, so a missing path is answered
				// with STATUS_FILE_NOT_FOUND without reaching the manager; deletion defaults to
				// false.
				File file = new File(object.getString("localPath"));
				if (file.exists()) {
					UploadRequest request = new UploadRequest(context, 
							object.getString("url"), 
							object.optJSONObject("head"), 
							object.getInt("priorityLevel"), 
							isNeedResponse(object), 
							object.getInt("timeOut"), 
							HeaderUtil.parseHeaders(object.optJSONArray("responseHeaders")), 
							file, 
							object.optBoolean("deletion"), 
							object.optString("charset", "UTF-8"));
					if (!NetworkManager.getInstance().add(request)) {
						context.sendResult(STATUS_ERROR);
					}
				} else {
					context.sendResult(STATUS_FILE_NOT_FOUND);
				}
			} else {
				//没有找到指令
				context.sendResult(STATUS_INVALID_ACTION);
			}
		} catch (Exception e) {
			//出现异常
			context.sendResult(STATUS_EXCEPTION);
		}
    }

	// isNeedResponse comes as 1 or 0, as in the comment above, or as true or false.
	private static boolean isNeedResponse(JSONObject object) {
		// optInt yields 0 for an absent or boolean value, so the second test catches true; for
		// example, 1 passes at once, true gives 0 and then true, and an absent key gives false.
		return object.optInt("isNeedResponse") == 1 || object.optBoolean("isNeedResponse");
	}
}
