package com.jallatix.android;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cydenia.AdWebView;
import com.cydenia.EventCenter;
import com.cydenia.WebViewRegistry;
import com.cydenia.util.AdvItemDispatcher;
import com.cydenia.plugin.PluginHelper;

import org.json.JSONObject;

/**
 * View that sizes itself to the bound ad web view and forwards dispatcher events for its slot
 * token to the developer listener.
 */
final class JallaTixAdProductPlacement extends JallaTixAdView
{
    JallaTixAdProductPlacementListener mDevListener;
    private AdvItemDispatcher.Observer mProductPlacementObserver;
    /**
     * Content size of the bound web view; both stay 0 until bindWebview runs, and onMeasure
     * measures from them.
     */
    private int mAdWidth = 0;
    private int mAdHeight = 0;
    JSONObject mViewSize = new JSONObject();

    private JallaTixAdProductPlacement(Context context, int affiliateId, int affiliateSourceType) {
        super(context, 10, 0, 1, affiliateId, affiliateSourceType, (byte) 0);
    }

	@SuppressWarnings("deprecation")
	public JallaTixAdProductPlacement (Context context, AttributeSet attrs) {
        super(context, 10, attrs);
	}

	public JallaTixAdProductPlacement (Context context) {
        this(context, 1, 1);
	}

    @Override
    protected final void onMeasure(int inWidth, int inHeight) {
        // resolveSize lets EXACTLY and AT_MOST parent specs override the ad size, while
        // UNSPECIFIED keeps the ad size.
        int width = resolveSize(mAdWidth, inWidth);
        int height = resolveSize(mAdHeight, inHeight);

        int widthMode = MeasureSpec.getMode(inWidth);
        int heightMode = MeasureSpec.getMode(inHeight);
        if (widthMode == MeasureSpec.UNSPECIFIED
                && heightMode == MeasureSpec.UNSPECIFIED
                && width == 0
                && height == 0) {
            width = mAdWidth;
            height = mAdHeight;
        }
        
        // Keep the ad's aspect ratio once its size is known, when the parent gives only one side
        if (widthMode == MeasureSpec.UNSPECIFIED
                && heightMode != MeasureSpec.UNSPECIFIED
                && height != 0
                && mAdHeight != 0) {
            // The mAdHeight != 0 guard keeps this from dividing by zero before an ad is bound;
            // integer division truncates.
            width = height * mAdWidth / mAdHeight;
        }
        
        if (heightMode == MeasureSpec.UNSPECIFIED
                && widthMode != MeasureSpec.UNSPECIFIED
                && width != 0
                && mAdWidth != 0) {
            // The mAdWidth != 0 guard keeps this from dividing by zero.
            height = width * mAdHeight / mAdWidth;
        }
        // Children are measured with the final size as EXACTLY, so the web view gets exactly this
        // box.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        // The same JSON object is reused on every measure, and put overwrites the three keys. A
        // failing put is ignored and the event is still sent.
        try {
            mViewSize.put("webViewId", mSlotToken);
            mViewSize.put("width", width);
            mViewSize.put("height", height);
        } catch (Exception e) {
        }
        // Every measure pass broadcasts the size, keyed by the slot token.
        EventCenter.getInstance().send("webViewResize", mViewSize);
    }

    @Override
    protected final void initJallaTixAdView() {
    	// The observer is registered under mSlotToken before sendAdvInfo runs, so events
    	// dispatched after that call find it.
    	mProductPlacementObserver = new AdvItemDispatcher.Observer() {
            public void update(String eventName, Object args) {
                final JallaTixEnviroment.AdvItem item = (JallaTixEnviroment.AdvItem)args;
                // Without a listener, advEvent items are dropped. Non-numeric data makes parseInt
                // throw out of update. Codes not listed below are ignored.
                if ("advEvent".equals(item.mAction)
                        && mDevListener != null) {
                    int val = Integer.parseInt(item.mData.toString());
                    switch (val) {
                    // Codes 10 and 20 report an error and 30 reports a close, and all three then
                    // destroy the view, which unregisters this observer. The other codes only
                    // notify.
                    case 10:
                        mDevListener.onJallaTixProductPlacementError(JallaTixAdProductPlacement.this);
                        onDestroy();
                        break;
                    case 20:
                        mDevListener.onJallaTixProductPlacementError(JallaTixAdProductPlacement.this);
                        onDestroy();
                        break;
                    case 21:
                        mDevListener.onJallaTixProductPlacementShow(JallaTixAdProductPlacement.this);
                        break;
                    case 30:
                        mDevListener.onJallaTixProductPlacementClose(JallaTixAdProductPlacement.this);
                        onDestroy();
                        break;
                    case 31:
                    	mDevListener.onJallaTixProductPlacementClick(JallaTixAdProductPlacement.this);
                        break;
                    case 40:
                        mDevListener.onJallaTixProductPlacementHideWindow(JallaTixAdProductPlacement.this);
                        break;
                    case 41:
                        mDevListener.onJallaTixProductPlacementPopupWindow(JallaTixAdProductPlacement.this);
                        break;
                    }
                } else if ("advBind".equals(item.mAction)) {
                	// advBind is handled even without a listener. If the plugin is not ready yet,
                	// the bind is posted to the plugin handler to run later.
                	PluginHelper.init();
                	if (PluginHelper.isReady()) {
                		bindWebview(String.valueOf(item.mData));
                	} else {
                		PluginHelper.getHandler().post(new Runnable() {
                		    public void run()
                		    {
                		    	bindWebview(String.valueOf(item.mData));
                		    }
                    	});
                	}
                }
            }
        };
        AdvItemDispatcher.getInstance().register(this.mSlotToken, mProductPlacementObserver);
        
        super.initJallaTixAdView();
		this.sendAdvInfo();
    }

    /**
     * Unknown targets are ignored. The ad size comes from the content rect, and the child's layout
     * params come from the layout rect, centered and clipped.
     */
    private void bindWebview(String target) {
    	if (!WebViewRegistry.contains(target)) {
        	return;
    	}

    	AdWebView adWebView = WebViewRegistry.get(target);
    	Rect layoutRect = adWebView.getLayoutRect();
    	Rect contentRect = adWebView.getContentRect();
    	mAdWidth = contentRect.width();
    	mAdHeight = contentRect.height();
    	FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(layoutRect.width(), layoutRect.height(), Gravity.CENTER | Gravity.CLIP_VERTICAL | Gravity.CLIP_HORIZONTAL);
    	ViewGroup parent = (ViewGroup) adWebView.getParent();
    	// A view can have only one parent, and addView throws if it already has one. So a web view
    	// that is already ours only gets new params, and one held elsewhere is detached first.
    	if (parent != null && parent.equals(JallaTixAdProductPlacement.this)) {
    		updateViewLayout(adWebView, layoutParams);
    	} else {
       		if (parent != null) {
       			parent.removeView(adWebView);
       		}
    		addView(adWebView, layoutParams);
    	}
    }
    
    @Override
    final void onDestroy() {
    	mDevListener = null;
    	AdvItemDispatcher.getInstance().unregister(this.mSlotToken, mProductPlacementObserver);
        super.onDestroy();
    }

    @Override
    public final void destroyAdView() {
        super.destroyAdView();
    }
 
    public final void setJallaTixAdProductPlacementListener(JallaTixAdProductPlacementListener adsListener) {
    	mDevListener = adsListener;
    }

}
