/*
 * Adds nothing to Gallery; its three constructors let both the layout inflater and code create it,
 * so it can be named in XML.
 */
package com.velrevio.share.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The gallery of ImageShowActivity's layout: one MyImageView a picture.
 */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery {

	public MyGallery(Context context) {
		super(context);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
