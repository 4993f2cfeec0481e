/*
 * Shows the legal-notice layout in the Roboto font, with the top-right button hidden. Its view
 * setup, top-right action and exit hooks do nothing, so the screen keeps no state that needs
 * releasing.
 */
package uk.co.zenretia.mentor.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.zenretia.mentor.core.R;
import uk.co.zenretia.mentor.core.activities.MainActivity;
import uk.co.zenretia.mentor.core.utils.FontUtils;

public class LegalNotice_Fragment extends FragmentBase 
{

	public LegalNotice_Fragment(MainActivity activity) 
	{
		super(activity);
		topRightButtonMode = TopRightButtonMode.HIDDEN;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.fragment_legalnotice, container, false);
		initView(view);
		FontUtils.setRobotoFont(getActivity(), view);
		return view;
	}

	private void initView(View view) 
	{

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
