/*
 * Shows one image from a URL on a pager page. newInstance stores the URL in the fragment
 * arguments, onCreate reads it back, and onCreateView finds the image and loading views.
 * onActivityCreated runs after both and starts an xUtils BitmapUtils load into the image. The
 * loading view stays until that load completes or fails.
 */
package com.velberia.ksgkefu.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velberia.ksgkefu.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

public class ImagePreviewFragment extends Fragment {
  private ImageView imageView;
  private View loadingView;
  private String mImageUrl;

  /**
   * Keeping the URL in the arguments rather than in a field lets it be read again when the
   * fragment is recreated from saved state.
   */
  public static ImagePreviewFragment newInstance(String url) {
    ImagePreviewFragment instance = new ImagePreviewFragment();
    Bundle args = new Bundle();
    args.putString("url", url);
    instance.setArguments(args);
    return instance;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    BitmapUtils bitmapUtils = new BitmapUtils(getActivity());

    // Either callback hides the loading view, but only a completed load puts a bitmap into the
    // view; a failure sets nothing.
    bitmapUtils.display(imageView, mImageUrl, new BitmapLoadCallBack<ImageView>() {

      @Override
      public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
          BitmapDisplayConfig config, BitmapLoadFrom from) {
        loadingView.setVisibility(View.GONE);
        container.setImageBitmap(bitmap);
      }

      @Override
      public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
        loadingView.setVisibility(View.GONE);
      }
    });

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mImageUrl = getArguments().getString("url");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.ksgkefu_sdk_image_preview_fragment, container, false);

    imageView = (ImageView) view.findViewById(R.id.ksgkefu_sdk_image);
    loadingView = view.findViewById(R.id.ksgkefu_sdk_loading);
    return view;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
  }
}
