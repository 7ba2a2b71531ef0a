/*
 * Builds a horizontal bottom tab bar. Callers set labels and icons, and optionally a label colour,
 * then call setup(). setup() inflates one view_bottom_tab per index, gives each an equal share of
 * the width and selects tab 0. A click maps the tapped view back to its index through tabViews and
 * goes through selectTab. selectTab moves the selected state onto that tab's children and tells
 * the listener. onDraw paints a dividing strip along the top edge in the configured colour and dp
 * height.
 */
package com.brivezo.hengdian.weight;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivezo.hengdian.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部tab
 */
public class BottomTabLayout extends LinearLayout implements View.OnClickListener{

    /**
     * -1 means no tab has been selected yet; setup() uses this to pick tab 0.
     */
    private int selectedTab;

    /**
     * Tabs are kept in the order setup() adds them, so a view's list position is its tab index;
     * onClick depends on this.
     */
    private List<View> tabViews;
    private View tabIndicatorView;
    private String[] tabLabels;
    private Drawable[] tabIcons;

    private OnTabChangeListener tabChangeListener;

    /**
     * When this is null, the labels keep the colour from the inflated layout.
     */
    private ColorStateList labelColorStateList;

    // 分割线属性
    private int dividingLineWidth;
    /**
     * Defaults from initView are #e1e1e1 and 2 dp; onDraw reads both on every draw.
     */
    private int dividingLineColor;

    /**
     * Called only when the selection actually changes to a tab whose view has children;
     * reselecting the current tab does not call it.
     */
    public static interface OnTabChangeListener{
        public void onTabChange(View view, int position);
    }

    public BottomTabLayout(Context context) {
        super(context);
        initView();
    }

    public BottomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BottomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BottomTabLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Shared by every constructor. setWillNotDraw(false) is needed because a ViewGroup skips
     * onDraw by default, and the dividing line would never be painted.
     */
    private void initView(){
        setOrientation(LinearLayout.HORIZONTAL);

        tabViews = new ArrayList<>();

        selectedTab = -1;

        dividingLineColor = Color.parseColor("#e1e1e1");
        dividingLineWidth = 2;

        setWillNotDraw(false);
    }

    public void setTabIndicatorView(@LayoutRes int resId){
        // Inflated with this view as parent so the layout params fit, but not attached; a negative
        // id is ignored.
        if(resId >= 0){
            tabIndicatorView = LayoutInflater.from(getContext()).inflate(resId, this, false);
        }
    }

    public void setTabIndicatorView(View indicatorView){
        tabIndicatorView = indicatorView;
    }

    public void setTabIndicatorLabels(String...labels){
        this.tabLabels = labels;
    }

    /**
     * Each string id is resolved right away with the current resources, and the result replaces
     * any labels set before.
     */
    public void setTabIndicatorLabels(@StringRes Integer...labelsRes){
        tabLabels = new String[labelsRes.length];
        for(int i = 0; i < labelsRes.length; i++){
            tabLabels[i] = getResources().getString(labelsRes[i]);
        }
    }

    public void setTabIndicatorIcons(Drawable...drawables){
        this.tabIcons = drawables;
    }

    /**
     * From Lollipop the theme-aware overload is used with no theme; older systems use the
     * single-argument call.
     */
    public void setTabIndicatorIcons(@DrawableRes Integer...drawables){
        tabIcons = new Drawable[drawables.length];
        for(int i = 0; i < drawables.length; i++){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                tabIcons[i] = getResources().getDrawable(drawables[i], null);
            } else {
                tabIcons[i] = getResources().getDrawable(drawables[i]);
            }
        }
    }

    /**
     * 设置底部tab的文字颜色
     */
    public void setLabelColorStateList(ColorStateList colorStateList){
        labelColorStateList = colorStateList;
    }

    public void setDividingLineColor(@ColorInt int color) {
        this.dividingLineColor = color;
    }

    /**
     *
     * @param dividingLineWidth this is dpi.
     */
    public void setDividingLineWidth(int dividingLineWidth) {
        // Zero or negative values clamp to 0, which gives the strip no height.
        if(dividingLineWidth <= 0){
            this.dividingLineWidth = 0;
        } else{
            this.dividingLineWidth = dividingLineWidth;
        }
    }

    /**
     * Nothing happens until both labels and icons are set. Each index reads both arrays, so they
     * are expected to be the same length.
     */
    public void setup(){
        if(tabLabels == null || tabIcons == null){
            return;
        } else {
            int len = tabLabels.length > tabIcons.length ? tabLabels.length : tabIcons.length;
            for(int i = 0; i < len; i++){
                // A width of 0 with weight 1 splits the bar evenly; for example, four tabs each
                // get a quarter of the width.
                LayoutParams layoutParams = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);

                View v =createTabView();
                // setBackground exists only from Jelly Bean on; older systems use the deprecated
                // setter.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                    v.findViewById(R.id.ivIcon).setBackgroundDrawable(tabIcons[i]);
                }else{
                    v.findViewById(R.id.ivIcon).setBackground(tabIcons[i]);
                }
                ((TextView)v.findViewById(R.id.tvLabel)).setText(tabLabels[i]);
                if(labelColorStateList != null){
                    ((TextView)v.findViewById(R.id.tvLabel)).setTextColor(labelColorStateList);
                }

                v.setOnClickListener(this);
                tabViews.add(v);

                addView(v, layoutParams);
            }
            // Selects the first tab only when nothing was selected before setup() ran.
            if(selectedTab == -1){
                // Tab 0 is selected only on the first setup with nothing selected yet; this fires
                // the listener for it.
                selectTab(0);
            }
        }
    }

    /**
     * The new index is stored before the loops, so it is recorded even when a childless tab ends
     * the method early and no listener call is made. The children of every tab are deselected
     * first, then the chosen tab's children are selected, so selector colours and icons follow the
     * state.
     */
    public void selectTab(int tabIndex){
        Log.d(getClass().getSimpleName(), "select ---->" + selectedTab + tabIndex);
        if(tabIndex == selectedTab){
            return;
        }
        selectedTab = tabIndex;

        for(View view : tabViews){
            if(view instanceof ViewGroup){
                int count = ((ViewGroup) view).getChildCount();
                if(count > 0){
                    for(int i = 0; i < count; i++){
                        ((ViewGroup) view).getChildAt(i).setSelected(false);
                    }
                } else {
                    return;
                }
            }
        }

        View selectedTabView = tabViews.get(tabIndex);
        if(selectedTabView instanceof ViewGroup){
            int count = ((ViewGroup)selectedTabView).getChildCount();
            if(count > 0){
                for(int i = 0; i < count; i++){
                    ((ViewGroup)selectedTabView).getChildAt(i).setSelected(true);
                }
            } else {
                return;
            }
        }

        if(tabChangeListener != null){
            tabChangeListener.onTabChange(selectedTabView, tabIndex);
        }
    }

    private View createTabView(){
        return LayoutInflater.from(getContext()).inflate(R.layout.view_bottom_tab, this, false);
    }

    @Override
    public void onClick(View view) {
        // indexOf turns the clicked tab view back into its position in tabViews.
        selectTab(tabViews.indexOf(view));
    }

    public void setOnTabChangeListener(OnTabChangeListener l){
        this.tabChangeListener = l;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.d("BottomTabLayout", "onDraw: ");
        // The parent draws first, so the divider is painted over anything the parent drew in the
        // top strip.
        super.onDraw(canvas);
        Paint paint = createDividingLinePaint();
        canvas.drawRect(getDividingLineRectF(), paint);
    }

    /**
     * init dividing line paint.
     */
    private Paint createDividingLinePaint(){
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dividingLineColor);
        return paint;
    }

    /**
     * init rectF of the dividing line.
     */
    private RectF getDividingLineRectF(){
        Log.d("BottomTabLayout", "initDividingLineRectF: "+ getWidth() + " " + getHeight());
        // The strip runs the full width from y = 0. For example, 2 dp at density 2.0 becomes 4 px,
        // so the rect is (0, 0, width, 4).
        return new RectF(0, 0, getWidth(), dipToPx((dividingLineWidth)));
    }

    private float dipToPx(int dpi){
        // Multiplies the dp value by the display density, giving a fractional pixel size.
        return TypedValue.applyDimension(TypedValue
                .COMPLEX_UNIT_DIP, dpi, getResources().getDisplayMetrics());
    }
}
