/*
 * Collects the old password and the new one typed twice and hands them to tjxg as pass0, pass1 and
 * pass2. tjxg posts them with the cookie and closes this screen on success.
 */
package com.valrora.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import okhttp3.FormBody;

/**
 * 修改密码: 旧密码, 新密码和确认密码, 带 Cookie 提交, 提示返回的 msg, 成功后关闭。
 */
public class xgmm extends Activity {

    private EditText jmm, xmm1, xmm2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.xgmma);

        jmm = findViewById(R.id.jmm);
        xmm1 = findViewById(R.id.xmm1);
        xmm2 = findViewById(R.id.xmm2);
        LinearLayout bcan = findViewById(R.id.bcan);
        bcan.setOnClickListener(new SaveClickListener());
    }

    /**
     * Leaves without submitting.
     */
    public void tuichu(View v) {
        finish();
    }

    class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The field values are read at tap time, so edits made after a failed reply are sent
            // on the next tap.
            FormBody body = new FormBody.Builder()
                    .add("pass0", jmm.getText().toString())
                    .add("pass1", xmm1.getText().toString())
                    .add("pass2", xmm2.getText().toString())
                    .build();
            new tjxg(xgmm.this).tijiao("https://game-server.example/api/xgmm", body);
        }
    }
}
