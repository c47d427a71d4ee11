package moe.galroro.main.java.backend.filesystem;

import java.io.File;
import java.util.ArrayList;

/**
 * Files given to addFileToScan build up in insertion order; nothing here removes them.
 */
public enum FileManager {
    INSTANCE;

    private ArrayList<File> filesToScan = new ArrayList<>();
    private Thread scanThread;
    private Object sentinel = new Object();
    private boolean scanPaused;

    //TODO: the scan thread

    public void addFileToScan(File file) {
        filesToScan.add(file);
    }

    public void startScan() {

    }
}
