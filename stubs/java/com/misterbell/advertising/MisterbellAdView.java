/*
 * Stand-in for the Misterbell ad SDK's MisterbellAdView (not served by any registry): a plain
 * placeholder that shows where the ad would be. A unit id naming an interstitial shows as a box in
 * the middle of its container that closes on a tap; any other unit shows as a banner.
 */
package com.misterbell.advertising;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MisterbellAdView extends TextView {

	public MisterbellAdView(Context context, String unitId, boolean autoLoad) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		boolean interstitial = unitId.toLowerCase().contains("interstitial");
		setText(interstitial ? "Interstitial ad (tap to close)" : "Ad banner");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(interstitial ? Color.rgb(120, 60, 160) : Color.rgb(90, 90, 90));
		RelativeLayout.LayoutParams params;
		if (interstitial) {
			params = new RelativeLayout.LayoutParams((int) (280 * density), (int) (160 * density));
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setVisibility(View.GONE);
				}
			});
		} else {
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (50 * density));
		}
		setLayoutParams(params);
	}
}
