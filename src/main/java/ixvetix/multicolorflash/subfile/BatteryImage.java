/*
 * A plain ImageView subclass whose one constructor takes attributes, so layout XML can build it.
 */
package ixvetix.multicolorflash.subfile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BatteryImage extends ImageView {
    public BatteryImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
