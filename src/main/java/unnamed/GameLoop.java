package unnamed;

import ixvetix.multicolorflash.discolight.Game;

/**
 * Drives a Game on its own daemon thread: threadFirstProcess once, then handler about sixty times
 * a second while running; frameRate holds the measured frames per second.
 */
public class GameLoop implements Runnable {

    public volatile boolean running = true;
    public volatile double frameRate = 0;
    private final Game game;

    public GameLoop(Game game) {
        this.game = game;
        // The thread is a daemon, so the loop never keeps the process alive.
        Thread thread = new Thread(this, "GameLoop");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        // 1000000000 / 60 = 16666666 ns per frame, after integer division.
        final long frameNanos = 1000000000L / 60;
        game.threadFirstProcess();
        long last = System.nanoTime();
        while (true) {
            // While not running the loop keeps ticking at frame pace and only skips handler.
            if (running) {
                game.handler();
            }
            long wait = last + frameNanos - System.nanoTime();
            if (wait > 0) {
                try {
                    // Splits the wait into millis and 0 to 999999 nanos: a 16.5 ms wait becomes
                    // (16, 500000).
                    Thread.sleep(wait / 1000000, (int) (wait % 1000000));
                } catch (InterruptedException e) {
                    // An interrupt ends the loop for good.
                    return;
                }
            }
            long now = System.nanoTime();
            // Measured across the whole iteration, handler included: a 20 ms frame reads 50.
            frameRate = 1000000000.0 / (now - last);
            last = now;
        }
    }
}
