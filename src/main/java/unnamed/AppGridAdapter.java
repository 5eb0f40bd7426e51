package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import ixvetix.multicolorflash.R;

/**
 * The promoted-apps grid: each cell shows an app's name and the image from its url. Each image is
 * fetched once, off the UI thread; the placeholder shows until it arrives, and for good when it
 * cannot be loaded. The click on a cell is left to the grid's own listener.
 */
public class AppGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> images;
    private final List<String> names;
    // A url maps to null while its image is loading or after it failed. Used on the UI thread only.
    private final HashMap<String, Bitmap> loaded = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AppGridAdapter(Context context, List<String> urls, List<String> images, List<String> names) {
        this.context = context;
        this.images = images;
        this.names = names;
    }

    @Override
    public int getCount() {
        // The count comes from names, so images must be at least as long as names.
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.app_grid_item, parent, false);
        }
        ((TextView) view.findViewById(R.id.cell_name)).setText(names.get(position));
        final String src = images.get(position);
        // Putting null first marks the url as in flight, so later getView calls for it start no
        // second thread.
        if (!loaded.containsKey(src)) {
            loaded.put(src, null);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    try (InputStream in = new URL(src).openStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        // A failed or undecodable image is never posted. Its url stays mapped to
                        // null, so it is never retried and keeps the placeholder.
                        e.printStackTrace();
                    }
                    final Bitmap got = bitmap;
                    if (got != null) {
                        // The map is not synchronized, so it is written only here, on the main
                        // looper, never from the loader thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loaded.put(src, got);
                                // The redraw makes each visible cell call getView again, and cells
                                // with this url then find the bitmap.
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            }).start();
        }
        ImageView image = view.findViewById(R.id.cell_image);
        Bitmap bitmap = loaded.get(src);
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else {
            image.setImageResource(R.drawable.app_placeholder);
        }
        return view;
    }
}
