/*
 * Builds a full-screen TouchImageView from the serialized ArtistInfo extra and binds to
 * PlayerService1. The view gets the service when the binding connects and null when it drops. The
 * view exists before bindService is called, so the connection callbacks find it set. onDestroy
 * unbinds before telling the view to release.
 */
package com.norvavel.music.fm.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.norvavel.music.fm.business.PlayerService1;
import com.norvavel.music.fm.po.ArtistInfo;
import com.norvavel.music.fm.touchimageview.TouchImageView;

/**
 * 明星写真相册 (jump 55): the artist of the "ArtistInfo" extra in a TouchImageView, which loads the
 * artist and the photos itself. It gets the player service for its now-playing banner.
 */
public class TouchImageActivity extends Activity {
	private TouchImageView mTouchImageView;

	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mTouchImageView.setPlayerService(null);
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast fails with any binder other than PlayerService1.PlayerBinder, so this
			// relies on a binding to that service in this process.
			mTouchImageView.setPlayerService(((PlayerService1.PlayerBinder) service).getService());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTouchImageView = new TouchImageView(this, (ArtistInfo) getIntent().getSerializableExtra("ArtistInfo"), true);
		setContentView(mTouchImageView);
		// BIND_AUTO_CREATE starts the service if it is not running. The binding is held until
		// onDestroy unbinds it.
		bindService(new Intent(this, PlayerService1.class), conn, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		unbindService(conn);
		mTouchImageView.onDestroy();
		super.onDestroy();
	}
}
