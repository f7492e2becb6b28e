/*
 * Shows the task page in a WebView, but first asks the server whether the app needs updating.
 * onActivityCreated registers three bus events and, unless XUtils.isMustUpdate is already set,
 * calls requestVersion. Its callback either opens the update dialog or calls initData directly,
 * and the dialog's buttons also end in initData, except for cancel on a forced update. initData
 * sets up the WebView clients, exposes a script object named GoquanBridge and loads the task URL
 * for the stored uid. The inflated root view is cached in rootView, so the WebView keeps its page
 * when the fragment's view is recreated.
 */
package com.valdania.pedometer.goquan.fragment;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.tencent.mm.sdk.platformtools.MMApplicationContext;
import com.umeng.analytics.MobclickAgent;
import com.valdania.pedometer.goquan.Contants;
import com.valdania.pedometer.goquan.R;
import com.valdania.pedometer.goquan.activity.WebActivity;
import com.valdania.pedometer.goquan.bean.Version;
import com.valdania.pedometer.goquan.event.Event;
import com.valdania.pedometer.goquan.event.EventBus;
import com.valdania.pedometer.goquan.utils.AppUtils;
import com.valdania.pedometer.goquan.utils.PixelUtil;
import com.valdania.pedometer.goquan.utils.PreferenceData;
import com.valdania.pedometer.goquan.utils.SharedPreferencesUtils;
import com.valdania.pedometer.goquan.utils.XUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

public class TaskFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "TaskFragment";
    private View rootView = null;
    private WebView wv_shoutu;
    private ImageView backBtn;
    private ImageView qq_group;
    Unbinder unbinder;
    private String id;
    private String title;
    private String desc;
    private String imgurl;
    private String shareurl;
    private String url1;
    /**
     * Receives the version-check result. Each branch that does not open popDialog calls initData
     * itself, so on this path the page is loaded from here or from the dialog, not from
     * onActivityCreated. A null body, or a code other than 200, 206 or 201, returns without
     * loading the page.
     */
    private Version.VersionCallBack callBack = new Version.VersionCallBack() {
        @Override
        public void onError(Call call, Exception e, int requestId) {
            Log.e("error:", e.toString());
            // The response can arrive after the fragment has detached; initData and its dialogs
            // need an Activity.
            if (getActivity() != null) {
                initData();
            }
        }

        @Override
        public void onResponse(Version version, int requestId) {
            if (getActivity() == null) {
                return;
            }
            if (version != null && version.getCode() == 200) {
                // is_update "1" offers an update; mustdownload "1" chooses popDialog(1), where
                // cancel exits the process, and anything else chooses the optional popDialog(0).
                if (version.getData().getIs_update().equals("1")) {
                    if (version.getData().getMustdownload().equals("1")) {
                        // These statics are read later by popDialog: down_desc becomes the dialog
                        // text and download_url is saved under the APKURL preference.
                        XUtils.download_url = version.getData().getLinkurl();
                        XUtils.down_desc = version.getInfo();
                        Log.e("url", "1");
                        popDialog(1);
                    } else {
                        XUtils.download_url = version.getData().getLinkurl();
                        XUtils.down_desc = version.getInfo();
                        Log.e("url", "0");
                        popDialog(0);
                    }
                } else {
                    Log.e("url", "2");
                    initData();
                }
            } else if (version != null && version.getCode() == 206) {
                Log.e("url", "3");
                initData();
            } else if (version != null && version.getCode() == 201) {
                Log.e("url", "4");
                initData();
            }
        }

    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The same three event types are unregistered in onDestroyView, so each created view holds
        // exactly one subscription per type.
        EventBus.getDefault().register(this, Event.UpdateTabEvent.class);
        EventBus.getDefault().register(this, Event.ShareEvent.class);
        EventBus.getDefault().register(this, Event.WebViewReturnEvent.class);
        initListener();
        // isMustUpdate is set when the user cancels an optional update, so later creations skip
        // the check. On that path nothing here loads the page, and it loads only once an
        // UpdateTabEvent with tab index 1 arrives.
        if (!XUtils.isMustUpdate) {
            checkVersion();
        }
    }

    private void initListener() {
        backBtn.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view, and the user-agent change, happen only once per fragment instance, so the
        // suffix is not appended again on each onCreateView. With versionCode 42 the agent ends in
        // "; goquanApp version/42".
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_task, null);
            initView(rootView);
            String ua = wv_shoutu.getSettings().getUserAgentString();
            wv_shoutu.getSettings().setUserAgentString(ua + "; goquanApp version/" + AppUtils.getPackageInfo(getActivity()).versionCode);
        }
        //缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @SuppressLint("JavascriptInterface")
    private void initData() {
        // Stays up until onPageFinished or onReceivedError below dismisses it.
        startWaitingDialog(true);
        //弹窗实现
        wv_shoutu.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

                // Replaces the page's alert with a native dialog. OK confirms the JsResult and any
                // dismissal cancels it. Returning true tells the WebView the alert was handled
                // here.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("警告");
                builder.setMessage(message);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override

                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override

                    public void onDismiss(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                dialog.show();
                return true;
            }

        });
        wv_shoutu.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.endsWith(".apk") || !"app.stepapp.example".equals(Uri.parse(url).getHost())) {
                    Uri uri = Uri.parse(url);
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(viewIntent);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            //页面结束
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissWaitingDialog();
            }

            //进入页面失败
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                dismissWaitingDialog();
            }
        });

        wv_shoutu.getSettings().setJavaScriptEnabled(true);
        //开启数据缓存设置
        wv_shoutu.getSettings().setDomStorageEnabled(true);
        // Page script calls these methods as GoquanBridge.name(...). They run on the WebView's
        // bridge thread, not the UI thread, and they use getActivity(), which is null once the
        // fragment is detached.
        wv_shoutu.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void changeTab(String position, String url) {
                Log.e("task frag call back:", position + "---------------------");
                // Only positions "1" and "2" log an analytics event, but every position is
                // broadcast.
                if ("1".equals(position)) {
                    MobclickAgent.onEvent(getActivity(), "012");
                } else if ("2".equals(position)) {
                    MobclickAgent.onEvent(getActivity(), "013");
                }
                // The tab switch is not done here; it is sent as a broadcast with the
                // Contants.myTab action, carrying the position and the URL.
                Intent intent = new Intent(Contants.myTab);
                intent.putExtra("position", position);
                intent.putExtra("url", url);
                getActivity().sendBroadcast(intent);
            }

            //加入qq群
            @JavascriptInterface
            public void openQQ(String key) {
                joinQQGroup(key);
            }

            //分享
            @JavascriptInterface
            public void share(final String sid, final String stitle, final String sdesc, String simgurl, String wxurl, String qqurl) {
                MobclickAgent.onEvent(getActivity(), "011");
                // The share arguments are kept in fields as well as being passed straight on to
                // shareHelper.
                id = sid;
                title = stitle;
                desc = sdesc;
                imgurl = simgurl;
                shareurl = wxurl;
                url1 = qqurl;
                shareHelper(id, title, desc, imgurl, shareurl, url1);
            }
            //直接打开链接
            @JavascriptInterface
            public void openWebH5(String url, String title) {
                MobclickAgent.onEvent(getActivity(), "144");
                Intent webIntent = new Intent(getActivity(), WebActivity.class);
                if (url.indexOf("http://") == -1 && url.indexOf("https://") == -1) {
                    webIntent.putExtra("url", "http://app.stepapp.example/index.php/" + url);
                } else {
                    webIntent.putExtra("url", url);
                }
                webIntent.putExtra("title", title);
                // WebActivity gets fixed extras: tab_index "1" and empty share fields.
                webIntent.putExtra("cid", "");
                webIntent.putExtra("tab_index", "1");
                webIntent.putExtra("id", "");
                webIntent.putExtra("desc", "");
                webIntent.putExtra("imgurl", "");
                webIntent.putExtra("shareurl", "");
                webIntent.putExtra("url1", "");
                startActivity(webIntent);
            }
        }, "GoquanBridge");

        // The uid is appended as the last path segment of the task page URL.
        wv_shoutu.loadUrl("http://app.stepapp.example/index.php/Task/index/uid/" + PreferenceData.getInstance().getUid());

    }

    //分享回调
    public void onEvent(Event.ShareEvent event) {
        Log.e(TAG, "分享");
    }

    public void onEvent(Event.WebViewReturnEvent event) {
        // Goes back one page only when the WebView has history; otherwise the event only logs.
        if (wv_shoutu.canGoBack()) {
            wv_shoutu.goBack();
        }
        Log.e(TAG, "返回");
    }

    private void initView(View v) {
        wv_shoutu = v.findViewById(R.id.wv_shoutu);
        backBtn = v.findViewById(R.id.Tback_iv);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
        // Matches the registrations in onActivityCreated, so the next created view can register
        // again without duplicates.
        EventBus.getDefault().unregister(this, Event.UpdateTabEvent.class);
        EventBus.getDefault().unregister(this, Event.ShareEvent.class);
        EventBus.getDefault().unregister(this, Event.WebViewReturnEvent.class);
    }

    public void onEvent(Event.UpdateTabEvent event) {
        // Tab index 1 reloads this page. initData installs the clients and the bridge again and
        // reloads the URL.
        if (event.getTabIndex() == 1) {
            initData();
            Log.e(TAG, "刷新数据");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /*
    检查更新
    判断是否强制更新
     */

    private void checkVersion() {
        requestVersion();
    }


    private void requestVersion() {
        // This dialog is closed only when a page load started by initData finishes or fails.
        startWaitingDialog(true);
        OkHttpUtils
                .get()
                .url("http://api.stepapp.example/check_edition.php")
                .addHeader("User-agent", System.getProperty("http.agent") + " serial/" + Build.SERIAL + "|goquanApp version/" + AppUtils.getPackageInfo(getActivity()).versionCode)
                .addParams("platform", "Android")
                .addParams("uid", PreferenceData.getInstance().getUid())
                .addParams("edition", AppUtils.getPackageInfo(getActivity()).versionCode + "")
                .addParams("device", System.getProperty("http.agent") + " serial/" + Build.SERIAL)
                .build()
                .execute(callBack);
    }


    /**
     * isUpdate is 1 for a forced update and 0 for an optional one, as chosen in callBack.
     */
    private void popDialog(final int isUpdate) {
        View layout = LayoutInflater.from(getActivity())
                .inflate(R.layout.layout_circle_dialog, null);
        TextView title_tv = layout.findViewById(R.id.title_tv);
        // Turns literal backslash-n pairs in the server text into real line breaks.
        title_tv.setText(XUtils.down_desc.replace("\\n", "\n"));
        Button order_ok = layout.findViewById(R.id.draft_ok);
        Button dialogDismiss = layout.findViewById(R.id.draft_cancel);
        final Dialog dialogUpdate = new Dialog(getActivity(), R.style.MyDialog);
        // Tapping outside cannot close the dialog, so only its two buttons can.
        dialogUpdate.setCanceledOnTouchOutside(false);
        order_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "005");
                // Saving APKURL and calling updateHelperVersion happens for a forced update, and
                // for an optional one only while isMustUpdate is false. Every branch then loads
                // the page and closes the dialog.
                if (isUpdate == 1) {
                    SharedPreferencesUtils.putString(getActivity(), "APKURL", XUtils.download_url);
                    updateHelperVersion();
                    initData();
                    dialogUpdate.dismiss();
                } else {
                    if (!XUtils.isMustUpdate) {
                        SharedPreferencesUtils.putString(getActivity(), "APKURL", XUtils.download_url);
                        updateHelperVersion();
                        initData();
                        dialogUpdate.dismiss();
                    } else {
                        initData();
                        dialogUpdate.dismiss();
                    }
                }
            }
        });

        dialogDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a forced update, cancel closes the dialog and ends the process. For an
                // optional one, it sets isMustUpdate so later onActivityCreated calls skip the
                // version check, then loads the page.
                if (isUpdate == 1) {
                    dialogUpdate.dismiss();
                    System.exit(0);
                    ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                    manager.killBackgroundProcesses(MMApplicationContext.getPackageName());
                } else {
                    XUtils.isMustUpdate = true;
                    initData();
                    dialogUpdate.dismiss();
                }
            }
        });
        dialogUpdate.setContentView(layout);
        dialogUpdate.show();
        // The width is 85% of the display width and the height is 179 dp in pixels. For example, a
        // 1080 px display gives 918 px.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        dialogUpdate.getWindow().setLayout((int) (display
                .getWidth() * 0.85), PixelUtil.dp2px(getActivity(), 179));
    }
}
