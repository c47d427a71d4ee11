/*
 * Queues files and, when asked, starts one background thread that passes each queued file name to
 * AotInfoParser. For each name it logs either the matched anime title with its episodes or that
 * nothing matched. The scan thread reads filesToScan by index and checks its size on every pass.
 */
package moe.galroro.main.java.backend.filesystem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import moe.galroro.main.java.backend.database.H2Manager;
import moe.galroro.main.java.backend.logging.Log;
import moe.galroro.main.java.backend.recognition.aot.AotInfoParser;

public enum FileManager {
    INSTANCE;

    private ArrayList<File> filesToScan = new ArrayList<>();
    private Thread scanThread;
    private Object sentinel = new Object();
    private boolean scanPaused;

    public void addFileToScan(File file) {
        filesToScan.add(file);
    }

    /**
     * Parses the name of each queued file on the scan thread and logs what it matched.
     */
    public void startScan() {
        scanThread = new Thread(() -> {
            for (int i = 0; i < filesToScan.size(); i++) {
                String name = filesToScan.get(i).getName();
                HashMap hm = AotInfoParser.INSTANCE.parseFilename(name);
                // A not-found result has no "zenbuID" key, so the containsKey test must come
                // first; otherwise unboxing the missing value would throw NullPointerException.
                if (hm.containsKey("notFound") || (Integer) hm.get("zenbuID") == -1) {
                    Log.info(name + " - matched nothing");
                } else {
                    Log.info(name + " - matched " + H2Manager.INSTANCE.getAnimeTitle((Integer) hm.get("zenbuID")) + " episodes " + hm.get("episodes"));
                }
            }
        });
        scanThread.start();
    }
}
