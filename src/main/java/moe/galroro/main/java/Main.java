package moe.galroro.main.java;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.stage.Stage;

import moe.galroro.main.java.frontend.Home;

/**
 * Starts the program: shows the Home layout in the primary stage, which is kept for dialogs.
 */
public class Main extends Application {

    private static Stage stage;

    @Override
    public void start(Stage primaryStage) {
        stage = primaryStage;
        primaryStage.setScene(new Scene(Home.INSTANCE.getRoot()));
        primaryStage.show();
    }

    public static Stage getStage() {
        return stage;
    }

    public static void main(String[] args) {
        launch(args);
    }
}
