/*
 * Stand-in for the Edge host's platform: the phone's android.os.Build adds VERSION.SEM_PLATFORM_INT,
 * which Robolectric's Build lacks. Only that field is here; javac inlines it, and at run time
 * Robolectric's own android.os.Build is used.
 */
package android.os;

public class Build {

    public static class VERSION {
        /** The platform level of a One UI 3.0 device. */
        public static final int SEM_PLATFORM_INT = 120000;
    }
}
