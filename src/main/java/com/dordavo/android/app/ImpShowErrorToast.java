/*
 * Callback contract through which screens report error codes and show info messages.
 */
package com.dordavo.android.app;

public interface ImpShowErrorToast {
	void showErrorToast(int statue);
	void showInfo(String str);
}
