/*
 * Extends the input dialog with an idea button and a tool button, and shows either the tool button
 * or the send button depending on whether the text length is within bounds. The input row follows
 * the reported keyboard height through its bottom margin and plays an entry animation once. If no
 * keyboard height arrives within 500 ms, it falls back to MarsUtil.BottomHeight. All hiding goes
 * through DoHideEditBoxDlg, which closes the keyboard and then hides or dismisses after a delay,
 * guarded by mToHide, while mWillHide stops a later focus gain from reopening the keyboard.
 */
package com.torsavio.avgchapters;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class GEditBoxDlgAI extends GEditBoxDlg{
    /**
     * Bound in checkToShowBlurEffect; changeBtnBg does nothing while mBtnTool is null.
     */
    protected Button mBtnIdea;
    protected Button mBtnTool;
    /**
     * Set when a hide starts, and nothing in this class clears it, so after the first hide,
     * gaining focus no longer opens the keyboard.
     */
    protected boolean mWillHide = false;
    /**
     * Makes the entry animation play at most once per instance.
     */
    protected boolean mHasPlay = false;
    /**
     * Last keyboard height in pixels passed to setInputLayoutByKeyboard. It stays 0 until then,
     * which makes getTotalHeight return 0.
     */
    protected int mKeyBoardHeight = 0;
    /**
     * Makes detectKeyboardShown schedule its check at most once per instance.
     */
    protected boolean mIsDetected = false;

    public GEditBoxDlgAI(Context context, String what, String init_message, int min, int limit, String hint, String tag, int notused, int notused2, int notused3, int notused4) {
        super(context, what, init_message, min, limit, hint, tag, notused, notused2, notused3, notused4);
    }

    /**
     * Same ordering as the base class, with fields first so that a call before onCreate keeps the
     * values after the view calls throw. Here the button choice uses both bounds.
     */
    @Override
    public void InitParam(String init_message, int min, int limit, String hint, String tag, int notused, int notused2, int notused3, int notused4) {
        try {
            mLimitLen = limit;
            mMinLen = min;
            mTag = tag;
            mHint = hint;
            mPMessage = init_message;

            mInputEditText.setMaxEms(mLimitLen);
            mInputEditText.setText(mPMessage);
            mInputEditText.setHint(mHint);

            int pmsg_len = mPMessage.length();
            changeBtnBg(pmsg_len >= mMinLen && pmsg_len <= mLimitLen);
            mTxtNum.setText(mPMessage.length() + "/" + mLimitLen);
        }catch(Exception ex){

        }
    }

    /**
     * Unhandled touches hide the dialog through the guarded path instead of the base class's own
     * timer.
     */
    @Override
    public void DoTouchEvent() {
        DoHideEditBoxDlg();
    }

    @Override
    public void DoCreateWithLayout()
    {
        // Does not use the base class's pan mode; setSoftKeyboardMode below sets ADJUST_NOTHING
        // with the keyboard always visible, so the window is not moved and the input row is
        // positioned by its margin instead.
        setContentView(R.layout.input_dlg_ai);

        mInputlayout = findViewById(R.id.reply_layout);
        mInputEditText = findViewById(R.id.edit_text);
        mSendBtn = findViewById(R.id.btn_send);
        mTxtNum = findViewById(R.id.tv_txt_num);

        InputMethodManager inputManager = (InputMethodManager) mAc.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
        setSoftKeyboardMode();

        mTxtNum.setText(mPMessage.length() + "/" + mLimitLen);

        mInputEditText.setMaxEms(mLimitLen);
        // Set before the watcher is attached, so this sends no change to Unity; the button state
        // for this text is set further down.
        mInputEditText.setText(mPMessage);
        mInputEditText.setHint(mHint);

        mInputEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Uses the same bounds as the send click. With min 1 and limit 500, an empty field shows
        // the tool button and 0/500, and one character swaps in the send button.
        mInputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    String text = mInputEditText.getText().toString();
                    boolean show_send = false;
                    if(text.length() >= mMinLen && text.length() <= mLimitLen)
                    {
                        show_send = true;
                    }

                    changeBtnBg(show_send);

                    mTxtNum.setText(text.length() + "/" + mLimitLen);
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
                if(text.length() >= mMinLen && text.length() <= mLimitLen)
                {
                    UnityPlayer.UnitySendMessage("UIOther", "OnEditInfoBack", mInputEditText.getText().toString());
                }
            }
        });

        // Must run before changeBtnBg, which returns early until mBtnTool is bound here.
        checkToShowBlurEffect();
        boolean show_send = false;
        int pmsg_len = mPMessage.length();
        if(pmsg_len >= mMinLen && pmsg_len <= mLimitLen)
        {
            show_send = true;
        }

        changeBtnBg(show_send);

        // Focus is requested only once the dialog is actually shown; the focus listener below then
        // opens the keyboard.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if(mInputEditText!=null) {
                    Log.d("MyInput", "dialog shown");
                    mInputEditText.requestFocus();
                }
            }
        });

        // Opens the keyboard on gaining focus unless a hide has started, so focus regained while
        // closing does not bring the keyboard back.
        mInputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                Log.d("MyInput","dialog's edit text  has focus "+hasFocus);
                if(hasFocus){
                    if(!mWillHide) {
                        if(mInputEditText!=null) {
                            mInputEditText.setSelection(mInputEditText.length());
                        }
                        openKeyboard();
                    }
                }
            }
        });

        checkShowAtBottom();
    }

    @Override
    public void onAttch() {

    }

    private void DoHideEditBoxDlg(){
        DoHideEditBoxDlg(false);
    }

    /**
     * Returns at once while a hide is pending, so repeated taps or keyboard-hide callbacks
     * schedule only one hide. After 100 ms it dismisses when is_dismiss is true and otherwise only
     * hides, then clears mToHide while mWillHide stays set.
     */
    private void DoHideEditBoxDlg(final boolean is_dismiss) {
        if(mToHide) {
            return;
        }

        closeKeyboard();
        mToHide = true;
        mWillHide = true;

        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run()
                    {
                        try{
                            if(is_dismiss){
                                GEditBoxDlgAI.this.dismiss();
                            }
                            else {
                                GEditBoxDlgAI.this.hide();
                            }

                            mToHide = false;
                        }
                        catch(Exception ex){

                        }

                    }
                },
                100);
    }

    public void changeBtnBg(boolean show)//false shows the tool button, true shows the send button
    {
        // Does nothing until both buttons are bound, so early calls leave the layout's own
        // visibility in place.
        if(mSendBtn==null||mBtnTool==null) return;

        if(show)
        {
            mSendBtn.setVisibility(View.VISIBLE);
            mBtnTool.setVisibility(View.GONE);
        }
        else
        {
            mSendBtn.setVisibility(View.GONE);
            mBtnTool.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks 500 ms later whether the dialog is showing and the row's bottom margin is still
     * negative. If so, setInputLayoutByKeyboard has not yet set a non-negative margin, so the row
     * is placed using MarsUtil.BottomHeight. A params type that is not margin-based throws, and
     * that is only logged.
     */
    public void checkShowAtBottom(){
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run()
                    {

                        try{
                            if(isShowing()) {
                                if (mInputlayout!=null && ((ViewGroup.MarginLayoutParams)mInputlayout.getLayoutParams()).bottomMargin<0){
                                    setInputLayoutByKeyboard(MarsUtil.BottomHeight);
                                    Log.d("MyInput", "does not receive keyboard height,show it at bottom.");
                                }
                            }
                        }catch(Exception ex){
                            Log.w("MyInput", "checkShowAtBottom throw error :"+ex.getMessage());
                        }

                    }
                },
                500);
    }

    /**
     * Binds the idea and tool buttons when the layout has them. Both hide the dialog before
     * notifying Unity; the idea button passes the current text and the tool button an empty
     * string.
     */
    public void checkToShowBlurEffect()
    {
        mBtnIdea = (Button)findViewById(R.id.btn_idea);
        if(mBtnIdea!=null)
        {
            mBtnIdea.setOnClickListener(null);
            mBtnIdea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DoHideEditBoxDlg();
                    UnityPlayer.UnitySendMessage("UIOther", "OnShowIdeaList", mInputEditText.getText().toString());
                }
            });
        }

        mBtnTool= (Button)findViewById(R.id.btn_tool);
        if(mBtnTool!=null)
        {
            mBtnTool.setOnClickListener(null);
            mBtnTool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DoHideEditBoxDlg();
                    UnityPlayer.UnitySendMessage("UIOther", "OnShowAITool", "");
                }
            });
        }
    }

    @Override
    public void onKeyBoradShow(int nKeyBoardHeightInPixels) {
        setInputLayoutByKeyboard(nKeyBoardHeightInPixels);
        playAnimation();
    }

    @Override
    public void detectKeyboardShown(final int nKeyBoardHeightInPixels)
    {
        if(mIsDetected||!isShowing()){
            return;
        }
        mIsDetected = true;
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run()
                    {
                        try{
                            if(isShowing()) {
                                if (mInputlayout!=null && ((ViewGroup.MarginLayoutParams) mInputlayout.getLayoutParams()).bottomMargin == 0){
                                    SoftKeyBoardListener.OnSoftKeyBoardChangeListener listener = SoftKeyBoardListener.onSoftKeyBoardChangeListener;
                                    if (listener != null) {
                                        listener.keyBoardShow(nKeyBoardHeightInPixels);
                                        Log.d("MyInput", "keyboard shown,but doesn't notify as normal way.should call it manual.");
                                    }
                                }
                            }
                        }catch(Exception ex){
                            Log.d("MyInput", "detect keyboard shown error :"+ex.getMessage());
                        }
                    }
                },
                150);
    }


    @Override
    public void onKeyBoradHide(int nKeyBoardHeightInPixels) {
        DoHideEditBoxDlg(true);
    }


    @Override
    public void refreshParams(int max_len) {
        mLimitLen = max_len;
        if(mInputEditText!=null) {
            mInputEditText.setMaxEms(max_len);
        }
        if(mInputEditText!=null && mTxtNum!=null){
            String text = mInputEditText.getText().toString();
            boolean show_send = false;
            if(text.length() >= mMinLen && text.length() <= mLimitLen)
            {
                show_send = true;
            }

            changeBtnBg(show_send);

            mTxtNum.setText(text.length() + "/" + mLimitLen);
        }
    }

    /**
     * The bottom margin equals the keyboard height in pixels, so a 900 px keyboard lifts the row
     * by 900 px. mKeyBoardHeight is recorded even when noInputBox gives the row a negative margin
     * instead.
     */
    private void setInputLayoutByKeyboard(int nKeyBoardHeightInPixels){
        if (mInputlayout != null) {//键盘弹出后  输入框跟着键盘
            mKeyBoardHeight = nKeyBoardHeightInPixels;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mInputlayout.getLayoutParams());

            if(noInputBox) {
                lp.setMargins(0, 0, 0, dip2px(mAc, -5000f));
            }
            else {
                //The arg is key board height.
                lp.setMargins(0, 0, 0, nKeyBoardHeightInPixels);
            }

            mInputlayout.setLayoutParams(lp);
        }
    }

    @Override
    public int getTotalHeight(){
        int totalHeight = 0;

        if (mKeyBoardHeight > 0){
            totalHeight = mKeyBoardHeight + dip2px(mAc,130);
        }

        return totalHeight;
    }

    public int getDefaultHeight() {
        return 430;
    }

    /**
     * Plays only if no animation is attached to the row. mHasPlay is set only when an animation
     * actually starts, so a skipped attempt can run on the next keyboard show.
     */
    private void playAnimation(){
        if(!mHasPlay){
            if(mInputlayout!=null&&mInputlayout.getAnimation()==null) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.input_translate);
                mInputlayout.startAnimation(animation);
                mHasPlay = true;
            }
        }
    }

    /**
     * Applies the always-visible soft input mode again before asking the input method to show the
     * keyboard.
     */
    public void openKeyboard() {
        setSoftKeyboardMode();
        super.openKeyboard();
    }

    public void setSoftKeyboardMode(){
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);//show keyboard on default
    }
}
