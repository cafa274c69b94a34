/*
 * Loads remote images into ImageViews with Glide, after isContextAlive confirms that the given
 * context can still host a load. The three loaders differ in what they show. loadMovieImage uses a
 * fixed loading placeholder and a gray error colour. loadImage uses only an error drawable chosen
 * by the caller. loadImageWithFallback retries with a poster URL before showing the error
 * drawable.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.fun.tv.go.south.R;

/**
 * GlideImageUtil
 */
public class GlideImageUtil {

    /**
     * 检查 context 的生命周期
     * @param context 生命周期拥有者
     */
    public static boolean isContextAlive(Context context){
        // Null is never alive. An Activity counts as alive until it is finishing or destroyed. Any
        // other Context, such as the application context, counts as alive.
        if (context == null) return false;

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isDestroyed() && !activity.isFinishing();
        }
        return true;
    }

    /**
     * 加载电影详情封面图
     */
    public static void loadMovieImage(Context context, ImageView imageView, String url) {
        // Skipping the load for a dead Activity matters, because Glide.with refuses a destroyed
        // Activity.
        if (isContextAlive(context)) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.default_movie_info_bg)
                    .error(R.color.color_gray);
            Glide.with(context).load(url).apply(options).into(imageView);
        }
    }

    /**
     * 加载图片
     */
    public static void loadImage(Context context, ImageView imageView, String url, int placeholderResId) {
        if (isContextAlive(context)) {
            RequestOptions options = new RequestOptions()
                    .error(placeholderResId);
            Glide.with(context).load(url).apply(options).into(imageView);
        }
    }

    /**
     * 加载图片，附带以 poster 地址替换 fanart 的备用请求
     */
    public static void loadImageWithFallback(Context context, ImageView imageView, String url, int placeholderResId) {
        if (isContextAlive(context)) {
            RequestOptions options = new RequestOptions()
                    .error(placeholderResId);
            String backUrl = url;
            // Every occurrence of fanart in the URL becomes poster; for a URL without fanart, the
            // fallback repeats the same address.
            backUrl = backUrl.replace("fanart", "poster");
            RequestBuilder request = Glide.with(context).load(url).apply(options);
            // The error builder starts only if the first load fails.
            request.error(Glide.with(context).load(backUrl));
            request.into(imageView);
        }
    }

}
