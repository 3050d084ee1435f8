package com.velberia.ksgkefu.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.velberia.ksgkefu.R;

import java.util.List;

/**
 * Pages through the image URLs passed in EXTRA_IMAGE_URLS, starting at EXTRA_DEFAULT_PAGE, which
 * defaults to 0.
 */
public class ImagePreviewActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

  public static final String EXTRA_DEFAULT_PAGE = "default_page";
  public static final String EXTRA_IMAGE_URLS = "image_urls";

  private TextView indicator;
  private ViewPager viewPager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ksgkefu_sdk_image_preview);
    indicator = (TextView) findViewById(R.id.ksgkefu_sdk_indicator);
    viewPager = (ViewPager) findViewById(R.id.ksgkefu_sdk_viewPager);
    ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(),
        getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS));
    viewPager.setAdapter(adapter);
    viewPager.setOnPageChangeListener(this);
    viewPager.setCurrentItem(getIntent().getIntExtra(EXTRA_DEFAULT_PAGE, 0));
    // The pager tells no selection for the page it already shows, so the first one is set here.
    onPageSelected(viewPager.getCurrentItem());

  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageSelected(int position) {
    // The indicator shows a 1-based position, so index 2 of 5 reads "3/5". This is the only place
    // its text is set; onCreate calls it for the first page.
    indicator.setText(String.format("%d/%d", position + 1, viewPager.getAdapter().getCount()));
  }

  /**
   * Off-screen pages may be destroyed with their state saved, then recreated through getItem.
   */
  private class ImagePagerAdapter extends FragmentStatePagerAdapter {

    private List<String> _urlList;

    public ImagePagerAdapter(FragmentManager fm, List<String> urlList) {
      super(fm);
      this._urlList = urlList;
    }

    @Override
    public int getCount() {
      // A missing URL extra gives an empty pager.
      return _urlList == null ? 0 : _urlList.size();
    }

    @Override
    public Fragment getItem(int position) {
      return ImagePreviewFragment.newInstance(_urlList.get(position));
    }

  }
}
