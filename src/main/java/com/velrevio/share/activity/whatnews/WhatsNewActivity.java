/*
 * Shows the guide pages with a row of dots that follows them. The activity listens to
 * GuidePageView and redraws the dots on each change, and the start button stores the seen flag
 * before leaving for DlnaActivity.
 */
package com.velrevio.share.activity.whatnews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velrevio.share.activity.DlnaActivity;
import com.velrevio.share.activity.R;
import com.velrevio.share.tools.SavePreferencesData;

/**
 * The guide shown on first run and from the "help" category: a few pages with a dot each; the
 * start button remembers that the guide was seen and opens DlnaActivity.
 */
public class WhatsNewActivity extends Activity implements OnViewChangeListener {
	private GuidePageView pages;
	private TextView dots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_whatsnew);
		pages = findViewById(R.id.guide_pages);
		dots = findViewById(R.id.page_dots);
		pages.setOnViewChangeListener(this);
		findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SavePreferencesData(WhatsNewActivity.this).putBooleanData("isShowCategories", true);
				Intent intent = new Intent(WhatsNewActivity.this, DlnaActivity.class);
				// From "help" the running DlnaActivity comes back instead of a second one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				// Finishing drops the guide from the back stack, so going back from DlnaActivity
				// doesn't return here.
				finish();
			}
		});
		// Draws the dots once for the page shown at start, since snapToPage reports only later
		// changes.
		OnViewChange(pages.getDisplayedChild());
	}

	/**
	 * Marks the dot of the page shown.
	 */
	@Override
	public void OnViewChange(int view) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < pages.getChildCount(); i++) {
			// Example: three pages with page 1 shown give ○ ● ○; the trailing space is trimmed.
			text.append(i == view ? "\u25CF " : "\u25CB ");
		}
		dots.setText(text.toString().trim());
	}
}
