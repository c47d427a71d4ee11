package moe.galroro.main.java.backend.recognition.jit;

import java.util.HashMap;

/**
 * Runnable that parses a single filename and reports the result
 */
public class JitMatcherRunnable implements Runnable {
	
	private String filename;
	private String[] titles;
	private int totalUnits;
	
	public JitMatcherRunnable(String filename, String[] titles, int totalUnits) {
		this.filename = filename;
		this.titles = titles;
		this.totalUnits = totalUnits;
	}

	/**
	 * Exactly one countdown per runnable lets the batch latch reach zero and batchParseFilenames
	 * return.
	 */
	@Override
	public void run() {
		HashMap hm = JitInfoParser.INSTANCE.parseFilename(this.filename, titles, totalUnits);
		JitInfoParser.INSTANCE.countdown(hm); // Notify JitInfoParser.scanned
	}

}
