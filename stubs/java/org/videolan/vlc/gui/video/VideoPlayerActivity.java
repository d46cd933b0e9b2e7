// Stand-in for VLC for Android's player screen (org.videolan.vlc.gui.video.VideoPlayerActivity), a host program
// that no registry serves: a plain activity, started with the video's URL in its intent, that plays it in a VideoView.
package org.videolan.vlc.gui.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

public class VideoPlayerActivity extends Activity {

	public static void start(Context context, String location) {
		context.startActivity(new Intent(context, VideoPlayerActivity.class).setData(Uri.parse(location)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView video = new VideoView(this);
		setContentView(video);
		video.setVideoURI(getIntent().getData());
		video.start();
	}
}
