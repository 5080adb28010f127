package com.fima.cardsui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fima.cardsui.objects.Card;
import com.fima.cardsui.objects.CardStack;

import java.util.ArrayList;

/**
 * Replacement for the cards library's view, which is not served: holds stacks of cards and, on
 * refresh, lays out each stack's title and each card's view one under another.
 */
public class CardUI extends LinearLayout {
	private final ArrayList<CardStack> stacks = new ArrayList<CardStack>();

	public CardUI(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void addStack(CardStack stack, boolean refresh) {
		stacks.add(stack);
		if (refresh) {
			refresh();
		}
	}

	/**
	 * Adds the card to the newest stack, starting an untitled one when there is none.
	 */
	public void addCard(Card card) {
		if (stacks.isEmpty()) {
			stacks.add(new CardStack(""));
		}
		stacks.get(stacks.size() - 1).getCards().add(card);
	}

	public void refresh() {
		removeAllViews();
		for (CardStack stack : stacks) {
			if (stack.getTitle() != null && stack.getTitle().length() > 0) {
				TextView title = new TextView(getContext());
				title.setText(stack.getTitle());
				addView(title);
			}
			for (Card card : stack.getCards()) {
				View view = card.getCardContent(getContext());
				view.setOnClickListener(card.getOnClickListener());
				addView(view);
			}
		}
	}
}
