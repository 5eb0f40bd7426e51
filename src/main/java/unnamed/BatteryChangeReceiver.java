/*
 * Turns each battery broadcast into a whole percentage and writes it into the percentage text of
 * the flash_options activity it was given.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import ixvetix.multicolorflash.activity.flash_options;

/** Shows the battery level, as a percentage of its scale, in flash_options' percentage text. */
public class BatteryChangeReceiver extends BroadcastReceiver {
    public final flash_options activity;

    public BatteryChangeReceiver(flash_options activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        // When the scale extra is missing it is taken as 100, so the level counts as a percentage
        // already.
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer division truncates: level 57 of scale 200 gives 5700 / 200 = 28%.
        activity.percentageText.setText(level * 100 / scale + "%");
    }
}
