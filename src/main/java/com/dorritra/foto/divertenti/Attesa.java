package com.dorritra.foto.divertenti;

/**
 * Whether the app is waiting; while it is, back is consumed on the banner screen.
 */
public class Attesa {

	private static boolean attesa;

	public static boolean isAttesa() {
		return attesa;
	}
}
