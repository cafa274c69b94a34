package app.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.fun.tv.go.south.R;

/**
 * 图片加载器
 */
public class ImageLoaderHelper {

    private static ImageLoaderHelper instance;

    /**
     * 通用的图片显示选项配置
     */
    private static b.f.a.b.c_2.b_2 defaultOptions;

    // 初始化通用的图片显示选项
    static {
        // 图片显示选项配置
        b.f.a.b.c_2.b_2 builder = new b.f.a.b.c_2.b_2();
        // 各状态下显示的默认图片
        builder.C(R.drawable.tv_icon);
        builder.A(R.drawable.tv_icon);
        builder.B(R.drawable.tv_icon);
        builder.v(true);
        builder.w(true);
        // 设置图片的缩放类型
        builder.z(b.f.a.b.j.d_2.EXACTLY_STRETCHED);
        // 设置图片的色彩模式（RGB_565：没有透明度，图片质量一般，但占用内存小）
        builder.t(Bitmap.Config.RGB_565);

        // This one builder is shared by every displayImage call.
        defaultOptions = builder;


        // 列表图片显示选项配置
        builder = new b.f.a.b.c_2.b_2();
        // 各状态下显示的默认图片
        builder.C(R.drawable.pic_loading);
        builder.A(R.drawable.pic_loading);
        builder.B(R.drawable.pic_loading);
        builder.v(true);
        builder.w(true);
        // 设置图片的缩放类型
        builder.z(b.f.a.b.j.d_2.EXACTLY_STRETCHED);
        // 设置图片的色彩模式（RGB_565：没有透明度，图片质量一般，但占用内存小）
        builder.t(Bitmap.Config.RGB_565);
    }

    private ImageLoaderHelper() {
    }

    public static synchronized ImageLoaderHelper getInstance() {
        if (instance == null) {
            instance = new ImageLoaderHelper();
        }
        return instance;
    }

    /**
     * 加载图片
     */
    public void displayImage(ImageView imageView, String imageUrl, int screenWidth) {
        // A null or empty url shows tv_icon and starts no network load.
        if (TextUtils.isEmpty(imageUrl)) {
            imageView.setImageResource(R.drawable.tv_icon);
            return;
        }

        // 未指定时使用默认值 50
        screenWidth = screenWidth == 0 ? 50 : screenWidth;
        // The width is written into the shared builder, so it stays in effect until a later call
        // changes it.
        defaultOptions.y(screenWidth);
        // 加载网络图片
        b.f.a.b.d_2.e().c(imageUrl, imageView, defaultOptions.u());
    }

}
