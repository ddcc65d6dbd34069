/*
 * Routes taps and seek-bar releases of the mini player bar to the singleton MediaPlayerService.
 * Button taps go straight to the service. A seek either moves the service's own player or, when
 * playback is on the box, sends the box a url order with a new start position. Every action except
 * opening the player is skipped while no service instance exists.
 */
package com.velrevio.share.listener;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.velrevio.share.activity.DlnaActivity;
import com.velrevio.share.activity.MusicPlayerActivity;
import com.velrevio.share.activity.R;
import com.velrevio.share.base.Order;
import com.velrevio.share.service.MediaPlayerService;
import com.velrevio.share.tools.OrderUtil;

/**
 * The mini player bar of DlnaActivity: prev, next, play and seek act on the playing service as
 * MusicPlayerActivity does; the album picture opens the player.
 */
public class ControlBarListener implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private DlnaActivity activity;
	private Button play;

	public ControlBarListener(DlnaActivity activity, Button play) {
		this.activity = activity;
		this.play = play;
	}

	@Override
	public void onClick(View v) {
		// Checked before the service lookup, so the player opens even when nothing has played.
		if (v.getId() == R.id.album_picture_mini) {
			// No extras: the player reattaches to the playing service.
			activity.startActivity(new Intent(activity, MusicPlayerActivity.class));
			return;
		}
		MediaPlayerService service = MediaPlayerService.getInstance();
		// Nothing has been played yet.
		if (service == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.prev:
			service.doLast(activity);
			break;
		case R.id.next:
			service.doNext(activity);
			break;
		case R.id.play:
			service.doPlayOrStop(activity, play);
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Acting only on release sends one seek per drag rather than one per progress step.
		MediaPlayerService service = MediaPlayerService.getInstance();
		if (service == null) {
			return;
		}
		// Local playback seeks by the raw progress; for the box the progress is divided by 1000,
		// so a progress of 90500 sends uri@90.
		if (!service.isRemotePlaying()) {
			service.seek(seekBar.getProgress());
		} else {
			// The box takes the start position in whole seconds after the uri.
			OrderUtil.sendPackToServer(activity, Order.url, service.getCurrenPlayURI() + "@" + seekBar.getProgress() / 1000, true);
		}
	}
}
