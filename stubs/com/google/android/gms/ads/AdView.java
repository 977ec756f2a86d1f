/*
 * Stand-in for AdMob's AdView, which no registry here serves: a plain placeholder banner of the
 * smart banner's height that shows where the ad goes; loadAd does nothing more.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                AdSize.SMART_BANNER.getHeightInPixels(getContext()), MeasureSpec.EXACTLY));
    }

    public void loadAd(AdRequest adRequest) {
    }
}
