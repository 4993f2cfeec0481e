/*
 * Wraps one catalogue entry from the service model with state kept by the app: installed files, a
 * running download task, download progress, and weakly held observers that are told of changes.
 * SCORM and TinCan content lives in a folder named by the item id under the app's files directory.
 * A FILE item is a single file named by its id plus the original extension. downloadItem starts a
 * DownloadContentAsync given this item, and setDownloadProgress and finishDownload are the entry
 * points for progress and for the end of a download. launchItem opens the matching viewer, updates
 * completion and sets isDirty.
 */
package uk.co.zenretia.mentor.core.entities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.UUID;

import uk.co.zenretia.mentor.core.activities.DisplayCourseActivity;
import uk.co.zenretia.mentor.core.activities.MainActivity;
import uk.co.zenretia.mentor.core.activities.WebBrowserActivity;
import uk.co.zenretia.mentor.core.fragments.ContentDetails_Fragment;
import uk.co.zenretia.mentor.core.fragments.Curriculum_Fragment;
import uk.co.zenretia.mentor.core.interfaces.IAppCatalogueItemObserver;
import uk.co.zenretia.mentor.core.services.DownloadContentAsync;
import uk.co.zenretia.mentor.core.services.StoreTinCanMessageAsync;
import uk.co.zenretia.mentor.core.utils.CommonUtils;
import uk.co.zenretia.mentor.core.utils.FlurryHelper;
import uk.co.zenretia.mentor.core.utils.MyPreferences;
import uk.co.zenretia.reachlib3.CompletionStatus;
import uk.co.zenretia.reachlib3.ContentType;
import uk.co.zenretia.reachlib3.FileCatalogueItem;
import uk.co.zenretia.reachlib3.LinkCatalogueItem;
import uk.co.zenretia.reachlib3.ReachService;
import uk.co.zenretia.reachlib3.UserCatalogueItem;

public class AppCatalogueItem implements Serializable {
    /**
     * The service model, replaced whole by updateFromReachModel; with isDirty and
     * lastNotifiedProgress, it is one of the fields kept when serialized.
     */
    private UserCatalogueItem item;
    private transient Context context;
    private transient Collection<AppCategoryItem> categories;
    /**
     * Non-null exactly while a download runs; isDownloading reads it, and isInstalled reports
     * false during that time.
     */
    private transient DownloadContentAsync downloadTask;
    private transient double downloadProgress;
    /**
     * Set whenever launchItem changes completion; nothing in this class clears it.
     */
    public boolean isDirty = false;
    /**
     * Progress at the last observer notification, so setDownloadProgress can hold back steps of
     * 0.02 or less.
     */
    private double lastNotifiedProgress = 0;
    /**
     * Weak references let an observer that is never removed still be collected; cleared entries
     * are skipped when notifying.
     */
    private transient ArrayList<WeakReference<IAppCatalogueItemObserver>> observers = new ArrayList<>();

    public AppCatalogueItem(UserCatalogueItem item, Context ctx)
    {
        this.item = item;

        context = ctx;

        // Empty name and description let matchesSearchText lowercase them without a null check.
        if (this.item.description == null)
            this.item.description = "";
        if (this.item.name == null)
            this.item.name = "";
    }

    public UUID id() { return item.id; }
    public UserCatalogueItem item() { return item; }
    public Collection<AppCategoryItem> categories() { return categories; }
    public double downloadProgress() { return downloadProgress; }

    public void addObserver(IAppCatalogueItemObserver newObserver) {
        synchronized (this) {
            // observers is transient, so it is null after deserialization
            if (observers == null) {
                Log.w("LURACI", "Null observers in addObservers for: " + id().toString());
                observers = new ArrayList<>();
            }

            // Ensure we don't add an observer more than once!
            //
            for (WeakReference<IAppCatalogueItemObserver> observer : observers) {
                // Comparison is by identity, so a separate but equal observer object is still
                // added.
                if (observer.get() == newObserver)
                    return;
            }

            observers.add(new WeakReference<>(newObserver));
        }
    }

    /**
     * The files directory joined with the id string; context must be set first.
     */
    public String installationFolder() {
        return context.getFilesDir() + File.separator + item.id.toString();
    }

    public void setCategories(Collection<AppCategoryItem> categories) {
        this.categories = categories;
    }

    /**
     * Needed after deserialization because context is transient; installationFolder, isInstalled,
     * delete and the launch paths all read it.
     */
    public void setContext(Context ctx) {
        context = ctx;
    }

    /**
     * Joins names with commas and no spaces, so categories A and B give "A,B". setCategories must
     * have been called first.
     */
    public String categoriesText() {
        if (categories.size() == 0)
            return "None";

        StringBuilder builder = new StringBuilder();
        String seperator = "";

        for (AppCategoryItem category : categories)
        {
            builder.append(seperator);
            builder.append(category.categoryItem().name);
            seperator = ",";
        }

        return builder.toString();
    }

    /**
     * Only these three types have content to fetch; any other type returns false.
     */
    public boolean canDownload() {
        return (item.type == ContentType.SCORM || item.type == ContentType.TINCAN || item.type == ContentType.FILE);
    }

    public boolean isInstalled() {
        // If we're downloading then we're clearly not in an installed state...
        //
        if (isDownloading())
            return false;

        // A package counts as installed when its id folder exists as a directory; the folder's
        // contents are not checked.
        if (item.type == ContentType.SCORM || item.type == ContentType.TINCAN) {
            File installationFolder = new File(installationFolder());

            return installationFolder.exists() && installationFolder.isDirectory();
        }

        if (item.type == ContentType.FILE)
            return context.getFileStreamPath(getFilename()).exists();

        // Any other type has nothing to fetch and always counts as installed, which is what lets
        // launchItem open links and curricula.
        return true;
    }

    public boolean canDelete() {
        return isInstalled() && (item.type == ContentType.FILE || item.type == ContentType.SCORM || item.type == ContentType.TINCAN);
    }

    public void delete() {
        Log.d("ACI", "Deleting item: " + id().toString());
        if (item.type == ContentType.SCORM || item.type== ContentType.TINCAN) {
            deleteRecursive(new File(installationFolder()));
        } else if (item.type == ContentType.FILE) {
            boolean result = context.getFileStreamPath(getFilename()).delete();
            if (!result) Log.w("ACI", "Deletion failed for file: " + getFilename());
        }


        // Checked again after deleting so a partial removal is logged; observers are notified
        // either way.
        if (isInstalled()) {
            Log.w("ACI", "Deletion failed for item: " + id().toString());
        }

        FlurryHelper.deleteItem(item.name, item.id.toString());

        notifyObservers();
    }

    /**
     * Depth first: children are removed before their folder, since File.delete removes only empty
     * directories.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if(fileOrDirectory.isDirectory())
            for(File child: fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    public boolean isDownloading() {
        return downloadTask != null;
    }

    /**
     * Hidden if any one category hides its content; with no categories the item is shown. Needs
     * categories set.
     */
    public boolean isHidden() {
        for (AppCategoryItem c : categories) {
            if (!c.categoryItem().showContentInCatalogue)
                return true;
        }

        return false;
    }

    /**
     * Replaces the model but keeps context, categories, observers and download state.
     */
    public void updateFromReachModel(UserCatalogueItem reachItem) {
        item = reachItem;

        // the same replacement of a null name or description as the constructor's
        if (this.item.description == null)
            this.item.description = "";
        if (this.item.name == null)
            this.item.name = "";
    }

    /**
     * A call while a download runs does nothing; otherwise the notification threshold restarts
     * from zero.
     */
    public void downloadItem() {
        if (!isDownloading()) {
            FlurryHelper.startCatalogueItemDownload(item.name, item.id.toString());
            lastNotifiedProgress = 0;

            downloadTask = new DownloadContentAsync(context, this);

            // From Honeycomb on, AsyncTask.execute runs tasks one at a time, so the shared
            // executor is passed explicitly there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                downloadTask.executeOnExecutor(MainActivity.sEXECUTOR);
            else
                downloadTask.execute();
        }
    }

    /**
     * The stored name is the id plus the original extension: "Notes.v2.pdf" gives the id followed
     * by ".pdf", and a name with no dot gives the bare id. Valid only for FILE items, because of
     * the cast.
     */
    public String getFilename() {
        String originalFileName = ((FileCatalogueItem)item).originalFilename;
        String extension = "";
        int dotIndex = originalFileName.lastIndexOf('.');
        if (dotIndex >= 0) {
            extension = originalFileName.substring(dotIndex);
        }

        return item.id.toString() + extension;
    }

    /**
     * Opens the item in the matching viewer, then records completion, logs an "experienced"
     * statement for non-curriculum items, and notifies observers. When no viewer opens (no
     * internet for a link, a missing entry file, no app for a file) none of that happens.
     */
    public void launchItem(final MainActivity mainActivity) {
        // If not installed or already downloading, we can't launch it, yet!
        //
        if (!isInstalled() || isDownloading()) {
            return;
        }

        // Each branch either starts a viewer or returns early; only falling through reaches the
        // completion update and logging.
        if (item.type == ContentType.LINK) {
            if (CommonUtils.isInternetAvailable(context)) {
                Intent webIntent = new Intent(context, WebBrowserActivity.class);
                webIntent.putExtra("title", item.name);
                webIntent.putExtra("url", ((LinkCatalogueItem) item).linkText);
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(webIntent);
            } else {
                // nothing opened, so nothing is marked or logged
                return;
            }
        }else if (item.type == ContentType.SCORM || item.type == ContentType.TINCAN) {
            String actualFolder;

            // SCORM opens its index.html; the TinCan entry path comes from
            // CommonUtils.getTinCanFolderName.
            if (item.type == ContentType.SCORM)
                actualFolder = installationFolder() + File.separator + "index.html";
            else
                actualFolder = CommonUtils.getTinCanFolderName(installationFolder());
            // Nothing is launched, marked or logged if the expected entry file is missing.
            if (new File(actualFolder).exists()) {
                if (item.type == ContentType.TINCAN) {
                    Intent courseIntent = new Intent(context, DisplayCourseActivity.class);
                    courseIntent.putExtra(DisplayCourseActivity.EXTRA_CONTENTFOLDER, actualFolder);
                    ReachService.LrsConfigResponse lrsConfig = MyPreferences.getLrsConfig(context);
                    // With no stored LRS config the course still gets the extra, as an empty
                    // string.
                    String AgentJSON = lrsConfig != null ? lrsConfig.AgentJSON : "";

                    courseIntent.putExtra(DisplayCourseActivity.EXTRA_AGENTJSON, AgentJSON);

                    // Context need not be an Activity, and starting an activity from a
                    // non-Activity context requires this flag.
                    courseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(courseIntent);
                }else {
                    Intent scormIntent = new Intent(context, WebBrowserActivity.class);
                    scormIntent.putExtra("title", item.name);
                    scormIntent.putExtra("url", "file://" + actualFolder);
                    scormIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(scormIntent);
                }
            } else {
                return;
            }
        } else if (item.type == ContentType.FILE) {
            String type;

            // These local codes only choose which message to show when no viewer app is found.
            final int DOCX = 0;
            final int PDF = 1;
            final int VIDEO = 2;
            final int PNG = 3;

            int TYPE = -1;

            // Matching uses the lowercased original name; any extension other than doc, docx, pdf
            // or png is sent with a video type.
            String lowerFilename = ((FileCatalogueItem) item).originalFilename.toLowerCase(Locale.ROOT);

            if (lowerFilename.endsWith(".doc") || lowerFilename.endsWith(".docx")) {
                type = "application/msword";
                TYPE = DOCX;
            }
            else if (lowerFilename.endsWith(".pdf") || lowerFilename.endsWith(".PDF")) {
                type = "application/pdf";
                TYPE = PDF;
            }
            else if (lowerFilename.endsWith(".png")) {
                type = "image/png";
                TYPE= PNG;
            }
            else {
                type = "video/*";
                TYPE = VIDEO;
            }

            File file = context.getFileStreamPath(getFilename());
            // When the file is absent no viewer starts, but the item is still marked completed and
            // logged below.
            if (TYPE > -1 && file.exists()) {
                FlurryHelper.viewFileCatalogueItem(item.name, item.id.toString());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), type);

                // Makes the file readable by everyone so an outside viewer app can open it through
                // its plain file URI.
                file.setReadable(true, false);

                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    switch (TYPE) {
                        case DOCX:
                            CommonUtils.showNoApplication(context, "No application available to view docx file");
                            break;
                        case PDF:
                            CommonUtils.showNoApplication(context, "No application available to view pdf file");
                            break;
                        case VIDEO:
                            CommonUtils.showNoApplication(context, "No application available to view MP4 file");
                            break;
                        case PNG:
                            CommonUtils.showNoApplication(context, "No application available to view .png file");
                            break;
                    }
                    // Returns before completion is changed or anything is logged.
                    return;
                }
            }
        } else if (item.type == ContentType.CURRICULUM) {
            // Curricula open inside mainActivity rather than as a new activity, which is why the
            // caller passes its MainActivity.
            Curriculum_Fragment curriculumFragment = new Curriculum_Fragment(mainActivity);
            curriculumFragment.curriculumItem = this;

            FlurryHelper.viewCurriculum(item.name, item.id.toString());
            mainActivity.navigateToFragment(item.name, curriculumFragment);
        }

        // Files and links count as completed once opened, and packages only as attempted.
        // Curriculum completion is left as it is.
        if (item.type == ContentType.FILE || item.type == ContentType.LINK) {
            item.completion = CompletionStatus.COMPLETED;
            isDirty = true;
        } else if (item.type == ContentType.SCORM || item.type == ContentType.TINCAN) {
            item.completion = CompletionStatus.ATTEMPTED;
            isDirty = true;
        }

        // Only log the launching of a course if it isn't a curriculum!
        //
        if (item.type != ContentType.CURRICULUM) {
            StoreTinCanMessageAsync messageAsync = new StoreTinCanMessageAsync(context, StoreTinCanMessageAsync.ExperiencedVerb, "http://" +  MyPreferences.getHostName(context) + "/api/catalogue/" + id().toString());
            messageAsync.execute();
        }

        notifyObservers();
    }

    public void displayInfo(final MainActivity activity) {
        ContentDetails_Fragment fragment = new ContentDetails_Fragment(activity);
        fragment.setCatalogueItem(this);

        activity.navigateToFragment("Details", fragment);
    }

    /**
     * Links use viewing words and other types use progress words; a status matching no branch,
     * such as null, gives the placeholder text.
     */
    public String getStatus() {
        if (item.completion == CompletionStatus.ATTEMPTED) {
            return "In progress";
        } else if (item.completion == CompletionStatus.NOT_ATTEMPTED) {
            if (item.type == ContentType.LINK)
                return "Not viewed";
            return "Not started";
        } else if (item.completion == CompletionStatus.FAILED) {
            return "Failed";
        } else if (item.completion == CompletionStatus.PASSED) {
            return "Passed";
        } else if (item.completion == CompletionStatus.COMPLETED) {
            if (item.type == ContentType.LINK)
                return "Viewed";
            return "Completed";
        }

        return "-Empty status-";
    }

    /**
     * Case-insensitive substring match on name or description, lowercased in the default locale.
     */
    public boolean matchesSearchText(String text) {
        String lowerText = text.toLowerCase();
        return item.name.toLowerCase().contains(lowerText) || item.description.toLowerCase().contains(lowerText);
    }

    /**
     * Notifies only when progress has risen by more than 0.02 since the last notice. From 0.10, a
     * value of 0.12 stays silent, and 0.13 notifies and becomes the new mark. Returns whether it
     * notified.
     */
    public boolean setDownloadProgress(double progress) {
        downloadProgress = progress;

        if (progress - lastNotifiedProgress > 0.02) {
            lastNotifiedProgress = progress;
            notifyObservers();

            return true;
        }

        return false;
    }

    /**
     * Calls each live observer on the calling thread while holding the same lock used by add and
     * remove.
     */
    private void notifyObservers() {
        synchronized (this) {
            // observers is transient, so it is null after deserialization
            if (observers == null) {
                Log.w("LURACI", "Null observers in notifyObservers for: " + id().toString());
                observers = new ArrayList<>();
            }

            for (WeakReference<IAppCatalogueItemObserver> observer : observers) {
                if (observer.get() != null)
                    observer.get().itemUpdate(this);
            }
        }
    }

    /**
     * Clears the task first, so that isInstalled can report true.
     */
    public void finishDownload() {
        downloadTask = null;
        FlurryHelper.endCatalogueItemDownload(item.name, item.id.toString());

        boolean didNotify;
        if (isInstalled())
            didNotify = setDownloadProgress(1.0);
        else
            didNotify = setDownloadProgress(0.0);

        // setDownloadProgress stays silent when the rise is 0.02 or less, so a failed download
        // dropping to 0.0 is reported here instead.
        if (!didNotify) {
            notifyObservers();
        }
    }

    /**
     * Removes only the first reference whose target is o; references whose targets were collected
     * stay in the list.
     */
    public void removeObserver(IAppCatalogueItemObserver o) {
        synchronized (this) {
            // observers is transient, so it is null after deserialization, and then holds no one
            if (observers == null)
                return;

            WeakReference<IAppCatalogueItemObserver> ref;
            for (int i = 0; i < observers.size(); i++) {
                ref = observers.get(i);

                if (ref.get() == o) {
                    observers.remove(i);
                    return;
                }
            }
        }
    }
}
