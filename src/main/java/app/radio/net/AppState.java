/*
 * Holds static values shared across screens, including the play-source flag.
 */
package app.radio.net;

import java.io.Serializable;

public class AppState implements Serializable {

	public static String playSource ="0";

	public static int categoryId=0;
 

}
