/*
 * Shows the details of one catalogue item and lets the user launch or download it.
 * setCatalogueItem must be called before the view is created, because the view code reads
 * catalogueItem without a null check. The fragment observes that item: itemUpdate shows or hides
 * the downloading label and sets the top-right button to play or download. The title, the image
 * and the top-right button all go through installedLaunchClick. fillValues starts an analytics
 * view through FlurryHelper, and onExit ends it.
 */
package uk.co.zenretia.mentor.core.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import uk.co.zenretia.mentor.core.R;
import uk.co.zenretia.mentor.core.activities.MainActivity;
import uk.co.zenretia.mentor.core.entities.AppCatalogueItem;
import uk.co.zenretia.mentor.core.interfaces.IAppCatalogueItemObserver;
import uk.co.zenretia.mentor.core.utils.CommonUtils;
import uk.co.zenretia.mentor.core.utils.FlurryHelper;
import uk.co.zenretia.mentor.core.utils.FontUtils;
import uk.co.zenretia.mentor.core.utils.ImageLoader;
import uk.co.zenretia.reachlib3.ContentType;
import uk.co.zenretia.reachlib3.UserCatalogueItem;

@SuppressLint({ "CutPasteId", "NewApi" })
public class ContentDetails_Fragment extends FragmentBase implements IAppCatalogueItemObserver {

	TextView txtTitle, txtDesc, txtType, txtCategory, txtProgress, txtStartedOn, txtPercent, txtAvailableTill,
			txtDownloading;
	ImageView img;
	boolean isFirstTime = true;
	SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyy");
	ImageLoader imageLoader;
	String key, title;

	/**
	 * The catalogue item which this details view represents. This cannot be null when one attempts to access this view.
	 */
	private AppCatalogueItem catalogueItem;

	/**
	 * @param activity
	 *            The activity that this fragment is associated with.
	 */
	public ContentDetails_Fragment(MainActivity activity) {
		super(activity);
		topRightButtonMode = TopRightButtonMode.HIDDEN;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_contentdetails, container, false);
		initView(view);

		FontUtils.setRobotoFont(getActivity(), view);

		// Runs once the view is laid out: the downloading label starts hidden, and the started-on
		// date is hidden for link items.
		view.post(new Runnable() {

			@Override
			public void run() {
				txtDownloading.setVisibility(View.GONE);

				if (catalogueItem.item().type == ContentType.LINK) {
					txtStartedOn.setVisibility(View.GONE);
				}
				else {
					txtStartedOn.setVisibility(View.VISIBLE);
				}
			}
		});

		// The thread does no work of its own; it only posts fillValues back to the UI thread, so
		// the fields are filled after onCreateView has returned.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						fillValues();
					}
				});
			}
		});
		thread.start();
		return view;
	}

	/**
	 * Set the AppCatalogueItem which this view will be constructed for.
	 * 
	 * @param newItem
	 *            The item for which to populate the view.
	 */
	public void setCatalogueItem(AppCatalogueItem newItem) {
		// Detaching from the old item means only the current item can call itemUpdate here.
		if (catalogueItem != null) {
			catalogueItem.removeObserver(this);
		}
		catalogueItem = newItem;
		// newItem must not be null, because addObserver is called on it directly.
		catalogueItem.addObserver(this);
	}

	private void initView(View view) {
		// The loader is created once and kept if the view is rebuilt.
		if (imageLoader == null) {
			imageLoader = new ImageLoader(getActivity());
		}

		img = (ImageView) view.findViewById(R.id.contentdetails_img);
		txtTitle = (TextView) view.findViewById(R.id.contentdetails_txtTitle);
		txtTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				installedLaunchClick();
			}
		});
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				installedLaunchClick();
			}
		});
		txtDesc = (TextView) view.findViewById(R.id.contentdetails_txtDesc);
		txtDownloading = (TextView) view.findViewById(R.id.contentdetails_txtDownloading);
		txtCategory = (TextView) view.findViewById(R.id.contentdetails_txtCategory);
		txtType = (TextView) view.findViewById(R.id.contentdetails_txtType);
		txtProgress = (TextView) view.findViewById(R.id.contentdetails_txtProgress);
		txtStartedOn = (TextView) view.findViewById(R.id.contentdetails_txtDateStarted);

		txtAvailableTill = (TextView) view.findViewById(R.id.contentdetails_txtDateAvailable);

		txtPercent = (TextView) view.findViewById(R.id.contentdetails_txtPercent);
	}

	private void fillValues() {
		UserCatalogueItem item = catalogueItem.item();
		txtTitle.setText(item.name);
		txtCategory.setText(catalogueItem.categoriesText());
		txtDesc.setText(catalogueItem.item().description);

		txtType.setText(CommonUtils.getFriendlyType(item.type, item.keywords));
		txtType.setCompoundDrawablesWithIntrinsicBounds(CommonUtils.getAppropriateIcon(item.type,
				item.keywords), 0, 0, 0);

		// A missing start date shows "Started on --" instead of a formatted date.
		if (item.startedOn != null) {
			txtStartedOn.setText("Started on " + sdf.format(item.startedOn));
		}
		else {
			txtStartedOn.setText("Started on --");
		}
		txtStartedOn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.date, 0, 0, 0);

		imageLoader.DisplayImage(item.thumbnailUrl, img);

		updateActionButton();
		title = item.name;
		// Starts the analytics view for this item; onExit ends it.
		FlurryHelper.startMoreInformationView(item.name, item.id.toString());
	}

	private void updateActionButton() {
		UserCatalogueItem item = catalogueItem.item();
		// Links and curricula count as playable without being installed; any other type must be
		// installed first, or the button offers download.
		if (item.type == ContentType.LINK || item.type == ContentType.CURRICULUM
				|| catalogueItem.isInstalled()) {
			topRightButtonMode = TopRightButtonMode.PLAY;
		}
		else {
			topRightButtonMode = TopRightButtonMode.DOWNLOAD;
		}
		// Asks the activity to refresh the button, because only the field has changed.
		activity.updateTopRightButton();
	}

	public void installedLaunchClick() {
		// Uses the same rule as updateActionButton, so the button and the taps act alike. Items
		// that are neither playable nor downloadable do nothing when tapped.
		if (catalogueItem.isInstalled() || catalogueItem.item().type == ContentType.LINK
				|| catalogueItem.item().type == ContentType.CURRICULUM) {
			catalogueItem.launchItem((MainActivity) getActivity());
		}
		else if (catalogueItem.canDownload()) {
			catalogueItem.downloadItem();
		}
	}

	@Override
	public void itemUpdate(AppCatalogueItem item) {

		// Each change on the observed item switches the downloading label and rechecks the button,
		// so finishing a download turns the button into play.
		if (item.isDownloading())
			txtDownloading.setVisibility(View.VISIBLE);
		else
			txtDownloading.setVisibility(View.GONE);
		updateActionButton();
	}

	@Override
	public void onDestroy() {
		// The item outlives this screen, so it stops telling it of changes.
		catalogueItem.removeObserver(this);
		super.onDestroy();
	}

	/**
	 * Called at the point where this fragment in particular wants to exit.
	 */
	@Override
	public void onExit() {
		// Ends the analytics view started in fillValues.
		FlurryHelper.endMoreInformationView();
	}

	@Override
	public void performTopRightAction() {
		installedLaunchClick();
	}

}
