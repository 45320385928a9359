/*
 * Shows a full-screen translucent dialog that holds a text field, a character counter and a send
 * button, and uses it as the text entry box for a Unity player. Parameters come in through a
 * constructor or InitParam. onCreate calls DoCreateWithLayout, which inflates the layout, binds
 * the views, applies the stored parameters and wires the listeners. Every edit updates the counter
 * and the send button and forwards the text to Unity, and a valid send forwards it to a second
 * receiver. Keyboard show and hide callbacks move the input row by its bottom margin, and mToHide
 * lets touches and keyboard callbacks share one pending hide.
 */
package com.torsavio.avgchapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class GEditBoxDlg  extends Dialog {
    /**
     * Every constructor casts the context to Activity, so a non-Activity context throws
     * ClassCastException there. The Activity is later used for system services, resources and dip
     * conversion.
     */
    protected Activity mAc = null;

    protected EditText mInputEditText;
    protected Button mSendBtn;
    protected LinearLayout mInputlayout;
    protected TextView mTxtNum;

    /**
     * The inclusive upper bound on text length that decides whether sending is allowed. The
     * constructors without a min argument leave mMinLen at 1.
     */
    protected int mLimitLen = 500;
    protected int mMinLen = 1;

    protected String mPMessage = "";
    protected String mHint = "";
    protected String mTag = "";
    /**
     * True from the moment a touch starts a delayed hide until that hide runs. onTouchEvent and
     * onKeyBoradHide check it so that a second hide is not started.
     */
    protected boolean mToHide = false;
    /**
     * Last measured height of the input row, cached by getLayoutHeight and returned unchanged when
     * measuring throws.
     */
    protected int mInputAreaHeight = 0;
    public boolean noInputBox = false;

    /**
     * Only stores the parameters, because the views do not exist until onCreate.
     */
    public GEditBoxDlg(Context context, String what, String init_message, int min, int limit, String hint, String tag, int notused, int notused2, int notused3, int notused4) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        mAc = (Activity)context;
        mLimitLen = limit;
        mMinLen = min;
        mTag = tag;
        mHint = hint;
        mPMessage = init_message;
    }

    public GEditBoxDlg(Context context, String what, String init_message, int limit, String hint, String tag, int notused, int notused2, int notused3, int notused4) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        mAc = (Activity)context;
        mLimitLen = limit;
        mTag = tag;
        mHint = hint;
        mPMessage = init_message;
    }

    /**
     * Leaves mMinLen at 1 and mHint and mTag empty.
     */
    public GEditBoxDlg(Context context, String what, String init_message, int limit, int notused, int notused2, int notused3, int notused4){
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mAc = (Activity) context;
        mLimitLen = limit;
        mPMessage = init_message;
    }

    private int convertDipsToPixels(float dips)
    {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return Math.round(dips * scale);
    }

    /**
     * Adds 0.5 before the int cast to round, so 300 dp at density 2.0 gives 600.5, which becomes
     * 600. The cast truncates toward zero, so -5000 dp at density 2.0 gives -9999.5, which becomes
     * -9999.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px with the same rounding, so 600 px at density 2.0 gives 300.
     */
    private static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Fields are assigned before any view is touched. If this runs before onCreate, the view calls
     * throw, the exception is swallowed, and DoCreateWithLayout applies the stored values later.
     */
    public void InitParam(String init_message, int min, int limit, String hint, String tag, int notused, int notused2, int notused3, int notused4) {
        try{
            mLimitLen = limit;
            mMinLen = min;
            mTag = tag;
            mHint = hint;
            mPMessage = init_message;

            mInputEditText.setMaxEms(mLimitLen);
            mInputEditText.setText(mPMessage);
            mInputEditText.setHint(mHint);

            // Runs after setText, so this check decides the final button state; it uses the same
            // min and max bounds as the text watcher and the send click.
            int pmsg_len = mPMessage.length();
            if (pmsg_len >= mMinLen && pmsg_len <= mLimitLen) {
                mSendBtn.setEnabled(true);
                mSendBtn.setBackgroundResource(R.drawable.sendbtnbg);
            } else {
                mSendBtn.setEnabled(false);
                mSendBtn.setBackgroundResource(R.drawable.sendbtnbg_grey);
            }
            mTxtNum.setText(mPMessage.length() + "/" + mLimitLen);
        }
        catch(Exception ex){

        }

    }

    public void DoCreateWithLayout()
    {
        // Pan mode shifts the window content so the focused field stays visible above the
        // keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.input_dlg);

        mInputlayout = findViewById(R.id.reply_layout);
        mInputEditText = findViewById(R.id.edit_text);
        mSendBtn = findViewById(R.id.btn_send);
        mTxtNum = findViewById(R.id.tv_txt_num);

        // Returning false leaves the touch to the EditText's normal handling.
        mInputEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        InputMethodManager inputManager = (InputMethodManager) mAc.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);

        // The watcher is attached only after the setText below, so this check, with the watcher's
        // min and max bounds, sets the starting button state and counter.
        int pmsg_len = mPMessage.length();
        if (pmsg_len >= mMinLen && pmsg_len <= mLimitLen) {
            mSendBtn.setEnabled(true);
            mSendBtn.setBackgroundResource(R.drawable.sendbtnbg);
        } else {
            mSendBtn.setEnabled(false);
            mSendBtn.setBackgroundResource(R.drawable.sendbtnbg_grey);
        }
        mTxtNum.setText(mPMessage.length() + "/" + mLimitLen);

        mInputEditText.setMaxEms(mLimitLen);
        mInputEditText.setText(mPMessage);
        mInputEditText.setHint(mHint);
        mInputEditText.setHintTextColor(mAc.getResources().getColor(R.color.lightgray));

        mInputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    String text = mInputEditText.getText().toString();
                    if(text.length() <= mLimitLen)
                    {
                        if(text.length() >= mMinLen)
                        {
                            mSendBtn.setEnabled(true);
                            mSendBtn.setBackgroundResource(R.drawable.sendbtnbg);
                        }
                        else
                        {
                            mSendBtn.setEnabled(false);
                            mSendBtn.setBackgroundResource(R.drawable.sendbtnbg_grey);
                        }
                    }
                    else
                    {
                        mSendBtn.setEnabled(false);
                        mSendBtn.setBackgroundResource(R.drawable.sendbtnbg_grey);
                    }

                    mTxtNum.setText(text.length() + "/" + mLimitLen);
                    // Sends the whole current text to Unity on every change, including changes
                    // made later by setText in InitParam.
                    UnityPlayer.UnitySendMessage("CommonManager", "IChatKeyboardChangedCallback", text);
                }
                catch(Exception ex){

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mInputEditText.getText().toString();
                // Checks both bounds again before sending.
                if(text.length() >= mMinLen && text.length() <= mLimitLen)
                {
                    UnityPlayer.UnitySendMessage("UIOther", "OnEditInfoBack", mInputEditText.getText().toString());
                }
            }
        });

        onAttch();
    }

    /**
     * Closes the keyboard at once but hides the dialog 100 ms later on the calling thread's
     * looper. mToHide is set in between, so touches and keyboard-hide callbacks in that window do
     * not start another hide.
     */
    public void DoTouchEvent() {
        closeKeyboard();
        mToHide = true;

        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run()
                    {
                        try{
                            GEditBoxDlg.this.hide();
                            mToHide = false;
                        }
                        catch(Exception ex){

                        }

                    }
                },
                100);
    }

    public void detectKeyboardShown(int nKeyBoardHeightInPixels) {

    }

    public int getTotalHeight() {
        return 0;
    }

    /**
     * The measured height is 0 until the row has been laid out. If mInputlayout is still null, the
     * exception is swallowed and the previously cached value is returned.
     */
    public int getLayoutHeight() {
        try{
            mInputAreaHeight = mInputlayout.getMeasuredHeight();
        }
        catch (Exception ex){

        }

        return mInputAreaHeight;
    }

    public int getDefaultHeight() {
        return 416;
    }

    /**
     * Uses the field's window token, and any failure, such as an unbound field, is ignored.
     */
    public void closeKeyboard() {
        try{
            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
        }
        catch (Exception ex){

        }
    }

    public void openKeyboard() {
        try{
            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(mInputEditText, 0);
        }
        catch (Exception ex){

        }
    }

    public void refreshParams(int max_len) {
    }

    /**
     * Focusing, moving the caret to the end and opening the keyboard happen 200 ms later from the
     * calling thread's looper, not while DoCreateWithLayout is still running.
     */
    public void onAttch() {
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run()
                    {
                        try{
                            mInputEditText.requestFocus();
                            mInputEditText.setSelection(mInputEditText.length());
                            openKeyboard();
                        }
                        catch (Exception ex){

                        }

                    }
                },
                200);
    }

    /**
     * Returns an empty string if the field is not bound yet.
     */
    public String getInputContent(){
        try{
            return mInputEditText.getText().toString();
        }
        catch(Exception ex){
            return "";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DoCreateWithLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.mToHide) {
            return super.onTouchEvent(event);
        }
        else {
            DoTouchEvent();
            return super.onTouchEvent(event);
        }
    }

    public void onKeyBoradShow(int nKeyBoardHeightInPixels) {
        if (mInputlayout != null) {//键盘弹出后  输入框跟着键盘
            // Built from the current params, so only the width and height carry over and the
            // margins set next replace any earlier ones.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mInputlayout.getLayoutParams());

            // The keyboard height argument is not used; the margin is either a fixed 300 dp or a
            // large negative value.
            if(noInputBox) {
                // dip2px treats -5000 as dips, so at density 2.0 the margin is -9999 px.
                lp.setMargins(0, 0, 0, dip2px(mAc, -5000f));
            }
            else {
                //The arg is dpi
                lp.setMargins(0, 0, 0, dip2px(mAc, 300.0f));
            }

            mInputlayout.setLayoutParams(lp);
        }
    }

    public void onKeyBoradHide(int nKeyBoardHeightInPixels) {
        if (mInputlayout != null) {//键盘收起后  输入框恢复
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mInputlayout.getLayoutParams());

            // Here -5000 is raw pixels, not converted from dips as in the show path.
            lp.setMargins(0, 0, 0, -5000);
            mInputlayout.setLayoutParams(lp);
        }

        // Skipped while a touch-started hide is pending.
        if (mToHide == false)
            MarsUtil.invisibleInputArea();
    }
}
