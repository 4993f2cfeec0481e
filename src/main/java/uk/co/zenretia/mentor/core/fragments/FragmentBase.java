package uk.co.zenretia.mentor.core.fragments;

import com.actionbarsherlock.app.SherlockFragment;

import uk.co.zenretia.mentor.core.activities.MainActivity;

/**
 * Subclasses set topRightButtonMode and implement onExit and performTopRightAction.
 */
public abstract class FragmentBase extends SherlockFragment {

	/**
	 * Fixed at construction. Subclasses use it to navigate and to refresh the top-right button.
	 */
	public final MainActivity activity;

	/**
	 * Constructs a new instance of FragmentBase which is associated with a certain activity.
	 * 
	 * @param activity
	 *            The activity which this fragment is attached to.
	 */
	public FragmentBase(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * The mode which the top right button should be in while this fragment is in view.
	 */
	public TopRightButtonMode topRightButtonMode;

	/**
	 * Called at the point the fragment should exit.
	 */
	public abstract void onExit();

	/**
	 * Define the action which should be performed when the top right button is pressed while this fragment view is in
	 * view.
	 */
	public abstract void performTopRightAction();
}
