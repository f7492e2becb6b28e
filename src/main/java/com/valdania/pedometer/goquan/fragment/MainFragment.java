/*
 * Shows the home screen: a WebView page opened with the user's uid, plus a text view holding
 * today's step count. The page calls into native code through a JavaScript bridge named
 * GoquanBridge, which can switch tabs by broadcast, start sharing, join a QQ group or open a
 * separate web screen. Step counts arrive two ways: StepData events on the greenrobot bus update
 * the text as they are posted, and onResume and onHiddenChanged reread today's row from the local
 * database. onCreateView must find the WebView before initData configures it, and initData runs
 * again whenever tab 2 is signalled.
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.umeng.analytics.MobclickAgent;
import com.valdania.pedometer.goquan.Contants;
import com.valdania.pedometer.goquan.R;
import com.valdania.pedometer.goquan.activity.WebActivity;
import com.valdania.pedometer.goquan.bean.StepData;
import com.valdania.pedometer.goquan.event.Event;
import com.valdania.pedometer.goquan.event.EventBus;
import com.valdania.pedometer.goquan.utils.AppUtils;
import com.valdania.pedometer.goquan.utils.DbUtils;
import com.valdania.pedometer.goquan.utils.PreferenceData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends BaseFragment implements View.OnClickListener {

    private ImageView qq_group;

    private WebView wv_shoutu;
    private ImageView backBtn;


    /**
     * These fields hold the arguments of the page's most recent share call and are overwritten by
     * each later call.
     */
    private String id;
    private String title;
    private String desc;
    private String imgurl;
    private String shareurl;
    private String url1;
    Unbinder unbinder;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers with the app's own EventBus for UpdateTabEvent only, which reaches onEvent
        // below; onDestroyView removes this registration.
        EventBus.getDefault().register(this,Event.UpdateTabEvent.class);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        // Binding sets mainTextStep from the layout; the returned Unbinder is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        // This greenrobot registration is what delivers posted StepData objects to upStep.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        initEvent();
        // initView has to run before the user agent is read, because wv_shoutu stays null until it
        // is found here.
        initView(rootView);
        String ua = wv_shoutu.getSettings().getUserAgentString();
        // Appends an app marker and the package versionCode, so a versionCode of 57 gives the
        // original string followed by "; goquanApp version/57".
        wv_shoutu.getSettings().setUserAgentString(ua+"; goquanApp version/"+ AppUtils.getPackageInfo(getActivity()).versionCode);
        initData();
        return rootView;
    }

    private void initEvent() {
    }



    @SuppressLint("JavascriptInterface")
    private void initData() {
        // Replaces the WebView's default alert with a native dialog; returning true tells the
        // WebView the alert is handled, so the page waits until the JsResult is confirmed by the
        // button or cancelled on dismiss.
        wv_shoutu.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("警告");
                builder.setMessage(message);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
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
                // A link leaves the app through ACTION_VIEW when it ends in ".apk", even on the
                // app's own host, or when its host differs; only other links on the app's host
                // load here. Returning true in both branches stops the WebView from navigating by
                // itself.
                if (url.endsWith(".apk") || !"app.stepapp.example".equals(Uri.parse(url).getHost())) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The page-finished and error callbacks both close the waiting dialog, so it is
                // closed whichever way loading ends.
                dismissWaitingDialog();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                dismissWaitingDialog();
            }
        });
        // The bridge below only works with JavaScript on; DOM storage gives the page its local
        // storage.
        wv_shoutu.getSettings().setJavaScriptEnabled(true);
        wv_shoutu.getSettings().setDomStorageEnabled(true);
        // Only methods marked @JavascriptInterface are callable from the page, and the WebView
        // calls them on a background thread rather than the main thread.
        wv_shoutu.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void changeTab(String position, String url) {
                Log.e("task frag call back:", position + "---------------------");
                // Positions "1" and "2" each log their own analytics event and any other value
                // logs none, but the broadcast with position and url is sent every time.
                if ("1".equals(position)){
                    MobclickAgent.onEvent(getActivity(),"012");
                }else if ("2".equals(position)){
                    MobclickAgent.onEvent(getActivity(),"013");
                }
                Intent intent = new Intent(Contants.myTab);
                intent.putExtra("position",position);
                intent.putExtra("url",url);
                getActivity().sendBroadcast(intent);


            }

            @JavascriptInterface
            public void openQQ(final String key) {
                joinQQGroup(key);
            }

            @JavascriptInterface
            public void share(final String sid, final String stitle, final String sdesc, final String simgurl, final String wxurl, final String qqurl) {
                MobclickAgent.onEvent(getActivity(),"011");
                // The arguments are kept in fields before being passed on, so they remain
                // available after the call returns.
                id = sid;
                title = stitle;
                desc = sdesc;
                imgurl = simgurl;
                shareurl = wxurl;
                url1 = qqurl;
                shareHelper(id, title, desc, imgurl, shareurl, url1);
            }

            @JavascriptInterface
            public void openWebH5(final String url, final String title) {
                MobclickAgent.onEvent(getActivity(),"144");
                Intent webIntent = new Intent(getActivity(), WebActivity.class);
                if (url.indexOf("http://") == -1 && url.indexOf("https://") == -1) {
                    webIntent.putExtra("url", "http://app.stepapp.example/index.php/" + url);
                } else {
                    webIntent.putExtra("url", url);
                }
                webIntent.putExtra("title", title);
                // The other extras are sent as empty strings, with tab_index fixed at "1".
                webIntent.putExtra("cid", "");
                webIntent.putExtra("tab_index", "1");
                webIntent.putExtra("id", "");
                webIntent.putExtra("desc", "");
                webIntent.putExtra("imgurl", "");
                webIntent.putExtra("shareurl","");
                webIntent.putExtra("url1", "");
                startActivity(webIntent);
            }
        }, "GoquanBridge");
        // Each call reinstalls the clients and the bridge and reloads the Index/index page with
        // the current uid as a path segment.
        wv_shoutu.loadUrl("http://app.stepapp.example/index.php/" + "Index/index/uid/"+PreferenceData.getInstance().getUid());
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bindings and removes both bus registrations made when the view and activity
        // were created.
        unbinder.unbind();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(this, Event.UpdateTabEvent.class);
    }

    @BindView(R.id.main_text_step)
    TextView mainTextStep;
    /**
     * Runs on the main thread, and the null check skips updates while the view is unbound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void upStep(StepData data){
        if (mainTextStep!=null){
            mainTextStep.setText(data.getStep());
        }
    }

    /**
     * Formats the current time as a four-digit year, two-digit month and two-digit day joined by
     * hyphens, in the default time zone, matching the key used by getData.
     */
    private String getTodayDate() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Rereads the database on each resume, so the count is current even when no StepData event
        // arrived.
        mainTextStep.setText(getData());
    }

    private String getData(){
        // Opens or creates the "basepedo" database before querying it for the row whose "today"
        // column equals today's date.
        DbUtils.createDb(getActivity(),"basepedo");
        List<StepData>list = DbUtils.getQueryByWhere(StepData.class,"today",new String[]{getTodayDate()});
        // Only exactly one matching row gives a stored count; a null list, no rows or several rows
        // all show "0".
        if (list!=null&&list.size()==1){
            return list.get(0).getStep();
        }else {
            return "0";
        }
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes when the fragment is shown again after being hidden, as long as the view is
        // still bound.
        if (!hidden&&mainTextStep!=null){
            mainTextStep.setText(getData());
        }
    }

    private void initView(View v) {
        wv_shoutu= v.findViewById(R.id.Mwv_shoutu);
        backBtn= v.findViewById(R.id.Tback_iv);
    }

    public void onEvent(Event.UpdateTabEvent event){
        // Only tab index 2 reloads the page; any other index is ignored.
        if (event.getTabIndex()==2) {
            initData();
            Log.e("t", "刷新数据");
        }
    }

}
