package com.jallatix.android;

import com.cydenia.plugin.CydeNiaCallbackContext;

/**
 * What the ad plug-in hands to the ad views.
 */
public final class JallaTixEnviroment {

	/**
	 * One script call for an ad slot: its action, the slot, its data and message, and the
	 * callback to answer on.
	 */
	public static class AdvItem {
		/**
		 * A plain holder: each field is null until whoever builds the item sets it.
		 */
		public String mAction;
		public String mSlotId;
		public Object mData;
		public String mMessage;
		public CydeNiaCallbackContext mCallback;
	}
}
