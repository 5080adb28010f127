/*
 * Builds the main menu as one stack of four image cards, each opening a separate screen.
 * onCreateView inflates the card layout and reads one text color from resources. It then creates
 * the CPU, GPU, misc and device info cards with click listeners, adds them and refreshes the
 * CardUI so they are drawn. The hosting activity supplies every string and is the Context for each
 * card and each Intent.
 */
package com.galrobex.xperiatuner.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fima.cardsui.objects.CardStack;
import com.fima.cardsui.views.CardUI;
import com.galrobex.xperiatuner.R;
import com.galrobex.xperiatuner.cards.CardImageLocal;
import com.galrobex.xperiatuner.cpucontrol.CPUControlActivity;
import com.galrobex.xperiatuner.deviceinfo.DeviceInfo;
import com.galrobex.xperiatuner.gpucontrol.GPUControlActivity;
import com.galrobex.xperiatuner.misc.MiscControl;

public class KernelControlFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    // attachToRoot is false because the fragment machinery attaches the returned view to the
	    // container itself.
	    LinearLayout view = (LinearLayout) inflater.inflate(
	            R.layout.cardsui, container, false);
	    // The cast requires the host to be an ActionBarActivity. The reference is final so the
	    // anonymous listeners below can capture it.
	    final ActionBarActivity activity = (ActionBarActivity) super.getActivity();
	    
	    assert view != null;

	    CardUI mCards = (CardUI) view.findViewById(R.id.cardsui);
	    // The color is kept as a string resource and passed unchanged to every card, so all four
	    // share it.
	    String textColor = activity.getString(R.string.kernel_color);

	    // add some cards
	    mCards.addStack(new CardStack(""), true);  // okay with empty title
	    CardImageLocal options1 = new CardImageLocal(
	    		activity.getString(R.string.cpu_control),
                activity.getString(R.string.cpu_control_desc), textColor,
                R.drawable.ic_launcher,activity);
	     // Each listener starts its target activity with an explicit Intent from the host
	     // activity, leaving this fragment on the back stack.
	     options1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity, CPUControlActivity.class));
				
			}
		});
	    
	    CardImageLocal options2 = new CardImageLocal(
	    		activity.getString(R.string.gpu_control),
                activity.getString(R.string.gpu_control_desc), textColor,
                R.drawable.gpu_control,activity);
	    
	    options2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity, GPUControlActivity.class));
				
			}
		});
	    
	    CardImageLocal options3 = new CardImageLocal(
	    		activity.getString(R.string.misc_control),
                activity.getString(R.string.misc_control_desc), textColor,
                R.drawable.misc_settings,activity);
	    
	    options3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity, MiscControl.class));
				
			}
		});
	    
	    CardImageLocal options4 = new CardImageLocal(
	    		activity.getString(R.string.device_message ),
                activity.getString(R.string.device_message_desc ), textColor,
                R.drawable.device_info,activity);
	    
	    options4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity, DeviceInfo.class));
				
			}
		});

	    // The cards are added only after their listeners are set, and in this order.
	    mCards.addCard(options1);
	    mCards.addCard(options2);    
	    mCards.addCard(options3);
	    mCards.addCard(options4);
	    

	    // draw cards
	    mCards.refresh();
	    return view;
	}

	
}
