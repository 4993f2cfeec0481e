package uk.co.zenretia.mentor.core.services;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import uk.co.zenretia.mentor.core.entities.AppCatalogueItem;
import uk.co.zenretia.mentor.core.entities.ProgressError;
import uk.co.zenretia.mentor.core.utils.MyPreferences;
import uk.co.zenretia.reachlib3.ContentType;
import uk.co.zenretia.reachlib3.ReachService;

/**
 * Downloads one catalogue item. SCORM and TINCAN zips are unpacked into its installation folder,
 * and other types are copied into app storage. Progress is reported to the item.
 */
public class DownloadContentAsync extends AsyncTask<Void, Double, Boolean>  {
	
	
	public double downloadProgress;
	
	boolean isExceptionThrown = false;
	ProgressDialog pDialog;
	String title;
	String oTitle;
	Context context;
	AppCatalogueItem item;
	
	public DownloadContentAsync(Context ctx, AppCatalogueItem item) {
		this.context = ctx;
		this.item = item;
		downloadProgress = 0.0;
	}	
	
	@Override
	protected Boolean doInBackground(Void... params) {
		
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		File temp = null;
		
		try
		{				
			// create temp file for zipped content from the web
			temp = File.createTempFile ("tmp",".zip");
			
			// open handle to it in the correct place
			outputStream  = new FileOutputStream(temp);
			
			isExceptionThrown = false;
			
			ReachService service = new ReachService(MyPreferences.getHostName(context), MyPreferences.getSecret());
			
			try{
				URL url = new URL(service.getURLForFile(item.id().toString()));
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setRequestProperty("X-Signature", service.buildSignatureForURL(url.toString(), ""));
				urlConnection.setDoOutput(false);
				urlConnection.connect();
				
				/* this will be useful to display download percentage
				 * might be -1: server did not report the length
				 */
				inputStream = urlConnection.getInputStream();
				// Progress is downloaded/total. Example: 512 of 2048 bytes publishes 0.25.
				double totalSize = urlConnection.getContentLength();
				 double downloadedSize = 0;
				 
				byte[] buffer = new byte[1024];
				int bufferLength = 0; //used to store a temporary size of the buffer
				 
				 //now, read through the input buffer and write the contents to the file
				while ((bufferLength = inputStream.read(buffer)) != -1) {
					//add the data in the buffer to the temp file
					outputStream.write(buffer, 0, bufferLength);
					//add up the size so we know how much is downloaded
					 downloadedSize += bufferLength;
					// report the progress, when the server gave the length
					if (totalSize > 0)
						publishProgress(downloadedSize/totalSize); 
				} 	
				inputStream.close();
				
				// Close the output stream					
				outputStream.close();
			
				
				FileOutputStream storedFile = null;
				// SCORM and TINCAN packages are zip files unpacked into the item's folder. Every
				// other type is stored whole under getFilename().
				if (item.item().type == ContentType.SCORM || item.item().type == ContentType.TINCAN) {
					ZipFile zipFile = new ZipFile(temp.getAbsolutePath());
					final String scormDirectory =  item.installationFolder();
					// Every entry path is checked before anything is extracted, so a single bad
					// name, or a file that is no zip, aborts the install before the folder is made.
					checkEntriesInsideFolder(zipFile, scormDirectory);
					new File(scormDirectory).mkdir();
					zipFile.extractAll(scormDirectory);

				}
				else {
					storedFile = context.openFileOutput(item.getFilename(), Context.MODE_PRIVATE);
					FileInputStream tmpInputStream = new FileInputStream(temp);
								
					FileChannel src = tmpInputStream.getChannel();
					FileChannel dst = storedFile.getChannel();
					try {
				        src.transferTo(0, src.size(), dst);
					} finally {
						if (src != null) {
							src.close();
						}
						if (dst != null) {
							dst.close();
						}
						if (tmpInputStream != null) {
							tmpInputStream.close();
						}
					}
						
				}
				
				// Remove the temp file
				temp.delete();
			}
			catch (Exception localException) { 
				
				// Request, unpack and copy failures end here. The task returns false, and
				// onPostExecute finishes the download.
				localException.printStackTrace();
				isExceptionThrown = true;
				if (inputStream != null) {
					inputStream.close();
				}
				
				// Close the output stream
				outputStream.close();
				// Remove the corrupted temp file
				temp.delete();
				
				ProgressError p = new ProgressError();
				p.error = "reset";
				return false;
			}
		}
		catch (Exception localException) { 
 
			// Reached for failures before the request starts, such as creating the temp file, and
			// for failures inside the inner handler. The task then returns false too.
			localException.printStackTrace();
			isExceptionThrown = true;
			// Remove the corrupted temp file
			if (temp != null)
			{
				try
				{
					temp.delete();
				}
				catch (Exception ex) {
				}
			}
			
			ProgressError p = new ProgressError();
			p.error = localException.getMessage();
			
			return false;
		}		
				
		return true;
	}
	
	private static void checkEntriesInsideFolder(ZipFile zipFile, String folder) throws Exception {
		// Canonical paths resolve .. segments and symbolic links, so a name like ../../x resolves
		// outside base and is rejected.
		String base = new File(folder).getCanonicalPath();
		// The trailing separator stops a sibling folder such as base-other from passing the prefix
		// test.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		for (Object header : zipFile.getFileHeaders()) {
			String name = ((FileHeader) header).getFileName();
			String target = new File(base, name).getCanonicalPath();
			// An entry that resolves to the folder itself, such as ./, is allowed.
			if (!target.equals(base) && !target.startsWith(prefix)) {
				throw new IOException("Zip entry outside of installation folder: " + name);
			}
		}
	}
	
	@Override
	protected void onProgressUpdate(final Double... obj) {
		// Runs on the UI thread with the fraction passed to publishProgress.
		item.setDownloadProgress(obj[0]);
		
	    super.onProgressUpdate(obj);
	}

	@Override
	protected void onPostExecute(Boolean b) {
		
		// Called whether the task returned true or false.
		item.finishDownload();
		
		super.onPostExecute(b);
	}
}
