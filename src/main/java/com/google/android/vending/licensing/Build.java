/*
 * Holds one package-level debug switch, off by default.
 */
package com.google.android.vending.licensing;

public class Build {
	static boolean DEBUG = false;
}
