/*
 * The dark variant of the text input dialog, created by MarsUtil when the flag holds "[Dark]". It
 * behaves like GEditBoxDlg and only gives the input row, the text and the hint dark colours once
 * the base layout is made. updateParams hands new values to InitParam when the dialog is reused.
 */
package com.torsavio.avgchapters.inputs;

import android.content.Context;

import com.torsavio.avgchapters.GEditBoxDlg;
import com.torsavio.avgchapters.R;

public class InputEditTextDlgDrak extends GEditBoxDlg {

    public InputEditTextDlgDrak(Context context, String what, String init_message, int min, int limit, String hint, String tag, int notused, int notused2, int notused3, int notused4) {
        super(context, what, init_message, min, limit, hint, tag, notused, notused2, notused3, notused4);
    }

    public void updateParams(String startTxt, int minLen, int maxLen, String holderTxt, String flag) {
        InitParam(startTxt, minLen, maxLen, holderTxt, flag, 0, 2, 0, 100);
    }

    @Override
    public void DoCreateWithLayout() {
        super.DoCreateWithLayout();

        mInputlayout.setBackgroundColor(mAc.getResources().getColor(R.color.dark_input_row_bg));
        mInputEditText.setTextColor(mAc.getResources().getColor(R.color.dark_input_text));
        mInputEditText.setHintTextColor(mAc.getResources().getColor(R.color.dark_input_hint));
        mTxtNum.setTextColor(mAc.getResources().getColor(R.color.dark_input_text));
    }
}
