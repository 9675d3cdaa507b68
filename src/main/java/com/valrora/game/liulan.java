/*
 * Lists the saved .txt records in the app's private files/liulian directory and lets the user
 * clear them. onCreate and qc run the same steps: collect the names, reverse them, hand them to a
 * new MyAdapter and show the kkd layout only when the list is empty. Each row reads its text from
 * its own file through readLineFromFile when it is bound. Tapping the tztz area of a row starts
 * tza with the row's second file line as "tid". qc empties the directory with deleteAllFiles
 * before rebuilding, so the cleared screen is simply the rebuilt list.
 */
package com.valrora.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows one row per ".txt" file in files/liulian, with three lines read from each file. Rows
 * appear newest first: the files are sorted oldest first by lastModified, then reversed.
 */
public class liulan extends Activity {
    private RecyclerView recyclerView;
    private MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws when the
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Navigation bar colours exist only from Lollipop on, hence the version guard.
            getWindow().setNavigationBarColor(this.getResources().getColor(android.R.color.white));
        }

        setContentView(R.layout.liulan);

        recyclerView = findViewById(R.id.linear_layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        String filesDirectory = getFilesDir().getAbsolutePath()+"/liulian";
        List<String> txtF = getListOfTxtFiles(filesDirectory);
        // getListOfTxtFiles lists the files oldest first, so reversing puts the latest read first.
        Collections.reverse(txtF);

        adapter = new MyAdapter(txtF);
        recyclerView.setAdapter(adapter);

        // 检查txtF是否为空
        if (txtF.isEmpty()) {
            // 显示id=kkd的LinearLayout
            LinearLayout kkdLayout = findViewById(R.id.kkd);
            // An empty list gives a RecyclerView with no rows, so kkd is the only thing telling
            // the user there is nothing.
            kkdLayout.setVisibility(View.VISIBLE);
        } else {
            // 隐藏id=kkd的LinearLayout
            LinearLayout kkdLayout = findViewById(R.id.kkd);
            kkdLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Returns file names without their .txt suffix in ascending lastModified order. A missing path
     * or a non-directory gives an empty list. Any exception is printed and shown as a toast, and
     * the names added before it are still returned.
     */
    private List<String> getListOfTxtFiles(String directoryPath) {
        List<String> fileList = new ArrayList<>();
        try {
            File directory = new File(directoryPath);
            if (directory.exists() && directory.isDirectory()) {
                File[] files = directory.listFiles();
                if (files != null) {
                    // Sorting runs before filtering, so directories and other files are sorted too
                    // and dropped below. Arrays.sort on objects is stable, so files with equal
                    // timestamps keep the order listFiles gave.
                    Arrays.sort(files, new OldestFirstComparator());
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        // endsWith is case-sensitive, so "a.TXT" is not listed.
                        if (file.isFile() && file.getName().endsWith(".txt")) {
                            String fileName = file.getName();
                            // The name is cut at the last ".txt": "note.txt" becomes "note" and
                            // "a.txt.txt" becomes "a.txt". onBindViewHolder appends ".txt" again
                            // to rebuild the path.
                            fileList.add(fileName.substring(0, fileName.lastIndexOf(".txt")));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // 捕获到异常，打印异常信息
            e.printStackTrace();

            // 创建一个Toast弹窗来显示异常信息
            Toast.makeText(liulan.this, "获取失败你可能还没有给存储权限:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return fileList;
    }
    class OldestFirstComparator implements Comparator<File> {
        @Override
        public int compare(File a, File b) {
            // Ascending order: a file with a smaller lastModified value comes first.
            return Long.compare(a.lastModified(), b.lastModified());
        }
    }
    public void tuichu(View view) {

        finish();
        // Called after finish so the fade animations apply to this exit.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    public void qc(View view) {

        String path = getFilesDir().getAbsolutePath()+"/liulian";
        // Only the folder's contents are removed; the folder itself stays. A file whose delete
        // fails is still on disk and is listed again below.
        deleteAllFiles(path);

        recyclerView = findViewById(R.id.linear_layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        String filesDirectory = getFilesDir().getAbsolutePath()+"/liulian";
        List<String> txtF = getListOfTxtFiles(filesDirectory);
        Collections.reverse(txtF);

        // A new adapter replaces the old one instead of notifying it, so no old rows remain.
        adapter = new MyAdapter(txtF);
        recyclerView.setAdapter(adapter);

        // 检查txtF是否为空
        if (txtF.isEmpty()) {
            // 显示id=kkd的LinearLayout
            LinearLayout kkdLayout = findViewById(R.id.kkd);
            kkdLayout.setVisibility(View.VISIBLE);
        } else {
            // 隐藏id=kkd的LinearLayout
            LinearLayout kkdLayout = findViewById(R.id.kkd);
            kkdLayout.setVisibility(View.GONE);
        }

        // Shown whatever the deletes returned.
        Toast.makeText(liulan.this, "已清空历史记录", Toast.LENGTH_SHORT).show();
    }


    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private final liulan activity = liulan.this;

        private List<String> data;

        public MyAdapter(List<String> data) {
            this.data = data;
        }

        @Override
        @NonNull
        public MyAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liulanlb, parent, false);
            return new liulan.MyAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(liulan.MyAdapter.ViewHolder holder, int position) {
            String item = data.get(position);
            holder.textView.setText(item);
            // Rebuilds the file path from the stripped name listed by getListOfTxtFiles.
            String txtname = activity.getFilesDir().getAbsolutePath()+"/liulian/"+ item +".txt";

            // 读取txt文件的第一行、第二行和第三行到对应的TextView
            String first_line = activity.readLineFromFile(txtname, 0);
            // Lines are zero-based: index 2 (the third line) goes to secondLineTextView and index
            // 1 to tzidTextView. Each bind opens the file three times.
            String bkmz = activity.readLineFromFile(txtname, 2);
            String tzid = activity.readLineFromFile(txtname, 1);

            holder.firstLineTextView.setText(first_line);
            holder.secondLineTextView.setText(bkmz);
            holder.tzidTextView.setText(tzid);

            // A row tap does nothing; only the tztz area inside the row reacts.
            holder.itemView.setOnClickListener(new EmptyClickListener());
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        class EmptyClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private final MyAdapter adapter = MyAdapter.this;

            TextView textView;
            TextView firstLineTextView;
            TextView secondLineTextView;
            TextView tzidTextView;
            LinearLayout tz;

            public ViewHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.mz);
                firstLineTextView = itemView.findViewById(R.id.first_line);
                secondLineTextView = itemView.findViewById(R.id.bkmz);
                tzidTextView = itemView.findViewById(R.id.uid);
                tz = itemView.findViewById(R.id.tztz);
                // The listener is attached once per holder but reads tzidTextView only when
                // tapped, so after the holder is rebound it uses the row now shown.
                tz.setOnClickListener(new OpenTopicClickListener());
            }

            class OpenTopicClickListener implements View.OnClickListener {
                private final ViewHolder holder = ViewHolder.this;

                @Override
                public void onClick(View v) {
                    // 获取存储在TextView中的tzid
                    String tzid = holder.tzidTextView.getText().toString();


                    // 启动新的Activity来展示帖子内容
                    MyAdapter adapter = holder.adapter;
                    liulan activity = adapter.activity;
                    Intent intent = new Intent(activity, tza.class);
                    // tza receives the id as the "tid" string extra.
                    intent.putExtra("tid", tzid);
                    activity.startActivity(intent);
                }
            }
        }
    }




    /**
     * Skips lineNumber lines and returns the next one: for lineNumber 2 it discards two lines and
     * returns the third. It returns null when the file has fewer lines, and "" when opening or
     * reading throws, which includes a missing file. The reader is closed in finally on both
     * paths.
     */
    private String readLineFromFile(String filePath, int lineNumber) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(filePath));
            // 跳过前面的行，返回第lineNumber行（不存在时为null）
            for (int currentLine = 0; currentLine < lineNumber; currentLine++) {
                reader.readLine();
            }
            return reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Recurses into subfolders first, so each subfolder is already empty when its own delete runs.
     * The folder passed in is never deleted, and the delete results are ignored.
     */
    private void deleteAllFiles(String folderPath) {
        File folder = new File(folderPath);
        if (folder.exists() && folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        deleteAllFiles(file.getAbsolutePath());
                    }
                    file.delete();
                }
            }
        }
    }

}
