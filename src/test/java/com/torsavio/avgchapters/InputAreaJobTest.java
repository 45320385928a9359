/*
 * Drives the input-area dialogs that MarsUtil opens over the game activity, under Robolectric, and
 * checks what they send to Unity. Each test starts from a fresh activity with MarsUtil's static
 * dialog and keyboard height reset. It opens dialogs through show, fakes the soft keyboard by
 * resizing the display through keyboard, and reads the messages UnityPlayer recorded through sent.
 * Messages are cleared only in startApp, so they pile up within a test and later assertions also
 * list earlier sends.
 */
package com.torsavio.avgchapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torsavio.avgchapters.inputs.InputEditTextDlgDrak;
import com.unity3d.player.UnityPlayer;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InputAreaJobTest {
    private AppActivity activity;

    @Before
    public void startApp() {
        // MarsUtil keeps the open dialog and the real keyboard height in statics, and statics
        // outlive one test in the same sandbox.
        MarsUtil.mGEditBox = null;
        MarsUtil.setRealKeyboardHeight(0);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Drops whatever the activity's startup sent, so sent sees only what the test itself
        // causes.
        UnityPlayer.clearSentMessages();
    }

    private static GEditBoxDlg show(int min, int max, String text, String flag, boolean isAi) {
        MarsUtil.checkAndShowInputArea(min, max, text, "hint", flag, isAi);
        // Runs the work queued on the main looper before reading the static, so the returned
        // dialog is the one this call left in place.
        ShadowLooper.idleMainLooper();
        return MarsUtil.mGEditBox;
    }

    /** Lays out the activity's window with the keyboard covering its bottom by the given height. */
    private void keyboard(int height) {
        // The display is taken as 2000 pixels tall and shrunk by the keyboard height, so
        // keyboard(800) sets it to 1200 and keyboard(0) restores 2000. The global-layout dispatch
        // then lets the activity's layout listeners react to the new height.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(2000 - height);
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Keeps only messages whose method (m[1]) matches, as "object:payload" from m[0] and m[2]; for
     * example, an OnKeyBoardShow of height 800 to UIOther becomes "UIOther:800".
     */
    private static List<String> sent(String method) {
        List<String> out = new ArrayList<>();
        for (String[] m : UnityPlayer.sentMessages()) {
            if (m[1].equals(method)) out.add(m[0] + ":" + m[2]);
        }
        return out;
    }

    @Test
    public void eachDialogTypeTypesSendsAndReportsTheKeyboardToUnity() {
        GEditBoxDlg plain = show(2, 5, "", "", false);
        assertEquals(GEditBoxDlg.class, plain.getClass());
        assertTrue(plain.isShowing());
        EditText edit = plain.findViewById(R.id.edit_text);
        Button send = plain.findViewById(R.id.btn_send);
        TextView num = plain.findViewById(R.id.tv_txt_num);

        // The bounds are 2 to 5 characters. "a" is under the minimum and "abcdef" is over the
        // maximum, so only "abc" enables send, and only it reaches OnEditInfoBack.
        edit.setText("a");
        assertEquals("1/5", num.getText().toString());
        assertFalse(send.isEnabled());
        edit.setText("abc");
        assertTrue(send.isEnabled());
        send.performClick();
        edit.setText("abcdef");
        assertEquals("6/5", num.getText().toString());
        assertFalse(send.isEnabled());
        send.performClick();
        // Every text change, sent or not, goes to CommonManager through
        // IChatKeyboardChangedCallback. The content getter returns the last text typed even though
        // it was never sent.
        assertEquals(List.of("CommonManager:a", "CommonManager:abc", "CommonManager:abcdef"),
                sent("IChatKeyboardChangedCallback"));
        assertEquals(List.of("UIOther:abc"), sent("OnEditInfoBack"));
        assertEquals("abcdef", MarsUtil.getInputAreaConent(0));

        // A layout at full height followed by one with an 800-pixel keyboard gives a single
        // OnKeyBoardShow of 800.
        keyboard(0);
        keyboard(800);
        assertEquals(List.of("UIOther:800"), sent("OnKeyBoardShow"));
        assertEquals(800, MarsUtil.getKeyBoardHeight(0));
        keyboard(0);
        // Once a real keyboard height is set, the report carries 760 instead of the 700 the layout
        // measured.
        MarsUtil.setRealKeyboardHeight(760);
        keyboard(700);
        assertEquals(List.of("UIOther:800", "UIOther:760"), sent("OnKeyBoardShow"));

        // Hiding dismisses the dialog, clears the static and empties the content read back through
        // getInputAreaConent.
        assertTrue(MarsUtil.hideInputArea());
        assertFalse(plain.isShowing());
        assertNull(MarsUtil.mGEditBox);
        assertEquals("", MarsUtil.getInputAreaConent(0));

        // The AI dialog shows send only while there is text, and swaps it for the tool button when
        // the text is empty. The idea button sends the current text; the tool button sends an
        // empty payload.
        GEditBoxDlgAI ai = (GEditBoxDlgAI) show(1, 10, "hi", "", true);
        assertTrue(ai.isShowing());
        assertEquals(View.VISIBLE, ai.findViewById(R.id.btn_send).getVisibility());
        ((EditText) ai.findViewById(R.id.edit_text)).setText("");
        assertEquals(View.GONE, ai.findViewById(R.id.btn_send).getVisibility());
        assertEquals(View.VISIBLE, ai.findViewById(R.id.btn_tool).getVisibility());
        ((EditText) ai.findViewById(R.id.edit_text)).setText("idea");
        ai.findViewById(R.id.btn_idea).performClick();
        ai.findViewById(R.id.btn_tool).performClick();
        assertEquals(List.of("UIOther:idea"), sent("OnShowIdeaList"));
        assertEquals(List.of("UIOther:"), sent("OnShowAITool"));
        MarsUtil.hideInputArea();

        // The "[Dark]" flag picks the dark subclass with its own text and hint colours. Its send
        // lands after the plain dialog's "abc" because messages were never cleared.
        GEditBoxDlg dark = show(1, 10, "", "[Dark]", false);
        assertTrue(dark instanceof InputEditTextDlgDrak);
        assertTrue(dark.isShowing());
        EditText darkEdit = dark.findViewById(R.id.edit_text);
        assertEquals(activity.getColor(R.color.dark_input_text), darkEdit.getCurrentTextColor());
        assertEquals(activity.getColor(R.color.dark_input_hint), darkEdit.getCurrentHintTextColor());
        darkEdit.setText("night");
        assertTrue(dark.findViewById(R.id.btn_send).isEnabled());
        dark.findViewById(R.id.btn_send).performClick();
        assertEquals(List.of("UIOther:abc", "UIOther:night"), sent("OnEditInfoBack"));
    }

    @Test
    public void checkAndShowReusesPlainAndDarkButReplacesAroundAi() {
        // opened first without its input box, the plain dialog gets the box back when reused to type
        MarsUtil.checkAndShowInputAreaWithNoInputBox(1, 10, "", "hint", "", false);
        ShadowLooper.idleMainLooper();
        GEditBoxDlg plain = MarsUtil.mGEditBox;
        assertSame(plain, show(1, 10, "", "", false));
        assertTrue(plain.isShowing());
        keyboard(0);
        keyboard(800);
        assertEquals(List.of("UIOther:800"), sent("OnKeyBoardShow"));

        // Switching to or from the AI kind dismisses the shown dialog and builds one of the other
        // kind, so plain2 is a fresh plain dialog.
        GEditBoxDlg ai = show(1, 10, "", "", true);
        assertTrue(ai instanceof GEditBoxDlgAI);
        assertFalse(plain.isShowing());

        GEditBoxDlg plain2 = show(1, 10, "", "", false);
        assertEquals(GEditBoxDlg.class, plain2.getClass());
        assertFalse(ai.isShowing());
        MarsUtil.hideInputArea();

        GEditBoxDlg dark = show(1, 10, "x", "[Dark]", false);
        // The dark dialog is reused with the new bounds and text: "hello" has 5 characters against
        // a maximum of 20, hence "5/20".
        assertSame(dark, show(2, 20, "hello", "[Dark]", false));
        assertEquals("hello", MarsUtil.getInputAreaConent(0));
        assertEquals("5/20", ((TextView) dark.findViewById(R.id.tv_txt_num)).getText().toString());

        GEditBoxDlg ai2 = show(1, 10, "", "", true);
        assertTrue(ai2 instanceof GEditBoxDlgAI);
        // An AI request after another kind builds a new AI dialog rather than returning the
        // earlier one.
        assertNotSame(ai, ai2);
        assertFalse(dark.isShowing());
    }

    @Test
    public void keyboardHideDismissesAiAndDarkButOnlyHidesPlain() {
        // Starting at full height makes the later 800 layout count as a show and the return to 0
        // as a hide.
        keyboard(0);
        GEditBoxDlg plain = show(1, 10, "", "", false);
        keyboard(800);
        keyboard(0);
        // On keyboard hide the plain dialog stays in the static but stops showing, and its reply
        // row is pushed away by a bottom margin of -5000.
        assertSame(plain, MarsUtil.mGEditBox);
        assertFalse(plain.isShowing());
        View row = plain.findViewById(R.id.reply_layout);
        assertEquals(-5000, ((ViewGroup.MarginLayoutParams) row.getLayoutParams()).bottomMargin);
        MarsUtil.hideInputArea();

        for (String flag : new String[]{"", "[Dark]"}) {
            // isAi is true only for the empty flag, so the loop covers an AI dialog and then a
            // dark one. Both are dismissed, and the static is cleared, when the keyboard goes.
            GEditBoxDlg dlg = show(1, 10, "", flag, flag.isEmpty());
            keyboard(800);
            keyboard(0);
            assertNull(MarsUtil.mGEditBox);
            assertFalse(dlg.isShowing());
        }
        // There are three hides: one for the plain dialog and one for each loop pass, each
        // carrying the 800 height the keyboard had.
        assertEquals(List.of("UIOther:800", "UIOther:800", "UIOther:800"), sent("OnKeyBoardHide"));

        // A screen turned off closes an AI dialog only.
        plain = show(1, 10, "", "", false);
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        // The plain dialog survives the screen-off broadcast and is still the open one.
        assertSame(plain, MarsUtil.mGEditBox);
        MarsUtil.hideInputArea();
        GEditBoxDlg ai = show(1, 10, "", "", true);
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertNull(MarsUtil.mGEditBox);
        assertFalse(ai.isShowing());
    }
}
