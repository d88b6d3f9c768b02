/*
 * Stand-in for AndroidX AppCompat's AppCompatActivity (served only as an Android AAR):
 * a plain platform Activity.
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
