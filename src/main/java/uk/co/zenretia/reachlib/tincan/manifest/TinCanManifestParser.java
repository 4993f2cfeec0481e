/*
 * Builds a TinCanManifest from an XML stream using android.sax listeners. Elements are matched
 * only in the ns namespace along tincan, activities, activity, then name, description and launch.
 * The listeners share the manifest and activity fields. The root start creates the manifest, an
 * activities start gives it a list, and each activity start creates an activity and appends it.
 * Name, description and launch text are set on the latest activity when their end tags close.
 */
package uk.co.zenretia.reachlib.tincan.manifest;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.InputStream;

import org.xml.sax.Attributes;

public class TinCanManifestParser
{
	private static final String ns = "http://projecttincan.com/tincan.xsd";
	private TinCanManifest manifest = null;
	private TinCanActivity activity = null;
	
	/**
	 * Both fields live on the instance and are overwritten by each call, so one parser instance
	 * should handle one stream at a time.
	 */
	public TinCanManifest ParseFromStream(InputStream stream) throws Exception
	{
		RootElement root = new RootElement(ns, "tincan");
		
		Element activities = root.getChild(ns, "activities");
		Element activityElement = activities.getChild(ns, "activity");
		Element name = activityElement.getChild(ns, "name");
		Element description = activityElement.getChild(ns, "description");
		Element launch = activityElement.getChild(ns, "launch");

		root.setStartElementListener(new StartElementListener(){
            public void start(Attributes attributes) {
               manifest = new TinCanManifest();
            }
         });
		
		activities.setStartElementListener(new StartElementListener(){
            public void start(Attributes attributes) {
            	// Each activities element replaces the list, so only activities under the last
            	// such element are kept.
            	manifest.setActivities(new Activities());
            }
         });
		
		activityElement.setStartElementListener(new StartElementListener(){
            public void start(Attributes attributes) {
            	activity = new TinCanActivity();
            	// getValue returns null when the activity has no id attribute.
            	activity.setActivityID(attributes.getValue("id"));
            	manifest.getActivities().add(activity);
            }
         });
		
		name.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
               activity.setName(body);
            }
         });
		
		description.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
               activity.setDescription(body);
            }
         });
		
		launch.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
               activity.setLaunchPath(body);
            }
         });
		
		Xml.parse(stream, Xml.Encoding.UTF_8, root.getContentHandler());
		
		return manifest;
	}

}
