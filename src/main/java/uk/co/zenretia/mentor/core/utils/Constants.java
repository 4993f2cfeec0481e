/*
 * Fixed English display strings for the app: menu titles in the first group and learning status
 * labels in the second. Each is a compile-time constant, so code that uses one gets its text
 * copied in when compiled.
 */
package uk.co.zenretia.mentor.core.utils;

public class Constants
{
    //
    // Menu Titles
    //
    
    public static final String sALL_CONTENT = "All content";
    public static final String sNEWS = "News";
    public static final String sSTART_HERE = "Start here";
    public static final String sCURRICULUM = "Curriculum";
    public static final String sCATALOGUE = "Catalogue";
    public static final String sBLOG = "Blog";
    public static final String sCATEGORY_HIDDEN = "Category";
    public static final String sGLOSSARY_HIDDEN = "Glossary";
    public static final String sLOCATIONS_HIDDEN = "Locations";
    public static final String sCONTACT_US = "Contact";
    public static final String sMY_LEARNING = "My learning";
    public static final String sQR_CODE = "QR Scanner";

    //
    // Status Strings
    //
    
    public static final String sPASSED = "Passed";
    public static final String sFAILED = "Failed";
    public static final String sVIEWED = "Viewed";
    public static final String sNOT_VIEWED = "Not viewed";
    /**
     * The label is "Not started", not "Not attempted" as the name suggests.
     */
    public static final String sNOT_ATTEMPTED = "Not started";
    public static final String sIN_PROGRESS = "In progress";
    public static final String sCOMPLETED = "Completed";
}
