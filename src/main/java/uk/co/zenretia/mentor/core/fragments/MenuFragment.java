/*
 * Builds the slide-out menu, which shows the user's name and profile photo. Tapping the photo
 * starts a camera app that writes to a file on external storage. onActivityResult then copies that
 * file into the app's internal folder, deletes the external copy and shows the image. The static
 * appInternalPath is shared by the photo handling and the static storage methods. Those methods
 * report the size, free space and used space, in MiB, of the filesystem holding the folder of that
 * path. The menu text items send their clicks to this fragment.
 */
package uk.co.zenretia.mentor.core.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import uk.co.zenretia.mentor.core.R;
import uk.co.zenretia.mentor.core.activities.MainActivity;
import uk.co.zenretia.mentor.core.utils.CommonUtils;
import uk.co.zenretia.mentor.core.utils.FontUtils;
import uk.co.zenretia.mentor.core.utils.MyPreferences;

public class MenuFragment extends Fragment implements View.OnClickListener 
{

	TextView txtUsername,txtAbout, txteLearning,txtContacts,txtSettings, txtNews, txtBlog,txtLogOut;	

	ImageView imgUser;
	/**
	 * Static so the storage methods below can read it. It points at the internal photo, or at the
	 * external capture file after the photo is tapped, so the storage figures measure the folder
	 * of whichever path was set last; the photo itself need not exist.
	 */
	static String appInternalPath="";
	/**
	 * This request code marks the camera request, so onActivityResult can tell that result apart
	 * from others.
	 */
	int NEW_PICTURE = 102;
	LinearLayout LLStart,LLContact,LLSettings,LLAbout,LLMyLearning,LLEvents,LLNews,LLBlog,LLLogout;


	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{

		View view = inflater.inflate(R.layout.menu_fragment, container, false);
		initView(view);
		FontUtils.setRobotoFont(getActivity(), view);
		return view;

	}

	private void initView(View view) 
	{		
		appInternalPath=CommonUtils.getInternalAppPath(getActivity());
		// The photo is named after the user. For example, user "user1" gives "<internal
		// folder>/user1.jpg".
		appInternalPath=appInternalPath+"/"+MyPreferences.getUserName(getActivity())+".jpg";

		imgUser=(ImageView)view.findViewById(R.id.slider_imgUser);
		imgUser.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				try
				{
					// The capture path is moved to external storage, so the camera app is given a
					// location outside the app's own folder.
					appInternalPath=Environment.getExternalStorageDirectory().toString();

					appInternalPath=appInternalPath+"/"+MyPreferences.getUserName(getActivity())+".jpg";

					Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File image = new File(appInternalPath);
					// A leftover file is deleted first, so the exists() check in onActivityResult
					// only succeeds when the camera has written a new photo.
					if(image.exists()==true){
						image.delete();
					}
					Uri uriSavedImage = Uri.fromFile(image);
					imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
					startActivityForResult(imageIntent,NEW_PICTURE);			
				}
				catch(ActivityNotFoundException e)
				{
					// No camera: the photo stays the internal one, and the learner is told.
					appInternalPath=CommonUtils.getInternalAppPath(getActivity())+"/"+MyPreferences.getUserName(getActivity())+".jpg";
					CommonUtils.showNoApplication(getActivity(), "No application available to take a photo");
				}
				catch(Exception e)
				{}
			}
		});

		File file=new File(appInternalPath);

		// A photo is decoded only if one was saved before; otherwise the image from the layout
		// stays.
		if(file.exists())
		{
			byte[] image=CommonUtils.getImageFromPath(appInternalPath,getActivity());
			imgUser.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
		}

		txteLearning=(TextView)view.findViewById(R.id.slider_txteLearning);
		txtAbout=(TextView)view.findViewById(R.id.slider_txtAbout);
		txtContacts=(TextView)view.findViewById(R.id.slider_txtContact);
		txtSettings=(TextView)view.findViewById(R.id.slider_txtSettings);
		txtUsername=(TextView)view.findViewById(R.id.slider_txtName);
		txtNews=(TextView)view.findViewById(R.id.slider_txtNews);
		txtBlog=(TextView)view.findViewById(R.id.slider_txtBlog);
		txtLogOut=(TextView)view.findViewById(R.id.slider_txtLogOut);
		txtUsername.setText(MyPreferences.getUserName(getActivity()));


		txteLearning.setOnClickListener(this);
		txtAbout.setOnClickListener(this);
		txtNews.setOnClickListener(this);
		txtBlog.setOnClickListener(this);
		txtContacts.setOnClickListener(this);
		txtSettings.setOnClickListener(this);
		txtLogOut.setOnClickListener(this);


	}

	public void changeUserName() 
	{	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(resultCode==Activity.RESULT_OK&&requestCode==NEW_PICTURE)
		{			
			File file=new File(appInternalPath);
			if(file.exists())
			{
				// The bytes are read before the external file is deleted, because they are what
				// gets written to the internal path.
				byte [] image=CommonUtils.getImageFromPath(appInternalPath, getActivity());

				// The path moves back to the internal file, and the bytes are written there, only
				// when the delete succeeds. If the delete fails, appInternalPath keeps pointing at
				// the external file.
				if(file.delete()==true){

					appInternalPath=CommonUtils.getInternalAppPath(getActivity());
					appInternalPath=appInternalPath+"/"+MyPreferences.getUserName(getActivity())+".jpg";		                    
					// write the bytes in file

					try (FileOutputStream fos = new FileOutputStream(appInternalPath))
					{

						fos.write(image);
					}
					catch (IOException e)
					{
						Log.e("PictureDemo", "Exception in photoCallback", e);
						Toast.makeText(getActivity(), "onActivity: "+e, Toast.LENGTH_LONG).show();
					}  

				}

				// The captured bytes are shown whether or not the internal copy was written.
				imgUser.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));

			}

			else
			{
				Toast.makeText(getActivity(), "Image doesn't Exist!",Toast.LENGTH_LONG).show();
			}	
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) 
	{
		if(getActivity()!=null)
			if(getActivity() instanceof MainActivity)
			{
				MainActivity activity=(MainActivity)getActivity();
			}

	}



	public static long getInternalStorageSpace()
	{
		StatFs statFs = new StatFs(new File(appInternalPath).getParent()); 

		// Both factors are cast to long before multiplying, so a large disk does not wrap past the
		// int range. Dividing by 1048576 turns bytes into MiB, rounded down. For example,
		// 1,000,000 blocks of 4096 bytes give 3906.
		long total = ((long)statFs.getBlockCount() * (long)statFs.getBlockSize())/1048576; 
		return total;		       
	}


	public static long getInternalFreeSpace()
	{  StatFs statFs = new StatFs(new File(appInternalPath).getParent()); 			

	// Only the blocks available to apps are counted, not the blocks reserved for the system.
	long free = ((long)statFs.getAvailableBlocks() * (long)statFs.getBlockSize())/1048576;  
	return free;
	}



	public static long getInternalUsedSpace()
	{

		StatFs statFs = new StatFs(new File(appInternalPath).getParent()); 

		long total = ((long)statFs.getBlockCount() * (long)statFs.getBlockSize())/1048576; 
		long free = ((long)statFs.getAvailableBlocks() * (long)statFs.getBlockSize())/1048576;  		        
		// Total and free are each rounded down to whole MiB before subtracting. For example, 3906
		// total minus 1000 free gives 2906, which can be one MiB off the exact figure.
		long busy = total-free;

		return busy;

	}
}
