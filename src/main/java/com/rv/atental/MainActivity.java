/*
 * Empty Activity that the config screen starts when it closes.
 */
package com.rv.atental;

import android.app.Activity;

public class MainActivity extends Activity{
}
