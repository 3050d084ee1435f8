/*
 * Base activity with a navigation bar holding a back button and a title. It sets a fixed frame
 * layout and redirects setContentView so subclass layouts are inflated into the container below
 * the bar. When the user config has UI settings, the back button gets normal and pressed drawables
 * loaded by file name. The title comes from the KSGKEFU_CHAT_TITLE meta-data, and the back button
 * finishes the activity.
 */
package com.velberia.ksgkefu;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velberia.ksgkefu.util.ClientUtil;
import com.velberia.ksgkefu.widget.ImageButtonEx;

/**
 * 带导航栏（返回按钮和标题）的Activity基类，子类布局放入导航栏下方的容器中
 */
public abstract class NaviBaseActivity extends BaseActivity {

    private ViewGroup mContainer;
    private TextView tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base class's setContentView is required here: this class's override inflates into
        // mContainer, which is still null at this point.
        super.setContentView(R.layout.ksgkefu_sdk_navi_base);

        ImageButtonEx backButton = (ImageButtonEx) findViewById(R.id.ksgkefu_sdk_naviBack);
        if (userConfig.ui_config != null) {
            // Only slots 0 and 1, normal and pressed, are filled; the other two stay null.
            Drawable[] drawables = new Drawable[4];
            drawables[0] = ClientUtil.getDrawableByFileName(getApplicationContext(),
                    userConfig.ui_config.backButton_normal);
            drawables[1] = ClientUtil.getDrawableByFileName(getApplicationContext(),
                    userConfig.ui_config.backButton_pressed);
            backButton.setBackground(drawables);
        }
        mContainer = (ViewGroup) findViewById(R.id.ksgkefu_sdk_container);
        tv = (TextView) findViewById(R.id.ksgkefu_sdk_naviBanner);
        // The title is read from manifest meta-data rather than from the user config.
        tv.setText(ClientUtil.getMetaData(this.getApplicationContext(), "KSGKEFU_CHAT_TITLE"));
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void setContentView(int layoutResId) {
        // Subclasses must call this after super.onCreate, because mContainer is assigned there.
        getLayoutInflater().inflate(layoutResId, mContainer);
    }

}
