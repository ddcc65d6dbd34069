/*
 * An ImageView that sets FIT_CENTER in both constructors, so the whole picture shows, scaled with
 * its aspect ratio kept and centred.
 */
package com.velrevio.share.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * One picture of the gallery, filled by AsynLoadImage; it fits the picture into its bounds.
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
