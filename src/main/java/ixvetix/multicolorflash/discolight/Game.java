/*
 * Links a GameLoop to the main activity through static fields shared by every instance. Each
 * constructor replaces gameLoop with a new loop bound to that instance. The static onPause and
 * onResume only flip the loop's running flag, so a Game must be built before either is called.
 * handler and threadFirstProcess forward to the activity's tick and onIdle.
 */
package ixvetix.multicolorflash.discolight;

import java.io.Serializable;

import unnamed.GameLoop;

public class Game implements Serializable {

    public static final long serialVersionUID = 226753582343036212L;
    public static MainActivity mainActivity = null;
    public static GameLoop gameLoop = null;

    /**
     * The no-arg constructor leaves mainActivity as an earlier instance set it, or null.
     */
    public Game() {
        gameLoop = new GameLoop(this);
    }

    public Game(MainActivity mainActivity) {
        Game.mainActivity = mainActivity;
        gameLoop = new GameLoop(this);
    }

    // stop the game loop
    public static void onPause() {
        gameLoop.running = false;
    }

    // restart the game loop
    public static void onResume() {
        gameLoop.running = true;
    }

    public double getFrameRate() {
        return gameLoop.frameRate;
    }

    public void handler() {
        mainActivity.tick();
    }

    public void threadFirstProcess() {
        mainActivity.onIdle();
    }

}
