/*
 * Hosts a WebView handwriting-practice page that is served from unpacked local files, and connects
 * that page to native code. onCreate shows a progress view and checks the unpacked data on a
 * background executor, re-extracting the bundled zip when the check fails. It then returns to the
 * UI thread to start LocalServer on that directory and load the index page over loopback HTTP. The
 * page calls the JavascriptInterface methods to fetch the character list, report progress through
 * nextHanzi, reveal itself through loadSuccess and hand results to TestZiResultActivity through
 * finishWrite. The static hanziList is the state shared between fetching the list and building the
 * results.
 */
package com.melnodex.games.aiword.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.melnodex.games.aiword.App;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.model.Hanzi;
import com.melnodex.games.aiword.ui.model.TestHanzi;
import com.melnodex.games.aiword.ui.user.UserMgr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import app.hanzi.HanziRepository;
import server.LocalServer;
import app.util.AudioPlayer;
import app.util.DeviceInfo;
import app.util.FileUtil;
import app.util.FormatUtils;
import app.util.IoUtil;
import app.util.JsonParser;
import app.path.PathUtils;
import app.util.ReflectUtils;
import app.util.ScreenUtils;
import app.util.SentencePlayer;
import app.util.TaskExecutor;
import app.util.ZipUtils;

public class HanziWriteActivity extends BaseActivity {

    /**
     * Created in initWebView and stopped in onDestroy; it stays null if construction fails or the
     * activity closes before initWebView runs.
     */
    public LocalServer localServer;
    public WebView webView;
    /**
     * Static, so it outlives the activity. getWriteHanziArr replaces it, and finishWrite reads it,
     * so the page must fetch the list before finishing or the results are built from an earlier
     * list.
     */
    public static List<Hanzi> hanziList = new ArrayList<>();

    /**
     * Computed once, when the class loads, from the app's external files directory. LocalServer
     * serves this directory, and verifyHanziData checks and refills it.
     */
    public static final String hanziDir = PathUtils.join(App.getInstance().getExternalFilesDir(null).getAbsolutePath(), "hanzi-writer-v2");

    /**
     * Snapshot of the stored write index taken in onCreate, before the page reports anything;
     * nextHanzi adds the page's position to this base.
     */
    public int writeStartIndex;
    /**
     * Highest position the page has reported so far; it starts at 0, so a report of 0 never saves
     * anything.
     */
    public int maxWrittenIndex;

    /**
     * Returns the constant 1 to the page.
     */
    @android.webkit.JavascriptInterface
    public int getVip() {
        return 1;
    }

    @android.webkit.JavascriptInterface
    public boolean isPad() {
        return ScreenUtils.isPad(this);
    }

    @android.webkit.JavascriptInterface
    public boolean isFullScreenDevice() {
        return ScreenUtils.isLongScreen(this);
    }

    @android.webkit.JavascriptInterface
    public boolean isOwn() {
        return true;
    }

    @android.webkit.JavascriptInterface
    public int getVersionCode() {
        return DeviceInfo.getVersionCode();
    }

    @android.webkit.JavascriptInterface
    public String getScreenSize() {
        return DeviceInfo.getScreenSizeJson();
    }

    @android.webkit.JavascriptInterface
    public String getWriteHanziArr() {
        List<Integer> know = new ArrayList<>();
        if (UserMgr.getIns().getUser() != null) {
            know = UserMgr.getIns().getUser().know;
        }

        // A new list is built on every call, so calling this again discards the set the page got
        // earlier.
        hanziList = new ArrayList<>();
        List<Integer> reviewHanziList = HanziRepository.buildReviewIds(know, HanziRepository.reviewIndex.writeIndex, true);
        for (int i = 0; i < reviewHanziList.size(); ++i) {
            Hanzi hanzi = HanziRepository.getHanziById(reviewHanziList.get(i));
            hanziList.add(hanzi);
        }
        return JSON.toJSONString(hanziList);
    }

    /**
     * testZiStr is parsed as a JSON array of integer ids. finish() only schedules the close, so
     * the rest of the method still runs and can start the result screen.
     */
    @JavascriptInterface
    public void finishWrite(String testZiStr) {
        finish();
        List<Integer> testZiIdList = JsonParser.parseArray(testZiStr, Integer.class);

        List<TestHanzi> testHanziList = new ArrayList<>();
        // Each character from the last getWriteHanziArr call becomes one result entry. test is set
        // to 1 when its id appears in the page's list; null ids in that list are skipped.
        for (Hanzi hanzi : hanziList) {
            TestHanzi testHanzi = new TestHanzi();
            testHanzi.id = hanzi.id;
            testHanzi.word = hanzi.zi;
            testHanziList.add(testHanzi);

            for (Integer testZiId : testZiIdList) {
                if (testZiId == null) continue;
                if (hanzi.id == testZiId) {
                    testHanzi.test = 1;
                    break;
                }
            }
        }

        Intent intent = new Intent(HanziWriteActivity.this, TestZiResultActivity.class);
        // TestZiResultActivity receives the entries as a JSON string under the extra
        // "test_zi_json".
        intent.putExtra("test_zi_json", JSON.toJSONString(testHanziList));
        startActivity(intent);
    }

    @android.webkit.JavascriptInterface
    public void nextHanzi(int ziId) {
        // Only a strictly larger position moves the stored index. For example, with
        // writeStartIndex 40, a report of 3 stores 43, and a later report of 2 changes nothing.
        if(ziId > maxWrittenIndex){
            maxWrittenIndex = ziId;
            HanziRepository.setWriteIndex(writeStartIndex + ziId);
        }
    }

    @android.webkit.JavascriptInterface
    public void playHanziAudio(int ziId) {
        SentencePlayer.getInstance().playHanzi(ziId);
    }

    @android.webkit.JavascriptInterface
    public void loadSuccess() {
        // Bridge methods are not called on the UI thread, so the view changes are posted to it.
        // This undoes the progress view and zero alpha set in onCreate.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressView();
                webView.setAlpha(1.0f);
            }
        });
    }

    public void hideSystemUi() {
        // Each View flag constant is read by reflection, the values are ORed together and applied
        // to the decor view. Any exception, such as a missing constant, leaves the system UI as it
        // was.
        try {
            int hideNavigation = (Integer) ReflectUtils.getStaticField(View.class, "SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION");
            int fullScreen = (Integer) ReflectUtils.getStaticField(View.class, "SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN");
            int stable = (Integer) ReflectUtils.getStaticField(View.class, "SYSTEM_UI_FLAG_LAYOUT_STABLE");
            int hide = (Integer) ReflectUtils.getStaticField(View.class, "SYSTEM_UI_FLAG_HIDE_NAVIGATION");
            int full = (Integer) ReflectUtils.getStaticField(View.class, "SYSTEM_UI_FLAG_FULLSCREEN");
            int immersive = (Integer) ReflectUtils.getStaticField(View.class, "SYSTEM_UI_FLAG_IMMERSIVE_STICKY");
            Object[] params = {hideNavigation | fullScreen | hide | full | immersive | stable};
            ReflectUtils.invokeMethod(getWindow().getDecorView(), "setSystemUiVisibility", new Class[]{int.class}, params);
        } catch (Exception e) {

        }
    }

    @Override
    public boolean isFullScreen() {
        // True only on devices that are neither a pad nor a long screen, which is the same test
        // that onCreate and onResume use before hiding the system UI.
        return !ScreenUtils.isPad(this) && !ScreenUtils.isLongScreen(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        writeStartIndex = HanziRepository.reviewIndex.writeIndex;
        setContentView(R.layout.activity_hanzi_write);

        webView = findViewById(R.id.webview);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText("描红");

        if (!ScreenUtils.isPad(this) && !ScreenUtils.isLongScreen(this)) {
            hideSystemUi();
        }

        showProgressView();
        // The WebView stays invisible until the page calls loadSuccess, so a half-rendered page is
        // never shown.
        webView.setAlpha(0);
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // File checks and any unzip run off the UI thread. The activity may close while
                // they run, so the destroyed or finishing state is tested before posting and again
                // when the UI-thread task runs.
                verifyHanziData();

                if(isDestroyed() || isFinishing()) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isDestroyed() || isFinishing()) return;
                        initWebView();
                    }
                });
            }
        });

        AudioPlayer.getInstance().playRaw(R.raw.miaohong);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The system bars can return after the activity is paused, so they are hidden again on
        // every resume.
        if (!ScreenUtils.isPad(this) && !ScreenUtils.isLongScreen(this)) {
            hideSystemUi();
        }
    }

    public final void initWebView() {
        try {
            // If construction throws, localServer stays null and the page is not requested.
            // onDestroy handles the null.
            localServer = new LocalServer(hanziDir);
        } catch (Exception e) {
            e.printStackTrace();
            hideProgressView();
            return;
        }
        // Reached only when LocalServer was created, so a failed start leaves the WebView
        // unconfigured and without a page.
        webView.setVisibility(View.VISIBLE);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public Bitmap getDefaultVideoPoster() {
                try {
                    // Returns a 1×1 bitmap as the default poster for video elements, and falls
                    // back to the default when creating it throws.
                    return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                } catch (Exception e) {

                }
                return super.getDefaultVideoPoster();
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);

        settings.setDatabaseEnabled(true);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);
        // File access is turned off because the page comes over HTTP from LocalServer, not from
        // file URLs.
        settings.setAllowFileAccess(false);

        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);

        settings.setSavePassword(false);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setBuiltInZoomControls(false);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.requestFocus();

        // Exposes the annotated methods to page scripts as the object "android". This is done
        // before loadIndexPage, so the object exists when the page first loads.
        webView.addJavascriptInterface(this, "android");

        loadIndexPage();
    }

    public void loadIndexPage() {
        // Loopback address; the page is fetched through the LocalServer started in initWebView.
        webView.loadUrl("http://127.0.0.1:30754/index.html");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both references are nulled after release, so repeated teardown does not stop or destroy
        // them twice.
        if (localServer != null) {
            localServer.stop();
            localServer = null;
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * 校验汉字文件，不完整时重新解压
     *
     * @return true = 文件完整或解压成功， false = 解压失败
     */
    public final boolean verifyHanziData() {
        // Each non-blank line of this manifest reads "name:size". The check passes only if every
        // listed file exists under hanziDir with exactly that byte size.
        String cfgPath = PathUtils.join(hanziDir, ".cfg.dat");

        boolean hanziDataIsOk = false;

        File configFile = new File(cfgPath);
        if (configFile.exists()) {//配置文件存在
            InputStreamReader read = null;
            BufferedReader br = null;
            try {
                read = new InputStreamReader(new FileInputStream(configFile));
                br = new BufferedReader(read);
                String text = "";
                boolean fileOK = true;
                // 至少有一个文件校验通过
                boolean anyFileChecked = false;
                // Ending a line check with continue moves to the next line, and readLine returning
                // null ends the loop through the while condition.
                while (fileOK && text != null) {
                    text = br.readLine();
                    if (text == null || FormatUtils.isNullOrEmpty(text.trim())) {
                        continue;
                    }
                    // A line that does not split into exactly two parts on ':' fails the whole
                    // check, for example "a.js:10:2" or "a.js".
                    String[] infos = text.trim().split(":");
                    if (infos == null || infos.length != 2) {
                        fileOK = false;
                        continue;
                    }
                    String fileName = infos[0];
                    try {
                        // A size that cannot be parsed lands in the empty catch and then falls
                        // through to fail the check, as a missing file or a wrong size does.
                        long fileSize = Long.parseLong(infos[1]);
                        String path = PathUtils.join(hanziDir, fileName);
                        if (FileUtil.isFileExists(path) && fileSize == FileUtil.getFileSize(path)) {
                            anyFileChecked = true;
                            continue;
                        }
                    } catch (Exception ex) {

                    }
                    fileOK = false;
                }
                br.close();
                read.close();
                // An empty or blank manifest leaves anyFileChecked false, so the data counts as
                // incomplete and is extracted again.
                hanziDataIsOk = fileOK && anyFileChecked;
            } catch (Exception ex) {

            } finally {
                if (br != null) IoUtil.closeQuietly(br);
                if (read != null) IoUtil.closeQuietly(read);
            }
        }
        Log.i("check hanzi", hanziDataIsOk + "");
        //文件不完整，unzip文件
        if (!hanziDataIsOk) {
            try {
                // A missing manifest, a failed check or a read error all lead here, and the
                // bundled asset zip is extracted over hanziDir; only an exception from the
                // extraction returns false.
                ZipUtils.unZipAssetFile(this, "hanzi-writer-v2.zip", hanziDir);
            } catch (Exception ex) {
                return false;
            }
        }
        return true;
    }
}
