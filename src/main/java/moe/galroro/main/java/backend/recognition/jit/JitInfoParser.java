package moe.galroro.main.java.backend.recognition.jit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringJoiner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import moe.galroro.main.java.backend.logging.Log;
import moe.galroro.main.java.backend.util.PausableThreadPoolExecutor;

import org.apache.commons.lang3.StringUtils;

import uk.ac.shef.wit.simmetrics.similaritymetrics.Jaro;
import uk.ac.shef.wit.simmetrics.similaritymetrics.JaroWinkler;
import uk.ac.shef.wit.simmetrics.similaritymetrics.Levenshtein;
import uk.ac.shef.wit.simmetrics.similaritymetrics.QGramsDistance;

/**
 * Utility to parse anime filename information
 */
public enum JitInfoParser {
	INSTANCE;

	private ThreadPoolExecutor threadPool;
	private CountDownLatch latch;
	private ArrayList<HashMap> scanned;
	private String[] TITLE_LIST;
	private ArrayList<HashMap> ID_LIST;
	
	private final String[] IGNORED_KEYWORDS = new String[] {"op", "ncop", "opening", "ed", "nced", "ending", "prev", "preview", "trailer", "intro", "introduction", "digest", "audio", "pv"};
	private final String[] VIDEO_FLAGS = new String[] {"h\\s*264", "x264", "x\\s*264", "dvd", "dvd\\s*rip", "web", "web(\\s*rip)*", "tv(\\s*rip)*", "blu\\s*ray", "bd(\\s*rip)*", "hi10p", "\\d{1,2}\\s*bit", "\\d{3,4}\\s*p", "\\d{3,4}x\\d{3,4}"};
	private final String[] AUDIO_FLAGS = new String[] {"flac", "aac", "mp3", "vorbis", "ac3", "dts", "dts5 1", "5 1ch", "5 1", "dual\\s*audio"};
	private final String[] STRIP_KEYWORDS = new String[] {"uncensored", "censored", "end", "final", "start", "rs2"};
	private final String[] KEYWORD_CONTAINERS = new String[] {"\\[(.*?)\\]", "\\((.*?)\\)", "\\{(.*?)\\}"};
	private String ignoredKeywordsRegex, videoFlagsRegex, audioFlagsRegex, stripKeywordsRegex, flagContainersRegex;
	private StringJoiner regexOrJoiner;
	{
		// Starts as an already shut-down pool, so isScanning reports false until the first batch
		// creates a live pool.
		threadPool = new PausableThreadPoolExecutor(2, 2, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		threadPool.shutdown();
		
		// Setup for regex patterns
		regexOrJoiner = new StringJoiner("|");
		scanned = new ArrayList<HashMap>();
		
		// Set ignoredKeywordsRegex to the joined words from IGNORED_KEYWORDS
		for (String keyword : IGNORED_KEYWORDS) {
			// A keyword counts only after whitespace. It may carry trailing digits and a version
			// token, then whitespace or end, e.g. "show op2 v1".
			final String regex = "\\s+" + keyword + "\\d*\\s*((v\\w*\\s*\\d+(\\s+|$))|(\\s+|$))";
			regexOrJoiner.add(regex);
		}
		ignoredKeywordsRegex = regexOrJoiner.toString();

		// Set videoFlagsRegex to joined words from VIDEO_FLAGS
		regexOrJoiner = new StringJoiner("|");
		for (String flag : VIDEO_FLAGS) {
			// The lookarounds make a flag match only as a whole token, so "web" does not match
			// inside "webster".
			final String regex = "(?<!\\w)" + flag + "(?!\\w)";
			regexOrJoiner.add(regex);
			
		}
		videoFlagsRegex = regexOrJoiner.toString();

		// Set audioFlagsRegex to joined words from AUDIO_FLAGS
		regexOrJoiner = new StringJoiner("|");
		for (String flag : AUDIO_FLAGS) {
			final String regex = "(?<!\\w)" + flag + "(?!\\w)";
			regexOrJoiner.add(regex);
		}
		audioFlagsRegex = regexOrJoiner.toString();

		// Set stripKeywordsRegex to joined words from STRIP_KEYWORDS
		regexOrJoiner = new StringJoiner("|");
		for (String keyword : STRIP_KEYWORDS) {
			final String regex = "(?<!\\w)" + keyword + "(?!\\w)";
			regexOrJoiner.add(regex);
		}
		// Also strips version tags such as "v2" or "ver 3". The digit lookbehind catches "12v2",
		// leaving "12".
		regexOrJoiner.add("(^|\\s+|(?<=\\d))(v|ver|version)\\d*\\s*((\\s*\\d+(\\s+|$))|(\\d+(\\s+|$)))");
		stripKeywordsRegex = regexOrJoiner.toString();

		// Set flagContainersRegex to joined words from KEYWORD_CONTAINERS
		regexOrJoiner = new StringJoiner("|");
		for (String keyword : KEYWORD_CONTAINERS)
			regexOrJoiner.add(keyword);
		flagContainersRegex = regexOrJoiner.toString();
	}
	
	/**
	 * Parses a filename for episodes and title
	 * @param filename Filename to parse
	 * @param titles List of titles to match
 	 * @param totalUnits Total number of episodes in anime title
	 * @return HashMap containing parsed data
	 */
	public HashMap parseFilename(String filename, String[] titles, int totalUnits) {
		double rating = -1;
		
		// File properties to return to client
		ArrayList<Integer> episodes = new ArrayList<Integer>();
		ArrayList<String> version = new ArrayList<String>();
		ArrayList<String> resolution = new ArrayList<String>();
		ArrayList<String> releaseGroups = new ArrayList<String>();
		ArrayList<String> otherInfo = new ArrayList<String>();
		ArrayList<String> audioLanguage = new ArrayList<String>();
		String crc32 = "";
		String subgroup = "";
		
		// All patterns below are lowercase, so case is folded first.
		String edited = filename.toLowerCase();
		StringJoiner keywordJoiner = new StringJoiner(" & ");
		// Drops the extension. The filename must contain a dot, or substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		edited = edited.substring(0, edited.lastIndexOf("."));
		edited = edited.replaceAll("【", "\\[");
		edited = edited.replaceAll("】", "\\]");
		// Dots, underscores and dashes become spaces, so words and numbers separate into tokens. A
		// dash between digits stays, as it joins an episode range.
		edited = edited.replaceAll("(?!(?<=\\d)-\\d)[^a-zA-Z0-9!?\\[\\]\\(\\)\\{\\}]", " ");
		System.out.println(edited);
		

		// Check if file contains any ignored keyword
		Matcher ignoredKeywordMatcher = Pattern.compile(ignoredKeywordsRegex).matcher(edited);
		if (ignoredKeywordMatcher.find()) {
			Log.info(filename + " - contains an ignored keyword, skipping");
			return finishNotFound();
		}
		
		// Find and remove resolutions, subgroup, CRC32, release groups, and other file-related data
		// Find and remove strip keywords
		edited = edited.replaceAll(stripKeywordsRegex, "");
		
		// Find and remove flag containers
		edited = edited.replaceAll(flagContainersRegex, "");

		// Find and remove video flags
		edited = edited.replaceAll(videoFlagsRegex, " ");
		
		// Find and remove audio flags
		edited = edited.replaceAll(audioFlagsRegex, " ");

		// Remove duplicate spaces
		edited = edited.replaceAll("\\s+", " ");
		edited = edited.trim();
		Log.info(filename + " - title before parsing: " + edited);
		
		// Find total number of digits
		Matcher totalNumbersMatcher = Pattern.compile("\\d{1,3}").matcher(edited);
		
		int totalNumbers = 0;
		while(totalNumbersMatcher.find()) {
			totalNumbers++;
		}
		
		// Check if file is a movie
		if (totalNumbers == 0) {
			rating = matchTitle(edited, titles, false);
			if (rating != -1) {
				if (totalUnits > 1) {
					Log.info(filename + " - bad match when total numbers is 0");
					return finishNotFound();
				}
				Log.info(filename + " - good match when total numbers is 0");
				episodes.add(1);
				return finishedParsing(filename, rating, episodes);
			}
		}
		
		// Find episode ranges
		Matcher episodeRangeMatcher = Pattern.compile("(^|\\s+)\\d+\\s*-\\s*\\d+(\\s+|$)").matcher(edited);
		if(episodeRangeMatcher.find()) {
			String range = episodeRangeMatcher.group().replaceAll("\\s+", "");
			int start = Integer.parseInt(range.split("-")[0]);
			int finish = Integer.parseInt(range.split("-")[1]);
			
			// Add episodes to episode list
			for(int i = start; i < finish + 1; i++) {
				episodes.add(i);
			}
			
			edited = edited.substring(0, episodeRangeMatcher.start());
			Log.info(filename + " - found episode range");
			return finishedParsing(filename, edited, titles, episodes);
		}
		
		// Find if is probably movie, using total titles to match
		if(totalNumbers == 1) {
			// The bracket is a character class, so some non-digit must follow the number. A strict
			// title match then treats the number as part of the title.
			Matcher numbersInTitleMatcher = Pattern.compile("\\d{1,3}(.*)[^\\d{1,3}]").matcher(edited);
			if(numbersInTitleMatcher.find()) {
				rating = matchTitle(edited, titles, false);
				if(rating != -1) {
					episodes.add(1);
					Log.info(filename + " - number most likely part of titles");
					return finishedParsing(filename, rating, episodes);
				}
			}
		
			// Find number that isn't a part of the title
			if(totalNumbersMatcher.find(0)) {
				episodes.add(Integer.parseInt(totalNumbersMatcher.group()));
				edited = edited.substring(0, totalNumbersMatcher.start());
				Log.info(filename + " - number not part of title, must be episode number");
				return finishedParsing(filename, edited, titles, episodes);
			}
		}
		
		// Find keyword hints that a number is an episode
		Matcher episodeTagMatcher = Pattern.compile("((?<=ep)|(?<=episode))\\s*\\d+(\\s+|$)").matcher(edited);
		if(episodeTagMatcher.find()) {
			episodes.add(Integer.parseInt(StringUtils.strip(episodeTagMatcher.group())));
			edited = edited.substring(0, episodeTagMatcher.start());
			Log.info(filename + " - found episode with tag hint");
			return finishedParsing(filename, edited, titles, episodes);
		}
		
		// Check if there are 2 or more numbers
		if(totalNumbers > 1) {
			// Takes the second digit run as the episode: "show 2 05" gives 5 with title "show 2 ".
			totalNumbersMatcher.reset();
			totalNumbersMatcher.find();
			totalNumbersMatcher.find();
			episodes.add(Integer.parseInt(totalNumbersMatcher.group()));
			edited = edited.substring(0, totalNumbersMatcher.start());
			Log.info(filename + " - 2 or more numbers, resorting to second number");
			return finishedParsing(filename, edited, titles, episodes);
		}
		
		// OVAs
		Matcher ovaMatcher = Pattern.compile("\\s+ova(\\s+|$)").matcher(edited);
		if(ovaMatcher.find()) {
			episodes.add(1);
			Log.info(filename + " - found OVA");
			return finishedParsing(filename, edited, titles, episodes);
		}
		
		// Check if Roman numerals are present
		Matcher romanNumeralsMatcher = Pattern.compile("(^|\\s+)(m{0,4}(cm|cd|d?c{0,3})(xc|xl|l?x{0,3})(ix|iv|v?i{0,3}))(\\s+|$)").matcher(edited);
		if(romanNumeralsMatcher.find()) {
			romanNumeralsMatcher.reset();
			while(romanNumeralsMatcher.find()) {
				System.out.println(romanNumeralsMatcher.group());
				if(!romanNumeralsMatcher.group(2).isEmpty()) {
					episodes.add(romanToArabic(romanNumeralsMatcher.group().replaceAll("\\s+","")));
					Log.info(filename + " - found roman numerals");
					break;
				}
			}
			if(episodes.isEmpty()) {
				return finishNotFound();
			}
			// Keeps the text before the numeral as the title.
			edited = edited.substring(0, romanNumeralsMatcher.start());
			return finishedParsing(filename, edited, titles, episodes);
		}
		
		
		return finishNotFound();
	}
	
	/**
	 * Matches a title to the filename
	 * @param query Title extracted from the filename
	 * @param titles Titles to match
	 * @param fullMatch Whether to use multiple algorithms when the first one rates too low
	 * @return The highest rating out of all titles
	 */
	private double matchTitle(String query, String[] titles, boolean fullMatch) {
		Levenshtein ls = new Levenshtein();
		float highestScore = 0;
		int index = 0, highestIndex = 0;
		// One score per title, in order. The highest is kept.
		for(float f : ls.batchCompareSet(titles, query)) {
			if(f > highestScore) {
				highestScore = f;
				highestIndex = index;
			}
			index++;
		}
		
		// Below 0.80, strict mode gives -1; full mode falls back to the other metrics.
		if(highestScore < 0.80) {
			if(fullMatch) {
				Jaro j = new Jaro();
				JaroWinkler jw = new JaroWinkler();
				QGramsDistance qg = new QGramsDistance();
				
				float[] a = j.batchCompareSet(titles, query.toLowerCase());
				float[] b = jw.batchCompareSet(titles, query.toLowerCase());
				float[] c = qg.batchCompareSet(titles, query.toLowerCase());
				
				float ax = 0, bx = 0, cx = 0;
				double highestAverage = 0, average = 0;
				
				for(int i = 0; i < titles.length; i++) {
					// Plain average of three metrics, e.g. 0.9, 0.9 and 0.6 give 0.8. Full mode
					// returns the best average even when low, and never -1.
					average = (a[i] + b[i] + c[i]) / 3.0;
					if(average > highestAverage) {
						highestAverage = average;
					}
				}
				return highestAverage;
			}
			return -1;
		}
		return highestScore;
	}
	
	/**
	 * Converts roman numerals to arabic numbers
	 * @param number Roman numerals
	 * @return Arabic number equivalent to supplied Roman numerals
	 */
	private int romanToArabic(String number) {
		// Each two-letter subtractive form is tested before the single letter it starts with, e.g.
		// "xiv" is 10 + 4 = 14. An empty string gives 0. Any other character adds -1.
		if(number == null || number.isEmpty()) return 0;
		if(number.startsWith("m")) return 1000 + romanToArabic(number.substring(1));
		if(number.startsWith("cm")) return 900 + romanToArabic(number.substring(2));
		if(number.startsWith("d")) return 500 + romanToArabic(number.substring(1));
		if(number.startsWith("cd")) return 400 + romanToArabic(number.substring(2));
		if(number.startsWith("c")) return 100 + romanToArabic(number.substring(1));
		if(number.startsWith("xc")) return 90 + romanToArabic(number.substring(2));
		if(number.startsWith("l")) return 50 + romanToArabic(number.substring(1));
		if(number.startsWith("xl")) return 40 + romanToArabic(number.substring(2));
		if(number.startsWith("x")) return 10 + romanToArabic(number.substring(1));
		if(number.startsWith("ix")) return 9 + romanToArabic(number.substring(2));
		if(number.startsWith("v")) return 5 + romanToArabic(number.substring(1));
		if(number.startsWith("iv")) return 4 + romanToArabic(number.substring(2));
		if(number.startsWith("i")) return 1 + romanToArabic(number.substring(1));
		return -1;
	}
	
	/**
	 * Returns finished HashMap based on a full match
	 * @param filename Filename
	 * @param rating Rating from title matching
	 * @param episodes Episodes parsed
	 * @return Finished HashMap
	 */
	public HashMap finishedParsing(String filename, double rating, ArrayList<Integer> episodes) {
		HashMap hm = new HashMap();
		hm.put("filename", filename);
		hm.put("rating", rating);
		hm.put("episodes", episodes);
		
		return hm;
	}
	
	/**
	 * Returns finished hash map
	 * @param edited Title without filters
	 * @param titles Titles to match
	 * @return HashMap of finished parsing data
	 */
	public HashMap finishedParsing(String filename, String edited, String[] titles, ArrayList<Integer> episodes) {
		HashMap hm = new HashMap();
		// Removes a standalone "ep" or "episode". Removing spaces then turns "my show" into
		// "myshow" before matching.
		edited = edited.replaceAll("(\\s+)(ep|episode)(\\s+|$)", "");
		edited = edited.replaceAll("[^a-zA-Z0-9?!]", "");
		System.out.println(edited);
		
		hm.put("filename", filename);
		hm.put("rating", matchTitle(edited, titles, true));
		hm.put("episodes", episodes);
		
		return hm;
 	}
	
	/**
	 * Returns blank HashMap
	 * @return Blank HashMap
	 */
	public HashMap finishNotFound() {
		// Only this map has "notFound". Callers get an empty filename and rating -1.0.
		HashMap hm = new HashMap();
		hm.put("notFound", true);
		hm.put("filename", "");
		hm.put("episodes", new ArrayList<Integer>());
		hm.put("rating", -1.0);
		
		return hm;
	}

	/**
	 * Commands to run in separate threads
	 * @param filenames List<String> of filenames to scan
	 * @param titles String[] of titles to parse against
	 * @param totalUnits Number of total episodes
	 * @return ArrayList<HashMap> of scanned data
	 */
	public ArrayList<HashMap> batchParseFilenames(List<String> filenames, String[] titles, int totalUnits) {
		// The returned list is this shared field, so it is cleared by the next call.
		scanned.clear();
		threadPool = new ThreadPoolExecutor(2, 2, 60, TimeUnit.SECONDS, new LinkedBlockingQueue());
		// One count per filename. An empty list returns at once with no results.
		latch = new CountDownLatch(filenames.size());
		for(String filename : filenames) {
			threadPool.execute(new JitMatcherRunnable(filename, titles, totalUnits));

		}
		// shutdown still runs queued tasks. It only stops new submissions.
		threadPool.shutdown();
		try {
			// If interrupted, returns whatever results have arrived so far.
			latch.await();
		} catch (InterruptedException e) {
			Log.error("Batch filenames parsers interrupted when wating to complete", e);
		}
		
		return scanned;
	}
	
	/**
	 * Stays true until every task of the batch has finished, as shutdown still lets queued tasks
	 * run.
	 */
	public boolean isScanning() {
		return !threadPool.isTerminated();
	}
	
	/**
	 * Counts down a runnable when it is done
	 * @param hm HashMap of parsing data
	 */
	public synchronized void countdown(HashMap hm){
		// Added before countDown, so the result is in the list when await returns.
		scanned.add(hm);
		latch.countDown();
	}
}
