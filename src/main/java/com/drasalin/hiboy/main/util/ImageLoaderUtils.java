/*
 * Displays user and feedback-chat avatars through the Universal Image Loader singleton. Each
 * method builds its DisplayImageOptions on its first call, keeps it in a static field and reuses
 * it afterwards. The two option sets are identical: both show the same drawable for an empty URL
 * or a failed load, cache in memory and on disk, decode as RGB_565 and draw with a 360-pixel
 * corner radius.
 */
package com.drasalin.hiboy.main.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.base.util.BaseImageLoader;
import com.drasalin.hiboy.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageLoaderUtils extends BaseImageLoader {
    private static DisplayImageOptions userIconOptions;
    private static DisplayImageOptions feedbackIMIconOptions;
    public static void loadUserIcon(String url, ImageView imageView) {
        // The options are built only while the field is null, so later calls reuse the first
        // instance.
        if(userIconOptions==null){
            userIconOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.jj)
                    //图片加载失败时显示的图片
                    .showImageOnFail(R.drawable.jj)
                    //开启缓存
                    .cacheInMemory(true)//开启内存缓存
                    .cacheOnDisk(true)//开启硬盘缓存
                    .considerExifParams(true)//是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.RGB_565)//设置最常用的解码方式，默认图片
                    .displayer(new RoundedBitmapDisplayer(360))//是否设置为圆角，弧度为多少
                    .build();//构建完成
        }

        // displayImage loads asynchronously and sets the bitmap on the view when it is ready; a
        // null or empty url shows the jj drawable instead.
        ImageLoader.getInstance().displayImage(
                url, imageView,userIconOptions);
    }
    public static void loadFeedbackIMIcon(String url, ImageView imageView) {
        // Uses the same settings as userIconOptions but is held separately, so either set can
        // change without affecting the other.
        if(feedbackIMIconOptions==null){
            feedbackIMIconOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.jj)
                    //图片加载失败时显示的图片
                    .showImageOnFail(R.drawable.jj)
                    //开启缓存
                    .cacheInMemory(true)//开启内存缓存
                    .cacheOnDisk(true)//开启硬盘缓存
                    .considerExifParams(true)//是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.RGB_565)//设置最常用的解码方式，默认图片
                    .displayer(new RoundedBitmapDisplayer(360))//是否设置为圆角，弧度为多少
                    .build();//构建完成
        }

        ImageLoader.getInstance().displayImage(
                url, imageView,feedbackIMIconOptions);
    }



}
