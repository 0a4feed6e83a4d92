/*
 * Callback contract through which MainApplication routes error codes and info text to the screen.
 */
package com.norvavel.music.fm.app;

public interface ImpShowErrorToast {

	public void showErrorToast(int ecode);
	
	public void showInfo(String info);
	
}
