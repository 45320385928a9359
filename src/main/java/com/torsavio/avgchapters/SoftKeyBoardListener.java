/*
 * Detects the soft keyboard appearing and disappearing by checking the window's visible frame on
 * every global layout pass of an activity's decor view. The first pass records a baseline height
 * and may tell MarsUtil.mGEditBox that the keyboard is already up. Later passes compare against
 * that baseline and report changes of more than 200 pixels to one static listener. setListener is
 * the entry point, and each call replaces the layout observer that the previous call added.
 */
package com.torsavio.avgchapters;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyBoardListener {
    //activity的根视图
    private View rootView;
    //纪录根视图的显示高度
    int rootViewVisibleHeight;
    /** The layout observer this instance added, and the instance setListener made last. */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private static SoftKeyBoardListener lastListener;
    /**
     * Static, so every instance shares it and the latest setListener call decides which listener
     * all observers report to.
     */
    public static OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener;//回调接口
    public SoftKeyBoardListener(Activity activity) {
        //获取activity的根视图
        rootView = activity.getWindow().getDecorView();
        //监听视图树中全局布局发生改变或者视图树中的某个视图的可视状态发生改变
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //获取当前根视图在屏幕上显示的大小
                Rect r = new Rect();
               
                rootView.getWindowVisibleDisplayFrame(r);

                int height = r.height();
                int heightDifference = 0;
                boolean isShown = false;
                if(rootView.getRootView() != null){
                    int usableHeight = rootView.getRootView().getHeight();
                    // This first-pass test uses the root view height: with a 2000-pixel root, a
                    // gap of more than 300 pixels below the visible frame's bottom counts as the
                    // keyboard being shown.
                    double heightThreshold = usableHeight * 0.15;
                    heightDifference = usableHeight - r.bottom;
                    isShown = heightDifference > heightThreshold;
                }

                // On the first layout pass, the visible height becomes the baseline and neither
                // listener callback fires.
                if (rootViewVisibleHeight == 0) {
                    
                    rootViewVisibleHeight = height;
                    if (isShown && MarsUtil.mGEditBox != null) {
                        MarsUtil.mGEditBox.detectKeyboardShown(heightDifference);
                    }
                    return;
                }

                //根视图显示高度没有变化，可以看作软键盘显示／隐藏状态没有改变
                if (rootViewVisibleHeight == height) {
                    return;
                }

                //根视图显示高度变小超过200，可以看作软键盘显示了
                if (rootViewVisibleHeight - height > 200) {
                    if (onSoftKeyBoardChangeListener != null){
                        onSoftKeyBoardChangeListener.keyBoardShow(rootViewVisibleHeight - height);
                    }
                    rootViewVisibleHeight = height;
                    return;
                }

                //根视图显示高度变大超过200，可以看作软键盘隐藏了
                if (height - rootViewVisibleHeight > 200) {
                    if (onSoftKeyBoardChangeListener != null){
                        onSoftKeyBoardChangeListener.keyBoardHide(height - rootViewVisibleHeight);
                    }
                    rootViewVisibleHeight = height;
                    return;
                }

            }
        });
    }

    /**
     * 自定义接口
     */
    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    /**
     * 设置监听方法
     */
    private void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
        // Writes the static field through this instance, replacing the listener for every
        // instance.
        this.onSoftKeyBoardChangeListener =onSoftKeyBoardChangeListener;
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
        if (lastListener != null) {
            lastListener.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(lastListener.layoutListener);
        }
        SoftKeyBoardListener softKeyBoardListener = new SoftKeyBoardListener(activity);
        softKeyBoardListener.setOnSoftKeyBoardChangeListener(onSoftKeyBoardChangeListener);
        lastListener = softKeyBoardListener;
    }

}
