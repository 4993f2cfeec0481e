/*
 * Binds catalogue items to list rows and lets the user act on them by tap, swipe and button.
 * getView recycles rows through RowViewHolder, resets every widget and registers this adapter as
 * an observer of the row's item, so each item change arrives in itemUpdate and redraws the list.
 * Tapping an installed item launches it; tapping one that is not installed starts its download and
 * stores it in itemToLaunch, which itemUpdate launches once the item reports installed and the
 * fragment is visible. The touch and click listeners share downX and lastGesture: a horizontal
 * drag sets lastGesture to a swipe value, and the click listener then ignores the tap.
 */
package uk.co.zenretia.mentor.core.utils;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import uk.co.zenretia.mentor.core.R;
import uk.co.zenretia.mentor.core.activities.MainActivity;
import uk.co.zenretia.mentor.core.entities.AppCatalogueItem;
import uk.co.zenretia.mentor.core.fragments.FragmentBase;
import uk.co.zenretia.mentor.core.interfaces.IAppCatalogueItemObserver;
import uk.co.zenretia.mentor.core.views.ProgressWheel;
import uk.co.zenretia.reachlib.CatalogueCourse;
import uk.co.zenretia.reachlib.CatalogueCurriculum;
import uk.co.zenretia.reachlib3.UserCatalogueItem;

@SuppressLint("NewApi")
public class CatalogueAdapter extends ArrayAdapter<AppCatalogueItem> implements IAppCatalogueItemObserver
{

	MainActivity activity;
	int layoutResourceId;
	CatalogueCourse course;
	CatalogueCurriculum curriculum;
	String key = "";
	RowViewHolder holder;
	public ImageLoader imageLoader;
	/**
	 * Three-letter "yyy" is a minimum width for the year, so a four-digit year still prints in
	 * full.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyy");
	FragmentBase fragment;
	/**
	 * X position of the last ACTION_DOWN; every ACTION_MOVE measures its drag distance from here.
	 */
	private float downX;
	private float upX;
	/**
	 * The item whose download a tap started; itemUpdate launches it when it finishes installing
	 * and then clears it.
	 */
	private AppCatalogueItem itemToLaunch = null;
	/**
	 * "None" after a touch down, "LR" or "RL" after a drag; the row's click listener reads it to
	 * tell a tap from a swipe.
	 */
	String lastGesture = "";
	AnimationSet animation;
	/**
	 * Drag distance in pixels a move must exceed to count as a swipe, e.g. from x=300 to x=200 is
	 * 100 and counts.
	 */
	private static final int HORIZONTAL_MIN_DISTANCE = 80;

	public CatalogueAdapter(int layoutResourceId, ArrayList<AppCatalogueItem> data, MainActivity activity, FragmentBase frag) {
		super(activity, layoutResourceId, data);
		this.activity = activity;
		this.layoutResourceId = layoutResourceId;
        this.fragment = frag;
		imageLoader = new ImageLoader(activity.getApplicationContext());
        // Fade in over 1000 ms, then fade out from 1000 ms to 2000 ms.
        Animation fadeIn = new AlphaAnimation(0.0f , 1.0f ) ;
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(1000);

        Animation fadeOut = new AlphaAnimation( 1.0f , 0.0f ) ;
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(1000);
        fadeOut.setDuration(1000);

        // false lets each child keep its own interpolator (decelerate in, accelerate out) instead
        // of sharing one.
        animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		holder = null;
		final AppCatalogueItem appItem = getItem(position);
		final UserCatalogueItem item = appItem.item();
		// key is overwritten on every bind, so it holds the id of the row drawn most recently.
		key = item.id.toString();

		// A null convertView means there is no row to reuse: inflate one and cache its child views
		// in a holder set as its tag.
		if (row == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			row = inflater.inflate(layoutResourceId, null);

			holder = new RowViewHolder();
			holder.txtCategory = (TextView) row.findViewById(R.id.catalog_txtCategory);
			holder.txtStatus = (TextView) row.findViewById(R.id.catalog_txtStatus);
			holder.txtLoading = (TextView) row.findViewById(R.id.catalog_txtLoading);
			holder.txtTitle = (TextView) row.findViewById(R.id.catalogue_list_item_txtTitle);
			holder.txtDescription = (TextView) row.findViewById(R.id.catalogue_list_item_txtDes);
			holder.Img = (ImageView) row.findViewById(R.id.catalogue_list_item_img);
			holder.ArrowRight = (LinearLayout) row.findViewById(R.id.catalog_LLInfo);
			holder.LLDelete = (LinearLayout) row.findViewById(R.id.catalogue_delete);
			holder.progressWheel = (ProgressWheel) row.findViewById(R.id.catalog_progressWheel);
			holder.txtId = (TextView) row.findViewById(R.id.catalog_txtID);
			row.setTag(holder);

			FontUtils.setRobotoFont(activity, row);
		}
		else {
			holder = (RowViewHolder) row.getTag();
		}

		// Recycled rows keep the state of the item they last showed, so the loading label, info
		// arrow, delete panel and title colour are reset on every bind.
		holder.txtLoading.setVisibility(View.GONE);
		holder.ArrowRight.setVisibility(View.VISIBLE);
		holder.LLDelete.setVisibility(View.GONE);
		if (appItem.isInstalled()) holder.txtTitle.setTextColor(Color.BLACK);
		else holder.txtTitle.setTextColor(Color.GRAY);

		// Registers for this item's updates, which arrive in itemUpdate.
		appItem.addObserver(this);

        holder.txtTitle.setText(appItem.item().name);
        holder.txtId.setText(appItem.id().toString());

        // Description is cut to 300 characters, or 700 on a tablet, and then trimmed; e.g. a
        // 450-character text on a phone shows its first 300.
        int count = 300;
        if (CommonUtils.isTablet(getContext()))
        	count = 700;

        String desc = appItem.item().description;

        if (desc != null) {
	        if(desc.length() > count)
	        	holder.txtDescription.setText(appItem.item().description.substring(0,count).trim());
	    	else
	        	holder.txtDescription.setText(appItem.item().description.trim());
        }
        else
        	holder.txtDescription.setText("");

        holder.LLDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				appItem.delete();
			}
		});

		holder.ArrowRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{

				appItem.displayInfo(activity);
			}
		});

		// Clears the progress wheel so a recycled row does not show another item's progress.
		holder.progressWheel.setBarWidth(0);
		holder.progressWheel.setRimWidth(0);
		holder.progressWheel.setProgress(0);
		holder.progressWheel.setCircleColor(0);
		holder.progressWheel.setBarColor(Color.parseColor("#CC4F4F4F"));


		if (appItem.isDownloading())
		{
			holder.txtLoading.setVisibility(View.VISIBLE);
			holder.txtLoading.setText("Downloading");
			// Progress is scaled to degrees of a circle, e.g. 0.25 becomes 90.
			holder.progressWheel.setProgress((int)(appItem.downloadProgress() * 360));
		}
		else
		{
			holder.txtLoading.setVisibility(View.GONE);
		}
        holder.txtCategory.setText(CommonUtils.getFriendlyType(item.type, item.keywords));
        holder.txtStatus.setText(appItem.getStatus());
        holder.txtCategory.setCompoundDrawablesWithIntrinsicBounds(CommonUtils.getAppropriateIcon(item.type, item.keywords), 0, 0, 0);

        imageLoader.DisplayImage(item.thumbnailUrl, holder.Img);

        View.OnClickListener listener = new View.OnClickListener()
        {
			@Override
			public void onClick(View arg0) {
                // After a drag past the threshold lastGesture is "LR" or "RL", so lifting the
                // finger does not launch or download.
                if (!lastGesture.equals("LR") && !lastGesture.equals("RL"))
                {
                    AppCatalogueItem item = getItem(position);
                    if (item.isInstalled())
                        item.launchItem(activity);
                    else {
                        item.downloadItem();
                        itemToLaunch = item;
                    }
                }
			}
		};
        row.setOnClickListener(listener);

        row.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// ACTION_DOWN returns false so the view still handles the press and can fire its
				// click listener.
				switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	            {
	                downX = event.getX();
	                lastGesture = "None";
	                break;
	            }
	            case MotionEvent.ACTION_MOVE:
	            {
	            	 upX = event.getX();
	                 // Positive deltaX means the finger moved left. From x=300 to x=400 gives
	                 // -100, "LR", which shows the delete panel if the item can be deleted; from
	                 // 300 to 200 gives 100, "RL", which hides it.
	                 float deltaX = downX - upX;

	                 if (Math.abs(deltaX) > HORIZONTAL_MIN_DISTANCE)
	                 {
	                     if(deltaX < 0)
	                     {
	                    	 lastGesture = "LR";
	                    	 if (appItem.canDelete())
	                    		 setDeleteSlide(v, lastGesture);
	                     }
	                     else if(deltaX > 0)
	                     {
	                    	 lastGesture = "RL";
	                    	 setDeleteSlide(v, lastGesture);
	                     }
	                 }
	                 // Every ACTION_MOVE is consumed, whether or not it passed the threshold.
	                 return true;
	            }
	            }
	            return false;
			}
		});

		return row;
	}

	/**
	 * Switches between the delete panel and the info arrow in the row v. "LR" shows delete only if
	 * it is gone and makes the arrow INVISIBLE, so the arrow keeps its space. "RL" restores the
	 * arrow only if delete is visible.
	 */
	private void setDeleteSlide(View v, String direction)
	{
		LinearLayout ll = (LinearLayout)v.findViewById(R.id.catalogue_delete);
		LinearLayout llInfo = (LinearLayout)v.findViewById(R.id.catalog_LLInfo);

		if (direction.equals("LR"))
		{
			if (ll.getVisibility() == View.GONE)
			{
				llInfo.setVisibility(View.INVISIBLE);
				ll.setVisibility(View.VISIBLE);
			}
		}
		else if (direction.equals("RL"))
		{
			if (ll.getVisibility() == View.VISIBLE)
			{
				ll.setVisibility(View.GONE);
				llInfo.setVisibility(View.VISIBLE);
			}
		}
	}


	/**
	 * Child views of one row, found once at inflation and reused through the row's tag.
	 */
	public static class RowViewHolder
	{
		TextView txtContentType;
		TextView txtCategory;
		TextView txtStatus;
		TextView txtTitle;
		TextView txtLoading;
		TextView txtDescription;
		TextView txtId;
		ImageView Img;
		LinearLayout ArrowRight;
		LinearLayout LLDelete;
		ProgressWheel progressWheel;
	}

	@Override
	public void itemUpdate(AppCatalogueItem item) {
		// Redraws the rows so status and progress show the item's new state.
		notifyDataSetChanged();
        // launch the item the user tapped once it has finished installing
        if (item.isInstalled()) {
        	// itemToLaunch is cleared before the launch, so later updates from the same item do
        	// not launch it again.
        	if (item == itemToLaunch && fragment.isVisible()) {
        		itemToLaunch = null;
        		item.launchItem(activity);

        	}
        }
	}

}
