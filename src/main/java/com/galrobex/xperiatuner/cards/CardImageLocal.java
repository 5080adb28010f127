package com.galrobex.xperiatuner.cards;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fima.cardsui.objects.Card;
import com.galrobex.xperiatuner.R;

/**
 * A card with an image from the app's drawables, a title in the given colour and a description.
 */
public class CardImageLocal extends Card {
	private final String title;
	private final String desc;
	private final String color;
	private final int imageRes;

	public CardImageLocal(String title, String desc, String color, int imageRes, Context context) {
		this.title = title;
		this.desc = desc;
		this.color = color;
		this.imageRes = imageRes;
	}

	@Override
	public View getCardContent(Context context) {
		// With no parent given, the layout parameters on the layout's root are not applied.
		View view = LayoutInflater.from(context).inflate(R.layout.card_image_local, null);
		((ImageView) view.findViewById(R.id.card_image)).setImageResource(imageRes);
		TextView titleView = (TextView) view.findViewById(R.id.card_title);
		titleView.setText(title);
		// color must be in a form Color.parseColor accepts, such as "#33b5e5"; anything else
		// throws IllegalArgumentException.
		titleView.setTextColor(Color.parseColor(color));
		((TextView) view.findViewById(R.id.card_desc)).setText(desc);
		return view;
	}
}
