/*
 * Button whose background switches among normal, pressed, focused and disabled drawables, read
 * from XML attributes in the constructor or passed as a four-element array to setBackground, and
 * each time packed into a StateListDrawable with the view's padding kept. When a compound drawable
 * is set, onDraw replaces the default drawing and centres the first of the left, top, right or
 * bottom bitmaps together with the text. With empty text, onMeasure sizes the view to the normal
 * drawable's minimum size.
 */
package com.velberia.ksgkefu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.velberia.ksgkefu.R;

public class ImageButtonEx extends Button {

  /**
   * Minimum size of the normal drawable from XML, zero if none is given; onMeasure uses it only
   * for empty text, and setBackground leaves it unchanged.
   */
  private int width = 0;
  private int height = 0;

  public ImageButtonEx(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.KsgKefuSdk_ButtonEx);
    Drawable normal = ta.getDrawable(R.styleable.KsgKefuSdk_ButtonEx_ksgkefu_sdk_background_normal);
    Drawable pressed = ta
        .getDrawable(R.styleable.KsgKefuSdk_ButtonEx_ksgkefu_sdk_background_pressed);
    Drawable focused = ta
        .getDrawable(R.styleable.KsgKefuSdk_ButtonEx_ksgkefu_sdk_background_focused);
    Drawable disabled = ta
        .getDrawable(R.styleable.KsgKefuSdk_ButtonEx_ksgkefu_sdk_background_disabled);
    if(normal!=null){
      width = normal.getMinimumWidth();
      height = normal.getMinimumHeight();
    }
    ta.recycle();

    // The first entry whose states all match is shown, so pressed must come before the focused and
    // plain enabled entries, and the empty set at the end catches any state left over.
    StateListDrawable bg = new StateListDrawable();
    bg.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);
    bg.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, focused);
    bg.addState(new int[] { android.R.attr.state_enabled }, normal);
    if(disabled != null){
      bg.addState(new int[] { -android.R.attr.state_enabled }, disabled);
    }
    bg.addState(new int[] { android.R.attr.state_focused }, focused);
    bg.addState(new int[] {}, normal);
    // Setting a background can replace the padding with the drawable's own, so the XML padding is
    // saved here and put back after.
    int left = getPaddingLeft();
    int right = getPaddingRight();
    int top = getPaddingTop();
    int bottom = getPaddingBottom();
    setBackgroundDrawable(bg);
    setPadding(left, top, right, bottom);
  }

  @Override
  protected void onDraw(Canvas canvas) {

    // Only the first non-null of left, top, right and bottom is drawn, and each of them must be a
    // BitmapDrawable for the casts below.
    Drawable drawableLeft = getCompoundDrawables()[0];
    Drawable drawableTop = getCompoundDrawables()[1];
    Drawable drawableRight = getCompoundDrawables()[2];
    Drawable drawableBottom = getCompoundDrawables()[3];
    Paint paint = getPaint();
    paint.setTextSize(getTextSize());
    paint.setColor(getCurrentTextColor());
    String text = getText().toString();
    float textWidth = paint.measureText(text);
    float fontHeight = Math.abs(paint.getFontMetrics().ascent);
    float width = getMeasuredWidth();
    float height = getMeasuredHeight();
    float padding = getCompoundDrawablePadding();
    if (drawableLeft != null) {
      Bitmap bitmap = ((BitmapDrawable) drawableLeft).getBitmap();
      // Icon, padding and text are centred as one row: width 200, a 40 px icon, 100 px text and
      // padding 10 give x 25 and text from 75 to 175. The baseline (height + ascent) / 2 centres
      // the ascent band, so height 60 and ascent 20 give 40.
      float x = (width - bitmap.getWidth() - textWidth - padding) / 2;
      float y = (height - bitmap.getHeight()) / 2;
      canvas.drawBitmap(bitmap, x, y, null);
      float textX = x + bitmap.getWidth() + padding;
      float textY = (height + fontHeight) / 2;
      canvas.drawText(text, textX, textY, paint);
    } else if (drawableTop != null) {
      Bitmap bitmap = ((BitmapDrawable) drawableTop).getBitmap();
      float x = (width - bitmap.getWidth()) / 2;
      float y = (height - bitmap.getHeight() - fontHeight - padding) / 2;
      canvas.drawBitmap(bitmap, x, y, null);
      float textX = (width - textWidth) / 2;
      float textY = bitmap.getHeight() + padding + fontHeight + y;
      canvas.drawText(text, textX, textY, paint);
    } else if (drawableRight != null) {
      Bitmap bitmap = ((BitmapDrawable) drawableRight).getBitmap();
      float x = (width - bitmap.getWidth() - textWidth - padding) / 2;
      float textX = x;
      float textY = (height + fontHeight) / 2;
      canvas.drawText(text, textX, textY, paint);
      float bitmapX = textX + textWidth + padding;
      float bitmapY = (height - bitmap.getHeight()) / 2;
      canvas.drawBitmap(bitmap, bitmapX, bitmapY, null);
    } else if (drawableBottom != null) {
      Bitmap bitmap = ((BitmapDrawable) drawableBottom).getBitmap();
      float textX = (width - textWidth) / 2;
      // The text baseline sits one ascent below the top of the centred column, and the icon starts
      // one padding below that baseline.
      float textY = fontHeight + (height - bitmap.getHeight() - fontHeight - padding) / 2;
      canvas.drawText(text, textX, textY, paint);
      float x = (width - bitmap.getWidth()) / 2;
      float y = textY + padding;
      canvas.drawBitmap(bitmap, x, y, null);
    } else {
      super.onDraw(canvas);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // With text, the size from super stands. Without text, the normal drawable's size is resolved
    // against the specs, so a 48 px drawable gives 48 under AT_MOST 100 and 80 under EXACTLY 80.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    CharSequence text = getText();
    if (TextUtils.isEmpty(text)) {
      int widthSize = resolveSize(width, widthMeasureSpec);
      int heightSize = resolveSize(height, heightMeasureSpec);
      setMeasuredDimension(widthSize, heightSize);
    }
  }

  /**
   * @param backgrounds backgrounds[0] - normal<br>
   *          backgrounds[1] - pressed<br>
   *          backgrounds[2] - focused<br>
   *          backgrounds[3] - disabled<br>
   *          无效果的使用null
   */
  public void setBackground(Drawable[] backgrounds) {
    // Arrays that are null or not exactly four long are ignored, and null entries are left out of
    // the state list.
    if (null != backgrounds && backgrounds.length == 4) {
      Drawable normal = backgrounds[0];
      Drawable pressed = backgrounds[1];
      Drawable focused = backgrounds[2];
      Drawable disabled = backgrounds[3];
      StateListDrawable bg = new StateListDrawable();
      if (null != pressed) {
        bg.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled },
            pressed);
      }
      if (null != focused) {
        bg.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused },
            focused);
        // Unlike the constructor, this focused entry comes before the disabled one, so a view that
        // is both disabled and focused shows the focused drawable.
        bg.addState(new int[] { android.R.attr.state_focused }, focused);
      }
      if (null != normal) {
        bg.addState(new int[] { android.R.attr.state_enabled }, normal);
      }
      if (null != disabled) {
        bg.addState(new int[] { -android.R.attr.state_enabled }, disabled);
      }
      if (null != normal) {
        bg.addState(new int[] {}, normal);
      }
      int left = getPaddingLeft();
      int right = getPaddingRight();
      int top = getPaddingTop();
      int bottom = getPaddingBottom();
      setBackgroundDrawable(bg);
      setPadding(left, top, right, bottom);
    }
  }
}
