/*
 * Callback interface whose single method receives one path string.
 */
package com.prisarel.callmanandroid2;

public interface OpenDialogOnPathChangedListener {
	public void onChanged(String path);
}
