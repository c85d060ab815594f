/*
 * Full-screen loading overlay built in code: a splash image with a bottom panel that holds a
 * FlikerProgressBar, a tip line with a percentage on its right, and a small hint below. Callers
 * either feed real progress through showZipUpdate during an incremental update, or run
 * startProgressAnimation, which counts from 1 to 100 over six seconds. finishWhenDone then polls
 * every 100 ms until that animation has reached 100, after which finishLoading hides and empties
 * the view and posts two bus events.
 */
package com.gardero.island.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardero.island.R;
import com.gardero.island.bus.BusProvider;
import com.gardero.island.util.FileUtils;
import com.gardero.island.util.ScreenUtils;

public class LoadingView extends RelativeLayout {
    private Context context;
    private ImageView splashImage;
    private RelativeLayout contentLayout;
    private RelativeLayout progressLayout;
    private FlikerProgressBar progressBar;
    private TextView percentText;
    private RelativeLayout tipLayout;
    private TextView tipText;
    /**
     * The last animated value written, so repeated ticks with the same integer do not redraw.
     */
    private int progressValue;
    private boolean splashVisible = true;
    //进度动画是否播放完成
    private boolean animationDone = false;
    //增量更新中
    private boolean updating = false;

    public LoadingView(Context context) {
        this(context, null);
    }


    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        splashImage = new ImageView(getContext());
        // The splash fills the whole view and is stretched with FIT_XY.
        splashImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        splashImage.setScaleType(ImageView.ScaleType.FIT_XY);
        splashImage.setImageResource(R.mipmap.splash);
        this.addView(splashImage);

        contentLayout = new RelativeLayout(getContext());
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressLayout = new RelativeLayout(getContext());
        LayoutParams progressLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        progressLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        progressLayout.setLayoutParams(progressLayoutParams);
        // The 75 dp side padding matches the width FlikerProgressBar gives itself when a
        // navigation bar is present.
        progressLayout.setPadding(ScreenUtils.dpToPx(getContext(), 75f), ScreenUtils.dpToPx(getContext(), 10f), ScreenUtils.dpToPx(getContext(), 75f), ScreenUtils.dpToPx(getContext(), 10f));
        progressLayout.setBackgroundResource(R.drawable.game_load_bg);
        progressLayout.setGravity(Gravity.CENTER);

        progressBar = new FlikerProgressBar(getContext());
        LayoutParams progressBarParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        progressBar.setLayoutParams(progressBarParams);
        // The ids let the RelativeLayout BELOW rules refer to the bar and the tip row.
        progressBar.setId(R.id.my_view_progress);
        progressLayout.addView(progressBar);

        tipLayout = new RelativeLayout(getContext());
        tipLayout.setId(R.id.my_tv_game_load_tip);
        LayoutParams tipLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tipLayoutParams.addRule(RelativeLayout.BELOW, progressBar.getId());
        // Margins here and below (20, 8, 15) are raw pixels.
        tipLayoutParams.topMargin = 20;

        tipText = new TextView(getContext());
        tipText.setText(R.string.game_zip_check_tip);
        tipText.setTextColor(Color.WHITE);
        tipText.setSingleLine();
        tipText.setTextSize(16);
        tipLayout.addView(tipText);

        percentText = new TextView(getContext());
        percentText.setTextColor(Color.WHITE);
        percentText.setTextSize(16);
        percentText.setSingleLine();
        // The percent label is sized to the width of "100%" at 16 sp plus one pixel, so its width
        // does not change as the number grows.
        float width = (percentText.getPaint().measureText("100%") + 1.0f);
        LayoutParams percentParams = new LayoutParams((int)width, LayoutParams.WRAP_CONTENT);
        percentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        percentParams.rightMargin = 8;
        tipLayout.addView(percentText, percentParams);

        progressLayout.addView(tipLayout, tipLayoutParams);

        LayoutParams hintParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        hintParams.addRule(RelativeLayout.BELOW, tipLayout.getId());
        hintParams.topMargin = 15;
        TextView hintText = new TextView(getContext(), null);
        hintText.setText(getContext().getString(R.string.game_tip));
        hintText.setTextColor(Color.WHITE);
        hintText.setTextSize(8.7f);
        progressLayout.addView(hintText, hintParams);

        contentLayout.addView(progressLayout);
        this.addView(contentLayout);
    }
    private void finishLoading() {
        this.setVisibility(GONE);
        // removeAllViews already detaches the splash and the content, so the checks below only
        // clear splashVisible and empty contentLayout's own children.
        removeAllViews();
        // Both events are posted after the view is hidden, each with its name as both tag and
        // payload.
        BusProvider.getBus().post("net_change_broadcast", "net_change_broadcast");
        BusProvider.getBus().post("open_music", "open_music");
        if (splashImage.getVisibility() == VISIBLE) {
            this.removeView(splashImage);
            if (splashVisible) {
                splashVisible = false;
            }
        }
        if (contentLayout.getVisibility() == VISIBLE) {
            contentLayout.removeAllViews();
        }
    }

    public void setProgress(int progress) {
        // Updates only while both the bar and the label are visible; otherwise the value is
        // dropped.
        if (progressBar != null && progressBar.getVisibility() == VISIBLE && percentText != null && percentText.getVisibility() == VISIBLE) {
            // The bar ignores this once it has stopped, for example after reaching 100, though the
            // label text still changes.
            progressBar.setProgress(progress);
            percentText.setText(progress + "%");
        }
    }

    public void startProgressAnimation() {
        tipText.setText(R.string.game_load_tip);
        // After a zip update the bar may have reached 100 and stopped, so it is reset before the
        // animation fills it again.
        if (updating) {
            progressBar.reset();
        }
        // Animates the integers 1 to 100 over 6000 ms, about 60 ms per step.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(1, 100);
        valueAnimator.setDuration(6000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                // Frames come more often than the value changes, so repeated values are skipped.
                if (progressValue != value) {
                    progressValue = value;
                    setProgress(value);
                    if (value == 100) {
                        // This is the only place animationDone is set, and finishWhenDone waits
                        // for it.
                        animationDone = true;
                    }
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * 显示增量更新进度
     */
    public void showZipUpdate(int progress, int nowSize, int totalSize) {
        // Both sizes are formatted with FileUtils.toSizeUnits into the tip string.
        String tip = getContext().getString(R.string.game_zip_update_tip, FileUtils.toSizeUnits(nowSize), FileUtils.toSizeUnits(totalSize));
        tipText.setText(tip);
        setProgress(progress);
        // Records that the bar showed update progress, so the next startProgressAnimation resets
        // it first.
        updating = true;
    }

    public void finishWhenDone() {
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Re-posts itself every 100 ms until animationDone is true, so loading finishes
                // only after startProgressAnimation has reached 100.
                if (animationDone) {
                    finishLoading();
                } else {
                    LoadingView.this.postDelayed(this, 100);
                    Log.d("LoadingView", "run: post"+Thread.currentThread().getId());
                }
            }
        }, 100);
    }
}
