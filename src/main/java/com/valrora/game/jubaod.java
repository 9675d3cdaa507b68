/*
 * Runs a report screen where the user picks one of six reasons, types an optional message and
 * sends it for the item whose id arrives in the "tid" extra. Each of the six option rows and each
 * of the six checkboxes has a listener that leaves exactly its own box checked and stores a code
 * "1" to "6" in jubao. SubmitClickListener refuses to send while jubao is still "0". Otherwise it
 * copies the typed text into content and starts ReportTask, which POSTs tid, jubao and the encoded
 * text together with the saved login cookie. Back on the UI thread, the task parses the reply as
 * JSON, shows it in a custom toast and closes the screen only on the success text. The fields
 * tzdid, jubao, content and customToast are shared by the listeners and the task; each is written
 * on the UI thread before the task reads it.
 */
package com.valrora.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields hold the current selection and the last toast; every inner listener and the task reach
 * them through the enclosing instance.
 */
public class jubaod extends Activity {
	/**
	 * Starts as "0", meaning nothing is picked, and is sent as the state parameter. The listener
	 * pairs set Promotion to 1, Porn to 2, Forced to 3, Extortion to 4, Ads to 5 and Other to 6.
	 */
	private String jubao = "0";
    /**
     * Endpoint the task posts to; the form body is sent separately, not appended to this query
     * string.
     */
    private static String POST_URL = "https://reports.example/?s=plugins/jubao";

    /**
     * Taken from the "tid" intent extra in onCreate. If the extra is absent it stays null, and
     * the text "null" is sent as tid.
     */
    private String tzdid;
    private String comment;
	/**
	 * Set from the text field only when submit is pressed, so text typed after a send has started
	 * is not part of that request.
	 */
	private String content;
	private String postData;
    /**
     * Key read by getLoginCookie; if the key is absent the default "" is returned and no Cookie
     * header is sent.
     */
    private static String KEY_COOKIE = "cookie";
    /**
     * Preference file that holds the login cookie, opened in private mode.
     */
    private static String PREF_NAME = "LoginPref";
	
	/**
	 * Replaced by each createCustomToast call; showCustomToast always shows the most recent one.
	 */
	private Toast customToast; //自定义toast

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 这行代码要放在 setContentView 之前
		// A translucent status bar lets the layout draw under the status bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// setNavigationBarColor exists only from API 21, hence the version guard.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setNavigationBarColor(getResources().getColor(android.R.color.white));    //设置导航栏为白色
		}

        // The layout must contain every id looked up below; a missing id makes findViewById return
        // null and the following setOnClickListener throw a NullPointerException.
        setContentView(R.layout.jubao);
		// Each reason has both a row and a checkbox, with separate listeners that do the same
		// work, so tapping either one selects that reason.
		LinearLayout promotionRow = findViewById(R.id.tuiguang);
		promotionRow.setOnClickListener(new PromotionOptionListener()); //动态绑定监听事件
		LinearLayout pornRow = findViewById(R.id.seqing);
		pornRow.setOnClickListener(new PornOptionListener()); //动态绑定监听事件
		
		LinearLayout jubaoPart = findViewById(R.id.qiangzhi);
		jubaoPart.setOnClickListener(new ForcedOptionListener()); //动态绑定监听事件
		
		LinearLayout extortionRow = findViewById(R.id.suoji);
		extortionRow.setOnClickListener(new ExtortionOptionListener()); //动态绑定监听事件
		
		LinearLayout adsRow = findViewById(R.id.guangao);
		adsRow.setOnClickListener(new AdsOptionListener()); //动态绑定监听事件
		
		LinearLayout otherRow = findViewById(R.id.qita);
		otherRow.setOnClickListener(new OtherOptionListener()); //动态绑定监听事件
		
		// These are click listeners, not change listeners. A tap first toggles the box, then the
		// listener runs and forces it back on, so a checked box cannot be cleared by tapping it.
		CheckBox tuiguangCheckBox = findViewById(R.id.tui);
		tuiguangCheckBox.setOnClickListener(new PromotionCheckListener()); //动态绑定监听事件

		CheckBox seqingCheckBox = findViewById(R.id.sq);
		seqingCheckBox.setOnClickListener(new PornCheckListener()); //动态绑定监听事件

		CheckBox qiangzhiCheckBox = findViewById(R.id.qztc);
		qiangzhiCheckBox.setOnClickListener(new ForcedCheckListener()); //动态绑定监听事件

		CheckBox sjCheckBox = findViewById(R.id.sj);
		sjCheckBox.setOnClickListener(new ExtortionCheckListener()); //动态绑定监听事件

		CheckBox ggCheckBox = findViewById(R.id.gg);
		ggCheckBox.setOnClickListener(new AdsCheckListener()); //动态绑定监听事件

		CheckBox qtCheckBox = findViewById(R.id.qt);
		qtCheckBox.setOnClickListener(new OtherCheckListener()); //动态绑定监听事件
		
		// The close icon finishes the screen without sending anything.
		ImageView tc = findViewById(R.id.tc);
		tc.setOnClickListener(new CloseClickListener()); //动态绑定监听事件
		
		LinearLayout tj = findViewById(R.id.tj);
		tj.setOnClickListener(new SubmitClickListener()); //动态绑定监听事件
		
		
		// tid is read only when a task runs, so reading it after the listeners are attached is
		// fine.
		Intent intent = getIntent();
		tzdid = intent.getStringExtra("tid");
		
    }

	
	//推广信息区选项
	class PromotionOptionListener implements View.OnClickListener {
        /**
         * Same object as jubaod.this; each listener keeps its own copy for findViewById and
         * finish.
         */
        private final Activity activity;
		
		public PromotionOptionListener() {
			this.activity = jubaod.this;
		}
		
        @Override
        public void onClick(View view) {
			// Every selection listener looks up all six boxes again, checks its own and clears the
			// other five, so at most one box is checked and it matches jubao. Example: after the
			// Porn row (jubao "2"), tapping the Ads row unchecks sq, checks gg and sets jubao to
			// "5".
			CheckBox promotionCheckBox = activity.findViewById(R.id.tui);
			CheckBox pornCheckBox = activity.findViewById(R.id.sq);
			promotionCheckBox.setChecked(true);                    //设置CheckBox选中状态
			pornCheckBox.setChecked(false);                    //设置CheckBox选中状态
			CheckBox ispinluanCheckBox = activity.findViewById(R.id.qztc);
			// All listeners run on the UI thread, so setting jubao before the remaining boxes are
			// cleared has no visible effect.
			jubao = "1";
			ispinluanCheckBox.setChecked(false); //设置CheckBox选中状态
			
			CheckBox ischaoyuCheckBox = activity.findViewById(R.id.sj);
			ischaoyuCheckBox.setChecked(false); //设置CheckBox选中状态
			
			CheckBox isliansuoCheckBox = activity.findViewById(R.id.qt);
			isliansuoCheckBox.setChecked(false); //设置CheckBox选中状态
			
			CheckBox isshilangCheckBox = activity.findViewById(R.id.gg);
			isshilangCheckBox.setChecked(false); //设置CheckBox选中状态
		
           
        }
    }

	//色情
	class PornOptionListener implements View.OnClickListener {
        private final Activity activity;
		
		public PornOptionListener() {
			this.activity = jubaod.this;
		}
		
        @Override
        public void onClick(View view) {
			
			// Same pattern as the promotion row, but sq is the box left checked.
			CheckBox pornCheckBox = activity.findViewById(R.id.sq);
			CheckBox promotionCheckBox = activity.findViewById(R.id.tui);
			pornCheckBox.setChecked(true);                    //设置CheckBox选中状态
			
			
			CheckBox ispinluanCheckBox = activity.findViewById(R.id.qztc);
			CheckBox isshilangCheckBox = activity.findViewById(R.id.gg);
			isshilangCheckBox.setChecked(false); //设置CheckBox选中状态
			ispinluanCheckBox.setChecked(false); //设置CheckBox选中状态
			promotionCheckBox.setChecked(false); //设置CheckBox选中状态
			CheckBox ischaoyuCheckBox = activity.findViewById(R.id.sj);
			ischaoyuCheckBox.setChecked(false); //设置CheckBox选中状态
			
			CheckBox isliansuoCheckBox = activity.findViewById(R.id.qt);
			isliansuoCheckBox.setChecked(false); //设置CheckBox选中状态
			// Code 2 is stored last; the boxes are already consistent by then.
			jubao = "2";
			
        }
    }
	
	//强制投诉
	class ForcedOptionListener implements View.OnClickListener {
        private final Activity activity;
		
		public ForcedOptionListener() {
			this.activity = jubaod.this;
		}
		
        @Override
        public void onClick(View view) {
			
			// qztc is the only box left checked, and it pairs with code 3.
			CheckBox pornCheckBox = activity.findViewById(R.id.sq);
			CheckBox promotionCheckBox = activity.findViewById(R.id.tui);
			CheckBox ispinluanCheckBox = activity.findViewById(R.id.qztc);
			CheckBox isliansuoCheckBox = activity.findViewById(R.id.qt);
			isliansuoCheckBox.setChecked(false); //设置CheckBox选中状态
			pornCheckBox.setChecked(false);                    //设置CheckBox选中状态
			promotionCheckBox.setChecked(false);                    //设置CheckBox选中状态
			
			CheckBox isshilangCheckBox = activity.findViewById(R.id.gg);
			isshilangCheckBox.setChecked(false); //设置CheckBox选中状态
			// Code 3; ForcedCheckListener writes the same value.
			jubao = "3";
			ispinluanCheckBox.setChecked(true); //设置CheckBox选中状态
			
			CheckBox ischaoyuCheckBox = activity.findViewById(R.id.sj);
			ischaoyuCheckBox.setChecked(false); //设置CheckBox选中状态
			
			
        }
    }
	
	
	//恐吓恐吓
	class ExtortionOptionListener implements View.OnClickListener {
        private final Activity activity;
		
		public ExtortionOptionListener() {
			this.activity = jubaod.this;
		}
		
        @Override
        public void onClick(View view) {
			
			// sj is the only box left checked, and it pairs with code 4.
			CheckBox pornCheckBox = activity.findViewById(R.id.sq);
			CheckBox promotionCheckBox = activity.findViewById(R.id.tui);
			CheckBox ispinluanCheckBox = activity.findViewById(R.id.qztc);
			CheckBox ischaoyuCheckBox = activity.findViewById(R.id.sj);
			CheckBox isliansuoCheckBox = activity.findViewById(R.id.qt);
			isliansuoCheckBox.setChecked(false); //设置CheckBox选中状态
			ischaoyuCheckBox.setChecked(true); //设置CheckBox选中状态
			ispinluanCheckBox.setChecked(false); //设置CheckBox选中状态
			
			CheckBox isshilangCheckBox = activity.findViewById(R.id.gg);
			isshilangCheckBox.setChecked(false); //设置CheckBox选中状态
			pornCheckBox.setChecked(false);                    //设置CheckBox选中状态
			promotionCheckBox.setChecked(false);                    //设置CheckBox选中状态
			// Code 4, matching ExtortionCheckListener.
			jubao = "4";
			
        }
    }
	
	
	//广告
	class AdsOptionListener implements View.OnClickListener {
        private final Activity activity;
		
		public AdsOptionListener() {
			this.activity = jubaod.this;
		}
		
        @Override
        public void onClick(View view) {
			
			// All six boxes are fetched first, then the five others are cleared and gg is checked.
			CheckBox pornCheckBox = activity.findViewById(R.id.sq);
			CheckBox promotionCheckBox = activity.findViewById(R.id.tui);
			CheckBox ispinluanCheckBox = activity.findViewById(R.id.qztc);
			CheckBox ischaoyuCheckBox = activity.findViewById(R.id.sj);
			CheckBox isliansuoCheckBox = activity.findViewById(R.id.qt);
			CheckBox isshilangCheckBox = activity.findViewById(R.id.gg);
			isliansuoCheckBox.setChecked(false); //设置CheckBox选中状态
			ischaoyuCheckBox.setChecked(false); //设置CheckBox选中状态
			ispinluanCheckBox.setChecked(false); //设置CheckBox选中状态
			pornCheckBox.setChecked(false);                    //设置CheckBox选中状态
			promotionCheckBox.setChecked(false);                    //设置CheckBox选中状态
			isshilangCheckBox.setChecked(true); //设置CheckBox选中状态
			// Code 5, matching AdsCheckListener.
			jubao = "5";
			
			
        }
    }
	
	//其他
	class OtherOptionListener implements View.OnClickListener {
        private final Activity activity;
		
		public OtherOptionListener() {
			this.activity = jubaod.this;
		}
		
        @Override
        public void onClick(View view) {
			
			
			// qt is the only box left checked, and it pairs with code 6.
			CheckBox pornCheckBox = activity.findViewById(R.id.sq);
			CheckBox promotionCheckBox = activity.findViewById(R.id.tui);
			CheckBox ispinluanCheckBox = activity.findViewById(R.id.qztc);
			CheckBox ischaoyuCheckBox = activity.findViewById(R.id.sj);
			CheckBox isliansuoCheckBox = activity.findViewById(R.id.qt);
			isliansuoCheckBox.setChecked(true); //设置CheckBox选中状态
			ischaoyuCheckBox.setChecked(false); //设置CheckBox选中状态
			ispinluanCheckBox.setChecked(false); //设置CheckBox选中状态
			
			CheckBox isshilangCheckBox = activity.findViewById(R.id.gg);
			isshilangCheckBox.setChecked(false); //设置CheckBox选中状态
			pornCheckBox.setChecked(false);                    //设置CheckBox选中状态
			promotionCheckBox.setChecked(false);                    //设置CheckBox选中状态
			// Code 6, matching OtherCheckListener.
			jubao = "6";
        }
    }
	
	//选择框事件
	
	//推广信息区选择框
	
	class PromotionCheckListener implements View.OnClickListener {
        private final Activity activity;
		
		public PromotionCheckListener() {
			this.activity = jubaod.this;
		}
		
        @Override
        public void onClick(View view) {
			
			
			
			// Runs after the platform has toggled tui, so setting it to true here undoes a tap
			// that would have unchecked it.
			CheckBox pornCheckBox = activity.findViewById(R.id.sq);
			CheckBox promotionCheckBox = activity.findViewById(R.id.tui);
			CheckBox ispinluanCheckBox = activity.findViewById(R.id.qztc);
			CheckBox ischaoyuCheckBox = activity.findViewById(R.id.sj);
			CheckBox isliansuoCheckBox = activity.findViewById(R.id.qt);
			isliansuoCheckBox.setChecked(false); //设置CheckBox选中状态
			ischaoyuCheckBox.setChecked(false); //设置CheckBox选中状态
			CheckBox isshilangCheckBox = activity.findViewById(R.id.gg);
			isshilangCheckBox.setChecked(false); //设置CheckBox选中状态
			ispinluanCheckBox.setChecked(false); //设置CheckBox选中状态
			pornCheckBox.setChecked(false);                    //设置CheckBox选中状态
			promotionCheckBox.setChecked(true);                    //设置CheckBox选中状态
			// Same code as the promotion row, so the row and the box are interchangeable.
			jubao = "1";
        }
    }	
	
	//色情	
	class PornCheckListener implements View.OnClickListener {
        private final Activity activity;
		
		public PornCheckListener() {
			this.activity = jubaod.this;
		}
		
        @Override
        public void onClick(View view) {
			// The platform has just toggled sq; it is set back to true below whatever its state
			// was.
			CheckBox pornCheckBox = activity.findViewById(R.id.sq);
			CheckBox promotionCheckBox = activity.findViewById(R.id.tui);
			CheckBox ispinluanCheckBox = activity.findViewById(R.id.qztc);
			CheckBox ischaoyuCheckBox = activity.findViewById(R.id.sj);
			CheckBox isliansuoCheckBox = activity.findViewById(R.id.qt);
			isliansuoCheckBox.setChecked(false); //设置CheckBox选中状态
			ischaoyuCheckBox.setChecked(false); //设置CheckBox选中状态
			CheckBox isshilangCheckBox = activity.findViewById(R.id.gg);
			isshilangCheckBox.setChecked(false); //设置CheckBox选中状态
			ispinluanCheckBox.setChecked(false); //设置CheckBox选中状态
			pornCheckBox.setChecked(true);                    //设置CheckBox选中状态
			promotionCheckBox.setChecked(false);                    //设置CheckBox选中状态
			// Code 2, matching PornOptionListener.
			jubao = "2";
			
        }
    }	
	
		//强制投诉	
	class ForcedCheckListener implements View.OnClickListener {
        private final Activity activity;
		
		public ForcedCheckListener() {
			this.activity = jubaod.this;
		}
		
        @Override
        public void onClick(View view) {
			// Forces qztc on after the platform toggle and clears the rest.
			CheckBox pornCheckBox = activity.findViewById(R.id.sq);
			CheckBox promotionCheckBox = activity.findViewById(R.id.tui);
			CheckBox ispinluanCheckBox = activity.findViewById(R.id.qztc);
			CheckBox ischaoyuCheckBox = activity.findViewById(R.id.sj);
			CheckBox isliansuoCheckBox = activity.findViewById(R.id.qt);
			isliansuoCheckBox.setChecked(false); //设置CheckBox选中状态
			ischaoyuCheckBox.setChecked(false); //设置CheckBox选中状态
			CheckBox isshilangCheckBox = activity.findViewById(R.id.gg);
			isshilangCheckBox.setChecked(false); //设置CheckBox选中状态
			ispinluanCheckBox.setChecked(true); //设置CheckBox选中状态
			pornCheckBox.setChecked(false);                    //设置CheckBox选中状态
			promotionCheckBox.setChecked(false);                    //设置CheckBox选中状态
			// Code 3.
			jubao = "3";
			
        }
    }		
	
	//恐吓恐吓	
	class ExtortionCheckListener implements View.OnClickListener {
        private final Activity activity;
		
		public ExtortionCheckListener() {
			this.activity = jubaod.this;
		}
		
        @Override
        public void onClick(View view) {
			// Forces sj on after the platform toggle and clears the rest.
			CheckBox pornCheckBox = activity.findViewById(R.id.sq);
			CheckBox promotionCheckBox = activity.findViewById(R.id.tui);
			CheckBox ispinluanCheckBox = activity.findViewById(R.id.qztc);
			CheckBox ischaoyuCheckBox = activity.findViewById(R.id.sj);
			CheckBox isliansuoCheckBox = activity.findViewById(R.id.qt);
			isliansuoCheckBox.setChecked(false); //设置CheckBox选中状态
			ischaoyuCheckBox.setChecked(true); //设置CheckBox选中状态
			CheckBox isshilangCheckBox = activity.findViewById(R.id.gg);
			isshilangCheckBox.setChecked(false); //设置CheckBox选中状态
			ispinluanCheckBox.setChecked(false); //设置CheckBox选中状态
			pornCheckBox.setChecked(false);                    //设置CheckBox选中状态
			promotionCheckBox.setChecked(false);                    //设置CheckBox选中状态
			
			// Code 4.
			jubao = "4";
			
        }
    }	
	
	
	//广告	
	class AdsCheckListener implements View.OnClickListener {
        private final Activity activity;
		
		public AdsCheckListener() {
			this.activity = jubaod.this;
		}
		
        @Override
        public void onClick(View view) {
			// Forces gg on after the platform toggle and clears the rest.
			CheckBox pornCheckBox = activity.findViewById(R.id.sq);
			CheckBox promotionCheckBox = activity.findViewById(R.id.tui);
			CheckBox ispinluanCheckBox = activity.findViewById(R.id.qztc);
			CheckBox ischaoyuCheckBox = activity.findViewById(R.id.sj);
			CheckBox isliansuoCheckBox = activity.findViewById(R.id.qt);
			isliansuoCheckBox.setChecked(false); //设置CheckBox选中状态
			ischaoyuCheckBox.setChecked(false); //设置CheckBox选中状态
			CheckBox isshilangCheckBox = activity.findViewById(R.id.gg);
			isshilangCheckBox.setChecked(true); //设置CheckBox选中状态
			ispinluanCheckBox.setChecked(false); //设置CheckBox选中状态
			pornCheckBox.setChecked(false);                    //设置CheckBox选中状态
			promotionCheckBox.setChecked(false);                    //设置CheckBox选中状态

			// Code 5.
			jubao = "5";
				
				
        }
    }		
	
	
	//其他	
	class OtherCheckListener implements View.OnClickListener {
        private final Activity activity;
		
		public OtherCheckListener() {
			this.activity = jubaod.this;
		}
		
        @Override
        public void onClick(View view) {
			// Forces qt on after the platform toggle and clears the rest.
			CheckBox pornCheckBox = activity.findViewById(R.id.sq);
			CheckBox promotionCheckBox = activity.findViewById(R.id.tui);
			CheckBox ispinluanCheckBox = activity.findViewById(R.id.qztc);
			CheckBox ischaoyuCheckBox = activity.findViewById(R.id.sj);
			CheckBox isliansuoCheckBox = activity.findViewById(R.id.qt);
			isliansuoCheckBox.setChecked(true); //设置CheckBox选中状态
			ischaoyuCheckBox.setChecked(false); //设置CheckBox选中状态
			CheckBox isshilangCheckBox = activity.findViewById(R.id.gg);
			isshilangCheckBox.setChecked(false); //设置CheckBox选中状态
			ispinluanCheckBox.setChecked(false); //设置CheckBox选中状态
			pornCheckBox.setChecked(false);                    //设置CheckBox选中状态
			promotionCheckBox.setChecked(false);                    //设置CheckBox选中状态
			// Code 6.
			jubao = "6";	
        }
    }
	
	//关闭举报界面
	class CloseClickListener implements View.OnClickListener {
        private final Activity activity;
		
		public CloseClickListener() {
			this.activity = jubaod.this;
		}
		
        @Override
        public void onClick(View view) {
			// Finishing discards the selection and the typed text; nothing is sent.
			activity.finish();
        }
    }
	
	//提交内容
	class SubmitClickListener implements View.OnClickListener {
        private final Activity activity;
		
		public SubmitClickListener() {
			this.activity = jubaod.this;
		}
		
        @Override
        public void onClick(View view) {
			// "0" is the starting value and no listener writes it back, so once any reason has
			// been picked this branch is never taken again.
			if (jubao.equals("0")) {
				createCustomToast(activity, "你还没有选择举报的选项");
				// createCustomToast must run first because the animation is attached to the view
				// it just built; on the first call customToast would otherwise still be null.
				Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_top); //加载动画xml文件
				animation.setDuration(500);                    //动画时间
				customToast.getView().startAnimation(animation);    //将动画设置给toast
				showCustomToast(); //显示toast
			} else {			
				// The text is copied into a field on the UI thread because the background task
				// must not read views.
				EditText contentEditText = activity.findViewById(R.id.nr);
				content = contentEditText.getText().toString();
				ReportTask task = new ReportTask();
				// The thread-pool executor lets tasks run in parallel; each tap starts a new task
				// and sends another request. The "" argument is not used by doInBackground.
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			}
        }
    }
	
	/**
	 * Builds the toast but does not show it; callers attach an animation and then call
	 * showCustomToast.
	 */
	private void createCustomToast(Context context, String str) {
        // 动态加载自定义Toast布局
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null parent means the root layout params of custom_toast are not
        // applied.
        final View toastView = inflater.inflate(R.layout.custom_toast, null);

        // 获取自定义Toast布局中的控件，并设置文本内容
        TextView toastText = toastView.findViewById(R.id.toast_text);
        toastText.setText(str);

        // 创建Toast对象，并设置布局、持续时间和显示位置
        customToast = new Toast(context);
        // Short duration, centred with no offset.
        customToast.setDuration(Toast.LENGTH_SHORT);
        customToast.setGravity(Gravity.CENTER, 0, 0);
        customToast.setView(toastView);
    }
    private void showCustomToast() {
        // The null check covers a call made before any toast has been built.
        if (customToast != null) {
            customToast.show();
        }
    }
	
	//提交内容
    @SuppressLint("StaticFieldLeak")
    private class ReportTask extends AsyncTask<String, Void, String> {
        private final Activity activity;

        public ReportTask() {
            this.activity = jubaod.this;
        }

        @Override
        protected String doInBackground(String... params) {
            // Every path below reassigns this: the response body, an HTTP failure text or an
            // exception text.
            String result = "";

            // 构建POST请求参数
            StringBuffer data = new StringBuffer();
			// Only the message is URL-encoded; tid and the state code are inserted as they are.
			// Example: tid "42", jubao "3", content "a b" gives tid=42&state=3&mess=a+b.
			data.append("tid=" + tzdid + "&state=" + jubao + "&mess=").append(URLEncoder.encode(content));

            HttpURLConnection connection = null;
            try {
                URL url = new URL(POST_URL);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");

                // 设置Cookie
                String cookie = getLoginCookie();
                // The header is added only when a cookie was saved; otherwise the request goes out
                // without one.
                if (!cookie.isEmpty()) {
                    connection.setRequestProperty("Cookie", cookie);
                }

                // 允许输出流
                connection.setDoOutput(true);

                // 设置请求头
                connection.setFixedLengthStreamingMode(data.toString().getBytes().length);
                connection.setRequestProperty("Accept", "application/json, text/javascript, */*;q=0.01");
                connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(data.toString().getBytes().length);

                // 发送POST请求的数据
                BufferedOutputStream outputStream = new BufferedOutputStream(connection.getOutputStream());
                outputStream.write(data.toString().getBytes());
                outputStream.flush();
                outputStream.close();

                // 获取响应
                int responseCode = connection.getResponseCode();
                // Only a 200 reply has its body read; lines are joined without newlines, which
                // does not affect JSON parsing.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    result = response.toString();
                    reader.close();
                } else {
					// This text is not JSON, so onPostExecute ends in its JSONException branch and
					// shows the generic parse-error toast instead of the code.
					result = "请求失败：" + responseCode;
                }
            } catch (IOException e) {
                e.printStackTrace();
				// Like the HTTP failure text, this makes the JSON parse fail later, so the user
				// sees the generic error.
				result = "请求异常：" + e.getMessage();
            } finally {
                // Runs on success and on exception alike, releasing the connection.
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return result;
        }

        // 获取保存的Cookie
        private String getLoginCookie() {
            // Resolves to the enclosing activity's getSharedPreferences; it runs on the background
            // thread during doInBackground.
            SharedPreferences preferences = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            return preferences.getString(KEY_COOKIE, "");
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread, so toasts and finish are allowed here.
            super.onPostExecute(result);
			
			try {
				// Throws JSONException for an empty body or for the plain-text failure strings
				// built above.
				JSONObject jsonObject = new JSONObject(result);

				// msg is checked before info, so when both are present only msg is shown and the
				// screen stays open; when neither is present nothing is shown.
				if (jsonObject.has("msg")) {

					// optString gives the value as text even if the server sent a number.
					String code = jsonObject.optString("msg");
					createCustomToast(activity, code);
					Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_top); //加载动画xml文件
					animation.setDuration(500);                    //动画时间
					customToast.getView().startAnimation(animation);    //将动画设置给toast
					showCustomToast(); //显示toast

				} else if (jsonObject.has("info")) {

					String info = jsonObject.optString("info");
					// 将Unicode编码转换为UTF-8编码的文本
					String decodedInfo = decodeUnicode(info);

					createCustomToast(activity, decodedInfo);
					Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_top); //加载动画xml文件
					animation.setDuration(500);                    //动画时间
					customToast.getView().startAnimation(animation);    //将动画设置给toast
					showCustomToast(); //显示toast

					// Compares the decoded info, so an escaped reply closes it too. Only this exact
					// text closes the screen; any other info keeps it open so the user can resubmit.
					if (decodedInfo.equals("举报成功")) {
						activity.finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				createCustomToast(activity, "解析错误，可能是无法链接到网络原因");
				Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_top); //加载动画xml文件
				animation.setDuration(500);                    //动画时间
				customToast.getView().startAnimation(animation);    //将动画设置给toast
				showCustomToast(); //显示toast

			}

        }
		private String decodeUnicode(String unicodeString) {
				StringBuilder utf8String = new StringBuilder();

				int i = 0;
				while (true) {
					// Searches from i, so text copied from earlier escapes is never scanned again.
					int index = unicodeString.indexOf("\\u", i);
					if (index == -1) {
						utf8String.append(unicodeString.substring(i));
						break;
					}

					// Copies the plain text between the previous escape and this one.
					utf8String.append(unicodeString, i, index);

					if (index+5 < unicodeString.length()) {
						String unicodeHex = unicodeString.substring(index + 2, index + 6);
						// parseInt reads the four characters in base 16; a non-hex character makes
						// it throw NumberFormatException.
						int unicodeValue = Integer.parseInt(unicodeHex, 16);
						// Four hex digits are at most 0xFFFF and fit in one char; a character
						// outside the basic plane arrives as two escapes that together form a
						// surrogate pair in the builder.
						char utf8Char = (char) unicodeValue;
						utf8String.append(utf8Char);
						// Skips the backslash-u and its four digits.
						i = index + 6;
					} else {
						// 末尾的不完整转义原样保留
						utf8String.append(unicodeString.substring(index));
						break;
					}
				}

				// Text without any escape comes back unchanged, copied by the first substring
				// call.
				return utf8String.toString();
			}
    }
}
