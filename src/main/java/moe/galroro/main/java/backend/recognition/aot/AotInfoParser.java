package moe.galroro.main.java.backend.recognition.aot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.StringJoiner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import moe.galroro.main.java.backend.database.H2Manager;
import moe.galroro.main.java.backend.logging.Log;
import moe.galroro.main.java.backend.util.PausableThreadPoolExecutor;

import org.apache.commons.lang3.StringUtils;

import uk.ac.shef.wit.simmetrics.similaritymetrics.Jaro;
import uk.ac.shef.wit.simmetrics.similaritymetrics.JaroWinkler;
import uk.ac.shef.wit.simmetrics.similaritymetrics.Levenshtein;
import uk.ac.shef.wit.simmetrics.similaritymetrics.QGramsDistance;

/**
 * Used for parsing information from anime filenames
 */

public enum AotInfoParser {
    /**
     * Title data is loaded from H2Manager once, in the constructor, so titles added to the
     * database later are not seen.
     */
    INSTANCE;

    private ThreadPoolExecutor threadPool;
    private CountDownLatch latch;
    private ArrayList<HashMap> scanned; //when counting the finished computed values, what to hold them in

    /**
     * Flattened titles of ID_LIST, in the same order; matchTitle returns indexes into this array.
     */
    private String[] TITLE_LIST;
    private ArrayList<HashMap> ID_LIST;
    //titles with their id's so I can match them directly

    private final String[] IGNORED_KEYWORDS = {
            "op",
            "ncop",
            "opening",
            "ed",
            "nced",
            "ending",
            "prev",
            "preview",
            "trailer",
            "intro",
            "introduction",
            "digest",
            "audio",
            "pv"
    };
    private final String[] VIDEO_FLAGS = {
            //flags to stand alone as they must not be part of titles or subgroup names
            "h\\s*264",
            "x264",
            "x\\s*264",
            "dvd",
            "dvd\\s*rip",
            "web",
            "web(\\s*rip)*",
            "tv(\\s*rip)*",
            "blu\\s*ray",
            "bd(\\s*rip)*",
            "hi10p",
            "\\d{1,2}\\s*bit",
            "\\d{3,4}\\s*p",
            "\\d{3,4}x\\d{3,4}"
    }; //returned inside an arraylist
    private final String[] AUDIO_FLAGS = {
            //flags to stand alone as they must not be part of titles or subgroup names
            "flac",
            "aac",
            "mp3",
            "vorbis",
            "ac3",
            "dts",
            "dts5 1",
            "5 1ch",
            "5 1",
            "dual\\s*audio"
    }; //returned inside an arraylist
    private final String[] STRIP_KEYWORDS = {
            //keywords to stand alone as they must not be part of titles or subgroup names
            "uncensored",
            "censored",
            "end",
            "final",
            "start",
            "rs2"
    }; //removed from the filename before parsing
    private final String[] KEYWORD_CONTAINERS = {
            //text inside any of these marks is taken out of the title and handled as flags
            "\\[(.*?)\\]",
            "\\((.*?)\\)",
            "\\{(.*?)\\}",
    };

    private String ignoredKeywordsRegex, videoFlagsRegex, audioFlagsRegex, stripKeywordsRegex, flagContainersRegex;

    private String ingoredKeywordsRegexString;

    private StringJoiner regexOrJoiner; //for dynamically making giant "or" regex patterns

    AotInfoParser() {
        // The pool is shut down at once so isScanning reports false until batchParseFilenames
        // installs a live pool.
        threadPool = new PausableThreadPoolExecutor(2, 2, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        threadPool.shutdown();
        regexOrJoiner = new StringJoiner("|");
        scanned = new ArrayList<>();
        for (String keyword : IGNORED_KEYWORDS) {
            // Needs whitespace before the keyword and allows a number and version after it, e.g. "
            // ncop2 v3" or " ed" at the end. A keyword at the very start of the name does not
            // match.
            String regex = "\\s+" + keyword + "\\d*\\s*((v\\w*\\s*\\d+(\\s+|$))|(\\s+|$))";
            regexOrJoiner.add(regex);
        }
        ignoredKeywordsRegex = regexOrJoiner.toString();
        regexOrJoiner = new StringJoiner("|");
        for (String flag : VIDEO_FLAGS) {
            // The lookarounds stop a flag matching inside a longer word, e.g. "web" inside
            // "website".
            String regex = "(?<!\\w)" + flag + "(?!\\w)";
            regexOrJoiner.add(regex);
        }
        videoFlagsRegex = regexOrJoiner.toString();
        regexOrJoiner = new StringJoiner("|");
        for (String flag : AUDIO_FLAGS) {
            String regex = "(?<!\\w)" + flag + "(?!\\w)";
            regexOrJoiner.add(regex);
        }
        audioFlagsRegex = regexOrJoiner.toString();
        regexOrJoiner = new StringJoiner("|");
        for (String keyword : STRIP_KEYWORDS) {
            String regex = "(?<!\\w)" + keyword + "(?!\\w)";
            regexOrJoiner.add(regex);
        }
        // Removes version tags such as " v2", "ver 3" or the "v2" in "05v2"; the lookbehind lets
        // the tag follow a digit directly.
        regexOrJoiner.add("(^|\\s+|(?<=\\d))(v|ver|version)\\d*\\s*((\\s*\\d+(\\s+|$))|(\\d+(\\s+|$)))"); //handle seperately as both behind and in front have different rules
        stripKeywordsRegex = regexOrJoiner.toString();
        regexOrJoiner = new StringJoiner("|");
        for (String keyword : KEYWORD_CONTAINERS) {
            regexOrJoiner.add(keyword);
        }
        flagContainersRegex = regexOrJoiner.toString();
        ID_LIST = H2Manager.INSTANCE.getAllTitles();
        ArrayList<String> allTitles = new ArrayList<String>();
        for (HashMap hm : ID_LIST) {
            allTitles.addAll(Arrays.asList((String[]) hm.get("titles")));
        }
        TITLE_LIST = allTitles.toArray(new String[allTitles.size()]);
    }

    public HashMap parseFilename(String filename) {
        int zenbuID = -1;
        ArrayList<Integer> episodes = new ArrayList<>(); //for multiple episodes
        ArrayList<String> flags = new ArrayList<>();
        ArrayList<String> videoFlags = new ArrayList<>();
        ArrayList<String> audioFlags = new ArrayList<>();
        ArrayList<String> remainderFlags = new ArrayList<>();
        String crc32 = "";
        String subgroup = "";
        String edited = filename.toLowerCase(); //make evereything lowercase to make things simpler
        StringJoiner subgroupJoiner = new StringJoiner(" & ");
        // Precondition: the filename contains a '.', otherwise lastIndexOf gives -1 and substring
        // throws.
        edited = edited.substring(0, edited.lastIndexOf(".")); //removing the extension
        // Full-width brackets become square brackets so the container regex picks up their
        // contents.
        edited = edited.replaceAll("【", "\\[");
        edited = edited.replaceAll("】", "\\]");
        edited = edited.replaceAll("(?!(?<=\\d)-\\d)[^a-zA-Z0-9!?\\[\\]\\(\\)\\{\\}]", " "); //remove non alphanumeric characters except for brackets, question marks, exclamation marks and a dash between digits (an episode range)
        System.out.println(edited);

        //check to see if file is not something we want
        Matcher ignoredKeywordMatcher = Pattern.compile(ignoredKeywordsRegex).matcher(edited);
        if (ignoredKeywordMatcher.find()) {
            Log.info(filename + " - contains an ignored keyword, skipping");
            return finishNotFound();
        }

        //remove keywords that should just be ignored
        edited = edited.replaceAll(stripKeywordsRegex,"");

        //remove any flags and put them in the respective flag lists, including subgroups and random non-subgroup things included in flags
        Matcher flagContainerMatcher = Pattern.compile(flagContainersRegex).matcher(edited);
        // Each container alternative has its own group; only the group of the alternative that
        // matched is non-null.
        while (flagContainerMatcher.find()) {
            for (int i = 1; i <= flagContainerMatcher.groupCount(); i++) {
                if (flagContainerMatcher.group(i) != null) {
                    String flag = flagContainerMatcher.group(i);
                    flag = flag.replaceAll("_", " ");
                    flags.add(flag);
                }
            }
        }
        edited = edited.replaceAll(flagContainersRegex,"");
        // The uppercase prefix cannot occur in the lowercased text. It marks the leftover title
        // for the skip below and keeps it from passing the lowercase CRC32 test.
        flags.add("NO" + edited); //include leftover non-titleish flags at start of filename, prepend "NO" so it can be found
        for (String flag : flags) {
            flag = flag.trim();
            String remaining = flag;
            //remove all video flags from flags and put in own video flags
            Matcher videoFlagMatcher = Pattern.compile(videoFlagsRegex).matcher(flag);
            while (videoFlagMatcher.find()) {
                videoFlags.add(videoFlagMatcher.group());
                // Matcher offsets refer to the unmodified flag, so subtract the characters already
                // removed. For "1080p x264 aac", "1080p" goes first (difference 5), then "x264" at
                // 6..10 is cut at 1..5, leaving "  aac".
                int difference = flag.length() - remaining.length();
                remaining = remaining.substring(0, videoFlagMatcher.start() - difference) + remaining.substring(videoFlagMatcher.end() - difference, remaining.length());
            }
            // Reset so the audio offsets use the video-stripped string as their base.
            flag = remaining;
            //remove all audio flags from flags and put in own audio flags
            Matcher audioFlagMatcher = Pattern.compile(audioFlagsRegex).matcher(remaining);
            while (audioFlagMatcher.find()) {
                audioFlags.add(audioFlagMatcher.group());
                int difference = flag.length() - remaining.length();
                remaining = remaining.substring(0, audioFlagMatcher.start() - difference) + remaining.substring(audioFlagMatcher.end() - difference, remaining.length());
            }
            remaining = remaining.replaceAll("\\s+", " ");
            // Eight lowercase hex characters including a digit, e.g. "a1b2c3d4". A later match
            // overwrites an earlier one.
            if (remaining.length() == 8 && remaining.matches(".*\\d.*") && !remaining.matches(".*[^abcdef0-9].*")) { //if the cleanedup flag is 8 long and has at least 1 number and does not include letters other than abcdef
                //add to the final crc32 value as it certainly is crc32
                crc32 = remaining;
                continue;
            }
            if (flag.startsWith("NO")) {
                continue; //do not add this to the un-used flags list
            }
            remainderFlags.add(remaining);
        }
        //join the remaining parsed stuff based on title cases and shorten words that are less than x long (especially for acronyms)
        for (String sub : remainderFlags) {
            if (!sub.isEmpty()) {
                sub = StringUtils.strip(sub);
                System.out.println(sub);
                // Each word becomes its own " & " part: "horrible subs" gives "Horrible & Subs",
                // and words of three letters or fewer are uppercased, so "hs" gives "HS".
                for (String s : sub.split(" ")) {
                    if (!s.isEmpty()) {
                        if (s.length() <= 3) {
                            s = s.toUpperCase();
                        } else {
                            s = StringUtils.capitalize(s);
                        }
                        subgroupJoiner.add(s);
                    }
                }
            }
        }
        subgroup = subgroupJoiner.toString();
        edited = edited.replaceAll("\\s+", " "); //make all whitespaces single spaces
        edited = edited.trim(); //trim it so regex stuff still works for episode values
        Log.info(filename + " - title before parsing: " + edited);

        // Counts runs of up to three digits, so "1234" counts as two ("123" and "4").
        Matcher totalNumbersMatcher = Pattern.compile("\\d{1,3}").matcher(edited);
        int totalNumbers = 0;
        while (totalNumbersMatcher.find()) {
            totalNumbers++;
        }
        // With no numbers, a title match is accepted only for entries with at most one unit,
        // recorded as episode 1. Without a match, parsing falls through.
        if (totalNumbers == 0) {
            zenbuID = matchTitle(edited,false);
            if (zenbuID != -1) {
                if (H2Manager.INSTANCE.getTotalAnimeUnits(zenbuID) > 1) {
                    Log.info(filename + " - bad match when total numbers is 0");
                    return finishNotFound();
                } else {
                    Log.info(filename + " - good match when total numbers is 0");
                    episodes.add(1);
                    return finishedParsing(zenbuID,episodes,subgroup,videoFlags,audioFlags,crc32);
                }
            }
        }

        // "1-3" gives episodes 1, 2, 3. A start greater than the finish gives an empty list.
        Matcher episodeRangeMatcher = Pattern.compile("(^|\\s+)\\d+\\s*-\\s*\\d+(\\s+|$)").matcher(edited); //episode range such as 1-3
        if (episodeRangeMatcher.find()) {
            String range = episodeRangeMatcher.group().replaceAll("\\s+","");
            int start = Integer.parseInt(range.split("-")[0]);
            int finish = Integer.parseInt(range.split("-")[1]);
            for (int i = start; i < finish+1; i++) {
                episodes.add(i);
            }
            edited = edited.substring(0, episodeRangeMatcher.start()); //chop off the rest of the title after this
            Log.info(filename + " - found episode range");
            return finishedParsing(edited,episodes,subgroup,videoFlags,audioFlags,crc32);
        }
        if (totalNumbers == 1) { //a single number may be part of the title rather than an episode number
            // Matches only when further text follows the number, so a trailing "show 12" skips the
            // title attempt and becomes episode 12.
            Matcher numbersInTitleMatcher = Pattern.compile("\\d{1,3}(.*)[^\\d{1,3}]").matcher(edited);
            if (numbersInTitleMatcher.find()) {
                zenbuID = matchTitle(edited,false);
                if (zenbuID != -1) {
                    episodes.add(1);
                    Log.info(filename + " - number most likely part of titles");
                    return finishedParsing(zenbuID,episodes,subgroup,videoFlags,audioFlags,crc32);
                }
            }
            // find(0) restarts from the beginning, so this is the first and only number; the title
            // is cut before it.
            if (totalNumbersMatcher.find(0)) {
                episodes.add(Integer.parseInt(totalNumbersMatcher.group()));
                edited = edited.substring(0, totalNumbersMatcher.start());
                Log.info(filename + " - number not part of title, must be episode number");
                return finishedParsing(edited, episodes, subgroup, videoFlags, audioFlags, crc32);
            }
        }
        // The lookbehind accepts "ep 05", "ep05" or "episode 12" and keeps only the number.
        Matcher episodeTagMatcher = Pattern.compile("((?<=ep)|(?<=episode))\\s*\\d+(\\s+|$)").matcher(edited); //ep or episode infront of the number
        if (episodeTagMatcher.find()) {
            episodes.add(Integer.parseInt(StringUtils.strip(episodeTagMatcher.group())));
            edited = edited.substring(0, episodeTagMatcher.start()); //chop off the rest of the title after this
            Log.info(filename + " - found episode with tag hint");
            return finishedParsing(edited,episodes,subgroup,videoFlags,audioFlags,crc32);
        }
        // For "show 2 05" the episode is 5 and the title is "show 2 ".
        if (totalNumbers > 1) { //when there are multiple other numbers with no hint at them, choose the second one
            totalNumbersMatcher.reset();
            totalNumbersMatcher.find();
            totalNumbersMatcher.find(); //now on the second match
            episodes.add(Integer.parseInt(totalNumbersMatcher.group()));
            edited = edited.substring(0, totalNumbersMatcher.start());
            Log.info(filename + " - 2 or more numbers, resorting to second number");
            return finishedParsing(edited,episodes,subgroup,videoFlags,audioFlags,crc32);
        }
        // Whitespace is required before "ova", so a name that starts with it does not match here.
        Matcher ovaMatcher = Pattern.compile("\\s+ova(\\s+|$)").matcher(edited); //"ova" only as a standalone word
        if (ovaMatcher.find()) {
            episodes.add(1);
            Log.info(filename + " - found OVA");
            return finishedParsing(edited,episodes,subgroup,videoFlags,audioFlags,crc32);
        }
        Matcher romanNumeralsMatcher = Pattern.compile("(^|\\s+)(m{0,4}(cm|cd|d?c{0,3})(xc|xl|l?x{0,3})(ix|iv|v?i{0,3}))(\\s+|$)").matcher(edited);
        if (romanNumeralsMatcher.find()) {
            romanNumeralsMatcher.reset(); //to make sure it actually finds the first appropiate match
            while (romanNumeralsMatcher.find()) {
                System.out.println(romanNumeralsMatcher.group());
                if (!romanNumeralsMatcher.group(2).isEmpty()) {
                    episodes.add(romanToArabic(romanNumeralsMatcher.group().replaceAll("\\s+", "")));
                    Log.info(filename + " - found roman numerals");
                    break;
                }
            }
            if (episodes.isEmpty()) {
                return finishNotFound();
            }
            edited = edited.substring(0, romanNumeralsMatcher.start());
            return finishedParsing(edited,episodes,subgroup,videoFlags,audioFlags,crc32);
        }

        return finishNotFound();
    }

    private int matchTitle(String query, boolean fullMatch) {
        Levenshtein ls = new Levenshtein();
        float highestScore = 0;
        int index = 0;
        int highestIndex = 0;
        // Scores line up with TITLE_LIST. A strict > keeps the first of equal scores.
        for (float f : ls.batchCompareSet(TITLE_LIST, query)) {
            if (f > highestScore) {
                highestScore = f;
                highestIndex = index;
            }
            index++;
        }
        // A Levenshtein score of 0.8 or more is accepted directly. Below it, only fullMatch
        // callers try the combined metrics.
        if (highestScore < 0.8) {
            //value was not great so combine jaro, jaro-winkler and qgram
            if (fullMatch) {
                Jaro j = new Jaro();
                JaroWinkler jw = new JaroWinkler();
                QGramsDistance qg = new QGramsDistance();
                float[] a = j.batchCompareSet(TITLE_LIST, query.toLowerCase());
                float[] b = jw.batchCompareSet(TITLE_LIST, query.toLowerCase());
                float[] c = qg.batchCompareSet(TITLE_LIST,query.toLowerCase());
                float ax = 0, bx = 0, cx = 0;
                int chosena = 0, chosenb = 0, chosenc = 0, chosen = 0;
                for (int i = 0; i < a.length; i++) {
                    if (a[i] > ax) {
                        ax = a[i];
                        chosena = i;
                    }
                    if (b[i] > bx) {
                        bx = b[i];
                        chosenb = i;
                    }
                    if (c[i] > cx) {
                        cx = c[i];
                        chosenc = i;
                    }
                }
                // Metrics that pick the same index pool their scores. For a=0.7@3, b=0.75@3 and
                // c=0.4@8 the sum 1.85 passes, ax becomes 1.45 and index 3 wins. Without a strict
                // maximum, nothing is found.
                if (ax+bx+cx > 1.5) { //combined score must be pretty high
                    if (chosena == chosenb) {
                        if (chosena == chosenc) { //double check that if two indicies are the same that all 3 have same index for best indicies
                            ax = ax + bx + cx;
                            bx = 0;
                            cx = 0;
                        } else {
                            ax = ax + bx;
                            bx = 0;
                        }
                    } else if (chosena == chosenc) {
                        ax = ax + cx;
                        cx = 0;
                    } else if (chosenb == chosenc) {
                        bx = bx + cx;
                        cx = 0;
                    }
                    if (ax > bx && ax > cx) {
                        chosen = chosena;
                    } else if (bx > ax && bx > cx) {
                        chosen = chosenb;
                    } else if (cx > ax && cx > bx) {
                        chosen = chosenc;
                    } else {
                        return -1;
                    }
                } else {
                    return -1;
                }
                System.out.println(TITLE_LIST[chosen]);
                return getZenbuID(chosen);
            }
            return -1;
        } else {
           return getZenbuID(highestIndex);
        }
    }

    //converts lowercase roman numerals to their integer value
    private int romanToArabic(String number) {
        if (number == null || number.isEmpty()) {
            return 0;
        } else {
            if (number.startsWith("m")) {
                return 1000 + romanToArabic(number.substring(1));
            }
            if (number.startsWith("cm")) {
                return 900 + romanToArabic(number.substring(2));
            }
            if (number.startsWith("d")) {
                return 500 + romanToArabic(number.substring(1));
            }
            if (number.startsWith("cd")) {
                return 400 + romanToArabic(number.substring(2));
            }
            if (number.startsWith("c")) {
                return 100 + romanToArabic(number.substring(1));
            }
            if (number.startsWith("xc")) {
                return 90 + romanToArabic(number.substring(2));
            }
            if (number.startsWith("l")) {
                return 50 + romanToArabic(number.substring(1));
            }
            if (number.startsWith("xl")) {
                return 40 + romanToArabic(number.substring(2));
            }
            if (number.startsWith("x")) {
                return 10 + romanToArabic(number.substring(1));
            }
            if (number.startsWith("ix")) {
                return 9 + romanToArabic(number.substring(2));
            }
            if (number.startsWith("v")) {
                return 5 + romanToArabic(number.substring(1));
            }
            if (number.startsWith("iv")) {
                return 4 + romanToArabic(number.substring(2));
            }
            if (number.startsWith("i")) {
                return 1 + romanToArabic(number.substring(1));
            } else {
                //shouldn't happen
                return -1;
            }
        }
    }

    /**
     * Maps an index back by string equality, so a normalised title shared by several entries
     * always resolves to the first one.
     */
    private int getZenbuID(int index) {
        String query = TITLE_LIST[index];
        for (HashMap hm : ID_LIST) {
            for (String s : (String[]) hm.get("titles")) {
                if (query.equals(s)) {
                    return (Integer) hm.get("zenbuID");
                }
            }
        }
        return -1;
    }

    public HashMap finishedParsing(int zenbuID, ArrayList<Integer> episodes, String subgroup, ArrayList<String> videoFlags, ArrayList<String> audioFlags, String crc32) {
        HashMap hm = new HashMap();
        hm.put("zenbuID",zenbuID);
        hm.put("episodes",episodes);
        hm.put("subgroup",subgroup);
        hm.put("videoFlags",videoFlags);
        hm.put("audioFlags",audioFlags);
        hm.put("crc32",crc32);
        return hm;
    }

    /**
     * The ID comes from a fuzzy match and may be -1; "notFound" is never set on this path.
     */
    public HashMap finishedParsing(String edited, ArrayList<Integer> episodes, String subgroup, ArrayList<String> videoFlags, ArrayList<String> audioFlags, String crc32){
        HashMap hm = new HashMap();
        edited = edited.replaceAll("(\\s+)(ep|episode)(\\s+|$)", ""); //remove all ep or episode keywords so they do not interfere with titles
        edited = edited.replaceAll("[^a-zA-Z0-9?!]","");
        System.out.println(edited);
        hm.put("zenbuID", matchTitle(edited,true));
        hm.put("episodes",episodes);
        hm.put("subgroup",subgroup);
        hm.put("videoFlags",videoFlags);
        hm.put("audioFlags",audioFlags);
        hm.put("crc32",crc32);
        return hm;
    }

    /**
     * Holds only "notFound", so callers must check it before reading any other key.
     */
    public HashMap finishNotFound() {
        HashMap hm = new HashMap();
        hm.put("notFound",true);
        return hm;
    }

    public ArrayList<HashMap> batchParseFilenames(List<String> filenames) {
        // Not reentrant: every call clears and returns the same list, so results from an earlier
        // call are lost.
        scanned.clear(); //this gets reused but only one at a time, so must clear it firstly each time
        threadPool = new ThreadPoolExecutor(2, 2, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        // Each task must call countdown exactly once, or await never returns. An empty list
        // returns immediately.
        latch = new CountDownLatch(filenames.size());
        for (String filename : filenames) {
            threadPool.execute(new AotMatcherRunnable(filename));
        }
        threadPool.shutdown();
        try {
            latch.await(); //wait until every filename has been parsed
        } catch (InterruptedException e) {
            Log.error("Batch filenames parsers interrupted when wating to complete",e);
        }
        return scanned;
    }

    public boolean isScanning() {
        return !threadPool.isTerminated();
    }

    public synchronized void countdown(HashMap hm) { //called by each individual batch episode parser so that it can close after all of them are finished
        // Results arrive in completion order, not in the order of the input filenames.
        scanned.add(hm);
        latch.countDown();
    }
}
