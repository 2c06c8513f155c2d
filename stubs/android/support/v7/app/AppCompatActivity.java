package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's AppCompatActivity, whose served versions can't be had in
 * the form the app calls: a plain Activity, so the screens run on the framework alone.
 */
public class AppCompatActivity extends Activity {
}
