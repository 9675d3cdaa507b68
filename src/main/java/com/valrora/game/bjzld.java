/*
 * Shows the username from the intent and, on save, posts the signature text and a sex code through
 * tjxg. tjxg shows the reply and closes this screen on success.
 */
package com.valrora.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import okhttp3.FormBody;

/**
 * 编辑个人资料: 签名和性别, 带 Cookie 提交, 提示返回的 msg, 成功后关闭。
 */
public class bjzld extends Activity {

    private EditText qmsr;
    private RadioButton nan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bjzl);

        ((TextView) findViewById(R.id.bjmz)).setText(getIntent().getStringExtra("user"));
        qmsr = findViewById(R.id.qmsr);
        nan = findViewById(R.id.nan);
        LinearLayout bcan = findViewById(R.id.bcan);
        bcan.setOnClickListener(new SaveClickListener());
    }

    /**
     * Closes the screen without sending anything.
     */
    public void tuichu(View v) {
        finish();
    }

    class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Sex is sent as 1 when nan is checked and as 2 otherwise, including when neither
            // button is checked.
            FormBody body = new FormBody.Builder()
                    .add("ps", qmsr.getText().toString())
                    .add("sex", nan.isChecked() ? "1" : "2")
                    .build();
            // A new tjxg per tap holds this activity, so a successful reply finishes it.
            new tjxg(bjzld.this).tijiao("https://forum.example/api/bjzl", body);
        }
    }
}
