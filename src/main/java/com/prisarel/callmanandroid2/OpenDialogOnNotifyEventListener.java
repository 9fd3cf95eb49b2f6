/*
 * Callback interface whose single method receives one untyped Object, so implementers must cast it
 * themselves.
 */
package com.prisarel.callmanandroid2;

public interface OpenDialogOnNotifyEventListener {
	public void onNotify(Object params);
}
