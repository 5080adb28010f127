package com.fima.cardsui.objects;

import android.content.Context;
import android.view.View;

/**
 * Replacement for the cards library's card, which is not served: a subclass builds the card's
 * view, and CardUI wires the click listener set here onto it.
 */
public abstract class Card {
	private View.OnClickListener onClickListener;

	public abstract View getCardContent(Context context);

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		onClickListener = listener;
	}
}
