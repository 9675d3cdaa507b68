/*
 * Shows a comment input dialog pinned to the bottom of the screen at full width, with its text
 * field focused and the soft keyboard open once the dialog is created. onCreate sets the content
 * and then sizes the window, and dismiss hides the keyboard before the window goes away.
 */
package com.valrora.game;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class CommentDialog extends Dialog {
    private EditText commentEditText;

    public CommentDialog(Context context) {
        super(context, R.style.CommentDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since a window feature can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_comment);
        commentEditText = findViewById(R.id.bjkpl);
        commentEditText.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);


        // Runs after setContentView so the layout params apply to the window that now holds the
        // content.
        adjustDialogSize();
    }

    private void adjustDialogSize() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
    }

    @Override
    public void dismiss() {
        // 在关闭弹出窗之前，先将键盘收起来
        hideKeyboard();
        super.dismiss();
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
    }
}
