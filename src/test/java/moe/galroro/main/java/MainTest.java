/*
 * Drives the whole window on the JavaFX thread: it starts Main on a fresh Stage, checks that the
 * AoT view is centred first, switches to JiT through its toggle, then types into the series field
 * and checks the suggestions drawn from the sample titles. The assertions run inside
 * Platform.startup, so each outcome is carried back through a CompletableFuture that the test
 * thread waits on.
 */
package moe.galroro.main.java;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

import moe.galroro.main.java.frontend.components.views.aot.AotView;
import moe.galroro.main.java.frontend.components.views.jit.JitView;

/**
 * Starts the window as Main does and switches it to JiT; needs a display (xvfb-run where there is
 * none).
 */
class MainTest {

    @Test
    void startsOnAotSwitchesToJitAndSuggestsTitles() throws Exception {
        // assumeTrue reports the test as skipped, not failed.
        assumeTrue(System.getenv("DISPLAY") != null, "no display");
        TestTitles.load();
        CompletableFuture<Void> done = new CompletableFuture<>();
        Platform.startup(() -> {
            try {
                new Main().start(new Stage());
                BorderPane root = (BorderPane) Main.getStage().getScene().getRoot();
                assertSame(AotView.INSTANCE.getRoot(), root.getCenter());

                // The JiT button is found by its text among all toggle buttons, and orElseThrow
                // fails the test if no button has that text.
                root.lookupAll(".toggle-button").stream().map(ToggleButton.class::cast)
                        .filter(button -> button.getText().equals("JiT")).findFirst().orElseThrow().fire();
                assertSame(JitView.INSTANCE.getRoot(), root.getCenter());
                // A count of exactly one checks that the heading appears once in the scene, not
                // merely somewhere.
                assertEquals(1, root.lookupAll(".label").stream().filter(label -> ((Label) label).getText().equals("Just-in-Time")).count());

                TextField series = root.lookupAll(".text-field").stream().map(TextField.class::cast)
                        .filter(field -> "Series title".equals(field.getPromptText())).findFirst().orElseThrow();
                // GATE occurs, ignoring case, inside both Steins;Gate titles and is not itself an
                // item, so the field's listener fills and shows the menu.
                series.setText("GATE");
                // The ContextMenu is its own window, outside the scene graph, so its items are
                // reached through Window.getWindows().
                List<MenuItem> offered = Window.getWindows().stream().filter(ContextMenu.class::isInstance)
                        .flatMap(menu -> ((ContextMenu) menu).getItems().stream()).collect(Collectors.toList());
                // The order follows the list of items given to the field, because the listener
                // walks that list in order.
                assertEquals(List.of("Steins;Gate", "Steins;Gate 0"), offered.stream().map(MenuItem::getText).collect(Collectors.toList()));
                offered.get(0).fire();
                // Firing the item puts the exact title in the field, and since that text is now an
                // item, nothing more is offered.
                assertEquals("Steins;Gate", series.getText());
                done.complete(null);
            } catch (Throwable failure) {
                done.completeExceptionally(failure);
            }
        });
        // get rethrows a failure from the FX thread here, wrapped in ExecutionException, and the
        // timeout keeps a hung FX thread from blocking the run.
        done.get(60, TimeUnit.SECONDS);
    }
}
