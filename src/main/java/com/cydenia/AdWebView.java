package com.cydenia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.cydenia.plugin.PluginHelper;
import com.jallatix.android.JallaTixAppInfo;

/**
 * The web view an ad's script runs in. The script reaches the plug-ins through the CydeNiaBridge
 * object's exec, and hears their answers and events through the script calls sent back to it.
 */
public class AdWebView extends WebView {

	private final Rect layoutRect;
	private final Rect contentRect;

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	public AdWebView(Context context, String id, Rect layoutRect, Rect contentRect) {
		super(context);
		if (JallaTixAppInfo.sAppContext == null) {
			JallaTixAppInfo.sAppContext = context.getApplicationContext();
		}
		this.layoutRect = layoutRect;
		this.contentRect = contentRect;
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(this, "CydeNiaBridge");
		PluginHelper.init();
		WebViewRegistry.put(id, this);
	}

	@JavascriptInterface
	public void exec(String plugin, String action, String args, String callbackId) {
		PluginHelper.exec(this, plugin, action, args, callbackId);
	}

	/**
	 * Runs a javascript: URL in this view, from any thread.
	 */
	public void callScript(final String script) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			loadUrl(script);
		} else {
			PluginHelper.getHandler().post(new Runnable() {
				@Override
				public void run() {
					loadUrl(script);
				}
			});
		}
	}

	public Rect getLayoutRect() {
		return layoutRect;
	}

	public Rect getContentRect() {
		return contentRect;
	}
}
