/*
 * Builds the action menu for one forum thread and sends the chosen moderation request to the
 * server. initializeCommentDialog stores the thread id, the moderator and owner flags and a
 * summary text, then attaches a click listener to the given container. A click checks a stored
 * login flag and opens a menu dialog docked at the bottom of the screen. Menu items open
 * confirmation dialogs whose buttons set a shared field (topFlag, lockFlag, stampFlag or reason)
 * and then start one of four AsyncTasks, each posting a form body with the stored login cookie. On
 * the main thread each task parses the reply as JSON and shows the server text in a custom toast,
 * while the copy, share and report items act locally through the clipboard, a share chooser or a
 * new activity.
 */
package com.valrora.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class glsz {
	/**
	 * The view that opens the menu; it is used only to receive the click listener set in
	 * initializeCommentDialog.
	 */
	private LinearLayout commentContainer;
	/**
	 * Key under which the login cookie string is stored in the PREF_NAME preferences; each task
	 * sends that value as its Cookie header.
	 */
	private static String KEY_COOKIE;
	/**
	 * The endpoint constants are assigned once in the static block below, and each AsyncTask posts
	 * to exactly one of them.
	 */
	private static String DELETE_URL;
	private static String TOP_URL;
	private static String SET_STATE_URL;
	private static String STAMP_URL;
	/**
	 * Inserted without encoding into every request body and into the share link, so its text goes
	 * out exactly as stored.
	 */
	private String tzdid;// thread id
	/**
	 * Compared with the exact string "true" when the menu opens; any other value leaves the delete
	 * and edit items unrevealed unless moderatorFlag is "true".
	 */
	private String ownerFlag;
	/**
	 * Only the exact value "true" reveals the top, essence and lock items, and it also reveals the
	 * delete and edit items.
	 */
	private String moderatorFlag;
	/**
	 * Set to "2" or "0" by the top dialog's buttons just before TopTask starts; the task reads it
	 * on its worker thread to fill the top= field.
	 */
	private String topFlag;
	/**
	 * Text placed on the clipboard by the copy item, kept as passed to initializeCommentDialog.
	 */
	private String summary;
	/**
	 * Name of the preferences file that holds both the cookie and the isLoggedIn flag.
	 */
	private static String PREF_NAME;
	/**
	 * Holds the most recently built toast. createCustomToast replaces it on each call, and the
	 * animation and showCustomToast act on whatever it holds at that moment, so a message must be
	 * built before it is animated or shown.
	 */
	private Toast customToast;
	/**
	 * Supplies the context for every dialog, preference read, toast and intent; it is also the
	 * screen closed when a task sees the fixed success text.
	 */
	private Activity activity;
	/**
	 * Assigned anew each time the menu opens, so every menu listener dismisses the instance
	 * currently showing.
	 */
	private Dialog commentDialog;
	/**
	 * Written on the main thread by DeleteConfirmListener just before DeleteThreadTask starts, and
	 * read by that task while it builds its body.
	 */
	private String reason;// reason entered for deleting the thread
	/**
	 * Set to "2" or "0" by the essence dialog's buttons right before StampTask starts; sent as the
	 * type field.
	 */
	private String stampFlag;
	/**
	 * Set to "0" by the lock button and "1" by the unlock button, then read by SetStateTask as the
	 * state field.
	 */
	private String lockFlag;
	
	static {
	    // This initializer runs once when the class is first loaded, so all constants are set
	    // before any instance method can read them.
	    KEY_COOKIE = "cookie";
	    DELETE_URL = "https://forum.example/?s=thread/del";
	    PREF_NAME = "LoginPref";
	    TOP_URL = "https://forum.example/?s=thread/top";
	    SET_STATE_URL = "https://forum.example/?s=thread/set_state";
	    STAMP_URL = "https://forum.example/?s=plugins/stamp";
	}
	
	/**
	 * Must run before anything else, because the dialogs and tasks read the activity, flags,
	 * summary and thread id stored here. It does not open the menu; that waits for a click on the
	 * container and a passed login check. Calling it again overwrites all stored values and
	 * replaces the container's listener.
	 */
	public void initializeCommentDialog(Activity activity,LinearLayout commentContainer,String tzdid,String moderatorFlag,String ownerFlag,String summary) {
	    this.activity = activity;
	    this.commentContainer = commentContainer;
	    this.ownerFlag = ownerFlag;
	    this.moderatorFlag = moderatorFlag;
	    this.summary = summary;
	    this.tzdid = tzdid;
	    commentContainer.setOnClickListener(new CommentButtonListener(activity));
	}
	// Asks for confirmation and an optional reason before deleting the thread
	private void showConfirmationDialog() {
        // The dialog uses the activity stored by initializeCommentDialog; the typed text leaves
        // this dialog only through DeleteConfirmListener, which copies it into reason when the
        // positive button is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("\u63d0\u793a");
        builder.setMessage("\u786e\u5b9a\u8981\u5220\u9664\u8be5\u5e16\u5b50\u5417\uff1f\n\u8bf7\u5728\u4e0b\u9762\u8f93\u5165\u5220\u9664\u539f\u56e0\uff0c\uff0c\u53ef\u7559\u7a7a");

        final EditText editText = new EditText(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Converts 16 dp to pixels for the current screen and truncates the fraction; at a density
        // of 2.0 this gives 32 px, and at 1.33 it gives 21.28, cast down to 21.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
        // Only the left and right sides get the margin; the top and bottom stay at 0.
        params.setMargins(margin, 0, margin, 0);
        editText.setLayoutParams(params);
        builder.setView(editText);
        
        // The EditText itself is handed over so the listener reads its text at click time, not
        // when the dialog is built.
        builder.setPositiveButton("\u786e\u5b9a\u5220\u9664", new DeleteConfirmListener(editText));

        // Cancel only closes the dialog; reason keeps its previous value and no request is sent.
        builder.setNegativeButton("\u53d6\u6d88", new DeleteCancelListener());

        AlertDialog dialog = builder.create();
        dialog.show();
    }
	// Sets or clears the site-wide top flag of the thread
	private class TopTask extends AsyncTask<String, Void, String> {
        /**
         * Runs on a worker thread and touches no views; it only returns a string, which
         * onPostExecute receives on the main thread. Every path assigns response, so the result is
         * either the joined body of an HTTP 200 reply or a prefixed status or exception message.
         */
        @Override
        protected String doInBackground(String... params) {
            // Callers pass an empty string, which encodes to nothing, so with tzdid "123" and
            // topFlag "2" the body is id=123&type=on&top=2. The id and flag go in unencoded.
            String body = "id=" + tzdid + "&type=on&top=" + topFlag + URLEncoder.encode(params[0]);
            String response = null;
            try {
                URL url = new URL(TOP_URL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");

                // getLoginCookie falls back to an empty string when nothing is stored, and in that
                // case the header is left off rather than sent blank.
                String cookie = getLoginCookie();
                if (!cookie.isEmpty()) {
                    conn.setRequestProperty("Cookie", cookie);
                }
                // Needed so that getOutputStream below allows a request body to be written.
                conn.setDoOutput(true);
                // The fixed length must equal the byte count written below. Both use
                // body.getBytes() with the default charset, so change them together. It must also
                // be set before getOutputStream() is called.
                conn.setFixedLengthStreamingMode(body.getBytes().length);
                // These headers ask for JSON and mark the call as an XMLHttpRequest-style form
                // post, matching the form-encoded body.
                conn.setRequestProperty("Accept", "application/json, text/javascript, */*;q=0.01");
                conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.getBytes().length);

                // Writing and closing the stream sends the whole fixed-length body before the
                // response is read.
                BufferedOutputStream os = new BufferedOutputStream(conn.getOutputStream());
                os.write(body.getBytes());
                os.flush();
                os.close();

                // Blocks until the server replies; a network failure here throws IOException and
                // ends up in the catch below.
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = conn.getInputStream();
                    // readLine drops line breaks, so a reply of several lines is joined into one
                    // string, which the JSON parser still accepts.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    reader.close();
                    response = stringBuilder.toString();
                } else {
                    // This text is not JSON, so onPostExecute fails to parse it and shows the
                    // parse-error toast; the status code itself never reaches the user.
                    response = "\u8bf7\u6c42\u5931\u8d25\uff1a" + responseCode;
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Reaches the user only as the parse-error toast, for the same reason; a malformed
                // TOP_URL also lands here, since MalformedURLException is an IOException.
                response = "\u8bf7\u6c42\u5f02\u5e38\uff1a" + e.getMessage();
            }
            return response;
        }

        // Reads the login cookie from SharedPreferences
        private String getLoginCookie() {
            // Read on the worker thread each time the task runs, so a cookie saved after the menu
            // opened is still used.
            SharedPreferences preferences = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            return preferences.getString(KEY_COOKIE, "");
        }

        /**
         * Runs on the main thread, which is why it may build toasts, start animations and finish
         * the activity.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Throws JSONException for any text that is not a JSON object, including both
                // failure strings from doInBackground.
                JSONObject jsonResponse = new JSONObject(result);
                // msg is checked first, so a reply with both keys shows msg undecoded; a reply
                // with neither key shows nothing at all.
                if (jsonResponse.has("msg")) {
                    String msg = jsonResponse.optString("msg");
                    createCustomToast(activity, msg);
                    // The slide animation starts on the toast's view before the toast is shown,
                    // and its duration is forced to 500 ms whatever the resource sets.
                    Animation slideDown = AnimationUtils.loadAnimation(
                            activity,
                            R.anim.slide_in_from_top
                    );
                    slideDown.setDuration(500);
                    customToast.getView().startAnimation(slideDown);

                    showCustomToast();
                } else if (jsonResponse.has("info")) {
                    // Only the info text goes through decodeUnicode, which turns any backslash-u
                    // sequences still left in the string into characters.
                    String info = jsonResponse.optString("info");
                    String decodedMsg = decodeUnicode(info);
                    createCustomToast(activity, decodedMsg);
                    Animation slideDown = AnimationUtils.loadAnimation(
                            activity,
                            R.anim.slide_in_from_top
                    );
                    slideDown.setDuration(500);
                    customToast.getView().startAnimation(slideDown);

                    showCustomToast();
                    // Compared against the raw info, not decodedMsg, so the match needs the exact
                    // text the parser returned; on a match the current screen is closed.
                    if (info.equals("\u5220\u9664\u6210\u529f")) {
                        activity.finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Shown both for network failures and for replies that are not JSON, since all of
                // them arrive here as parse failures.
                createCustomToast(activity, "\u89e3\u6790\u9519\u8bef\uff0c\u53ef\u80fd\u662f\u65e0\u6cd5\u94fe\u63a5\u5230\u7f51\u7edc\u539f\u56e0");
                Animation slideDown = AnimationUtils.loadAnimation(
                        activity,
                        R.anim.slide_in_from_top
                );
                slideDown.setDuration(500);
                customToast.getView().startAnimation(slideDown);

                showCustomToast();
            }
        }

        /**
         * Scans left to right for a backslash followed by the letter u. For input x, the marker,
         * 0041, y: found is 1, indices 3 to 6 hold 0041, which parses to 65, so an A is appended
         * and the scan resumes at 7, giving xAy. For ab, the marker, 12: found is 2, 7 is not
         * below the length 6, so the marker and 12 are copied unchanged. Text with no marker comes
         * back as an equal copy.
         */
        private String decodeUnicode(String unicodeStr) {
            StringBuilder decoded = new StringBuilder();
            int index = 0;
            while (true) {
                // Searching from index, which only grows, means each marker is handled once and
                // the loop always ends.
                int found = unicodeStr.indexOf("\\u", index);
                if (found == -1) {
                    decoded.append(unicodeStr.substring(index));
                    break;
                }
                // Copies the plain text between the previous stop and this marker.
                decoded.append(unicodeStr, index, found);
                // found + 5 below the length guarantees four characters after the two-character
                // marker, so the substring cannot run past the end.
                if (found + 5 < unicodeStr.length() && unicodeStr.substring(found + 2, found + 6).matches("[0-9a-fA-F]{4}")) {
                    String unicodeHex = unicodeStr.substring(found + 2, found + 6);
                    // Exactly four hex digits are read and cast to a single char.
                    char unicodeChar = (char) Integer.parseInt(unicodeHex, 16);
                    decoded.append(unicodeChar);
                    // Skips the two-character marker and its four digits.
                    index = found + 6;
                } else {
                    // No four hex digits follow: the marker stays as text and the scan goes on.
                    decoded.append("\\u");
                    // Stepping by 2 moves past this marker so the same position is not found
                    // again.
                    index = found + 2;
                }
            }
            return decoded.toString();
        }
    }
	// Locks or unlocks the thread
	private class SetStateTask extends AsyncTask<String, Void, String> {
        /**
         * Same request flow as TopTask's doInBackground, posting to SET_STATE_URL; only the body
         * differs.
         */
        @Override
        protected String doInBackground(String... params) {
            // With tzdid "123" and lockFlag "0" the body is id=123&state=0, since the trailing
            // encoded empty argument adds nothing.
            String body = "id=" + tzdid + "&state=" + lockFlag + URLEncoder.encode(params[0]);
            String response = null;
            try {
                URL url = new URL(SET_STATE_URL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");

                // An empty cookie, the default when none is stored, leaves the header off.
                String cookie = getLoginCookie();
                if (!cookie.isEmpty()) {
                    conn.setRequestProperty("Cookie", cookie);
                }
                conn.setDoOutput(true);
                // Same rule as in TopTask: the length must match the bytes written below.
                conn.setFixedLengthStreamingMode(body.getBytes().length);
                conn.setRequestProperty("Accept", "application/json, text/javascript, */*;q=0.01");
                conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.getBytes().length);

                BufferedOutputStream os = new BufferedOutputStream(conn.getOutputStream());
                os.write(body.getBytes());
                os.flush();
                os.close();

                // A non-200 status or an IOException produces text that onPostExecute cannot
                // parse, so the user sees the parse-error toast.
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    reader.close();
                    response = stringBuilder.toString();
                } else {
                    response = "\u8bf7\u6c42\u5931\u8d25\uff1a" + responseCode;
                }
            } catch (IOException e) {
                e.printStackTrace();
                response = "\u8bf7\u6c42\u5f02\u5e38\uff1a" + e.getMessage();
            }
            return response;
        }

        // Reads the login cookie from SharedPreferences
        private String getLoginCookie() {
            SharedPreferences preferences = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            return preferences.getString(KEY_COOKIE, "");
        }

        @Override
        protected void onPostExecute(String result) {
            // Parsing, key order and toast display match TopTask exactly.
            super.onPostExecute(result);
            try {
                JSONObject jsonResponse = new JSONObject(result);
                if (jsonResponse.has("msg")) {
                    String msg = jsonResponse.optString("msg");
                    createCustomToast(activity, msg);
                    Animation slideDown = AnimationUtils.loadAnimation(
                            activity,
                            R.anim.slide_in_from_top
                    );
                    slideDown.setDuration(500);
                    customToast.getView().startAnimation(slideDown);

                    showCustomToast();
                } else if (jsonResponse.has("info")) {
                    String info = jsonResponse.optString("info");
                    // The info text is decoded before display, while msg is shown as received.
                    String decodedMsg = decodeUnicode(info);
                    createCustomToast(activity, decodedMsg);
                    Animation slideDown = AnimationUtils.loadAnimation(
                            activity,
                            R.anim.slide_in_from_top
                    );
                    slideDown.setDuration(500);
                    customToast.getView().startAnimation(slideDown);

                    showCustomToast();
                    // The same fixed-string check as in the other tasks; a match closes the
                    // activity.
                    if (info.equals("\u5220\u9664\u6210\u529f")) {
                        activity.finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                createCustomToast(activity, "\u89e3\u6790\u9519\u8bef\uff0c\u53ef\u80fd\u662f\u65e0\u6cd5\u94fe\u63a5\u5230\u7f51\u7edc\u539f\u56e0");
                Animation slideDown = AnimationUtils.loadAnimation(
                        activity,
                        R.anim.slide_in_from_top
                );
                slideDown.setDuration(500);
                customToast.getView().startAnimation(slideDown);

                showCustomToast();
            }
        }

        /**
         * Same scan as TopTask.decodeUnicode; the four copies are independent, so a change to one
         * does not reach the others.
         */
        private String decodeUnicode(String unicodeStr) {
            StringBuilder decoded = new StringBuilder();
            int index = 0;
            while (true) {
                int found = unicodeStr.indexOf("\\u", index);
                if (found == -1) {
                    decoded.append(unicodeStr.substring(index));
                    break;
                }
                decoded.append(unicodeStr, index, found);
                if (found + 5 < unicodeStr.length() && unicodeStr.substring(found + 2, found + 6).matches("[0-9a-fA-F]{4}")) {
                    String unicodeHex = unicodeStr.substring(found + 2, found + 6);
                    char unicodeChar = (char) Integer.parseInt(unicodeHex, 16);
                    decoded.append(unicodeChar);
                    index = found + 6;
                } else {
                    decoded.append("\\u");
                    index = found + 2;
                }
            }
            return decoded.toString();
        }
    }

	// Sets or clears the essence stamp of the thread
	private class StampTask extends AsyncTask<String, Void, String> {
        /**
         * Same request flow as the other tasks, posting to STAMP_URL, but the body uses the key
         * tid and has no trailing parameter.
         */
        @Override
        protected String doInBackground(String... params) {
            // With tzdid "123" and stampFlag "2" the body is tid=123&type=2; params[0] is not used
            // here.
            String body = "tid=" + tzdid + "&type=" + stampFlag;
            String response = null;
            try {
                URL url = new URL(STAMP_URL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");

                // An empty cookie, meaning none is stored, leaves the header off.
                String cookie = getLoginCookie();
                if (!cookie.isEmpty()) {
                    conn.setRequestProperty("Cookie", cookie);
                }
                conn.setDoOutput(true);
                // The length must match the bytes written below.
                conn.setFixedLengthStreamingMode(body.getBytes().length);
                conn.setRequestProperty("Accept", "application/json, text/javascript, */*;q=0.01");
                conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.getBytes().length);

                BufferedOutputStream os = new BufferedOutputStream(conn.getOutputStream());
                os.write(body.getBytes());
                os.flush();
                os.close();

                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    reader.close();
                    response = stringBuilder.toString();
                } else {
                    response = "\u8bf7\u6c42\u5931\u8d25\uff1a" + responseCode;
                }
            } catch (IOException e) {
                e.printStackTrace();
                response = "\u8bf7\u6c42\u5f02\u5e38\uff1a" + e.getMessage();
            }
            return response;
        }

        // Reads the login cookie from SharedPreferences
        private String getLoginCookie() {
            SharedPreferences preferences = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            return preferences.getString(KEY_COOKIE, "");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A failure string from doInBackground is not JSON, so it goes to the catch branch
                // and the parse-error toast.
                JSONObject jsonResponse = new JSONObject(result);
                if (jsonResponse.has("msg")) {
                    String msg = jsonResponse.optString("msg");
                    createCustomToast(activity, msg);
                    Animation slideDown = AnimationUtils.loadAnimation(
                            activity,
                            R.anim.slide_in_from_top
                    );
                    slideDown.setDuration(500);
                    customToast.getView().startAnimation(slideDown);

                    showCustomToast();
                } else if (jsonResponse.has("info")) {
                    String info = jsonResponse.optString("info");
                    // msg takes priority over info, and only info is decoded.
                    String decodedMsg = decodeUnicode(info);
                    createCustomToast(activity, decodedMsg);
                    Animation slideDown = AnimationUtils.loadAnimation(
                            activity,
                            R.anim.slide_in_from_top
                    );
                    slideDown.setDuration(500);
                    customToast.getView().startAnimation(slideDown);

                    showCustomToast();
                    if (info.equals("\u5220\u9664\u6210\u529f")) {
                        activity.finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                createCustomToast(activity, "\u89e3\u6790\u9519\u8bef\uff0c\u53ef\u80fd\u662f\u65e0\u6cd5\u94fe\u63a5\u5230\u7f51\u7edc\u539f\u56e0");
                Animation slideDown = AnimationUtils.loadAnimation(
                        activity,
                        R.anim.slide_in_from_top
                );
                slideDown.setDuration(500);
                customToast.getView().startAnimation(slideDown);

                showCustomToast();
            }
        }

        /**
         * Same scan as TopTask.decodeUnicode.
         */
        private String decodeUnicode(String unicodeStr) {
            StringBuilder decoded = new StringBuilder();
            int index = 0;
            while (true) {
                int found = unicodeStr.indexOf("\\u", index);
                if (found == -1) {
                    decoded.append(unicodeStr.substring(index));
                    break;
                }
                decoded.append(unicodeStr, index, found);
                if (found + 5 < unicodeStr.length() && unicodeStr.substring(found + 2, found + 6).matches("[0-9a-fA-F]{4}")) {
                    String unicodeHex = unicodeStr.substring(found + 2, found + 6);
                    char unicodeChar = (char) Integer.parseInt(unicodeHex, 16);
                    decoded.append(unicodeChar);
                    index = found + 6;
                } else {
                    decoded.append("\\u");
                    index = found + 2;
                }
            }
            return decoded.toString();
        }
    }

	// Deletes the thread with the entered reason
    private class DeleteThreadTask extends AsyncTask<String, Void, String> {
        /**
         * Posts to DELETE_URL with the thread id and two encoded fields; the rest of the flow
         * matches TopTask.
         */
        @Override
        protected String doInBackground(String... params) {
            // URLEncoder turns spaces into + and escapes reserved characters, so a reason of spam
            // post, ok becomes yuanying=spam+post%2C+ok. params[0] is always an empty string from
            // DeleteConfirmListener, so comment= is sent empty, and an empty reason gives
            // yuanying= with nothing after it.
            String body = "id=" + tzdid + "&yuanying=" + URLEncoder.encode(reason) + "&comment=" + URLEncoder.encode(params[0]);
            String response = null;
            try {
                URL url = new URL(DELETE_URL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");

                // An empty cookie leaves the header off.
                String cookie = getLoginCookie();
                if (!cookie.isEmpty()) {
                    conn.setRequestProperty("Cookie", cookie);
                }
                conn.setDoOutput(true);
                // The length must match the bytes written below, including the encoded reason,
                // whose UTF-8 bytes count individually.
                conn.setFixedLengthStreamingMode(body.getBytes().length);
                conn.setRequestProperty("Accept", "application/json, text/javascript, */*;q=0.01");
                conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.getBytes().length);

                BufferedOutputStream os = new BufferedOutputStream(conn.getOutputStream());
                os.write(body.getBytes());
                os.flush();
                os.close();

                // Only a 200 status reads the body; anything else becomes a text that later fails
                // JSON parsing.
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    reader.close();
                    response = stringBuilder.toString();
                } else {
                    response = "\u8bf7\u6c42\u5931\u8d25\uff1a" + responseCode;
                }
            } catch (IOException e) {
                e.printStackTrace();
                response = "\u8bf7\u6c42\u5f02\u5e38\uff1a" + e.getMessage();
            }
            return response;
        }

        // Reads the login cookie from SharedPreferences
        private String getLoginCookie() {
            SharedPreferences preferences = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            return preferences.getString(KEY_COOKIE, "");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A failure string from doInBackground throws here and leads to the parse-error
                // toast.
                JSONObject jsonResponse = new JSONObject(result);
                if (jsonResponse.has("msg")) {
                    String msg = jsonResponse.optString("msg");
                    createCustomToast(activity, msg);
                    Animation slideDown = AnimationUtils.loadAnimation(
                            activity,
                            R.anim.slide_in_from_top
                    );
                    slideDown.setDuration(500);
                    customToast.getView().startAnimation(slideDown);

                    showCustomToast();
                } else if (jsonResponse.has("info")) {
                    String info = jsonResponse.optString("info");
                    // Only info is decoded; msg wins if both keys are present.
                    String decodedMsg = decodeUnicode(info);
                    createCustomToast(activity, decodedMsg);
                    Animation slideDown = AnimationUtils.loadAnimation(
                            activity,
                            R.anim.slide_in_from_top
                    );
                    slideDown.setDuration(500);
                    customToast.getView().startAnimation(slideDown);

                    showCustomToast();
                    if (info.equals("\u5220\u9664\u6210\u529f")) {
                        // The thread is gone, so close its page
                        activity.finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                createCustomToast(activity, "\u89e3\u6790\u9519\u8bef\uff0c\u53ef\u80fd\u662f\u65e0\u6cd5\u94fe\u63a5\u5230\u7f51\u7edc\u539f\u56e0");
                Animation slideDown = AnimationUtils.loadAnimation(
                        activity,
                        R.anim.slide_in_from_top
                );
                slideDown.setDuration(500);
                customToast.getView().startAnimation(slideDown);

                showCustomToast();
            }
        }

        /**
         * Same scan as TopTask.decodeUnicode.
         */
        private String decodeUnicode(String unicodeStr) {
            StringBuilder decoded = new StringBuilder();
            int index = 0;
            while (true) {
                int found = unicodeStr.indexOf("\\u", index);
                if (found == -1) {
                    decoded.append(unicodeStr.substring(index));
                    break;
                }
                decoded.append(unicodeStr, index, found);
                if (found + 5 < unicodeStr.length() && unicodeStr.substring(found + 2, found + 6).matches("[0-9a-fA-F]{4}")) {
                    String unicodeHex = unicodeStr.substring(found + 2, found + 6);
                    char unicodeChar = (char) Integer.parseInt(unicodeHex, 16);
                    decoded.append(unicodeChar);
                    index = found + 6;
                } else {
                    decoded.append("\\u");
                    index = found + 2;
                }
            }
            return decoded.toString();
        }
    }


		// Create and show the custom comment dialog
	    private void showCommentDialog(Activity activity) {
	        // A new dialog is built on each open and replaces the field, so the listeners below
	        // always dismiss the menu that is showing.
	        commentDialog = new Dialog(activity);
	        commentDialog.setContentView(R.layout.gltz);
	                commentDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	                // Window animations come from a style resource applied to this dialog's
	                // window.
	                commentDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
	        // Set background to transparent
	        commentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	        Rect rect = new Rect();
	        activity.getWindow().getDecorView().getRootView().getWindowVisibleDisplayFrame(rect);
	        // Adjust dialog's layout parameters
	        commentDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        WindowManager.LayoutParams params = commentDialog.getWindow().getAttributes();
	        // With the full-width, wrap-height layout set above, bottom gravity docks the menu
	        // along the lower edge of the screen.
	        params.gravity = Gravity.BOTTOM;
	        commentDialog.getWindow().setAttributes(params);
	        // Shown before the items are looked up; every lookup below goes through this dialog's
	        // content view.
	        commentDialog.show();
	        // Close menu
	        LinearLayout qd =  commentDialog.findViewById(R.id.qd);
	        qd.setOnClickListener(new MenuCloseListener());
	        // Delete thread
	        LinearLayout sctz =  commentDialog.findViewById(R.id.sctz);
	        // Delete is revealed for a moderator or for the thread owner; its listener is attached
	        // even when this branch does not run.
	        if (moderatorFlag.equals("true") || ownerFlag.equals("true")) {
	        	LinearLayout sctza =  commentDialog.findViewById(R.id.sctza);
	        	sctza.setVisibility(View.VISIBLE);
	        	sctz.setVisibility(View.VISIBLE);
	        }
            sctz.setOnClickListener(new DeleteThreadListener());
            // Share thread
            LinearLayout fxtz = this.commentDialog.findViewById(R.id.fxtz);
            // Sharing needs no flag check and uses only tzdid.
            fxtz.setOnClickListener(new ShareThreadListener());
            // Copy content
            LinearLayout fznr = commentDialog.findViewById(R.id.fznr);
            // Receives the activity passed to this method, the same one CommentButtonListener
            // holds.
            fznr.setOnClickListener(new CopyCommentListener(activity));
            // Pin to top
            LinearLayout bkzd = commentDialog.findViewById(R.id.bkzd);
            // Top, essence and lock are revealed for moderators only, each with its own check
            // below.
            if (moderatorFlag.equals("true")) {
            	LinearLayout bkzda = commentDialog.findViewById(R.id.bkzda);
                bkzda.setVisibility(View.VISIBLE);
                bkzd.setVisibility(View.VISIBLE);
            }
            bkzd.setOnClickListener(new TopMenuListener());
            // Essence
            LinearLayout jinghua = commentDialog.findViewById(R.id.jinghua);
            if (moderatorFlag.equals("true")) {
            	LinearLayout jing = commentDialog.findViewById(R.id.jing);
                jinghua.setVisibility(View.VISIBLE);
                jing.setVisibility(View.VISIBLE);
            }
            jinghua.setOnClickListener(new EssenceMenuListener());
            // Edit thread
            LinearLayout bjtz = commentDialog.findViewById(R.id.bjtz);
            // Edit uses the same moderator-or-owner rule as delete.
            if (moderatorFlag.equals("true") || ownerFlag.equals("true")) {
            	LinearLayout bjtza = commentDialog.findViewById(R.id.bjtza);
                bjtza.setVisibility(View.VISIBLE);
                bjtz.setVisibility(View.VISIBLE);
            }
            bjtz.setOnClickListener(new UnsupportedListener(activity));
            // Lock thread
            LinearLayout sdtz = commentDialog.findViewById(R.id.sdtz);
            if (moderatorFlag.equals("true")) {
            	LinearLayout sdtza = commentDialog.findViewById(R.id.sdtza);
                sdtza.setVisibility(View.VISIBLE);
                sdtz.setVisibility(View.VISIBLE);
            }
            sdtz.setOnClickListener(new LockMenuListener());
            // Report
            LinearLayout jb = commentDialog.findViewById(R.id.jb);
            // Report is attached with no flag check, so every logged-in user can reach it.
            jb.setOnClickListener(new ReportListener(activity));
	    }
	    
	    /**
	     * Gate for the menu: reads isLoggedIn from the same preferences file as the cookie, and a
	     * missing key counts as false, so the login toast shows until that flag is stored as true.
	     */
	    class CommentButtonListener implements View.OnClickListener {
	        private final Activity activity;

	        CommentButtonListener(Activity activity) {
	            this.activity = activity;
	        }

	        @Override
	        public void onClick(View v) {
	            SharedPreferences preferences = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	            boolean isLoggedIn = preferences.getBoolean("isLoggedIn", false);
	            if (isLoggedIn) {
	                showCommentDialog(activity);
	            } else {
	                // This toast skips the slide animation the other toasts get.
	                createCustomToast(activity, "\u60a8\u8fd8\u672a\u767b\u5f55\u8d26\u53f7\uff0c\u8bf7\u5148\u767b\u5f55");
	                showCustomToast();
	            }
	        }
	    }
	    
	    /**
	     * Copies the typed reason into the shared field before starting the task, because the task
	     * reads reason while building its body on a worker thread.
	     */
	    class DeleteConfirmListener implements DialogInterface.OnClickListener {
	        private final EditText editText;
	        DeleteConfirmListener(EditText editText) {
	            this.editText = editText;
	        }

	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	            reason = editText.getText().toString();
	            // THREAD_POOL_EXECUTOR lets the task run alongside others instead of waiting in
	            // the default serial queue; the empty argument becomes params[0].
	            new DeleteThreadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	        }
	    }

	    class DeleteCancelListener implements DialogInterface.OnClickListener {
	        DeleteCancelListener() {
	        }

	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	        }
	    }

	    /**
	     * Closes the menu first, then opens the lock dialog on the stored activity.
	     */
	    class LockMenuListener implements View.OnClickListener {
	        LockMenuListener() {
	        }

	        @Override
	        public void onClick(View v) {
	            commentDialog.dismiss();
	            showLockDialog();
	        }
	    }

	    /**
	     * Three buttons: positive sends state 0, negative sends state 1, and neutral only closes
	     * the dialog.
	     */
	    private void showLockDialog() {
	        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        builder.setTitle("\u63d0\u793a");
	        builder.setMessage("\u786e\u5b9a\u9501\u5b9a\u8be5\u5e16\u5b50\u5417\uff1f\u9501\u5b9a\u540e\u522b\u4eba\u5c06\u65e0\u6cd5\u56de\u590d\u8be5\u5e16\u5b50\uff01\uff1f");
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.MATCH_PARENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT
	        );
	        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
	        params.setMargins(margin, 0, margin, 0);
	        builder.setPositiveButton("\u786e\u5b9a\u9501\u5b9a", new LockConfirmListener());
	        builder.setNegativeButton("\u53d6\u6d88\u9501\u5b9a", new UnlockConfirmListener());
	        builder.setNeutralButton("\u53d6\u6d88\u64cd\u4f5c", new LockDismissListener());
	        
	        AlertDialog dialog = builder.create();
	        dialog.show();
	    }
	    
	    class LockConfirmListener implements DialogInterface.OnClickListener {
	        LockConfirmListener() {
	        }

	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	            // The flag is set before the task starts, so the worker thread reads "0" when it
	            // builds the body.
	            lockFlag = "0";
	            new SetStateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	        }
	    }

	    class UnlockConfirmListener implements DialogInterface.OnClickListener {
	        UnlockConfirmListener() {
	        }

	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	            // With tzdid "123" this leads to the body id=123&state=1.
	            lockFlag = "1";
	            new SetStateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	        }
	    }

	    class LockDismissListener implements DialogInterface.OnClickListener {
	        LockDismissListener() {
	        }

	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	        }
	    }

	    /**
	     * Closes the menu, then opens the essence confirmation dialog.
	     */
	    class EssenceMenuListener implements View.OnClickListener {
	        EssenceMenuListener() {
	        }

	        @Override
	        public void onClick(View v) {
	            commentDialog.dismiss();
	            jinhua();
	        }
	    }
	    
	    /**
	     * Same three-button pattern as showLockDialog, but driving StampTask: positive sends type
	     * 2, negative sends type 0, and neutral only closes.
	     */
	    private void jinhua() {
	        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        builder.setTitle("\u63d0\u793a");
	        builder.setMessage("\u786e\u5b9a\u5c06\u8be5\u5e16\u5b50\u8bbe\u7f6e\u4e3a\u7cbe\u534e\u5417\uff1f");
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.MATCH_PARENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT
	        );
	        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
	        params.setMargins(margin, 0, margin, 0);
	        builder.setPositiveButton("\u786e\u5b9a\u7cbe\u534e", new EssenceConfirmListener());
	        builder.setNegativeButton("\u53d6\u6d88\u7cbe\u534e", new EssenceCancelListener());
	        builder.setNeutralButton("\u53d6\u6d88\u64cd\u4f5c", new EssenceDismissListener());
	        AlertDialog dialog = builder.create();
	        dialog.show();
	    }
	    
	    class EssenceConfirmListener implements DialogInterface.OnClickListener {
	        EssenceConfirmListener() {
	        }

	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	            // Set stampFlag to "2" and run the task
	            stampFlag = "2";
	            // The flag must already be set here, since StampTask reads it when building its
	            // body.
	            new StampTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	        }
	    }

	    
	    class EssenceCancelListener implements DialogInterface.OnClickListener {
	        EssenceCancelListener() {
	        }

	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	            // Set stampFlag to "0" and run the task
	            stampFlag = "0";
	            // With tzdid "123" this leads to the body tid=123&type=0.
	            new StampTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	        }
	    }

	    class EssenceDismissListener implements DialogInterface.OnClickListener {
	        EssenceDismissListener() {
	        }

	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	        }
	    }

	    /**
	     * The menu's own close item; no request is sent.
	     */
	    class MenuCloseListener implements View.OnClickListener {
	        MenuCloseListener() {
	        }

	        @Override
	        public void onClick(View v) {
	        	commentDialog.dismiss();
	        }
	    }
	    
	    /**
	     * The request itself waits for the confirmation dialog's positive button, so a click here
	     * only asks.
	     */
	    class DeleteThreadListener implements View.OnClickListener {
	        DeleteThreadListener() {
	        }

	        @Override
	        public void onClick(View v) {
	            showConfirmationDialog();
	            commentDialog.dismiss();
	        }
	    }
	    
	    class ShareThreadListener implements View.OnClickListener {
	        ShareThreadListener() {
	        }

	        @Override
	        public void onClick(View v) {
	        	String url = "https://forum.example/?t/" + tzdid + ".html";
	        	shareText(url);
	        	commentDialog.dismiss();
	        }
	    }

	    /**
	     * Closes the menu, then opens the top confirmation dialog.
	     */
	    class TopMenuListener implements View.OnClickListener {
	        TopMenuListener() {
	        }

	        @Override
	        public void onClick(View v) {
	            commentDialog.dismiss();
	            showTopDialog();
	        }
	    }

	    /**
	     * Starts the jubaod activity with the thread id under the extra key tid, after closing the
	     * menu.
	     */
	    class ReportListener implements View.OnClickListener {
	        private final Activity activity;

	        ReportListener(Activity activity) {
	            this.activity = activity;
	        }

	        @Override
	        public void onClick(View v) {
	            commentDialog.dismiss();
	            Intent intent = new Intent(activity, jubaod.class);
	            intent.putExtra("tid", tzdid);
	            activity.startActivity(intent);
	        }
	    }
	    
	    /**
	     * Shows only a fixed toast; no request is sent.
	     */
	    class UnsupportedListener implements View.OnClickListener {
	        private final Activity activity;

	        UnsupportedListener(Activity activity) {
	            this.activity = activity;
	        }

	        @Override
	        public void onClick(View v) {
	            createCustomToast(activity, "\u6682\u672a\u5f00\u53d1");
	            showCustomToast();
	        }
	    }

	    class CopyCommentListener implements View.OnClickListener {
	        private final Activity activity;

	        CopyCommentListener(Activity activity) {
	            this.activity = activity;
	        }

	        @Override
	        public void onClick(View v) {
	        	commentDialog.dismiss();
	            // Uses the activity passed in when the menu was built to reach the clipboard
	            // service.
	            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
	            // This copies the summary passed to initializeCommentDialog, not any text read
	            // from the screen.
	            ClipData clip = ClipData.newPlainText("plnr", summary);
	            clipboard.setPrimaryClip(clip);
	            createCustomToast(activity, "\u5df2\u6210\u529f\u590d\u5236\u8bc4\u8bba");
	            // Same slide-in animation, with a 500 ms duration, that the task results use.
	            Animation slideDown = AnimationUtils.loadAnimation(
	                    activity,
	                    R.anim.slide_in_from_top
	            );
	            slideDown.setDuration(500);
	            customToast.getView().startAnimation(slideDown);
	            showCustomToast();
	        }
	    }
	    
	    /**
	     * Same three-button pattern: positive sends top 2, negative sends top 0, and neutral only
	     * closes.
	     */
	    private void showTopDialog() {
	        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        builder.setTitle("\u63d0\u793a");
	        builder.setMessage("\u786e\u5b9a\u7f6e\u9876\u8be5\u5e16\u5b50\u4e3a\u5168\u7ad9\u7f6e\u9876\u5417\uff1f");
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.MATCH_PARENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT
	        );
	        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
	        params.setMargins(margin, 0, margin, 0);
	        builder.setPositiveButton("\u786e\u5b9a\u7f6e\u9876", new TopConfirmListener());
	        builder.setNegativeButton("\u53d6\u6d88\u7f6e\u9876", new TopCancelListener());
	        builder.setNeutralButton("\u53d6\u6d88\u64cd\u4f5c", new TopDismissListener());

	        AlertDialog dialog = builder.create();
	        dialog.show();
	    }
	    
	    class TopConfirmListener implements DialogInterface.OnClickListener {
	        TopConfirmListener() {
	        }

	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	            // Set topFlag to "2" and run the task
	            topFlag = "2";
	            new TopTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	        }
	    }
	    
	    class TopCancelListener implements DialogInterface.OnClickListener {
	        TopCancelListener() {
	        }

	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	            // Set topFlag to "0" and run the task
	            topFlag = "0";
	            // With tzdid "123" this leads to the body id=123&type=on&top=0.
	            new TopTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	        }
	    }

	    class TopDismissListener implements DialogInterface.OnClickListener {
	        TopDismissListener() {
	        }

	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	        }
	    }

	    // Builds the custom toast without showing it
	    private void createCustomToast(Context context, String message) {
	        // Inflated without a parent view, so the layout's root is not attached anywhere until
	        // the toast shows it.
	        View customToastView = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);

	        TextView toastText = customToastView.findViewById(R.id.toast_text);
	        toastText.setText(message);

	        // A new Toast on each call; the earlier one in the field is replaced without being
	        // cancelled, so a toast still on screen keeps its own timing.
	        customToast = new Toast(context);
	        customToast.setDuration(Toast.LENGTH_SHORT);
	        // Centred with zero offsets, whatever gravity the layout itself declares.
	        customToast.setGravity(Gravity.CENTER, 0, 0);
	        customToast.setView(customToastView);
	    }

	    /**
	     * The null check covers the time before createCustomToast has run even once.
	     */
	    private void showCustomToast() {
	        if (customToast != null) {
	            customToast.show();
	        }
	    }
	    
	    /**
	     * Wraps a plain-text send intent in a chooser, so the user picks the receiving app on each
	     * share.
	     */
	    private void shareText(String content) {
	        Intent shareIntent = new Intent(Intent.ACTION_SEND);
	        shareIntent.setType("text/plain");
	        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
	        activity.startActivity(Intent.createChooser(shareIntent, "\u5206\u4eab\u5185\u5bb9"));
	    }
}
