/*
 * Builds the main window as a singleton layout: a left-hand panel with two toggle buttons and help
 * text, and a center area that shows either the AoT or the JiT view. Each button's action rewrites
 * the panel's heading, description and how-to text and swaps the center node. The center nodes
 * come from the AotView and JitView singletons, so switching modes reuses the same view objects
 * rather than rebuilding them. Callers only need getRoot() to place the layout in a scene.
 */
package moe.galroro.main.java.frontend;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import moe.galroro.main.java.frontend.components.views.aot.AotView;
import moe.galroro.main.java.frontend.components.views.jit.JitView;

/**
 * As an enum with one constant, the constructor runs once, the first time Home.INSTANCE is
 * touched, so the whole layout exists only once.
 */
public enum Home {
    INSTANCE;

    private BorderPane root;
    private VBox sideBox;
    private ToggleButton aotButton;
    private ToggleButton jitButton;
    private ToggleGroup buttonGroup;
    private HBox buttonBox;
    private Label typeLabel;
    private Text descText;
    private Label howToLabel;
    private Text howToText;

    /**
     * The button handlers below refer to typeLabel, descText, howToText and root before those
     * fields are assigned; this works because the lambdas read the fields only when clicked, after
     * the constructor has finished.
     */
    Home() {

        aotButton = new ToggleButton("AoT");
        // Sets the AoT texts and puts AotView's root in the center; because AotView is a singleton
        // the same table node returns each time, so its rows are kept when switching back from
        // JiT.
        aotButton.setOnAction(evt -> {
            typeLabel.setText("Ahead-of-Time");
            descText.setText("Ahead-of-Time recognition is when your files are pre-scanned and matched against the database.\n\n" +
                                     "This is Zenbu's preferred way of managing your files as it is more accurate and doesn't require any nonsense such as format strings or custom titles.\n\n" +
                                     "In Zenbu if a file has been matched wrong, you can simply right click it and correct it, Zenbu will remember your corrections.\n\n" +
                                     "Scrobbling will also work 100% because the files have been already matched, so when you open a episode, Zenbu just simply checks if that file exists in the database.");
            howToText.setText("1. Simply drag and drop files and folders onto the table\n" +
                                      "2. See if Zenbu has matched them correctyl\n" +
                                      "3. In Zenbu if it hasn't then you can easily right click and correct");
            root.setCenter(AotView.INSTANCE.getRoot());
        });
        jitButton = new ToggleButton("JiT");
        // Mirrors the AoT handler for JiT; the first click here is also the first reference to
        // JitView.INSTANCE, so the JiT view is only built at that point.
        jitButton.setOnAction(evt -> {
            typeLabel.setText("Just-in-Time");
            descText.setText("Just-in-Time recognition is the method you are more familiar with if you have used applications such as Taiga or MALUpdater.\n\n" +
                                     "Unlike AoT, JiT requires no pre-scanning which can seem easier but has a few pitfalls. The big one is that if your file cannot be found by the JiT engine, you must write custom format strings, add extra titles and other annoying wizadry to help it (I'm certain you've ecountered the 'Search failed' or 'Could not find episode').\n\n" +
                                     "Feel free to enable to JiT engine if prefer it, however I highly recommend that you slowly transition to the AoT method as that is the one mainly supported by Zenbu");
            howToText.setText("1. Choose the root directory with the 'Directory' button\n" +
                                      "2. Type the title of the series\n" +
                                      "3. Type the episode number\n" +
                                      "4. Press 'Search' and see if Zenbu can find the file in the directory you just chose");
            root.setCenter(JitView.INSTANCE.getRoot());
        });

        buttonBox = new HBox();
        buttonBox.setAlignment(Pos.CENTER);
        buttonBox.getChildren().addAll(aotButton, jitButton);
        buttonBox.setSpacing(10);

        // Grouping makes the two buttons mutually exclusive; preselecting AoT keeps the selected
        // button consistent with the AoT texts and center set below.
        buttonGroup = new ToggleGroup();
        buttonGroup.getToggles().addAll(aotButton, jitButton);
        buttonGroup.selectToggle(aotButton);

        typeLabel = new Label("Ahead-of-Time");

        descText = new Text();
        // A wrapping width of 380 keeps the text inside the side panel, whose minimum width is
        // 400.
        descText.setWrappingWidth(380);

        howToLabel = new Label("How to use");
        howToText = new Text();
        howToText.setWrappingWidth(380);

        // These start-up texts are the same strings the AoT handler sets, so a text change has to
        // be made in both places to keep the first screen and a later AoT click identical.
        descText.setText("Ahead-of-Time recognition is when your files are pre-scanned and matched against the database.\n\n" +
                                 "This is Zenbu's preferred way of managing your files as it is more accurate and doesn't require any nonsense such as format strings or custom titles.\n\n" +
                                 "In Zenbu if a file has been matched wrong, you can simply right click it and correct it, Zenbu will remember your corrections.\n\n" +
                                 "Scrobbling will also work 100% because the files have been already matched, so when you open a episode, Zenbu just simply checks if that file exists in the database.");
        howToText.setText("1. Simply drag and drop files and folders onto the table\n" +
                                  "2. See if Zenbu has matched them correctyl\n" +
                                  "3. In Zenbu if it hasn't then you can easily right click and correct");

        sideBox = new VBox();
        sideBox.setSpacing(30);
        sideBox.setPadding(new Insets(40, 0, 0, 0));
        sideBox.setMinWidth(400);
        sideBox.getChildren().addAll(buttonBox, typeLabel, descText, howToLabel, howToText);
        sideBox.setAlignment(Pos.TOP_CENTER);

        root = new BorderPane();
        // This is the first use of AotView.INSTANCE, which runs its constructor and builds the
        // table before the window is shown.
        root.setCenter(AotView.INSTANCE.getRoot());
        root.setLeft(sideBox);
        root.setPadding(new Insets(10));
        root.setPrefSize(1200, 600);
    }

    public Pane getRoot() {
        return root;
    }
}
