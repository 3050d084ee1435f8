// Stands in for xUtils 2.x (not served anywhere): the display settings handed to the load callbacks (none are set).
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
