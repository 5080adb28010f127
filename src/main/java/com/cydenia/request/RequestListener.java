package com.cydenia.request;

/**
 * Hears how a request ended.
 */
public interface RequestListener {

	void onSuccess();

	void onFailure();
}
