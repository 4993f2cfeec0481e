/*
 * Shows the home screen as a grid of entries copied from the app configuration, and keeps the
 * top-right refresh button in step with the catalogue service. onCreateView builds the grid and
 * registers the fragment as a catalogue observer, then starts a non-forced update. While an update
 * runs, notifyCatalogueUpdate disables the refresh button. A user refresh asks for a forced update
 * only when the internet is reachable. The grid adapter and the click handler share one entry
 * list. The observer added at view creation is removed in onExit.
 */
package uk.co.zenretia.mentor.core.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import uk.co.zenretia.mentor.core.R;
import uk.co.zenretia.mentor.core.activities.MainActivity;
import uk.co.zenretia.mentor.core.entities.AppConfiguration;
import uk.co.zenretia.mentor.core.entities.home.HomeScreenEntry;
import uk.co.zenretia.mentor.core.interfaces.ICatalogueObserver;
import uk.co.zenretia.mentor.core.services.CatalogueService;
import uk.co.zenretia.mentor.core.utils.CommonUtils;
import uk.co.zenretia.mentor.core.utils.FontUtils;
import uk.co.zenretia.mentor.core.utils.HomeGridAdapter;
import uk.co.zenretia.mentor.core.views.HeadingImageView;

/**
 * <p>
 * Main Home screen fragment.
 * </p>
 * 
 */
public class Home_Fragment extends FragmentBase implements ICatalogueObserver
{

	private GridView mGridView;
	private HomeGridAdapter mGridAdapter;
	private CatalogueService catalogueService;
	private AppConfiguration appConfig;
	private HeadingImageView headingImageView;

	// Data to display the Grid
	private ArrayList<HomeScreenEntry> homeScreenEntries;

	public Home_Fragment(MainActivity activity)
	{
		super(activity);
		// The button starts as an enabled refresh, so the user can force an update before any
		// catalogue notice arrives.
		topRightButtonMode = TopRightButtonMode.REFRESH;
	}

	/**
	 * The overriden onCreateView method.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_home_grid, container,
				false);
		appConfig = AppConfiguration.get(getActivity().getAssets());
		// The ArrayList constructor makes a new list, so changes to it do not reach
		// appConfig.homeEntries. The adapter and the click handler are both given this same list,
		// so grid positions match list indices.
		homeScreenEntries = new ArrayList<HomeScreenEntry>(appConfig.homeEntries);

		initView(view);
		FontUtils.setRobotoFont(getActivity(), view);

		catalogueService = CatalogueService.getInstance(activity);
		// Registration happens on each view creation and is undone only in onExit, so each view
		// built should be matched by an onExit call.
		catalogueService.addObserver(this);

		catalogueService.updateAsync(false);

		return view;
	}

	/**
	 * <p>
	 * Initializing method the UI object included in the view.
	 * </p>
	 * 
	 * @param view
	 */
	private void initView(View view)
	{
		mGridView = (GridView) view.findViewById(R.id.home_gridView);
		headingImageView = (HeadingImageView) view
				.findViewById(R.id.home_headingImageView);
		if (headingImageView != null)
		{
			headingImageView.centerImage = appConfig.centerHomeImage;
		}

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// This skips clicks that arrive after onDetach, because performAction is handed
				// the activity.
				if (attached)
				{
					HomeScreenEntry entry = homeScreenEntries.get(position);
					entry.performAction(activity);
				}
			}
		});

		mGridAdapter = new HomeGridAdapter(getActivity(),
				R.layout.fragment_home_cell, homeScreenEntries);
		mGridView.setAdapter(mGridAdapter);

	}

	@Override
	public void performTopRightAction()
	{
		// A forced update is asked for only when a connection exists; otherwise the user sees the
		// no-internet notice and no update starts.
		if (CommonUtils.isInternetAvailable(activity))
		{
			catalogueService.updateAsync(true);
		} else
		{
			CommonUtils.showNoInternet(activity, false);
		}
	}

	@Override
	public void onExit()
	{
		catalogueService.removeObserver(this);
	}

	private Boolean attached;

	@Override
	public void onDetach()
	{
		attached = false;
		super.onDetach();
	}

	@Override
	public void onAttach(Activity activity)
	{
		attached = true;
		super.onAttach(activity);
	}

	@Override
	public void notifyCatalogueUpdate()
	{
		if (catalogueService.isUpdating())
		{
			// This runs on each catalogue notice, so the button is greyed while an update is in
			// progress and re-enabled once isUpdating turns false.
			topRightButtonMode = TopRightButtonMode.REFRESH_DISABLED;
		} else
		{
			topRightButtonMode = TopRightButtonMode.REFRESH;
		}
		// The activity redraws the button from the mode set just above, so the mode must be
		// assigned before this call.
		activity.updateTopRightButton();
	}

}
