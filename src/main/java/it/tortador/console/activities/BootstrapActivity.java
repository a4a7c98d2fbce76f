/*
 * Plays a bundled animation on a black background as a splash screen, then opens HomeActivity two
 * seconds after it ends. If setting up the video throws, it opens HomeActivity at once.
 */
package it.tortador.console.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.VideoView;

import it.tortador.console.R;

public class BootstrapActivity extends Activity {
	private static final String TAG = "BootstrapActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bootstrap);
				
		try {
			VideoView videoView = (VideoView) findViewById(R.id.bootstrapVideoView);
		    View rootView = videoView.getRootView();
		    
		    rootView.setBackgroundColor(getResources().getColor(android.R.color.black));
		    
			// Addresses the raw resource by package name and numeric resource id.
			String uriPath = String.format("android.resource://%s/%d", getPackageName(), R.raw.tortador_animation);
			Uri uri = Uri.parse(uriPath);
			videoView.setVideoURI(uri);
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					try {
						// Sleeps on the thread that delivers the completion callback, holding it
						// for two seconds.
						Thread.sleep(2000);
					}
					catch (Exception ex) {
						Log.e(TAG, ex.toString());
					}
					
					start();
				}
			});
			videoView.start();
			
		}
		catch (Exception ex) {
			start();
		}		
	}

	/**
	 * Does not finish this activity, so it stays on the back stack below HomeActivity.
	 */
	private void start() {
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
	}
}
