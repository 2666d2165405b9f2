/*
 * An empty Activity subclass that adds nothing to the platform Activity.
 */
package com.obladex.hirufm;

import android.app.Activity;

public class ActionActivity extends Activity {
}
