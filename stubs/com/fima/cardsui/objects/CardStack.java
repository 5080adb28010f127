package com.fima.cardsui.objects;

import java.util.ArrayList;

/**
 * Replacement for the cards library's stack, which is not served: a titled group of cards.
 */
public class CardStack {
	private final String title;
	private final ArrayList<Card> cards = new ArrayList<Card>();

	public CardStack(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<Card> getCards() {
		return cards;
	}
}
