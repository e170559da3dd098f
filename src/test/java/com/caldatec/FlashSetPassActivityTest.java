/*
 * Exercises FlashSetPassActivity's two forms, the entry password and the destroy password, along
 * with the checks each makes before writing to the "password" shared preferences. The entry form
 * checks a minimum length of four, a matching confirmation and, once a password is stored, the old
 * one. The destroy form refuses to equal the entry password, and the entry form likewise refuses
 * to equal the destroy password. Each refusal is read from the latest toast, and a refused change
 * leaves the stored value as it was.
 */
package com.caldatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlashSetPassActivityTest {


    private void type(FlashSetPassActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Opens the screen and sets the entry password over the stored one, typed twice. */
    private FlashSetPassActivity setEntryPassword(String old, String fresh) {
        FlashSetPassActivity a = Robolectric.buildActivity(FlashSetPassActivity.class).setup().get();
        type(a, R.id.oldpass, old);
        type(a, R.id.setpass, fresh);
        type(a, R.id.confirmpass, fresh);
        a.findViewById(R.id.setpass_sure).performClick();
        return a;
    }

    @Test
    public void entryPasswordRulesThenSaved() {
        FlashSetPassActivity a = Robolectric.buildActivity(FlashSetPassActivity.class).setup().get();
        SharedPreferences prefs = a.getSharedPreferences("password", Context.MODE_PRIVATE);
        // On first run no old password is needed, and "123" has three characters, one short of the
        // minimum of four.
        type(a, R.id.setpass, "123");
        a.findViewById(R.id.setpass_sure).performClick();
        assertEquals("进入新密码至少4位！", ShadowToast.getTextOfLatestToast());
        type(a, R.id.setpass, "1234");
        // "1234" against "1235" fails the confirmation check.
        type(a, R.id.confirmpass, "1235");
        a.findViewById(R.id.setpass_sure).performClick();
        assertEquals("进入密码两次输入不一致!", ShadowToast.getTextOfLatestToast());
        type(a, R.id.confirmpass, "1234");
        a.findViewById(R.id.setpass_sure).performClick();
        // Once all checks pass, the password is stored under "password" and the screen finishes.
        assertEquals("1234", prefs.getString("password", ""));
        assertTrue(a.isFinishing());

        // once stored, the old password is asked for and checked
        FlashSetPassActivity b = setEntryPassword("9999", "5678");
        assertEquals("进入原密码输入错误！", ShadowToast.getTextOfLatestToast());
        assertFalse(b.isFinishing());
    }

    @Test
    public void destroyPasswordMustDifferFromEntryPassword() {
        FlashSetPassActivity a = Robolectric.buildActivity(FlashSetPassActivity.class).setup().get();
        SharedPreferences prefs = a.getSharedPreferences("password", Context.MODE_PRIVATE);
        // The entry password is written straight to the preferences so that the destroy form has
        // something to compare against.
        prefs.edit().putString("password", "1234").commit();
        type(a, R.id.destsetpass, "1234");
        type(a, R.id.destconfirmpass, "1234");
        a.findViewById(R.id.destsetpass_sure).performClick();
        assertEquals("销毁密码不能和进入密码相同！", ShadowToast.getTextOfLatestToast());
        type(a, R.id.destsetpass, "4321");
        type(a, R.id.destconfirmpass, "4321");
        a.findViewById(R.id.destsetpass_sure).performClick();
        assertEquals("4321", prefs.getString("destpassword", ""));

        // nor may a later entry password take the destroy password, which would wipe the accounts
        setEntryPassword("1234", "4321");
        assertEquals("进入密码不能和销毁密码相同！", ShadowToast.getTextOfLatestToast());
        assertEquals("1234", prefs.getString("password", ""));
    }
}
