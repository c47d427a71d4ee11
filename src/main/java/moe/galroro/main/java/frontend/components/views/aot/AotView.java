/*
 * Shows recognised video files in a table, filled by dragging files or folders onto it. A drop
 * starts a background thread that expands folders into their mkv, mp4 and avi files, passes the
 * bare file names to AotInfoParser, discards results marked "notFound", and adds display strings
 * built from each result and the database. The finished list then replaces the table contents on
 * the JavaFX thread. The table columns read fixed keys from each result map, so the parser output
 * and the keys added here have to line up.
 */
package moe.galroro.main.java.frontend.components.views.aot;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.MapValueFactory;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import moe.galroro.main.java.backend.database.H2Manager;
import moe.galroro.main.java.backend.recognition.aot.AotInfoParser;

import org.apache.commons.io.FileUtils;

public enum AotView {
    INSTANCE;

    private StackPane root;
    private TableView table;

    /**
     * Each column shows one entry of a row's HashMap; the header text is only a label, and the map
     * key is set in the constructor.
     */
    private TableColumn seriesColumn = new TableColumn("Series");
    private TableColumn episodeColumn = new TableColumn("Episode");
    private TableColumn subgroupColumn = new TableColumn("Subgroup");
    private TableColumn videoQualityColumn = new TableColumn("Video");
    private TableColumn audioQualityColumn = new TableColumn("Audio");
    private TableColumn crc32Column = new TableColumn("CRC32");

    AotView() {
        // These keys must match the row maps: "subgroup" and "crc32" are read straight from the
        // parser's result, while "series", "episode", "video" and "audio" are added in the drop
        // handler.
        seriesColumn.setCellValueFactory(new MapValueFactory("series"));
        episodeColumn.setCellValueFactory(new MapValueFactory("episode"));
        subgroupColumn.setCellValueFactory(new MapValueFactory("subgroup"));
        videoQualityColumn.setCellValueFactory(new MapValueFactory("video"));
        audioQualityColumn.setCellValueFactory(new MapValueFactory("audio"));
        crc32Column.setCellValueFactory(new MapValueFactory("crc32"));

        table = new TableView();
        table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        table.getColumns().addAll(seriesColumn, episodeColumn, subgroupColumn, videoQualityColumn, audioQualityColumn, crc32Column);

        root = new StackPane();
        root.getChildren().addAll(table);

        // Only a drag that carries files is accepted; any other drag gets no transfer mode, so it
        // cannot be dropped here.
        root.setOnDragOver(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent eh) {
                if (eh.getDragboard().hasFiles()) {
                    eh.acceptTransferModes(TransferMode.ANY);
                } else {
                    eh.consume();
                }
            }
        });
        root.setOnDragDropped(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent eh) {
                Dragboard db = eh.getDragboard();
                if (db.hasFiles()) {
                    List<File> files = db.getFiles();
                    // Parsing and database lookups run on a separate thread so the JavaFX thread
                    // stays free while many files are processed.
                    new Thread() {
                        @Override
                        public void run() {

                            // Directories are expanded recursively into their video files
                            ArrayList<File> allFiles = new ArrayList<>();
                            for (File f : files) {
                                if (f.isDirectory()) {
                                    // Only folders are searched recursively with the extension
                                    // filter; a file dropped directly is added whatever its
                                    // extension.
                                    allFiles.addAll(FileUtils.listFiles(f, new String[]{"mkv", "mp4", "avi"}, true));
                                } else {
                                    allFiles.add(f);
                                }
                            }
                            // Only file names, not paths, go to the parser, so recognition depends
                            // on the name alone.
                            ArrayList<HashMap> scanned = AotInfoParser.INSTANCE.batchParseFilenames(
                                    allFiles.stream().map(file -> file.getName()).collect(Collectors.toList()));
                            // Drop files that could not be matched
                            for (int i = 0; i < scanned.size(); i++) {
                                HashMap hm = scanned.get(i);
                                if (hm.containsKey("notFound")) {
                                    scanned.remove(hm);
                                    // Stepping i back after a removal keeps the next map from
                                    // being skipped: with [A(notFound), B], A is removed at i = 0,
                                    // i becomes -1, the loop raises it to 0 and B is checked.
                                    i--;
                                }
                            }

                            scanned.forEach(hm -> {
                                hm.put("series", H2Manager.INSTANCE.getAnimeTitle((Integer) hm.get("zenbuID")));
                                // Episode numbers are joined into one string, so a list of 3 and 4
                                // shows as "3, 4"; the video and audio flags are joined the same
                                // way.
                                hm.put("episode", ((ArrayList<Object>) hm.get("episodes")).stream().map(String::valueOf).collect(Collectors.joining(", ")));
                                hm.put("video", ((ArrayList) hm.get("videoFlags")).stream().collect(Collectors.joining(", ")));
                                hm.put("audio", ((ArrayList) hm.get("audioFlags")).stream().collect(Collectors.joining(", ")));
                            });

                            // The two runLater tasks run in order on the JavaFX thread, so each
                            // drop clears the old rows first and the table shows only the latest
                            // drop.
                            Platform.runLater(() -> table.getItems().clear());
                            Platform.runLater(() -> table.getItems().addAll(scanned));
                        }
                    }.start();
                }
            }
        });
    }

    public Pane getRoot() {
        return root;
    }

}
