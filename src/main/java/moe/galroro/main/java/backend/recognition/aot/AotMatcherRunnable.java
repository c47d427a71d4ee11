/*
 * Parses one filename with the shared AotInfoParser on whichever thread runs it, then passes the
 * resulting map to that parser's countdown.
 */
package moe.galroro.main.java.backend.recognition.aot;

import java.util.HashMap;

public class AotMatcherRunnable implements Runnable {

	private String filename;
	public AotMatcherRunnable(String filename) {
		this.filename = filename;
	}
	
	@Override
	public void run() {
		HashMap hm = AotInfoParser.INSTANCE.parseFilename(this.filename);
		AotInfoParser.INSTANCE.countdown(hm);
	}
}
