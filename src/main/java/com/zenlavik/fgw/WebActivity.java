/*
 * Shows the portal page in a WebView and, once a local copy exists, serves the page's static
 * resources from that copy instead of the network. At start it unpacks the bundled web package
 * after storage permission is granted. It then fetches the remote package.json; if that version
 * differs from the stored one, it downloads the matching zip, unzips it, reloads the page and
 * records the new version. EventCar events drive the share sheet (ShareContent, with an optional
 * thumbnail) and payment callbacks (PayJsCallbackEvent names a JavaScript function that the next
 * PayEvent calls). File inputs on the page open an image picker, whose result returns through
 * onActivityResult.
 */
package com.zenlavik.fgw;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavik.fgw.bean.ShareContent;
import com.zenlavik.fgw.message.EventCar;
import com.zenlavik.fgw.message.Observer;
import com.zenlavik.fgw.message.events.PayEvent;
import com.zenlavik.fgw.message.events.PayJsCallbackEvent;
import com.zenlavik.fgw.net.RetrofitUtil;
import com.zenlavik.fgw.third.WXLoginHelper;
import com.zenlavik.fgw.utils.BitmapUtil;
import com.zenlavik.fgw.utils.FileUtil;
import com.zenlavik.fgw.utils.HttpCallBack;
import com.zenlavik.fgw.utils.LogUtil;
import com.zenlavik.fgw.utils.StringUtil;
import com.zenlavik.fgw.utils.ToastUtil;
import com.zenlavik.fgw.web.IVersionControl;
import com.zenlavik.fgw.web.VersionControlImpl;
import com.zenlavik.fgw.web.VersionStore;
import com.zenlavik.fgw.web.WebMapper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends BaseActivity implements View.OnClickListener, Observer {

    public static final String  FROM_SOURCE_KEY = "fromsource";
    public static final String  TAG = "WebActivity";
    public static final int     FILE_PERMISSION_REQUEST_CODE = 1;

    private static final int FILE_CHOOSER_RESULT_CODE = 10000;

    private WebView webview;
    /**
     * Pending callback for the single-URI chooser path. openFileChooser sets it, and it is cleared
     * after one result is delivered.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser. onActivityResultAboveL answers it once and then
     * clears it.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private LinearLayout lin_dialog;
    private TextView txt_prompt;

    /**
     * Created in initView before localWeb runs and before any page request reaches
     * MyWebViewClient, which both depend on it.
     */
    private IVersionControl versionControl;
    /**
     * Version string read from package.json. It is used for the zip's URL and file name, and it is
     * written to VersionStore after unzipping.
     */
    private String newWebResourceZipVersion;
    /**
     * Name of the page's JavaScript function that receives the next payment state. A
     * PayJsCallbackEvent sets it, and the next PayEvent uses it and clears it.
     */
    private String webJsCallbackName;

    /**
     * Time of the last back press on the first page, used by back for the 2-second double-press
     * exit.
     */
    private long mExitTime;

    /**
     * Holds the subscriptions of the version, download and thumbnail requests so that onDestroy
     * can dispose them all together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private String fromSource;

    public static void actionStart(Context context,String fromSource){
        Intent intent = new Intent(context,WebActivity.class);
        // With a null source the extra is left out, so initView reads null into fromSource.
        if(fromSource != null){
            intent.putExtra(WebActivity.FROM_SOURCE_KEY,fromSource);
        }
        context.startActivity(intent);
    }

    // 分享
    private ImageView           img_back;
    private ImageView           img_more;
    private FrameLayout         frame_share;
    private LinearLayout        lin_bottom_share;
    private TextView            txt_cancel;
    private TextView            txt_friend;
    private TextView            txt_friend_range;

    /**
     * Latest share request from the page, kept so the share buttons can send it after the sheet is
     * shown.
     */
    private ShareContent        shareContent;
    /**
     * Thumbnail bytes produced by BitmapUtil, or null when decoding failed.
     */
    private byte[]              shareThumb;

    @Override
    public int setLayout() {
        return R.layout.activity_web;
    }

    @Override
    public void initView() {
        fromSource = getIntent().getStringExtra(FROM_SOURCE_KEY);
        webview = $(R.id.webview);
        lin_dialog = $(R.id.lin_dialog);
        txt_prompt = $(R.id.txt_prompt);

        img_back = $(R.id.img_back);
        img_more = $(R.id.img_more);

        frame_share = $(R.id.frame_share);
        lin_bottom_share = $(R.id.lin_bottom_share);
        txt_cancel = $(R.id.txt_cancel);
        txt_friend = $(R.id.txt_friend);
        txt_friend_range = $(R.id.txt_friend_range);

        img_back.setOnClickListener(this);
        img_more.setOnClickListener(this);
        txt_cancel.setOnClickListener(this);
        txt_friend.setOnClickListener(this);
        txt_friend_range.setOnClickListener(this);

        versionControl = new VersionControlImpl(this);
        WebSettings webSettings = webview.getSettings();
        // is_fagaiwei_th_app
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "/is_fagaiwei_th_app");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webview.setWebChromeClient(new MyWebChromeClient());
        webview.setWebViewClient(new MyWebViewClient());
        // Exposes a WebMapper object to page scripts under WEB_MAPPER_NAME. JavaScript must be
        // enabled first for the page to reach it.
        webview.addJavascriptInterface(new WebMapper(this),WebMapper.WEB_MAPPER_NAME);
        // 本地网页资源, 并检查网站版本
        localWeb();
        checkWebResourceVersion();
        //加载需要显示的网页
        //自定义头部
        Map<String,String> map = new HashMap<String, String>();
        // This header map applies only to this loadUrl call.
        map.put("Referer","www.portal.example");
        webview.loadUrl("https://www.portal.example/#!/home",map);

        // Registered only after the WebView is set up, because update calls into webview.
        EventCar.getDefault().register(this);
        // 隐藏分享
        hideShare();
    }

    private void localWeb(){
        // Without write permission the local copy is postponed. onRequestPermissionsResult calls
        // getLocalData if the user grants it; until a local copy exists, pages load from the
        // network.
        if(ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            // 没有权限
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},FILE_PERMISSION_REQUEST_CODE);
        }else{
            getLocalData();
        }
    }

    /**
     * 加载本地数据
     * 将assets的web资源拷贝到本地磁盘，然后解压
     */
    private void getLocalData(){
        // The bundled package is copied and unpacked only when no local directory exists. An
        // existing directory, including one written by a later download, is left as it is.
        if(!versionControl.existWWWDir()){
            versionControl.copyAssetsToSDCard();
            versionControl.unzipToWWW();
        }
    }

    /**
     * 申请权限结果回调
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == FILE_PERMISSION_REQUEST_CODE){
            // An empty grantResults array, as when the request is cancelled, is treated like a
            // denial.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                // 同意了
                getLocalData();
            }else{
                ToastUtil.showShortToastCenter("存储权限被拒绝,可能影响体验");
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventCar.getDefault().unregister(this);
        // Disposing the pending requests stops their callbacks from running against a destroyed
        // activity.
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_back:
                // 返回
                back();
                break;
            case R.id.img_more:
                // 刷新
                webview.reload();
                break;
            case R.id.txt_cancel:
                // 取消
                hideShare();
                break;
            case R.id.txt_friend:
                // shareThumb may be null here, which sends the share without a thumbnail.
                WXLoginHelper.shareToFriend(shareContent,shareThumb);
                hideShare();
                break;
            case R.id.txt_friend_range:
                WXLoginHelper.shareToFriendRange(shareContent,shareThumb);
                hideShare();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**  返回 */
    private void back(){
        // Page history is walked back first. The double-press exit applies only on the first page.
        // mExitTime starts at 0, so the first press there always shows the toast; a second press
        // within 2000 ms exits, and one after 2500 ms just shows the toast again.
        if(webview.canGoBack()){
            webview.goBack();
        }else{
            if((System.currentTimeMillis() - mExitTime) > 2000){
                ToastUtil.showShortToastCenter("再按一次退出程序");
                mExitTime = System.currentTimeMillis();
            }else{
                System.exit(0);
            }
        }
    }

    /** 显示分享 */
    private void showShare(){
        // post queues the visibility change on the view's UI thread, so showShare works from
        // whichever thread calls it.
        frame_share.post(new Runnable() {
            @Override
            public void run() {
                frame_share.setVisibility(View.VISIBLE);
                lin_bottom_share.setVisibility(View.VISIBLE);
            }
        });
    }

    /** 隐藏分享 */
    private void hideShare(){
        // Sets the views directly, so it has to run on the UI thread. Its callers here are
        // initView and the click handlers.
        frame_share.setVisibility(View.GONE);
        lin_bottom_share.setVisibility(View.GONE);
    }

    @Override
    public void update(Object event) {
        // 发出分享请求
        if(event instanceof ShareContent){
            shareContent = (ShareContent)event;
            // A missing or empty image URL shows the sheet right away, without a thumbnail.
            if(shareContent.getImgUrl() != null && !shareContent.getImgUrl().isEmpty()){
                // 获取分享缩略图
                RetrofitUtil.getInstance().getPic(shareContent.getImgUrl())
                        .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.Observer<ResponseBody>() {
                            @Override
                            public void onComplete() {}

                            @Override
                            public void onError(Throwable e) {
                                // A failed thumbnail download still shows the sheet, so the share
                                // can go ahead.
                                showShare();
                            }

                            @Override
                            public void onNext(ResponseBody responseBody) {
                                byte[] bytes;
                                try{
                                    // A read or decode failure leaves bytes null instead of
                                    // cancelling the share.
                                    bytes = BitmapUtil.getThumbBitmapByte(responseBody.bytes());
                                } catch (Exception e) {
                                    // 读取错误忽略掉
                                    e.printStackTrace();
                                    bytes = null;
                                }
                                shareThumb = bytes;
                                showShare();
                            }

                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }
                        });
            }else{
                showShare();
            }
        }else if(event instanceof PayEvent){
            PayEvent payEvent = (PayEvent)event;
            // A PayEvent with no pending function name is dropped. In every case the name is
            // cleared afterwards, so the function is called at most once. Example:
            // PayJsCallbackEvent naming f, then a PayEvent with state s, loads javascript:f('s').
            if(webJsCallbackName != null){
                webview.loadUrl("javascript:" + webJsCallbackName + "('" + payEvent.getState() + "')");
            }
            webJsCallbackName = null;
        }else if(event instanceof PayJsCallbackEvent){
            PayJsCallbackEvent jsCallbackEvent = (PayJsCallbackEvent)event;
            // Only the most recent name is kept. A second PayJsCallbackEvent before any PayEvent
            // replaces the first.
            webJsCallbackName = jsCallbackEvent.getFunName();
        }
    }

    /** 检查网站版本号 */
    private void checkWebResourceVersion(){
        RetrofitUtil.getInstance().getVersion("https://www.portal.example/package.json")
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            // 获取版本号，判断版本号是不是一样的
                            String content = responseBody.string();
                            JSONObject globalJson = new JSONObject(content);
                            String version = globalJson.getString("version");
                            // Any difference in version triggers a download, not only a newer one.
                            // For example, a stored "1.2" against a remote "1.1" still downloads
                            // 1.1.
                            if(!VersionStore.getInstance().get().equals(version)){
                                // 版本不一样,开始下载
                                newWebResourceZipVersion = version;
                                LogUtil.d("cqs", "版本不一致，开始下载网络资源");
                                downloadWebResourceZip();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG,"request version error:" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /** 下载web资源包 */
    private void downloadWebResourceZip(){
        // The message appears in the lin_dialog overlay inside this layout, not in a separate
        // dialog window.
        showDialog("正在获取网络资源");
        RetrofitUtil.getInstance().downloadWebResource("https://www.portal.example/zip/" + newWebResourceZipVersion + ".zip")
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // The zip is saved under a name built from the version; for example,
                        // version "1.3" gives "1.3.zip".
                        FileUtil.writeFile2Disk(
                                responseBody,
                                FileUtil.createFile(newWebResourceZipVersion + ".zip"),
                                new HttpCallBack() {
                            @Override
                            public void onLoading(long progress, long all) {
                                // Only the progress report that reaches the total starts the
                                // install. Earlier reports do nothing.
                                if(progress >= all){
                                    // 下载完成，开始解压
                                    LogUtil.d("cqs","下载完成，开始解压");
                                    showDialog("下载完成，正在解压资源");
                                    // Unzipping happens before the cache is cleared and the page
                                    // reloaded, so the reload can pick up the new files.
                                    versionControl.unzipToWWW();
                                    LogUtil.d("cqs","解压完成，开始重载");
                                    // Clearing the WebView cache keeps it from reusing responses
                                    // cached before the new files were unpacked.
                                    webview.clearCache(true);
                                    webview.loadUrl("https://www.portal.example/#!/home");
                                    // Recorded only after the unzip and reload steps. If the
                                    // install is interrupted before this line, the old version
                                    // stays recorded and the next check downloads again.
                                    VersionStore.getInstance().set(newWebResourceZipVersion);
                                    hideDialog();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG,"download web resource zip error:" + e.getMessage());
                        // Hides the overlay so a failed download does not leave the progress
                        // message on screen.
                        hideDialog();
                    }

                    @Override
                    public void onComplete() {
                        hideDialog();
                    }
                });
    }

    private void showDialog(String text){
        lin_dialog.setVisibility(View.VISIBLE);
        txt_prompt.setText(text);
    }

    private void hideDialog(){
        lin_dialog.setVisibility(View.GONE);
    }

    /**
     * Both overloads answer with a response from the local copy when they find one. A null return
     * lets the WebView load the URL from the network as usual. The String overload is used by
     * older WebViews and the WebResourceRequest overload by newer ones.
     */
    class MyWebViewClient extends WebViewClient{

        @Override
        @Nullable
        public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            // Until the package has been unpacked, every request takes the default network path.
            if(!versionControl.existWWWDir()){
                return super.shouldInterceptRequest(webView,url);
            }
            WebResourceResponse resourceResponse = null;
            // Only URLs containing the portal host that StringUtil.isWebResource accepts are
            // looked up locally. Anything else, or a null lookup result, loads from the network.
            if(url.contains("www.portal.example") && StringUtil.isWebResource(url)){
                String resourcePath = StringUtil.splitResourcePath(url);
                resourceResponse = versionControl.getWebResourceResponseByStr(resourcePath);
            }
            return resourceResponse;
        }

        @Override
        @SuppressLint("NewApi")
        @Nullable
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if(!versionControl.existWWWDir()){
                return super.shouldInterceptRequest(view,request);
            }
            WebResourceResponse resourceResponse = null;
            String url = request.getUrl().toString();
            LogUtil.d("cqs", "url: " + url);
            if(url.contains("www.portal.example")){
                // Only params[0], the first part returned by StringUtil.splitHtmlAndParams, is
                // checked and mapped to a local path. The String overload uses the whole URL
                // instead.
                String[] params = StringUtil.splitHtmlAndParams(url);
                if(StringUtil.isWebResource(params[0])){
                    String resourcePath = StringUtil.splitResourcePath(params[0]);
                    resourceResponse = versionControl.getWebResourceResponseByStr(resourcePath);
                    LogUtil.d("cqs", "resourceResponse: " + resourceResponse);
                }
            }
            return resourceResponse;
        }
    }

    /**
     * Sends the page's file inputs to openImageChooserActivity and stores the callback in the
     * field that matches the WebView's API.
     */
    class MyWebChromeClient extends WebChromeClient{

        // 旧版本WebView的文件选择回调
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            uploadMessage = valueCallback;
            openImageChooserActivity();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            uploadMessageAboveL = filePathCallback;
            openImageChooserActivity();
            // Returning true tells the WebView the app will answer filePathCallback. That answer
            // comes once, from onActivityResultAboveL.
            return true;
        }
    }

    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // No chooser is waiting, so the result is ignored.
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            // A cancelled pick or a missing intent gives null, which tells the page that no file
            // was chosen.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            // The array callback takes precedence. The single-URI callback is used only when it is
            // the only one pending, and it is cleared after answering.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent){
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        // results stays null on cancel or when no intent comes back.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multiple selections arrive as ClipData, with one URI per item.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // When the intent also carries a data URI, that single URI replaces any list built
                // from ClipData.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // The callback receives a value even when it is null, and is then cleared, so each chooser
        // gets one answer and the next file input can open a new one.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }
}
