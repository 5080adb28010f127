package com.jallatix.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cydenia.EventCenter;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the SDK's ad views: a frame with a slot token of its own, under which the ad script
 * addresses it. It tells the script about itself, and leaves the screen when destroyed.
 */
public class JallaTixAdView extends FrameLayout {

	/**
	 * Each view gets its own random token, so two views on one screen are addressed apart.
	 */
	protected final String mSlotToken = UUID.randomUUID().toString();

	private final int mAdType;
	private final int mSlotIndex;
	private final int mSlotCount;
	private final int mAffiliateId;
	private final int mAffiliateSourceType;
	private final byte mReserved;

	JallaTixAdView(Context context, int adType, int slotIndex, int slotCount, int affiliateId,
			int affiliateSourceType, byte reserved) {
		this(context, null, adType, slotIndex, slotCount, affiliateId, affiliateSourceType, reserved);
	}

	JallaTixAdView(Context context, int adType, AttributeSet attrs) {
		// Views built from layout XML get slot 0 of 1, with 1 for the affiliate id and source
		// type.
		this(context, attrs, adType, 0, 1, 1, 1, (byte) 0);
	}

	private JallaTixAdView(Context context, AttributeSet attrs, int adType, int slotIndex, int slotCount,
			int affiliateId, int affiliateSourceType, byte reserved) {
		super(context, attrs);
		// Only the first view sets it. It stores the application context, which outlives any
		// activity, so no activity is held.
		if (JallaTixAppInfo.sAppContext == null) {
			JallaTixAppInfo.sAppContext = context.getApplicationContext();
		}
		mAdType = adType;
		mSlotIndex = slotIndex;
		mSlotCount = slotCount;
		mAffiliateId = affiliateId;
		mAffiliateSourceType = affiliateSourceType;
		mReserved = reserved;
		// Runs inside the constructor, after the fields are set. In a subclass override, the
		// subclass's own fields are still uninitialised.
		initJallaTixAdView();
	}

	protected void initJallaTixAdView() {
	}

	/**
	 * Tells every ad script about this view: its slot token, what it was made with, and the
	 * compass direction the phone points to.
	 */
	void sendAdvInfo() {
		// If building the object throws, nothing is sent and no error surfaces.
		try {
			EventCenter.getInstance().send("advInfo", new JSONObject().put("slotToken", mSlotToken)
					.put("adType", mAdType).put("slotIndex", mSlotIndex).put("slotCount", mSlotCount)
					.put("affiliateId", mAffiliateId).put("affiliateSourceType", mAffiliateSourceType)
					.put("reserved", mReserved).put("direction", JallaTixSensorModule.getInstance().getDirection()));
		} catch (JSONException e) {
		}
	}

	void onDestroy() {
		removeAllViews();
		// Leaving the parent lets the view be released even while the parent stays on screen.
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	public void destroyAdView() {
		onDestroy();
	}
}
