/*
 * Shows an RSS feed as a list; tapping an item opens its link in WebBrowserActivity when the
 * internet is reachable. The feed is fetched once by an AsyncTask and kept in items, so later
 * views reuse it. The fragment also holds an embedded WebView. A progress dialog appears on its
 * first page load and is dismissed when a page finishes. onBackPressed steps back through the page
 * history, then slides the list back in and loads about:blank. onPageStarted reacts to about:blank
 * by hiding the web view.
 */
package uk.co.zenretia.mentor.core.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import uk.co.zenretia.mentor.core.R;
import uk.co.zenretia.mentor.core.activities.MainActivity;
import uk.co.zenretia.mentor.core.activities.WebBrowserActivity;
import uk.co.zenretia.mentor.core.entities.RssContent;
import uk.co.zenretia.mentor.core.utils.CommonUtils;
import uk.co.zenretia.mentor.core.utils.FontUtils;
import uk.co.zenretia.mentor.core.utils.MyAnimation;
import uk.co.zenretia.mentor.core.utils.RssAdapter;

/**
 * <p>
 * This RSS fragment that will show a list view that contains RSS topics. User
 * can tap on any topic to open its web page in the web browser activity.
 * </p>
 * 
 * 
 */

@SuppressLint("SetJavaScriptEnabled")
public class RSSFragment extends FragmentBase
{

	ListView listView;
	WebView webView;
	ProgressDialog pDialog;
	/**
	 * This is cleared on the first page start, so the page-load dialog appears only once for this
	 * fragment.
	 */
	boolean isFirstTime = true;

	ArrayList<RssContent> items;
	RssAdapter adapter;

	/**
	 * The fetch task reads feedURL, and the adapter reads defaultThumbnail, so both must be set
	 * before the view is built.
	 */
	public String feedURL;
	public String defaultThumbnail;

	public RSSFragment(MainActivity activity) 
	{
		super(activity);
		topRightButtonMode = TopRightButtonMode.HIDDEN;
	}

	/**
	 * <p>
	 * The overridden onCreateView Method.
	 * </p>
	 */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.ffragment_news, container, false);
		initView(view);
		initWebView(view);
		FontUtils.setRobotoFont(getActivity(), view);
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
		listView = ((ListView) view.findViewById(R.id.frag_news_lv));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				if (CommonUtils.isInternetAvailable(getActivity()))
				{
					Intent intent = new Intent(getActivity(),
							WebBrowserActivity.class);
					// The position indexes the same items list the adapter was built from, so the
					// title and link belong to the tapped row.
					intent.putExtra("title", items.get(position).Title);
					intent.putExtra("url", items.get(position).Link);
					startActivity(intent);
				} 
				else 
				{
					CommonUtils.showNoFeedDialog(getActivity());
				}
			}
		});

		// items is null until the feed is fetched, so a view built while offline fetches it the next
		// time. Later views reuse the list already loaded instead of fetching the feed again.
		if (items == null)
		{
			if (CommonUtils.isInternetAvailable(getActivity()))
			{
				// items is set to an empty list before the fetch. A view rebuilt while the fetch
				// is still running then takes the reuse branch and does not start a second fetch.
				items = new ArrayList<RssContent>();
				parseRssAndFillUp();
			} else
			{
				CommonUtils.showInternetConnectivityDialog(getActivity(),false);
			}

		} 
		else 
		{
			adapter = new RssAdapter(getActivity(), R.layout.rss_list_item,
					items, defaultThumbnail);
			listView.setAdapter(adapter);
		}

	}

	public void onBackPressed()
	{
		if (webView.getVisibility() == View.VISIBLE)
		{
			if (webView.canGoBack())
			{
				webView.goBack();
			} 
			else 
			{
				listView.setAnimation(MyAnimation.inFromLeftAnimation());
				listView.setVisibility(View.VISIBLE);
				webView.setAnimation(MyAnimation.outToRightAnimation());
				webView.setVisibility(View.GONE);
				// Loading about:blank clears the old page, so the next page opened does not
				// briefly show it.
				webView.loadUrl("about:blank");
			}
		}
	}

	@SuppressLint("NewApi")
	private void initWebView(View view) 
	{
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage("Loading...");
		webView = (WebView) view.findViewById(R.id.news_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
		{
			// These WebSettings methods exist only from Jelly Bean onward, hence the version
			// check. They stop scripts in file URLs from reading other files or origins.
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
		}
		webView.setWebChromeClient(new WebChromeClient() 
		{
		});

		webView.setWebViewClient(new WebViewClient() 
		{

			@Override
			public void onPageFinished(WebView view, String url) 
			{
				if (pDialog.isShowing()) 
				{
					pDialog.dismiss();
				}

				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) 
			{
				if (isFirstTime) 
				{
					isFirstTime = false;
					if (!pDialog.isShowing()) 
					{
						pDialog.show();
					}
				}
				// about:blank marks leaving the web page. If the web view is still shown, it is
				// slid out and the list is brought back.
				if (url.equals("about:blank")) 
				{
					if (view.getVisibility() == View.VISIBLE) 
					{
						listView.setAnimation(MyAnimation.inFromLeftAnimation());
						listView.setVisibility(View.VISIBLE);
						webView.setAnimation(MyAnimation.outToRightAnimation());
						webView.setVisibility(View.GONE);
					}
				}
				super.onPageStarted(view, url, favicon);
			}

		});

	}

	/**
	 * Parses the RSS feed at feedURL through an AsyncTask that returns
	 * ArrayList<RssContent> and fills up the list with the result.
	 */

	private void parseRssAndFillUp() 
	{
		AsyncTask<Void, Void, ArrayList<RssContent>> parseRssTask = new AsyncTask<Void, Void, ArrayList<RssContent>>()
		{

			// This dialog belongs to the task and is separate from the fragment's page-load
			// dialog.
			ProgressDialog pDialog;

			@Override
			protected void onPreExecute()
			{

				// Each call to parseRssAndFillUp builds a new task, so this field is always null
				// here and the dialog is always shown.
				if (pDialog == null) 
				{
					pDialog = new ProgressDialog(getActivity());
					pDialog.setMessage("Loading...");
					pDialog.setCanceledOnTouchOutside(false);
					pDialog.show();
				} 
				super.onPreExecute();
			}

			@Override
			protected ArrayList<RssContent> doInBackground(Void... params) 
			{
				// This runs off the UI thread. The result replaces the empty list made before the
				// fetch.
				return CommonUtils.parseRssFeed(getActivity(), feedURL);
			}

			@Override
			protected void onPostExecute(ArrayList<RssContent> result) 
			{
				if (pDialog.isShowing())
				{
					pDialog.cancel();
				}
				// The result is stored even if the fragment is not shown, so the next initView
				// binds it without fetching again.
				items = result;

				// The list is bound only while the fragment is visible; otherwise the reuse branch
				// of initView binds it later.
				if (isVisible()) 
				{
					adapter = new RssAdapter(getActivity(),
							R.layout.rss_list_item, items, defaultThumbnail);
					listView.setAdapter(adapter);
				}
				super.onPostExecute(result);
			}

		};
		parseRssTask.execute();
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
