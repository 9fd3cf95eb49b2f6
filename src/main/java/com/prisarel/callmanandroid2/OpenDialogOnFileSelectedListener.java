/*
 * Callback interface whose single method receives a file's path and name as separate strings.
 */
package com.prisarel.callmanandroid2;

public interface OpenDialogOnFileSelectedListener {
	public void onSelected(String path, String name);
}
