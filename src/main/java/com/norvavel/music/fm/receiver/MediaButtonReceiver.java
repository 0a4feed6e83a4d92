/*
 * Turns hardware media-button presses into broadcasts identified by action strings. Next maps to
 * playerServiceNext and previous to playerServicePrev. Play, pause, play/pause and the headset
 * hook all map to playerServicePause. Stop is only logged.
 */
package com.norvavel.music.fm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.norvavel.music.fm.util.LogUtil;

public class MediaButtonReceiver extends BroadcastReceiver {

	private static String TAG = "MediaButtonReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			final String action = intent.getAction();

			// If the intent has no key event, event is null and the log call below throws; the
			// catch swallows it and nothing is broadcast.
			KeyEvent event = (KeyEvent) intent
					.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

			LogUtil.Verbose(TAG, "Action ---->" + action + "  KeyEvent----->"
					+ event.toString());

			if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {

				int keycode = event.getKeyCode();
				int action1 = event.getAction();
				event.getEventTime();
				// Acting on ACTION_UP only keeps the down half of a press from sending a second
				// broadcast.
				if (action1 == KeyEvent.ACTION_UP) {
					// Collects the matched key's name for the one log line at the end; it stays
					// empty for keys not handled below.
					StringBuilder sb = new StringBuilder();
					if (KeyEvent.KEYCODE_MEDIA_NEXT == keycode) {
						sb.append("KEYCODE_MEDIA_NEXT");
						// 下一首
						Intent iNext = new Intent("playerServiceNext");
						context.sendBroadcast(iNext);
					}
					if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keycode) {
						sb.append("KEYCODE_MEDIA_PLAY_PAUSE");
						// 播放/暂停
						Intent iPlayOrPause = new Intent("playerServicePause");
						context.sendBroadcast(iPlayOrPause);
					}
					if (KeyEvent.KEYCODE_MEDIA_PAUSE == keycode) {
						sb.append("KEYCODE_MEDIA_PAUSE");

						Intent iPause = new Intent("playerServicePause");
						context.sendBroadcast(iPause);
					}
					if (KeyEvent.KEYCODE_MEDIA_PLAY == keycode) {
						sb.append("KEYCODE_MEDIA_PLAY");
						// 播放/暂停
						Intent iPlay = new Intent("playerServicePause");
						context.sendBroadcast(iPlay);
					}
					if (KeyEvent.KEYCODE_HEADSETHOOK == keycode) {
						sb.append("KEYCODE_HEADSETHOOK");
						// 播放/暂停
						Intent iHeadSetHook = new Intent(
								"playerServicePause");
						context.sendBroadcast(iHeadSetHook);
					}
					if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == keycode) {
						sb.append("KEYCODE_MEDIA_PREVIOUS");
						// 上一首
						Intent iPrev = new Intent("playerServicePrev");
						context.sendBroadcast(iPrev);
					}
					if (KeyEvent.KEYCODE_MEDIA_STOP == keycode) {
						sb.append("KEYCODE_MEDIA_STOP");
					}
					LogUtil.Verbose(TAG, sb.toString());
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
