/*
 * Shows a full-screen translucent dialog whose WebView opens one start URL. The top bar's left
 * button steps back through page history, or with no history destroys the WebView and dismisses
 * the dialog; the right button reloads the start URL. onCreate must run initUI before setWebView,
 * which uses the views initUI finds. The WebViewClient refreshes both buttons after each
 * navigation and clears history when the start URL finishes loading, so that page acts as the
 * root. Image picks go out through the host Activity, which must forward results to
 * onHandleActivityResult so the chrome client can answer the page's pending callback.
 */
package com.torsavio.avgchapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

public class GWebLayer extends Dialog
{
    // 输出参数
    private static final String TAG = "GWebLayer";
    /**
     * Request code the host Activity sees with image-pick results; onHandleActivityResult claims
     * only results carrying this value.
     */
    private static final int REQUEST_CODE_SELECT_IMAGE = 60000;
    /**
     * Static, so all instances share one start URL and the most recently constructed dialog sets
     * it; MyWBClient reads it through the class name.
     */
    private static String m_url = "";

    private WebView                m_webview         = null;
    private RelativeLayout         m_top_bar_rlayout = null;  // 顶部导航条容器
    private Button                 m_btn_right       = null;  // 顶部导航右侧键
    private Button                 m_btn_left        = null;  // 顶部导航左侧键
    private Activity               mActivity         = null;
    
    /**
     * Kept so onHandleActivityResult can route pick results to the same client that holds the
     * page's pending callback.
     */
    private MyWebChromeClient      mMyWebChromeClient = null;

    public GWebLayer(Context context, String url)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // The context must be an Activity or this cast throws; the picker is started from it, so
        // pick results arrive in that Activity.
        mActivity = (Activity)context;
        m_url = url;
    }

    // 按钮点击统一处理函数
    private void btnHandler(int buttonId) {
        if (buttonId == R.id.close_btn) {
            // With history, close acts as back; the buttons are refreshed now and again by the
            // client once the navigation completes.
            if (m_webview.canGoBack()) {
                m_webview.goBack();
                refreshBtnState();
            } else {
                // 销毁 webview
                if (null != m_webview) {
                    // The view is detached from its parent and stopped before destroy(); it cannot
                    // be used after destroy, so the dialog is dismissed right after.
                    final ViewParent parent = m_webview.getParent();
                    if (null != parent)
                        ((ViewGroup)parent).removeView(m_webview);
                    m_webview.stopLoading();
                    m_webview.getSettings().setJavaScriptEnabled(false);
                    m_webview.clearHistory();
                    m_webview.clearView();
                    m_webview.removeAllViews();
                    m_webview.destroy();
                }
                // 结束Web视图
                dismiss();
                // Passes the start URL to MarsUtil.DismissWebView after the dialog is dismissed.
                MarsUtil.DismissWebView(m_url);
            }
        } else if (buttonId == R.id.home_btn) {
            // When the reloaded start URL finishes, onPageFinished clears history, so the buttons
            // return to their root state.
            m_webview.loadUrl(m_url);
        }
    }

    private void hideNavi() {
        CommonUtils.hideNavBar(getWindow());
    }

    private void initUI() {
        m_top_bar_rlayout = findViewById(R.id.top_bar_rlayout);
        m_webview = findViewById(R.id.webview);
        // Both buttons are looked up inside the top bar, so the layout must nest close_btn and
        // home_btn within top_bar_rlayout.
        m_btn_left = m_top_bar_rlayout.findViewById(R.id.close_btn);
        m_btn_right = m_top_bar_rlayout.findViewById(R.id.home_btn);
        // 顶部左侧键
        m_btn_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                btnHandler(R.id.close_btn);
            }
        });
        // 顶部右侧键
        m_btn_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                btnHandler(R.id.home_btn);
            }
        });
    }

    /**
     * Derives both buttons from canGoBack(): with history, home is visible and enabled and the
     * left button shows the back icon; without it, home is hidden and disabled and the left button
     * shows the close icon, matching btnHandler's two branches.
     */
    private void refreshBtnState() {
        // 根据是否可以回退来处理当前主页按钮状态
        m_btn_right.setVisibility(m_webview.canGoBack() ? View.VISIBLE : View.INVISIBLE);
        m_btn_right.setEnabled(m_webview.canGoBack());
        m_btn_right.setBackgroundResource(m_webview.canGoBack() ? R.drawable.icon_store_home_normal : R.drawable.icon_store_home_grey);
        m_btn_left.setBackgroundResource(m_webview.canGoBack() ? R.drawable.icon_store_back_normal : R.drawable.icon_store_close);
    }

    private void setWebView() {
        // Remote debugging of the page only in a debuggable build, never in a release.
        WebView.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        m_webview.getSettings().setJavaScriptEnabled(true);
        m_webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // 支持js Windows对象功能
        m_webview.getSettings().setDomStorageEnabled(true); // 启用DOM Storage API
        m_webview.getSettings().setSupportZoom(false); // 禁用缩放
        m_webview.getSettings().setTextZoom(100); // 固定文字缩放比例
        m_webview.setFocusable(true);  // 可获取焦点
        m_webview.setFocusableInTouchMode(true);  // 设置触屏模式
        mMyWebChromeClient = new MyWebChromeClient();
        m_webview.setWebViewClient(new MyWBClient());  // WebViewClient
        m_webview.setWebChromeClient(mMyWebChromeClient);  // WebChromeClient
        m_webview.setOnTouchListener(new View.OnTouchListener() {
            // Returning false leaves every touch to the WebView's own handling.
            public boolean onTouch(View v, MotionEvent ev) {return false;}
        });
        // 加载地址
        m_webview.loadUrl(m_url);
        // Sets the root state now; loading is asynchronous, so the client callbacks refresh the
        // buttons again later.
        refreshBtnState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        hideNavi();  // 隐藏底部导航栏
        setContentView(R.layout.sample_web_view_layer);
        initUI();  // 初始化UI
        // Must follow initUI, which assigns the WebView and buttons configured here.
        setWebView();  // 设置Web视图
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key, so it neither dismisses the dialog nor navigates; leaving is only
        // through the close button. Every other key is reported as unhandled and never reaches the
        // superclass.
        return keyCode == KeyEvent.KEYCODE_BACK;  // 拦截返回键
    }

    public class MyWBClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false keeps every link loading inside this WebView.
            return false;  // 由 WebView 自身加载 url
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Reaching the start URL again, for example through home or a link back to it, wipes
            // history, so canGoBack() is false and the left button closes the dialog.
            if (url.equals(GWebLayer.m_url)) {
                m_webview.clearHistory();
            }
            refreshBtnState();
            Log.i(TAG, "onPageFinished: " + url + "\n" + GWebLayer.m_url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            refreshBtnState();
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            Log.i(TAG, "doUpdateVisitedHistory: " + url);
            // Refreshes the buttons whenever visited history changes, not only when a page
            // finishes.
            refreshBtnState();
        }
    }

    /**
     * WebView的onActivityResult(...)不会被主Activity回调，需要在主Activity中转发处理
     *
     * @return true: 已处理；false: 未处理
     */
    public boolean onHandleActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code is left for the host to handle.
        if (REQUEST_CODE_SELECT_IMAGE == requestCode) {
            mMyWebChromeClient.OnPickImage(requestCode, resultCode, data);
            return true;  // Web图片选择处理完毕
        }
        return false;  // 其他需要继续处理
    }

    /**
     * 图片选择功能
     */
    public void pickImage(String acceptType) {
        // Used by the single-Uri openFileChooser path: a chooser over any openable content of the
        // given type.
        Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        innerIntent.addCategory(Intent.CATEGORY_OPENABLE);
        innerIntent.setType(acceptType);
        Intent chooserIntent = Intent.createChooser(innerIntent, "Image Chooser");
        mActivity.startActivityForResult(chooserIntent, REQUEST_CODE_SELECT_IMAGE);
    }
    public void pickImage(WebChromeClient.FileChooserParams fileChooserParams, String acceptType) {
        // Used by onShowFileChooser; it picks from the shared external image collection.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, acceptType);
        mActivity.startActivityForResult(intent, REQUEST_CODE_SELECT_IMAGE);
    }

    public class MyWebChromeClient extends WebChromeClient {
        /**
         * Pending callback from onShowFileChooser; each of these two fields is answered at most
         * once and then set to null.
         */
        private ValueCallback<Uri[]> mValueCallback = null;
        private ValueCallback<Uri> mUploadMsg = null;

        private void DoUploadMsg(Intent intent) {
            if (null != mUploadMsg) {
                // A null intent answers with a null Uri.
                Uri uri = (null != intent) ? intent.getData() : null;
                mUploadMsg.onReceiveValue(uri);
                mUploadMsg = null;
            }
        }
        private void DoValueCallback(Intent intent) {
            if (null == mValueCallback) {
                return;
            }
            if (null == intent) {
                mValueCallback.onReceiveValue(null);
                mValueCallback = null;
                return;
            }
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            Uri[] uris = null;
            // Multiple selection arrives as ClipData, so three picked images give a three-element
            // array. A single pick without ClipData comes as the data string; with neither, uris
            // stays null and the page receives null.
            if (null != clipData) {
                uris = new Uri[clipData.getItemCount()];
                for (int ii = 0; ii < clipData.getItemCount(); ii++) {
                    ClipData.Item item = clipData.getItemAt(ii);
                    uris[ii] = item.getUri();
                }
            } else if (null != dataString) {
                uris = new Uri[] { Uri.parse(dataString) };
            }
            mValueCallback.onReceiveValue(uris);
            mValueCallback = null;
        }

        public void OnPickImage(int requestCode, int resultCode, Intent intent) {
            // Every branch answers both callbacks, each a no-op
            // when nothing is pending, so the page is never left waiting.
            if (Activity.RESULT_CANCELED == resultCode) {  // 用户取消选择
                DoUploadMsg(null);
                DoValueCallback(null);
            } else if (Activity.RESULT_OK == resultCode) {  // 处理选择结果
                DoUploadMsg(intent);
                DoValueCallback(intent);
            } else {
                DoUploadMsg(null);
                DoValueCallback(null);
                Log.i(TAG, "图片选择未知处理结果：" + resultCode);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true tells the WebView this client owns the request and will answer
            // filePathCallback later through OnPickImage.
            mValueCallback = filePathCallback;
            pickImage(fileChooserParams, "image/*");
            return true;
        }

        /**
         * The three openFileChooser overloads store the single-Uri callback and launch the
         * GET_CONTENT chooser; only the acceptType variants pass on the requested type, and
         * capture is ignored.
         */
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            mUploadMsg = valueCallback;
            pickImage("image/*");
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            mUploadMsg = valueCallback;
            pickImage(acceptType);
        }
    
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            mUploadMsg = valueCallback;
            pickImage(acceptType);
        }
    }

}
