/*
 * Prints messages to standard output, gated per instance by the constructor flag or, for the
 * static method, by a shared flag that starts true.
 */
package com.ralvibex.glideutilities.services;

public class Debugger {
	private boolean debugEnabled;

	public static boolean debugStatically = true;

	public Debugger(boolean debugEnabled) {
		this.debugEnabled = debugEnabled;
	}

	public void printToConsole(String message) {
		try {
			if(debugEnabled)
				System.out.println(message);
		} catch (Exception e) {}
	}	

	public static void print(String message) {
		try {
			if(debugStatically)
				System.out.println(message);
		} catch (Exception e) {}
	}	
}
