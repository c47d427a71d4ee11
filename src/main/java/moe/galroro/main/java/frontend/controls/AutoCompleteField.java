package moe.galroro.main.java.frontend.controls;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.apache.commons.lang3.StringUtils;

/**
 * A text field that, as the user types, offers in a drop-down the items that contain the typed
 * text, ignoring case. Choosing one puts that exact item in the field.
 */
public class AutoCompleteField {

    private TextField field = new TextField();
    private ContextMenu suggestions = new ContextMenu();
    private List<String> items = new ArrayList<>();

    public AutoCompleteField() {
        // While the suggestions show, they get the keys first; a space belongs to the typed title
        // and must not choose the highlighted suggestion.
        suggestions.addEventFilter(KeyEvent.KEY_PRESSED, evt -> {
            if (evt.getCode() == KeyCode.SPACE) {
                evt.consume();
            }
        });
        field.textProperty().addListener((observable, oldText, text) -> {
            suggestions.getItems().clear();
            // An exact item means the choice is made, so nothing more is offered.
            if (!text.isEmpty() && !items.contains(text)) {
                for (String item : items) {
                    if (StringUtils.containsIgnoreCase(item, text)) {
                        MenuItem menuItem = new MenuItem(item);
                        menuItem.setMnemonicParsing(false);
                        menuItem.setOnAction(evt -> {
                            field.setText(item);
                            field.end();
                        });
                        suggestions.getItems().add(menuItem);
                    }
                }
            }
            if (suggestions.getItems().isEmpty()) {
                suggestions.hide();
            } else if (!suggestions.isShowing()) {
                suggestions.show(field, Side.BOTTOM, 0, 0);
            }
        });
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public void setPromptText(String text) {
        field.setPromptText(text);
    }

    public Node getRoot() {
        return field;
    }

    public String getText() {
        return field.getText();
    }
}
