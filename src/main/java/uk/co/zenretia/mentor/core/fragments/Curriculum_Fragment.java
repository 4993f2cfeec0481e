/*
 * Shows a curriculum: its title, description, categories and thumbnail, a completion bar, and a
 * list of its entries. Each entry ID is looked up in the shared catalogue. curriculumItem must be
 * set before the view is created, or initView throws. The completion bar is set in a posted
 * runnable after layout. Tapping the info area opens ContentDetails_Fragment for the curriculum
 * itself.
 */
package uk.co.zenretia.mentor.core.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import uk.co.zenretia.mentor.core.R;
import uk.co.zenretia.mentor.core.activities.MainActivity;
import uk.co.zenretia.mentor.core.entities.AppCatalogueItem;
import uk.co.zenretia.mentor.core.services.CatalogueService;
import uk.co.zenretia.mentor.core.utils.CatalogueAdapter;
import uk.co.zenretia.mentor.core.utils.FontUtils;
import uk.co.zenretia.mentor.core.utils.ImageLoader;
import uk.co.zenretia.reachlib3.CompletionStatus;
import uk.co.zenretia.reachlib3.CurriculumEntry;
import uk.co.zenretia.reachlib3.CurriculumUserCatalogueItem;

@SuppressLint("NewApi")
public class Curriculum_Fragment extends FragmentBase {
	private TextView mTxtTitle, mTxtDescription, mTxtCategory;
	private ImageView mImageIcon;
	private ListView mListView;
	private LinearLayout mLLInfo;
	private View mViewGray;
	private ProgressBar mProgressStatus;

	/**
	 * Static, so these values are shared by every instance of this class.
	 */
	public static int sPOSITION = 0, sLIST_POSITION = 0;

	private ImageLoader mImageloader;

	public AppCatalogueItem curriculumItem;

	private CatalogueAdapter mAdapter;

	public static boolean isCatalogueInfoTapped = false;
	SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyy");
	boolean isDownloadAllowed = false;
	String sPROGRESS_COLOR = "#4F4F4F";
	private CatalogueService catalogueService;
	private ArrayList<AppCatalogueItem> mItems;

	/**
	 * Creates an instance of the curriculum_fragment and attaches it to the specified activity.
	 * 
	 * @param activity
	 *            The activity which is associated with this fragment.
	 */
	public Curriculum_Fragment(MainActivity activity) {
		super(activity);
		topRightButtonMode = TopRightButtonMode.HIDDEN;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_curriculum, container, false);

		initView(view);

		// Runs after layout. Progress is 100 when completed and 50 when attempted.
		// Otherwise it stays 0 and the gray overlay is shown.
		view.post(new Runnable() {

			@Override
			public void run() {
				// The overlay is hidden and the bar reset first, so only the incomplete case ends
				// with the overlay visible.
				mViewGray.setVisibility(View.GONE);
				mProgressStatus.setProgress(0);
				if (curriculumItem.item().completion == CompletionStatus.COMPLETED) {
					mProgressStatus.setProgress(100);
				}
				else if (curriculumItem.item().completion == CompletionStatus.ATTEMPTED) {
					mProgressStatus.setProgress(50);

				}
				else {
					mViewGray.setVisibility(View.VISIBLE);
				}
			}
		});
		FontUtils.setRobotoFont(getActivity(), view);

		return view;
	}

	private void initView(View view) {
		catalogueService = CatalogueService.getInstance(activity);
		mItems = new ArrayList<AppCatalogueItem>();

		mViewGray = view.findViewById(R.id.curriculum_viewGray);
		mImageIcon = (ImageView) view.findViewById(R.id.curriculum_imageIcon);
		mTxtTitle = (TextView) view.findViewById(R.id.curriculum_txtTitle);
		mTxtDescription = (TextView) view.findViewById(R.id.curriculum_txtDes);
		mTxtCategory = (TextView) view.findViewById(R.id.curriculum_txtCategory);
		mLLInfo = (LinearLayout) view.findViewById(R.id.curriculum_LLInfo);

		mListView = (ListView) view.findViewById(R.id.curriculum_listview);
		mProgressStatus = (ProgressBar) view.findViewById(R.id.curriculum_progressStatus);

		// The check comes before any use of curriculumItem; the view lookups above do not need it.
		if (curriculumItem == null) {
			throw new IllegalArgumentException("curriculumItem must not be null");
		}

		// The cast throws ClassCastException unless the item really is a curriculum.
		CurriculumUserCatalogueItem item = (CurriculumUserCatalogueItem) curriculumItem.item();
		mTxtTitle.setText(item.name);
		mTxtDescription.setText(item.description);
		mTxtCategory.setText(curriculumItem.categoriesText());

		// The loader is given the application context rather than the fragment's activity.
		mImageloader = new ImageLoader(getActivity().getApplicationContext());
		mImageloader.DisplayImage(item.thumbnailUrl, mImageIcon);

		// The list follows the order of the curriculum's entries, one catalogue lookup for each.
		// Whatever getCatalogueItemWithId returns is added as it is.
		for (CurriculumEntry entry : item.entries) {
			AppCatalogueItem cEntry = catalogueService.getCatalogue().getCatalogueItemWithId(entry.itemId);
			mItems.add(cEntry);
		}
		// The adapter gets this fragment and the activity, as CatalogueEntryList's adapter does.
		mAdapter = new CatalogueAdapter(R.layout.catalogue_list_item, mItems, activity, this);
		mListView.setAdapter(mAdapter);

		mLLInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ContentDetails_Fragment f = new ContentDetails_Fragment(activity);
				// The details fragment registers itself as an observer of the curriculum and
				// removes itself in its own onDestroy.
				f.setCatalogueItem(curriculumItem);
				// "Details" is passed to navigateToFragment along with the new fragment.
				activity.navigateToFragment("Details", f);
			}
		});

	}

	@Override
	public void onExit() {

	}

	/**
	 * Called when the top right button is pressed. As this fragment does not need to respond to it, do nothing.
	 */
	@Override
	public void performTopRightAction() {

	}

}
