// Stands in for xUtils 2.x (not served anywhere): where a loaded bitmap came from (no cache here: always the uri).
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
    URI
}
