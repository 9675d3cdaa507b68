/*
 * Shows a web page, passed as the url extra, in a full-screen WebView, with the page title in a
 * text view. PageWebViewClient keeps http and https links inside the WebView and sends other
 * schemes through a confirm dialog to an outside app. It also updates the title text when a page
 * finishes or fails. DownloadStartListener hands network downloads to the system DownloadManager.
 * tuichu closes the screen and llq opens the starting address in an outside viewer; both take a
 * View so they can serve as click handlers.
 */
package com.valrora.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class neizhi extends Activity {
    private String url;
    public WebView mWebView;
    /**
     * Holds the most recent confirm dialog, and both of its buttons dismiss whatever this field
     * holds when tapped.
     */
    private Dialog openAppDialog;
    @SuppressLint({"ClickableViewAccessibility", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Lets the layout draw under the status bar and the navigation bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.neizhia);

        // 获取传递的URL参数
        url = getIntent().getStringExtra("url");

        // 检查URL是否为网络地址
        if (url.startsWith("http://") || url.startsWith("https://")) {
            // Only http and https addresses set up the WebView; any other value leaves the layout
            // with no page loaded.
            mWebView = findViewById(R.id.webview);
            TextView textView = findViewById(R.id.nrbt);

            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true); // 启用JavaScript（按需开启）
            webSettings.setLoadWithOverviewMode(true);
            // Pages are laid out at a wide viewport and zoomed out so their full width fits the
            // screen.
            webSettings.setUseWideViewPort(true);

            // 设置缓存模式
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            // With LOAD_NO_CACHE set above, every load goes to the network rather than the cache.
            mWebView.setWebViewClient(new PageWebViewClient(textView));

            // 设置DownloadListener来处理下载链接的点击事件
            mWebView.setDownloadListener(new DownloadStartListener());

            mWebView.loadUrl(url); // 加载URL
        }
    }

    public void tuichu(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Calls straight through, so Back closes the activity instead of stepping back through the
        // WebView history.
        super.onBackPressed();
    }
    // 定义DownloadStartListener类来处理下载链接的点击事件
    class DownloadStartListener implements android.webkit.DownloadListener {
        @Override
        public void onDownloadStart(String downloadUrl, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // The file name is guessed from the URL, Content-Disposition and MIME type. The file
            // is saved to the public Downloads folder, and the notification stays after
            // completion. DownloadManager takes only http(s) addresses, so a blob: or data: file
            // made by the page is not handed on.
            if (!URLUtil.isNetworkUrl(downloadUrl)) {
                Toast.makeText(neizhi.this, "无法下载此文件", Toast.LENGTH_SHORT).show();
                return;
            }
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
            String fileName = URLUtil.guessFileName(downloadUrl, contentDisposition, mimetype);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            // 在这里添加Toast提示信息
            Toast.makeText(neizhi.this, "正在下载中…", Toast.LENGTH_SHORT).show();

            // 自定义Notification标题和描述
            request.setTitle("文件下载");
            request.setDescription("正在下载文件");

            // enqueue returns at once and the transfer runs in the system service, so it continues
            // after this activity closes.
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManager.enqueue(request);
        }
    }
    class PageWebViewClient extends WebViewClient {
        private final TextView textView;

        PageWebViewClient(TextView textView) {
            this.textView = textView;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The true returned below means the WebView never loads a link on its own. Web links
            // are loaded here explicitly, and any other scheme waits for the user's choice in the
            // dialog.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                view.loadUrl(url);
            } else {
                // 尝试跳转第三方应用
                openAppDialog = new Dialog(neizhi.this);
                openAppDialog.setContentView(R.layout.tiaozhuan);

                Window window = openAppDialog.getWindow();
                window.setBackgroundDrawableResource(android.R.color.transparent);

                // Tapping outside won't close it, which leaves the dk and qx rows as the ways out.
                openAppDialog.setCanceledOnTouchOutside(false);
                openAppDialog.show();

                Window dialogWindow = openAppDialog.getWindow();
                // Set after show, so the window takes the full width, the height of its content,
                // and the center of the screen.
                dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialogWindow.setGravity(Gravity.CENTER);
                // 找到 LinearLayout dk 并设置点击事件监听器
                LinearLayout linearLayoutDk = openAppDialog.findViewById(R.id.dk);
                linearLayoutDk.setOnClickListener(new ThirdPartyOpenClickListener(url));

                // 找到 LinearLayout qx 并设置点击事件监听器
                LinearLayout linearLayoutQx = openAppDialog.findViewById(R.id.qx);
                linearLayoutQx.setOnClickListener(new DialogCancelClickListener());

            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // An empty or missing title shows the loading text instead.
            String title = view.getTitle();
            if (title != null && !title.isEmpty()) {
                textView.setText(title);
            } else {
                textView.setText("正在努力加载……");
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This callback fires for subresources such as images as well as the main page, so a
            // failed image also shows the error text.
            super.onReceivedError(view, request, error);
            textView.setText("加载出错");
        }

        // 定义一个内部类来处理 dialog 的点击事件
        class DialogCancelClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // 关闭对话框
                openAppDialog.dismiss();
            }
        }
        class ThirdPartyOpenClickListener implements View.OnClickListener {
            private final String url;

            ThirdPartyOpenClickListener(String url) {
                this.url = url;
            }

            @Override
            public void onClick(View v) {
                // Dismissed before the other app is started, so the dialog is closed even when no
                // app is found.
                openAppDialog.dismiss(); // 关闭对话框

                // A scheme that no installed app handles throws ActivityNotFoundException, which
                // is caught here and reported with a toast.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent); // 尝试跳转第三方应用
                } catch (ActivityNotFoundException | IllegalArgumentException e) {
                    Toast.makeText(neizhi.this, "未找到可打开的第三方应用", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }
    public void llq(View view) {
        // Uses the address from the starting intent, not the page now shown, so links followed
        // inside the WebView are not carried over.
        if (url != null && !url.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent); // 尝试跳转第三方应用
        }
    }
}
