/*
 * Drives an on-screen KeyboardView for one EditText: the constructor picks a symbol layout by
 * keyboardType, and the single key listener turns each key code into an edit, a cursor move, a
 * layout switch or a callback. Text edits act at the field's selection start. In the money field
 * the first typed character replaces what precedes the cursor. In the number field every insert
 * past three characters asks the callback to show the money keyboard. Case and layout state live
 * in the public uppercase and symbolMode flags, which toggleCase and the mode-change key flip.
 */
package com.caldatec.keyboard;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.caldatec.JCservice.SendNumberPage;
import com.caldatec.R;

import java.util.List;

public class NumberKeypad {
	 
    private Activity activity;
    private Context context;
    private KeyboardView keyboardView;
    private EditText editText;
    private View rootView;
    private Keyboard symbolKeyboard;//符号键盘
    private Keyboard letterKeyboard;//字母键盘
    /**
     * True while the letter layout is shown; the mode-change key flips it and swaps the layout to
     * match.
     */
    public boolean symbolMode = false;//符号键盘模式
    public boolean uppercase = false;//大写字母
    /**
     * Only 1 and 2 make the constructor show the symbol layout; 1 selects R.xml.symbols, any other
     * value R.xml.symbols2.
     */
    private Integer keyboardType=0;
    /**
     * Cleared by the first character typed into the money field, so only that first key replaces
     * the earlier text.
     */
    public boolean firstInput=true;//金额第一次输入
    private SendNumberPage callback;//回调

    public NumberKeypad(Activity activity, Context context, View rootView, EditText editText, Integer keyboardType,SendNumberPage callback) {
        this.activity = activity;
        this.context = context;
        this.editText = editText;
        this.rootView = rootView;
        this.keyboardType=keyboardType;
        this.callback=callback;
 
        //不同的EditText启用不同的键盘
        if(this.keyboardType==1){
        	symbolKeyboard = new Keyboard(context, R.xml.symbols);
        }else{
        	symbolKeyboard = new Keyboard(context, R.xml.symbols2);
        }

        
        // The root view must contain R.id.keyboard_view. keyListener is set by its field
        // initializer, which runs before this constructor body, so it is already non-null when
        // registered below.
        keyboardView = (KeyboardView) this.rootView.findViewById(R.id.keyboard_view);
        // For any other type the view keeps whatever keyboard it already had.
        if(this.keyboardType==1||this.keyboardType==2){
        	keyboardView.setKeyboard(symbolKeyboard);//默认开始显示符号键盘
        }
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(keyListener);
    }
     
    private KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {
        @Override public void swipeUp() {
         
        }
        @Override public void swipeRight() {
         
        }
        @Override public void swipeLeft() {
         
        }
        @Override public void swipeDown() {
         
        }
        @Override public void onText(CharSequence text) {
         
        }
        @Override public void onRelease(int primaryCode) {
             
        }
        @Override public void onPress(int primaryCode) {
             
        }
         
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
        	
            Editable editable = editText.getText();
            int start = editText.getSelectionStart();
            
            // In the money field this key code is dropped, so no character is inserted.
            if (primaryCode == 120&&editText.getId()==R.id.sendmoney) {
                //跳过"x"这个字符
            }
            else if (primaryCode == 8887) {//完成输入
                callback.onInputDone(editText);
            } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
                hide();
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                if (editable != null && editable.length() > 0) {
                    if (start > 0) {
                        // Removes only the character before the selection start, so with the
                        // cursor at 0 nothing changes; e.g. "123" with the cursor at 2 becomes
                        // "13".
                        editable.delete(start - 1, start);
                    }
                }
            } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
            	
                toggleCase();
    			keyboardView.setKeyboard(letterKeyboard);
            } else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
                if (symbolMode) {
                    symbolMode = false;
                    keyboardView.setKeyboard(symbolKeyboard);//设置为符号键盘
                } else {
                    symbolMode = true;
                    keyboardView.setKeyboard(letterKeyboard);//设置为字母键盘
                }
				//左移动
            } else if (primaryCode == 57419) {
                // Moves one step left, never before position 0.
                if (start > 0) {
                	editText.setSelection(start-1);
                }
				//右移动
            } else if (primaryCode == 57421) {
                // Moves one step right only while the cursor is before the end; e.g. length 5 with
                // the cursor at 5 stays put.
                if (start <editText.length()) {
                	editText.setSelection(start+1);
                }
            } else {
            	// In the money field the first character deletes everything from 0 to the cursor
            	// and is then inserted at 0, so a prefilled amount is replaced rather than
            	// extended.
            	if(editText.getId()==R.id.sendmoney&&!editText.getText().equals("")&&firstInput==true){
            		editable.delete(0, start);
            		firstInput=false;
            		start=0;
            	}
            	
            	// Any other key code is inserted at the cursor as the character with that code.
            	editable.insert(start, Character.toString((char) primaryCode));
            	//号码输入超过三个字符时通知回调
            	if(editText.getId()==R.id.sendnumber&&isLongEnough(editable)){
            		callback.showMoneyKeyboard();
            	}
            }
        }
    };
    /**
     * More than three characters means four or more; in the number field every key pressed after
     * that length fires showMoneyKeyboard again.
     */
    private boolean isLongEnough(Editable editable){
    	if(editable.length()>3)
    		return true;
    	return false;
    }
    //切换大小写
    private void toggleCase() {
        // Relabels each letter key and shifts its code by 32, the ASCII gap between the cases, so
        // labels and codes stay matched; e.g. label "a" with code 97 becomes "A" with code 65.
        List<Keyboard.Key> keylist =letterKeyboard.getKeys();
		if (uppercase == false) {
	        uppercase = true;
			for (Keyboard.Key key : keylist) {
				if (key.label != null && isLetter(key.label.toString())) {
					key.label = key.label.toString().toUpperCase();
					key.codes[0] = key.codes[0] - 32;
				}
			}
		} else {
	        uppercase = false;
			for (Keyboard.Key key : keylist) {
				if (key.label != null && isLetter(key.label.toString())) {
					key.label = key.label.toString().toLowerCase();
					if(keyboardType==1&&key.codes[0]==120){
						key.codes[0] = key.codes[0] - 32;
					}else{
						key.codes[0] = key.codes[0] + 32;
					}
				}
			}
		}

	}

 
    //显示键盘
    public void show() {
        int visibility = keyboardView.getVisibility();
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
         
            // Shows the view from either GONE or INVISIBLE; hide uses INVISIBLE, so the view keeps
            // its layout space while hidden.
            keyboardView.setVisibility(View.VISIBLE);
             
        }
    }
     
    //隐藏键盘
    public void hide() {
        if (keyboardView.getVisibility() == View.VISIBLE) {
            keyboardView.setVisibility(View.INVISIBLE);
        }
    }

 
    //判断字符是否是字母
    private boolean isLetter(String str){
        String wordStr = "abcdefghijklmnopqrstuvwxyz";
        // Lowercases the label and looks it up in the alphabet, so a single letter of either case
        // matches; e.g. "Q" gives true and "1" gives false.
        if(wordStr.indexOf(str.toLowerCase()) > -1){
            return true;
        }else {
            return false;
        }
    }
}
