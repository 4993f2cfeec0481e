/*
 * Shows the release-notes layout in the Roboto font, with the top-right button hidden. No widgets
 * are wired up, and the top-right action and exit hooks do nothing.
 */
package uk.co.zenretia.mentor.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.zenretia.mentor.core.R;
import uk.co.zenretia.mentor.core.activities.MainActivity;
import uk.co.zenretia.mentor.core.utils.FontUtils;

public class ReleaseNotes_Fragment extends FragmentBase
{

	public ReleaseNotes_Fragment(MainActivity activity)
	{
		super(activity);
		topRightButtonMode = TopRightButtonMode.HIDDEN;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_release_notes, container, false);
		FontUtils.setRobotoFont(getActivity(), view);
		return view;
	}

	@Override
	public void performTopRightAction()
	{

	}

	@Override
	public void onExit()
	{

	}
}
