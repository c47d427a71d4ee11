/*
 * Lets the user find a single episode file by series title and episode number inside a chosen
 * folder. The directory button stores a folder, and the search button starts a thread that
 * resolves the title to a database ID, gathers every title known for that ID, and has
 * JitInfoParser rate each video file name in the folder. The file with the highest rating that
 * contains the requested episode is shown as the only row of the list. A folder must be chosen
 * before searching, otherwise the search does nothing.
 */
package moe.galroro.main.java.frontend.components.views.jit;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;

import moe.galroro.main.java.Main;
import moe.galroro.main.java.backend.database.H2Manager;
import moe.galroro.main.java.backend.recognition.jit.JitInfoParser;
import moe.galroro.main.java.frontend.controls.AutoCompleteField;

import org.apache.commons.io.FileUtils;

public enum JitView {
    INSTANCE;

    private VBox root;
    /**
     * Holds at most one row: the file name picked by the last search.
     */
    private ListView list = new ListView();

    private HBox inputBox;
    private AutoCompleteField autoCompleteField = new AutoCompleteField();
    private TextField episodeField;
    private Button searchButton;
    private Button directoryButton;
    private File chosenDirectory;

    JitView() {
        autoCompleteField.setItems(H2Manager.INSTANCE.getAllAnimeTitles());
        autoCompleteField.setPromptText("Series title");
        // Only accepts digits
        episodeField = new TextField() {
            @Override
            public void replaceText(int start, int end, String text) {
                if (text.matches("[0-9]*")) {
                    super.replaceText(start, end, text);
                }
            }

            @Override
            public void replaceSelection(String text) {
                if (text.matches("[0-9]*")) {
                    super.replaceSelection(text);
                }
            }
        };

        episodeField.setMaxWidth(50);
        episodeField.setPromptText("Ep.");

        directoryButton = new Button("Directory");
        directoryButton.setOnAction(evt -> {
            // Stays null if the dialog is cancelled, and the search thread then skips its work.
            chosenDirectory = new DirectoryChooser().showDialog(Main.getStage());
        });

        searchButton = new Button("Search");
        searchButton.setOnAction(evt -> {
            list.getItems().clear();
            new Thread() {
                @Override
                public void run() {
                    if (chosenDirectory != null) {
                        // The typed title is turned into a database ID, and every title stored for
                        // that ID is passed to the parser along with the series' total unit count.
                        int zenbuID = H2Manager.INSTANCE.getAnimeZenbuID(autoCompleteField.getText());
                        ArrayList<String> titleList = H2Manager.INSTANCE.getAllAnimeTitlesForZenbuID(zenbuID);
                        String[] titles = titleList.toArray(new String[titleList.size()]);
                        // The episode field must not be empty here: parseInt of an empty string
                        // throws, which ends the thread before the list is updated.
                        int episode = Integer.parseInt(episodeField.getText());
                        ArrayList<HashMap> scanned = JitInfoParser.INSTANCE.batchParseFilenames(
                                FileUtils.listFiles(chosenDirectory, new String[]{"mkv", "mp4", "avi"}, true).
                                stream().map(file -> file.getName()).
                                collect(Collectors.toList()), titles, H2Manager.INSTANCE.getTotalAnimeUnits(zenbuID));

                        // Pick the highest rated file containing the requested episode
                        double rating = 0;
                        String filename = "";
                        // Starting from rating 0 keeps only files rated strictly above zero, and
                        // ties keep the earlier file; with ratings 0.4 and 0.9 both holding the
                        // episode, 0.9 wins.
                        for (HashMap hm : scanned) {
                            // contains compares by equals against a boxed Integer, so a match
                            // needs the episode list to hold Integer values.
                            if (((ArrayList) hm.get("episodes")).contains(episode)) {
                                if ((Double) hm.get("rating") > rating) {
                                    rating = (Double) hm.get("rating");
                                    filename = (String) hm.get("filename");
                                }
                            }
                        }

                        // A final copy is needed because the lambdas below cannot capture
                        // filename, which the loop reassigns.
                        String f = filename;
                        // The clear runs before the add on the JavaFX thread; when nothing
                        // matched, the row added is the empty string.
                        Platform.runLater(() -> list.getItems().clear());
                        Platform.runLater(() -> list.getItems().add(f));
                    }
                }
            }.start();
        });

        inputBox = new HBox();
        inputBox.setSpacing(10);
        inputBox.getChildren().addAll(directoryButton, autoCompleteField.getRoot(), episodeField, searchButton);
        HBox.setHgrow(autoCompleteField.getRoot(), Priority.ALWAYS);

        root = new VBox();
        root.getChildren().addAll(list, inputBox);
        root.setSpacing(10);
        VBox.setVgrow(list, Priority.ALWAYS);
    }

    public Pane getRoot() {
        return root;
    }

}
