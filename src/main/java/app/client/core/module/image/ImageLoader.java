package app.client.core.module.image;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;

/**
 * Loads images into views through Glide.
 */
public class ImageLoader {

    public static ImageLoader instance;

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    public void load(Context context, ImageView imageView, @DrawableRes int resId) {
        Glide.with(context).load(resId).into(imageView);
    }

    /**
     * Loads a URL for a view that lives as long as the given one, e.g. a list row.
     */
    public void load(View owner, ImageView imageView, String url, @DrawableRes int placeholder, @DrawableRes int error) {
        Glide.with(owner).load(url).placeholder(placeholder).error(error).into(imageView);
    }
}
