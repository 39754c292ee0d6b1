/*
 * Builds a lighting-settings panel from an inflated layout: a text field with a clear button, two
 * option checkboxes, a two-tab segment bar and a horizontal row of selectable colour circles.
 * setSettingsType picks which controls show and loads the matching colour list into colorOptions,
 * which the adapter displays and onColorChecked toggles. User actions reach one ActionListener as
 * callbacks, and a selection is reported as the checked colour strings joined by "|".
 * setDSPSetting and setLEDSetting push saved state back into the views with suppressCallbacks set,
 * so restoring does not echo back to the listener. They only match against colorOptions, so they
 * need setSettingsType to have run first.
 */
package com.beltatra.tici.module.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.common.lib.ui.input.KeyboardUtils;
import app.log.util.Logger;
import app.client.core.util.statusbar.StatusBarHelper;

import com.blankj.utilcode.util.SizeUtils;
import com.flyco.tablayout.listener.OnTabSelectListener;

import com.flyco.tablayout.SegmentTabLayout;
import com.beltatra.tici.R;
import com.beltatra.tici.module.adapter.ColorOptionsAdapter;
import com.beltatra.tici.module.base.NoneItemAnimator;
import com.beltatra.tici.module.bean.ColorOption;
import com.beltatra.tici.module.holder.ColorOptionItemVH;

import java.util.ArrayList;
import java.util.List;

public class CustomDMSettingsView extends FrameLayout implements ColorOptionItemVH.OnColorCheckedListener {

    public static final String TAG = CustomDMSettingsView.class.getSimpleName();

    public static final String[] tabTitles = {"小灯", "大灯"};

    /**
     * Plain "#RRGGBB" colours, seven characters each, which loadColorOptions treats as
     * single-colour because their length is not above 7.
     */
    public static final String[] singleColors = {"#FEFDFE", "#FF0000", "#E75E59", "#F6C643", "#A0D144", "#58BF6A", "#4083E5", "#6467E8"};
    /**
     * The entries joined by "@", such as "#0000FF@#FF0000", are longer than 7 characters, so they
     * are flagged multi-colour and drawn as two-tone circles. setDSPSetting matches saved colours
     * against these strings with exact equals, so a saved string must repeat an entry character
     * for character.
     */
    public static final String[] multiColors = {"#FEFFFE", "#FF0000", "#E75E59", "#F6C643", "#A0D144", "#6467E8", "#0000FF@#FF0000", "#FF0000@#0000FF"};

    /**
     * Single receiver for all panel events. Every call site checks it for null, so events are
     * silently dropped until setOnActionListener is called.
     */
    public ActionListener listener;
    public View statusBarView;
    public ImageButton leftButton;
    public FrameLayout contentLayout;
    public EditText contentEditText;
    public ImageButton clearButton;
    public CheckBox optionOneCheckBox;
    public CheckBox optionTwoCheckBox;
    public SegmentTabLayout tabLayout;
    public RecyclerView colorRecyclerView;
    public ColorOptionsAdapter colorAdapter;

    public int settingsType = 0; // 0：LED设置  1：DSP设置
    /**
     * Filled in place by loadColorOptions (clear then add) and handed to the adapter in
     * initColorRecycler. Index positions here are the positions onColorChecked receives.
     */
    public List<ColorOption> colorOptions = new ArrayList<>();
    /**
     * Set only for the duration of setDSPSetting and setLEDSetting, so the change callbacks their
     * setter calls provoke return before notifying the listener.
     */
    public boolean suppressCallbacks;

    public CustomDMSettingsView(@NonNull Context context) {
        this(context, null);
    }

    public CustomDMSettingsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: bindViews must run after inflate because it looks up the inflated children,
     * and setListeners must run after bindViews because it dereferences those fields. The colour
     * list stays empty until setSettingsType is called.
     */
    public CustomDMSettingsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_custom_dm_settings_layout, this);
        bindViews();
        initHook();
        setListeners();
    }

    public final void initHook() {
    }

    public final void setListeners() {
        leftButton.setOnClickListener(this::onLeftButtonClick);
        clearButton.setOnClickListener(this::onClearButtonClick);
        contentEditText.setOnEditorActionListener((v, actionId, event) -> {
            return onEditorAction(v, actionId, event);
        });

        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clear-button visibility is updated before the suppressCallbacks check, so it
                // stays in step with the text even while a setter is restoring content.
                Logger.infoLong(TAG,"onTextChanged s = " + s + " | start = " + start + " | before = " + before + " | count = " + count);
                if (TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    // The clear button shows only when the field both has text and has focus, the
                    // same rule onContentFocusChanged applies, so the two listeners never
                    // disagree.
                    boolean focused = contentEditText.isFocused();
                    if (focused) {
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        clearButton.setVisibility(View.GONE);
                    }
                }

                if (suppressCallbacks) {
                    return;
                }

                if (listener != null) {
                    // Normalises empty input to "" so the listener always receives a non-null
                    // String.
                    String inputContent = "";
                    if (!TextUtils.isEmpty(s)) {
                        inputContent = s.toString();
                    }
                    listener.onInputChanged(contentEditText, inputContent);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        contentEditText.setOnFocusChangeListener(this::onContentFocusChanged);

        optionOneCheckBox.setOnCheckedChangeListener(this::onOptionOneChecked);
        optionTwoCheckBox.setOnCheckedChangeListener(this::onOptionTwoChecked);

        // Only onTabSelect(position) forwards the selection; onTabReselect(position) ignores it.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                if (suppressCallbacks) {
                    return;
                }
                if (listener != null) {
                    listener.onTabSelected(tabLayout, position);
                }
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

    }

    private void onLeftButtonClick(View view) {
        if (listener != null) {
            listener.onLeftButtonClick(view);
        }
    }

    /**
     * Clearing the Editable fires onTextChanged with empty text, which hides the clear button and
     * reports "" to the listener unless callbacks are suppressed.
     */
    private void onClearButtonClick(View view) {
        Editable editable = contentEditText.getText();
        if (editable != null) {
            editable.clear();
        }
    }

    /**
     * Consumes only IME_ACTION_DONE, hiding the keyboard; returning false for other actions leaves
     * them to the default EditText handling.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            KeyboardUtils.hideKeyboard(getContext(), v);
            return true;
        }
        return false;
    }

    private void onContentFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            Editable editable = contentEditText.getText();
            if (editable == null) {
                clearButton.setVisibility(View.GONE);
            } else {
                String content = editable.toString();
                if (TextUtils.isEmpty(content)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    /**
     * Reports index 0 for the first checkbox; onOptionTwoChecked reports index 1, so the listener
     * tells them apart by index rather than by view.
     */
    private void onOptionOneChecked(CompoundButton buttonView, boolean isChecked) {
        if (suppressCallbacks) {
            return;
        }
        if (listener != null) {
            listener.onOptionChanged(buttonView, 0, isChecked);
        }
    }

    private void onOptionTwoChecked(CompoundButton buttonView, boolean isChecked) {
        if (suppressCallbacks) {
            return;
        }
        if (listener != null) {
            listener.onOptionChanged(buttonView, 1, isChecked);
        }
    }

    /**
     * Guards against a call before initColorRecycler, though the constructor path always creates
     * the adapter first.
     */
    public final void notifyColorsChanged() {
        if (colorAdapter != null) {
            colorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示顶部灯效区域
     */
    public final void showTabLayout() {
        contentLayout.setVisibility(View.GONE);
        optionOneCheckBox.setVisibility(View.GONE);
        optionTwoCheckBox.setVisibility(View.GONE);
        tabLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 只显示LED输入和选项区域
     */
    public final void showOptionViews() {
        contentLayout.setVisibility(View.VISIBLE);
        optionOneCheckBox.setVisibility(View.VISIBLE);
        optionTwoCheckBox.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.GONE);
    }

    /**
     * Toggles the tapped option, then rebuilds the full selection in list order, not tap order.
     * Example with singleColors: checking position 2 and then 0 reports "#FEFDFE|#E75E59".
     * Unchecking everything reports "". A position outside the list throws inside the try and is
     * only printed, so the listener is not called.
     */
    @Override
    public void onColorChecked(View view, int position) {
        try {

            // 更新选中的颜色
            ColorOption option = colorOptions.get(position);
            boolean selected = option.isChecked();
            option.setChecked(!selected);
            notifyColorsChanged();

            // 拼接选中的颜色
            int size = colorOptions.size();
            StringBuilder stringBuilder = new StringBuilder();
            for (int index = 0; index < size; index++) {
                ColorOption colorOption = colorOptions.get(index);
                boolean checked = colorOption.isChecked();
                if (checked) {
                    // The separator goes before every entry except the first, so the string never
                    // starts or ends with "|", matching the split in setDSPSetting and
                    // setLEDSetting.
                    if (stringBuilder.length() != 0) {
                        stringBuilder.append("|");
                    }
                    stringBuilder.append(colorOption.getColor());
                }
            }

            if (listener != null) {
                listener.onColorsChanged(view, stringBuilder.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getInputContent() {
        if (contentEditText != null) {
            Editable editable = contentEditText.getText();
            if (editable != null) {
                return editable.toString();
            }
        }
        return "";
    }

    /**
     * 构造颜色选择框，根据不同状态呈现不同选框。
     *
     * @param color  颜色
     * @param custom true：按“@”拆分的多色
     */
    public final StateListDrawable buildStateDrawable(String color, boolean custom) {

        // Builds one drawable per colour that switches between the small plain circle and the
        // large stroked circle according to the checked state of the view using it.
        Logger.debugLong(TAG,"buildColorStateListDrawable = " + color);

        StateListDrawable stateListDrawable = null;

        try {
            GradientDrawable normalDrawable;
            GradientDrawable selectedDrawable;
            if (custom) {
                // 自定义多色
                String[] split = color.split("@");
                int length = split.length;
                if (length == 2) { // 双色
                    normalDrawable = buildCircleDrawable(split[0], split[1], null, false);
                    selectedDrawable = buildCircleDrawable(split[0], split[1], null, true);
                } else if (length == 3) { // 三色
                    normalDrawable = buildCircleDrawable(split[0], split[1], split[2], false);
                    selectedDrawable = buildCircleDrawable(split[0], split[1], split[2], true);
                } else { // 单色
                    normalDrawable = buildCircleDrawable(color, null, null, false);
                    selectedDrawable = buildCircleDrawable(color, null, null, true);
                }
            } else {
                // 纯色
                normalDrawable = buildCircleDrawable(color, null, null, false);
                selectedDrawable = buildCircleDrawable(color, null, null, true);
            }
            stateListDrawable = new StateListDrawable();
            // StateListDrawable uses the first entry whose states match, so the checked entry must
            // come first and the empty state set, which matches anything, must come last as the
            // fallback.
            stateListDrawable.addState(new int[]{android.R.attr.state_checked}, selectedDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_active}, normalDrawable);
            stateListDrawable.addState(new int[]{}, normalDrawable);
        } catch (Exception e) {
            // If anything above throws, for example a null color with custom true, the method
            // returns null rather than a drawable.
            e.printStackTrace();
        }
        return stateListDrawable;
    }

    /**
     * @param colorOne   主色：单色或渐变的起始色
     * @param colorTwo   双色选框的第二色、三色渐变中间色
     * @param colorThree 三色渐变结束色
     * @param selected   是否选中
     */
    public final GradientDrawable buildCircleDrawable(String colorOne, String colorTwo, String colorThree, boolean selected) {
        // Returns a plain sized circle when colorOne is null, and a circle with no fill if a
        // colour fails to parse, since the exception is caught after shape, size and stroke are
        // already set.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);

        int wh;
        // Selected circles are 34 units and carry a 3-unit white stroke; unselected ones are 24
        // units with no stroke. Both sizes go through SizeUtils.dp2px before use.
        if (selected) {
            wh = 34;
            drawable.setStroke(SizeUtils.dp2px(3F), Color.WHITE);
        } else {
            wh = 24;
        }
        // SizeUtils converts the dp value to pixels, and the same pixel size is reused for the
        // two-tone drawable below.
        int wh2 = SizeUtils.dp2px(wh);
        drawable.setSize(wh2, wh2);
        if (colorOne == null) {
            return drawable;
        }
        try {
            if (colorTwo != null && colorThree != null) { // 三色渐变
                // Three colours become a linear gradient with GradientDrawable's default
                // top-to-bottom orientation, start to middle to end.
                drawable.setColors(new int[]{Color.parseColor(colorOne), Color.parseColor(colorTwo), Color.parseColor(colorThree)});
            } else if (colorTwo != null) { // 双色

                Logger.debugLong(TAG,"绘制双颜色选择框 1");

                if (selected) {
                    int strokeWidth = SizeUtils.dp2px(3F);
                    // The two-tone case replaces the drawable built above, so the stroke set
                    // earlier is dropped; the stroke width is passed in instead and drawn as a
                    // white ring by DualColorDrawable.draw.
                    drawable = new DualColorDrawable(colorOne,colorTwo, wh2, strokeWidth);
                } else {
                    drawable = new DualColorDrawable(colorOne,colorTwo, wh2, 0);
                }
                drawable.setShape(GradientDrawable.OVAL);
                drawable.setSize(wh2, wh2);

                Logger.debugLong(TAG,"绘制双颜色选择框 2");

            } else { // 单色模式
                drawable.setColor(Color.parseColor(colorOne));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * 自定义双颜色选框
     */
    public class DualColorDrawable extends GradientDrawable {

        /**
         * All geometry fields are derived once from size and strokeWidth in computeGeometry and
         * read in draw; changing size or strokeWidth later needs computeGeometry to be called
         * again.
         */
        public float padding;
        public float radius;
        public int size;
        public int strokeWidth;
        public float arcLeft;
        public float arcTop;
        public float arcRight;
        public float arcBottom;
        public float ovalRight;
        public float ovalBottom;
        public float offsetX;
        public float offsetY;
        public String primaryColor;
        public String secondaryColor;
        public Paint paint;

        public DualColorDrawable(String primaryColor, String secondaryColor, int size, int strokeWidth) {

            this.primaryColor = primaryColor;
            this.secondaryColor = secondaryColor;

            this.size = size;
            this.strokeWidth = strokeWidth;
            radius = strokeWidth / 2F;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            padding = SizeUtils.dp2px(2F);
            computeGeometry();
        }

        /**
         * Example at a density where dp2px(2) is 6, dp2px(3) is 9 and dp2px(34) is 102: radius
         * 4.5, offsetX 4.5, offsetY -10.5, arcLeft and arcTop 1.5, arcRight, arcBottom, ovalRight
         * and ovalBottom 93. With strokeWidth 0 the values are unused, because draw takes the
         * unstroked branch.
         */
        public final void computeGeometry() {

            // 偏移量
            offsetX = radius;
            offsetY = -radius - padding;

            // 扇形区域
            arcLeft = -radius + padding;
            arcTop = -radius + padding;
            arcRight = size - strokeWidth;
            arcBottom = size - strokeWidth;

            // 圆圈区域
            ovalRight = size - strokeWidth;
            ovalBottom = size - strokeWidth;
        }

        @Override
        public void draw(@NonNull Canvas canvas) {

            Logger.infoLong(TAG, "自定义Drawable绘制图案888");

            // Angles in drawArc are measured clockwise from the three o'clock position, so the
            // full 360 sweep fills the whole circle with the primary colour, and the 0 to 180
            // sweep then paints the lower half over it with the secondary colour.
            paint.reset();
            if (strokeWidth > 0) {

                // 整体移位
                canvas.translate(offsetX, offsetY);

                paint.setColor(Color.parseColor(primaryColor));

                // 主色整圆，上半部分保留
                canvas.drawArc(arcLeft, arcTop, arcRight, arcBottom, 180F, 360F, true, paint);

                // 下半圆扇区
                paint.setColor(Color.parseColor(secondaryColor));
                canvas.drawArc(arcLeft, arcTop, arcRight, arcBottom, 0F, 180F, true, paint);

                // 圆圈
                paint.reset();
                // The paint was reset, so anti-aliasing and stroke style are set again before the
                // white ring is drawn around the two-tone disc.
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(strokeWidth);
                canvas.drawOval(0, 0, ovalRight, ovalBottom, paint);

            } else {
                // Unselected circles have no ring, so the two halves fill the full size-by-size
                // bounds without translation.
                paint.setColor(Color.parseColor(primaryColor));
                canvas.drawArc(0, 0, size, size, 180F, 360F, true, paint);

                paint.setColor(Color.parseColor(secondaryColor));
                canvas.drawArc(0, 0, size, size, 0F, 180F, true, paint);
            }
        }

    }

    /**
     * 加载颜色选项
     */
    public final void loadColorOptions() {
        // Rebuilds every option unchecked, so any previous selection is lost; callers restore a
        // selection afterwards through setDSPSetting or setLEDSetting.
        colorOptions.clear();
        // Only settingsType 1 uses multiColors; every other value, not just 0, uses singleColors.
        String[] colors = settingsType == 1 ? multiColors : singleColors;
        // 初始化颜色选项
        for (String color : colors) {
            ColorOption option = new ColorOption();
            option.setChecked(false);
            option.setColor(color);
            // "#RRGGBB" is exactly 7 characters, so anything longer, such as an "@"-joined pair,
            // is treated as multi-colour and built with the split path.
            boolean custom = color.length() > 7;
            option.setMultiColor(custom);
            option.setDrawable(buildStateDrawable(color, custom));
            colorOptions.add(option);
        }
        // 刷新颜色列表
        notifyColorsChanged();
    }

    public final void initColorRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        colorRecyclerView.setLayoutManager(layoutManager);

        colorAdapter = new ColorOptionsAdapter(getContext());
        colorAdapter.setOptions(colorOptions);

        // The view itself receives taps through onColorChecked, so the adapter's positions must
        // index colorOptions.
        colorAdapter.setListener(this);
        colorRecyclerView.setAdapter(colorAdapter);
        colorRecyclerView.setItemAnimator(new NoneItemAnimator());
        RecyclerView.ItemAnimator animator = colorRecyclerView.getItemAnimator();
        // The cast requires the installed animator to be a SimpleItemAnimator, otherwise
        // ClassCastException is thrown. Disabling change animations stops the full
        // notifyDataSetChanged on each tap from cross-fading the circles.
        if (animator != null) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            ((SimpleItemAnimator) animator).setChangeDuration(0L);
        }
    }

    public final void bindViews() {
        LinearLayout rootView = (LinearLayout) findViewById(R.id.ll_root);
        statusBarView = (View) findViewById(R.id.v_status_bar);
        leftButton = (ImageButton) findViewById(R.id.ibt_left);
        contentLayout = (FrameLayout) findViewById(R.id.fl_content);
        contentEditText = (EditText) findViewById(R.id.et_content);
        clearButton = (ImageButton) findViewById(R.id.ibt_clear);
        optionOneCheckBox = (CheckBox) findViewById(R.id.cb_option_one);
        optionTwoCheckBox = (CheckBox) findViewById(R.id.cb_option_two);
        tabLayout = (SegmentTabLayout) findViewById(R.id.stl_tabs);
        colorRecyclerView = (RecyclerView) findViewById(R.id.rv_colors);

        // Tab data must be set before any setCurrentTab call in setDSPSetting, since the tab bar
        // has no tabs until then.
        tabLayout.setTabData(tabTitles);
        statusBarView.setBackgroundColor(getResources().getColor(R.color.half_transparent_black));
        StatusBarHelper.setStatusBarView(getContext(), statusBarView);

        initColorRecycler();

        // 使用软件层绘制
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setDSPSetting(int tabType, String colors) {
        suppressCallbacks = true;
        try {

            tabLayout.setCurrentTab(tabType);

            // The pipe is escaped because split takes a regular expression. A null colors string
            // throws inside the try and leaves the options untouched, and "" yields one empty
            // entry that matches nothing.
            String[] selectedColors = colors.split("\\|");
            int selectedLength = selectedColors.length;
            int size = colorOptions.size();
            for (int index = 0; index < size; index++) {
                ColorOption option = colorOptions.get(index);
                String color = option.getColor();
                for (int innerIndex = 0; innerIndex < selectedLength; innerIndex++) {
                    String selectedColor = selectedColors[innerIndex];
                    if (selectedColor.equals(color)) {
                        // Options are only ever checked here, never unchecked, so an option absent
                        // from colors keeps whatever checked state it already had.
                        option.setChecked(true);
                        boolean multiColor = selectedColor.length() > 7;
                        option.setMultiColor(multiColor);
                    }
                }
            }
            notifyColorsChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reset after the try/catch so that a caught exception does not leave callbacks
        // suppressed.
        suppressCallbacks = false;
    }

    public void setLEDSetting(String content, String colors, boolean LD, boolean direction) {

        suppressCallbacks = true;
        try {
            // These setChecked and setText calls fire the checkbox and text listeners, which
            // return early on suppressCallbacks; setText still updates the clear-button
            // visibility.
            optionOneCheckBox.setChecked(LD);
            optionTwoCheckBox.setChecked(direction);
            contentEditText.setText(content);

            String[] selectedColors = colors.split("\\|");
            int selectedLength = selectedColors.length;
            int size = colorOptions.size();
            for (int index = 0; index < size; index++) {
                ColorOption option = colorOptions.get(index);
                String color = option.getColor();
                for (int innerIndex = 0; innerIndex < selectedLength; innerIndex++) {
                    String selectedColor = selectedColors[innerIndex];
                    if (selectedColor.equals(color)) {
                        option.setChecked(true);
                        boolean multiColor = selectedColor.length() > 7;
                        option.setMultiColor(multiColor);
                    }
                }
            }
            notifyColorsChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        suppressCallbacks = false;
    }

    public void setOnActionListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Switches visible controls and reloads the colour list for the new type. Because the reload
     * unchecks everything, call this before restoring saved state.
     */
    public void setSettingsType(int settingsType) {
        this.settingsType = settingsType;
        if (settingsType == 1) {
            showTabLayout();
        } else {
            showOptionViews();
        }
        loadColorOptions();
    }

    public interface ActionListener {

        void onLeftButtonClick(View view);

        void onTabSelected(View view, int position);

        void onOptionChanged(View view, int index, boolean result);

        void onInputChanged(View view, String content);

        void onColorsChanged(View view, String colors);

    }

    /**
     * Leaves onLeftButtonClick and onColorsChanged abstract, so a subclass must still implement
     * those two and may ignore the rest.
     */
    public static abstract class EmptyActionListener implements ActionListener {

        @Override
        public void onTabSelected(View view, int position) {
        }

        @Override
        public void onOptionChanged(View view, int index, boolean result) {
        }

        @Override
        public void onInputChanged(View view, String content) {
        }

    }
}
