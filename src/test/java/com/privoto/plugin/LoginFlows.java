/*
 * Static helpers that read the login screen's state: whether the form is visible, the pending
 * auto-login toast dialog, and the text of the latest toast.
 */
package com.privoto.plugin;

import android.app.Dialog;
import android.view.View;

import com.privoto.plugin.ui.LoginActivity;

import org.robolectric.shadows.ShadowToast;

/** Small helpers of the login screen, shared by SdkTestBase and the login and register tests. */
final class LoginFlows {

    private LoginFlows() {
    }

    static boolean formShown(LoginActivity login) {
        View form = login.findViewById(R.id.lb_login_layout);
        // A missing form view counts as not shown.
        return form != null && form.getVisibility() == View.VISIBLE;
    }

    /** The "name，正在验证信息..." toast of a pending login, while it shows. */
    static Dialog autoLoginToast() {
        return SdkTestBase.dialogWith(R.id.ixrevan_logintoast_cancle);
    }

    static String toast() {
        // String.valueOf turns a missing toast into "null", so callers can compare it with equals
        // and skip null checks.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }
}
