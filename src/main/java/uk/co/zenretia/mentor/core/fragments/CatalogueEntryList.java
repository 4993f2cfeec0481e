/*
 * Lists the catalogue items in catalogueEntries and narrows them with a search box. The caller
 * must set catalogueEntries before the view is built, because both the search filter and
 * downloadAllItems walk it. Each edit of the search text rebuilds searchResults from
 * catalogueEntries and binds a new CatalogueAdapter to the list. On every resume, any cached
 * statements are posted in the background through PostLRSAsync. The top-right button downloads
 * every entry that reports it can be downloaded.
 */
package uk.co.zenretia.mentor.core.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import uk.co.zenretia.mentor.core.R;
import uk.co.zenretia.mentor.core.activities.MainActivity;
import uk.co.zenretia.mentor.core.entities.AppCatalogueItem;
import uk.co.zenretia.mentor.core.interfaces.ISearchItemClick;
import uk.co.zenretia.mentor.core.services.PostLRSAsync;
import uk.co.zenretia.mentor.core.utils.CatalogueAdapter;
import uk.co.zenretia.mentor.core.utils.CommonUtils;
import uk.co.zenretia.mentor.core.utils.MyPreferences;
import uk.co.zenretia.reachlib.CatalogueCurriculum;
import uk.co.zenretia.reachlib3.ReachService;

@SuppressLint("NewApi")
public class CatalogueEntryList extends FragmentBase implements ISearchItemClick {

	private ListView mListView;
	EditText edtSearch = null;

	boolean isDownloadAllowed = false;
	TextView txtCancel;

	/**
	 * Static, so these flags are shared by every instance; isLRSUploading is what stops
	 * checkStatements from starting a second upload.
	 */
	public static boolean isLRSUploading = false, isShowHidden = false;

	public static boolean isMyLearning;

	private ArrayList<AppCatalogueItem> searchResults;

	String sPROGRESS_COLOR = "#4F4F4F";
	SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyy");
	ReachService.LrsConfigResponse lrsAgent;

	/**
	 * If this is non-null, then it represents the list of catalogue entries to display.
	 */
	public ArrayList<AppCatalogueItem> catalogueEntries;
	ArrayList<CatalogueCurriculum> itemsCurriculum;
	/**
	 * The catalogue adapter which communicates with the list view.
	 */
	CatalogueAdapter mAdapter;

	/**
	 * Creates a new instance which is associated with a certain activity.
	 * 
	 * @param activity
	 *            The activity which is associated with this object.
	 */
	public CatalogueEntryList(MainActivity activity) {
		super(activity);
		// The same mode is set again in onCreateView, so it also holds when the view is rebuilt.
		topRightButtonMode = TopRightButtonMode.DOWNLOAD;
	}

	/**
	 * Called when a view should be created by this fragment.
	 * 
	 * @param inflater
	 *            The layout inflater.
	 * @param container
	 *            The container view.
	 * @param savedInstanceState
	 *            The savedInstanceState
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		topRightButtonMode = TopRightButtonMode.DOWNLOAD;

		View view = inflater.inflate(R.layout.fragment_elearning, container, false);

		initView(view);

		return view;
	}

	/**
	 * Downloads all items in the catalogue to the device.
	 */
	public void downloadAllItems() {
		// Collect the items which can be downloaded.
		ArrayList<AppCatalogueItem> entriesToDownload = new ArrayList<AppCatalogueItem>();
		// Downloadable items are gathered first and downloaded in a second pass, so the toast
		// shows only when none qualify; for example, three entries with one downloadable give a
		// single downloadItem call. A null catalogueEntries throws here.
		for (AppCatalogueItem entry : catalogueEntries) {
			if (entry.canDownload()) {
				entriesToDownload.add(entry);
			}
		}
		if (entriesToDownload.size() > 0) {
			// There were some items left to download.
			for (AppCatalogueItem entry : entriesToDownload) {
				entry.downloadItem();
			}
		}
		else {
			Toast.makeText(getActivity(), "No items to download", Toast.LENGTH_SHORT).show();
		}
	}

	// initialization
	private void initView(View view) {

		edtSearch = (EditText) view.findViewById(R.id.frag_elearning_edtSearch);

		txtCancel = (TextView) view.findViewById(R.id.frag_elearning_txtCancel);
		// Clearing the text fires the watcher below, which lists the results again for an empty
		// query and shows the action bar.
		txtCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				edtSearch.setText("");
				hideKeyboard();

			}
		});

		// Posted so it runs after initView returns, when mListView and searchResults exist.
		// setText notifies the watcher, which then fills the list for an empty query.
		edtSearch.post(new Runnable() {

			@Override
			public void run() {
				edtSearch.setText("");

			}
		});
		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable edit) {
				try {
					// The query is lower-cased before matching; "Ab" becomes "ab" with length 2,
					// which hides the action bar and shows the cancel text.
					String searchString = edtSearch.getText().toString().toLowerCase();
					int length = searchString.length();
					if (length > 0) {
						((MainActivity) getActivity()).hideShowActionBar(false);
						txtCancel.setVisibility(View.VISIBLE);
					}
					else {
						((MainActivity) getActivity()).hideShowActionBar(true);
						txtCancel.setVisibility(View.GONE);
					}

					// The results are rebuilt from all of catalogueEntries on every change, not
					// narrowed from the previous results, so deleting characters widens the list
					// again.
					searchResults.clear();
					for (AppCatalogueItem item : catalogueEntries) {
						if (item.matchesSearchText(searchString)) {
							searchResults.add(item);
						}
					}
					// A new adapter is bound on every change rather than updating the old one;
					// mAdapter always refers to the one currently shown.
					mAdapter = new CatalogueAdapter(R.layout.catalogue_list_item, searchResults, activity,
							CatalogueEntryList.this);
					mListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		mListView = (ListView) view.findViewById(R.id.frag_elearning_listView);

		searchResults = new ArrayList<AppCatalogueItem>();
		mAdapter = new CatalogueAdapter(R.layout.catalogue_list_item, searchResults, activity, this);

		mListView.setAdapter(mAdapter);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden through the search field's window token, with no flags.
		imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
	}

	@Override
	public void onResume() {
		// The statement upload check runs before the superclass resume.
		checkStatements();
		super.onResume();
	}

	private void checkStatements() {
		lrsAgent = MyPreferences.getLrsConfig(getActivity());
		File file = getActivity().getFileStreamPath("statementcache");
		// Three conditions must all hold: the cached statement file exists in app storage, a
		// network is available, and no upload is already running.
		if (file.exists() && CommonUtils.isInternetAvailable(getActivity()) && !isLRSUploading) {
			if (lrsAgent != null) {
				// The flag is set before the task starts, so another resume in any instance skips
				// the upload while it stays true.
				isLRSUploading = true;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// On Honeycomb and later, execute would queue on the shared serial executor,
					// so the thread pool is named to let the upload run alongside other tasks.
					new PostLRSAsync(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							lrsAgent);
				}
				else {
					new PostLRSAsync(getActivity()).execute(lrsAgent);
				}
			}
		}
	}

	@Override
	public void onExit() {

	}

	/**
	 * Called when a search item is clicked.
	 */
	@Override
	public void onSearchItemClick(int position) {

	}

	/**
	 * Called when the top right button is pressed.
	 */
	@Override
	public void performTopRightAction() {
		// The download button maps straight to downloadAllItems.
		downloadAllItems();
	}

}
