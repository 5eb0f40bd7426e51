package unnamed;

import ixvetix.multicolorflash.discolight.MainActivity;

/** Run on the UI thread: shows the activity's last read time in its clock text. */
public class ClockUpdateTask implements Runnable {

    private final MainActivity activity;

    public ClockUpdateTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // lastTime is read when the task runs, not when it is posted, so the text shows the latest
        // value.
        activity.watchText.setText(activity.lastTime);
    }
}
