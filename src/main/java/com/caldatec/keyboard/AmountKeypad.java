package com.caldatec.keyboard;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.caldatec.R;

/**
 * The money keypad on the keyboard_view of rootView, typing into one field: digits and point go
 * in at the cursor, delete removes the character before it, done and cancel hide the keypad.
 * Type 0 search filters, 1 amounts, 2 image codes.
 */
public class AmountKeypad {
    private final KeyboardView keyboardView;
    private final EditText editText;

    public AmountKeypad(Activity activity, Context context, View rootView, EditText editText, int keyboardType) {
        this.editText = editText;
        keyboardView = (KeyboardView) rootView.findViewById(R.id.keyboard_view);
        keyboardView.setKeyboard(new Keyboard(context, R.xml.symbols2));
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(keyListener);
    }

    private final KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            Editable editable = editText.getText();
            int start = editText.getSelectionStart();
            if (primaryCode == 8887 || primaryCode == Keyboard.KEYCODE_CANCEL) {
                hide();
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                if (start > 0) {
                    editable.delete(start - 1, start);
                }
            } else {
                editable.insert(Math.max(start, 0), Character.toString((char) primaryCode));
            }
        }

        @Override public void onPress(int primaryCode) { }
        @Override public void onRelease(int primaryCode) { }
        @Override public void onText(CharSequence text) { }
        @Override public void swipeLeft() { }
        @Override public void swipeRight() { }
        @Override public void swipeDown() { }
        @Override public void swipeUp() { }
    };

    public void show() {
        keyboardView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        keyboardView.setVisibility(View.GONE);
    }
}
