/*
 * A screen fragment that builds a video view with a media controller and starts playback as soon
 * as its view is created. It stops playback when the screen is left, and it has no top-right
 * action.
 */
package uk.co.zenretia.mentor.core.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import uk.co.zenretia.mentor.core.R;
import uk.co.zenretia.mentor.core.activities.MainActivity;

/**
 * Streams the video at videoURL with the standard playback controls.
 */
public class VideoFragment extends FragmentBase {

	/**
	 * Set by the caller before the view is created.
	 */
	public String videoURL;

	private VideoView videoView;

	public VideoFragment(MainActivity activity) {
		super(activity);
		// No top-right button is shown, which is why performTopRightAction is left empty.
		topRightButtonMode = TopRightButtonMode.HIDDEN;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_video, container, false);

		videoView = (VideoView) view.findViewById(R.id.video_videoView);
		MediaController controller = new MediaController(getActivity());
		// Anchoring places the controller's buttons over the video view.
		controller.setAnchorView(videoView);
		videoView.setMediaController(controller);
		videoView.setVideoURI(Uri.parse(videoURL));
		// VideoView holds this request until the stream is prepared, then begins to play.
		videoView.start();

		return view;
	}

	@Override
	public void onExit() {
		// Stops the stream and releases the player when this screen is left.
		videoView.stopPlayback();
	}

	@Override
	public void performTopRightAction() {

	}
}
