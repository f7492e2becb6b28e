/*
 * Shows the withdrawal page in a WebView. It uses the same native alert dialog, link routing and
 * GoquanBridge script object as the task screen, but loads at once with no version check.
 * onActivityCreated registers three bus events and calls initData. An UpdateTabEvent with tab
 * index 4 reloads the page, and a WebViewReturnEvent steps back in its history. It inflates the
 * fragment_task layout and sets its own title. Teardown happens in onDestroy, and onResume and
 * onPause report page start and end to Umeng analytics.
 */
package com.valdania.pedometer.goquan.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.umeng.analytics.MobclickAgent;
import com.valdania.pedometer.goquan.Contants;
import com.valdania.pedometer.goquan.R;
import com.valdania.pedometer.goquan.activity.WebActivity;
import com.valdania.pedometer.goquan.event.Event;
import com.valdania.pedometer.goquan.event.EventBus;
import com.valdania.pedometer.goquan.utils.AppUtils;
import com.valdania.pedometer.goquan.utils.PreferenceData;

public class WithDrawalFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "WithDrawalFragment";
    private View rootView = null;
    private WebView wv_shoutu;
    private ImageView backBtn;
    private ImageView qq_group;
    private TextView texttitle;
    Unbinder unbinder;
    private String id;
    private String title;
    private String desc;
    private String imgurl;
    private String shareurl;
    private String url1;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        EventBus.getDefault().register(this, Event.UpdateTabEvent.class);
        EventBus.getDefault().register(this, Event.ShareEvent.class);
        EventBus.getDefault().register(this, Event.WebViewReturnEvent.class);
        initListener();
        // The page is loaded here directly, so it is shown as soon as the activity is created.
        initData();

    }

    private void initListener() {
        backBtn.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Caching rootView keeps the WebView and its page across view recreation, and the
        // user-agent suffix is added only once.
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
        wv_shoutu.getSettings().setJavaScriptEnabled(true);
        //弹窗实现
        wv_shoutu.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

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
                // Links ending in ".apk", or on a host other than the app's own, open through
                // ACTION_VIEW. Same-host links load in this WebView, and returning true keeps the
                // WebView from loading them itself.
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
        // The script object has the same name and methods as the task screen's, so the same page
        // script works in both. Its methods run on the WebView's bridge thread and use
        // getActivity().
        wv_shoutu.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void changeTab(String position, String url) {
                Log.e("task frag call back:", position + "---------------------");
                if ("1".equals(position)) {
                    MobclickAgent.onEvent(getActivity(), "012");
                } else if ("2".equals(position)) {
                    MobclickAgent.onEvent(getActivity(), "013");
                }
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
        // The uid is appended as the last path segment of the withdrawal URL.
        wv_shoutu.loadUrl("http://app.stepapp.example/index.php/Encash/encash/uid/" + PreferenceData.getInstance().getUid());

    }

    //分享回调
    public void onEvent(Event.ShareEvent event) {
        Log.e(TAG, "分享");
    }

    public void onEvent(Event.WebViewReturnEvent event) {
        // Goes back only when there is history; otherwise the event only logs.
        if (wv_shoutu.canGoBack()) {
            wv_shoutu.goBack();
        }
        Log.e(TAG, "返回");
    }

    private void initView(View v) {
        wv_shoutu = v.findViewById(R.id.wv_shoutu);
        backBtn = v.findViewById(R.id.Tback_iv);
        texttitle = v.findViewById(R.id.Ttitle_tv);
        // initView runs only when rootView is first inflated, so the title is set once per
        // instance.
        texttitle.setText("兑换提现");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Events stay registered until the fragment itself is destroyed, not just its view, and
        // the WebView is released here along with them.
        wv_shoutu.destroy();
        EventBus.getDefault().unregister(this, Event.UpdateTabEvent.class);
        EventBus.getDefault().unregister(this, Event.ShareEvent.class);
        EventBus.getDefault().unregister(this, Event.WebViewReturnEvent.class);
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    public void onEvent(Event.UpdateTabEvent event) {
        // Only tab index 4 reloads this page; other indexes are ignored.
        if (event.getTabIndex() == 4) {
            initData();
            Log.e(TAG, "刷新数据");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart and onPageEnd use the same TAG, so analytics pairs them to time this page.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(getActivity());
    }
}
