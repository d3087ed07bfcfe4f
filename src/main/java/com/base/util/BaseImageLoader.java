package com.base.util;

/**
 * Base of the app's image loader helper; Universal Image Loader itself is set up in
 * BaseApplication.init.
 */
public class BaseImageLoader {

}
