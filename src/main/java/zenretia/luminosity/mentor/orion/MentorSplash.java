/*
 * Reuses the core Splash activity unchanged under this app's own package.
 */
package zenretia.luminosity.mentor.orion;

import uk.co.zenretia.mentor.core.activities.Splash;

public class MentorSplash extends Splash {
}
