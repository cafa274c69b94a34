/*
 * Displays network images through Universal Image Loader using one shared option builder set up in
 * the static initializer. That builder shows an icon for the loading, empty and failed states,
 * caches in memory and on disk, scales exactly stretched and decodes to RGB_565. displayImage
 * sends empty URLs straight to the icon, sets a load delay on the builder and builds fresh options
 * for each call.
 */
package app.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.fun.tv.go.south.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 图片加载器
 */
public class ImageLoaderHelper {

    private static ImageLoaderHelper instance;

    /**
     * 通用的图片显示选项配置
     */
    private static DisplayImageOptions.Builder defaultOptions;

    // 初始化通用的图片显示选项
    static {
        // 图片显示选项配置
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // 各状态下显示的默认图片
        builder.showImageOnLoading(R.drawable.tv_icon);
        builder.showImageForEmptyUri(R.drawable.tv_icon);
        builder.showImageOnFail(R.drawable.tv_icon);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        // 设置图片的缩放类型
        builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
        // 设置图片的色彩模式（RGB_565：没有透明度，图片质量一般，但占用内存小）
        builder.bitmapConfig(Bitmap.Config.RGB_565);

        // Only this first builder is kept in a field; displayImage adds its delay to it and builds
        // the options from it.
        defaultOptions = builder;


        // 列表图片显示选项配置
        builder = new DisplayImageOptions.Builder();
        // 各状态下显示的默认图片
        builder.showImageOnLoading(R.drawable.pic_loading);
        builder.showImageForEmptyUri(R.drawable.pic_loading);
        builder.showImageOnFail(R.drawable.pic_loading);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        // 设置图片的缩放类型
        builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
        // 设置图片的色彩模式（RGB_565：没有透明度，图片质量一般，但占用内存小）
        builder.bitmapConfig(Bitmap.Config.RGB_565);
    }

    private ImageLoaderHelper() {
    }

    /**
     * Synchronized lazy creation; the instance holds no state of its own, since all options live
     * in static fields.
     */
    public static synchronized ImageLoaderHelper getInstance() {
        if (instance == null) {
            instance = new ImageLoaderHelper();
        }
        return instance;
    }

    /**
     * 加载图片
     */
    public void displayImage(ImageView imageView, String imageUrl, int delayMillis) {
        // A null or empty URL sets the icon directly and starts no load, so the delay below is not
        // touched.
        if (TextUtils.isEmpty(imageUrl)) {
            imageView.setImageResource(R.drawable.tv_icon);
            return;
        }

        // 未指定时使用默认值 50
        delayMillis = delayMillis == 0 ? 50 : delayMillis;
        // The delay is written into the shared builder, so it stays in effect until a later call
        // changes it.
        defaultOptions.delayBeforeLoading(delayMillis);
        // 加载网络图片
        ImageLoader.getInstance().displayImage(imageUrl, imageView, defaultOptions.build());
    }

}
