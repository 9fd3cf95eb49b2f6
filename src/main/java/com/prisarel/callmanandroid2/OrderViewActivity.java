/*
 * Android Activity subclass with no members, so it runs only on behavior inherited from Activity.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;

public class OrderViewActivity extends Activity {

}
