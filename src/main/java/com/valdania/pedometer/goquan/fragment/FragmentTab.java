/*
 * Shows one category's articles in a pull-to-refresh list and mixes native ads into it. checkData
 * restores or resets the page cursor for this category from a local database, then requests that
 * page. showData merges the result into the shared list and saves the new cursor, and
 * fetchAd/updateView add ad rows at fixed offsets. Tapping a row opens WebActivity: ad rows go
 * straight there, while article rows first fetch share URLs into static XUtils fields, which
 * startArticle reads and then clears. setCateId must be called before the view is created, because
 * init and checkData use cateId right away.
 */
package com.valdania.pedometer.goquan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.hubcloud.adhubsdk.NativeAd;
import com.hubcloud.adhubsdk.NativeAdListener;
import com.hubcloud.adhubsdk.NativeAdResponse;
import com.valdania.pedometer.goquan.R;
import com.valdania.pedometer.goquan.activity.WebActivity;
import com.valdania.pedometer.goquan.adapter.TabAdapter;
import com.valdania.pedometer.goquan.bean.Article;
import com.valdania.pedometer.goquan.bean.CateData;
import com.valdania.pedometer.goquan.bean.ShareUrl;
import com.valdania.pedometer.goquan.utils.AppUtils;
import com.valdania.pedometer.goquan.utils.DbUtils;
import com.valdania.pedometer.goquan.utils.PreferenceData;
import com.valdania.pedometer.goquan.utils.XUtils;
import com.valdania.pedometer.goquan.xlistview.XListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

/**
 * List page for a single category; it acts as its own XListView listener for pull-down refresh and
 * pull-up load-more gestures.
 */
public class FragmentTab extends Fragment implements XListView.IXListViewListener {

    /**
     * Set by ButterKnife in onCreateView and released in onDestroyView. Releasing it nulls
     * xListView, which the network callbacks test to drop late results.
     */
    Unbinder unbinder;
    @BindView(R.id.xlistview)
    XListView xListView;
    private View rootView;

    private String cateId;
    private List<Article.ResultBean.DataBean> list;
    /**
     * Server page cursor for this category. It is read from the catepage database before each
     * request and replaced by the server's curpage after each non-empty response.
     */
    private int curpage=0;
    /**
     * 0 after a refresh and 1 after a load-more. onResponse and showData read it when the response
     * arrives, so the gesture made most recently decides whether rows are prepended or appended.
     */
    private int top=0;
    private TabAdapter tabAdapter=null;
    /**
     * Holds the ad row most recently built by updateView.
     */
    private Article.ResultBean.DataBean databean;

    /**
     * Reloads with ismore false. The notify below runs before the asynchronous reply, so new rows
     * only appear when showData calls setData.
     */
    @Override
    public void onRefresh() {
        top=0;
        checkData(false);
        tabAdapter.notifyDataSetChanged();
    }

    /**
     * Same as onRefresh, but it marks a load-more so the next page is appended and ads go near the
     * end.
     */
    @Override
    public void onLoadMore() {
        top=1;
        checkData(true);
        tabAdapter.notifyDataSetChanged();
    }





    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tab, container,false);
        // Binding must happen before init, because init configures xListView right away.
        unbinder = ButterKnife.bind(this, rootView);
        Log.e("cateid",cateId);
        init();
        return rootView;


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
    public void setCateId(String id){
        cateId=id;
    }

    /**
     * Creates a fresh list on every view creation. checkData compares against this reference to
     * ignore replies that belong to an earlier view. Load-more stays disabled until showData gets
     * a non-empty page.
     */
    private void init(){
        list=new ArrayList<>();

        tabAdapter = new TabAdapter(getActivity(), list);
        xListView.setAdapter(tabAdapter);
        xListView.setPullRefreshEnable(true);
        xListView.setXListViewListener(this);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Adapter positions are one ahead of list indexes, so position 1 is list.get(0).
                // The position is also stored statically and reset to 0 in startArticle.
                XUtils.position=position;
                // Types 3 and 4 are the ad rows that updateView inserts. They open directly
                // without asking for share URLs.
                if(list.get(position-1).getType()==3||list.get(position-1).getType()==4){
                    startAD(position);
                }else{
                    OkHttpUtils.get()
                            .url("http://api.stepapp.example/article.php")
                            .addHeader("User-agent", System.getProperty("http.agent") + " serial/" + Build.SERIAL + "|goquanApp version/" + AppUtils.getPackageInfo(getActivity()).versionCode)
                            .addParams("a", "get_share_url")
                            .addParams("uid", PreferenceData.getInstance().getUid())
                            .addParams("art_id", list.get(position-1).getUniquekey())
                            .addParams("device", System.getProperty("http.agent") + " serial/" + Build.SERIAL)
                            .build()
                            .execute(new ShareUrl.ShareUrlCallBack() {
                                @Override
                                public void onError(Call call, Exception e, int id) {

                                    Log.e("error:",e.toString());
                                    // After onDestroyView, xListView is null, so no toast is shown
                                    // for a view that no longer exists.
                                    if (xListView != null) {
                                        Toast.makeText(getActivity(),getString(R.string.v_net_error),Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void onResponse(ShareUrl shareUrl, int id) {
                                    // startArticle reads these static fields synchronously and
                                    // then empties them, so the URLs only last for this one tap.
                                    XUtils.qqurl=shareUrl.getQqurl();
                                    XUtils.wxurl=shareUrl.getWxurl();
                                    if (xListView != null) {
                                        startArticle(position);
                                    }
                                }
                            });
                }
            }
        });

        // First load for this category, made as a refresh (ismore false, top 0).
        checkData(false);
    }
    /**
     * Builds the WebActivity intent for an article row. It expects XUtils.wxurl and qqurl to have
     * been filled by the share-URL request.
     */
    public void startArticle(int position) {
        Log.e("position",String.valueOf(position-1));
        Intent intent = new Intent();
        if (list.get(position-1).getUrl().indexOf("http://")!=-1||list.get(position-1).getUrl().indexOf("https://")!=-1){
            intent.putExtra("url", list.get(position-1).getUrl());
        }else{
            intent.putExtra("url","http://app.stepapp.example/index.php/"+ list.get(position-1).getUrl());
        }
        // Rows with a null author or the author "article" open with tab_index 0. Every other row
        // uses tab_index 1 and sends a type-1 count request to the ad endpoint, whose result is
        // ignored.
        if(list.get(position-1).getAuthor_name()==null||list.get(position-1).getAuthor_name().equals("article")) {
            intent.putExtra("tab_index", "0");
        }else{
            intent.putExtra("tab_index", "1");
            // Replaces the url extra set above with the raw row URL plus the user id. The base-URL
            // prefix is not applied in this branch.
            intent.putExtra("url", list.get(position-1).getUrl()+"&zouquanid="+PreferenceData.getInstance().getUid());
            OkHttpUtils.get()
                    .url("http://api.stepapp.example/ad.php")
                    .addHeader("User-agent", System.getProperty("http.agent") + " serial/" + Build.SERIAL + "|goquanApp version/" + AppUtils.getPackageInfo(getActivity()).versionCode)
                    .addParams("a", "tongji")
                    .addParams("uid", PreferenceData.getInstance().getUid())
                    .addParams("adid", list.get(position-1).getUniquekey())
                    .addParams("type", "1")
                    .addParams("device", System.getProperty("http.agent") + " serial/" + Build.SERIAL)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(String response, int id) {

                        }
                    });
        }
        intent.putExtra("id",list.get(position-1).getUniquekey());
        intent.putExtra("title", list.get(position-1).getTitle());
        intent.putExtra("imgurl", list.get(position-1).getThumbnail_pic_s());
        Log.e("debug:","http://api.stepapp.example/article.php?a=get_share_url&uid="+PreferenceData.getInstance().getUid()+"&art_id="+ list.get(position-1).getUniquekey());
        intent.putExtra("shareurl", XUtils.wxurl);
        intent.putExtra("url1", XUtils.qqurl);
        Log.e("shareurl::",XUtils.wxurl);
        // Falls back to the title when the row has no description.
        intent.putExtra("desc",list.get(position-1).getDesc()==null?list.get(position-1).getTitle():list.get(position-1).getDesc());
        intent.setClass(getActivity(), WebActivity.class);
        Log.e("url",list.get(position-1).getUrl());
        // Clears the shared state so the next tap cannot reuse these share URLs.
        XUtils.wxurl="";
        XUtils.qqurl="";
        XUtils.position=0;
        startActivity(intent);
    }
    /**
     * Opens an ad row without any network call. The row's own URL serves as both share URLs, and
     * tab_index is always 0.
     */
    public void startAD(int position) {
        Log.e("position",String.valueOf(position-1));
        Intent intent = new Intent();
        if (list.get(position-1).getUrl().indexOf("http://")!=-1||list.get(position-1).getUrl().indexOf("https://")!=-1){
            intent.putExtra("url", list.get(position-1).getUrl());
        }else{
            intent.putExtra("url","http://app.stepapp.example/index.php/"+ list.get(position-1).getUrl());
        }
        intent.putExtra("tab_index", "0");
        intent.putExtra("id",list.get(position-1).getUniquekey());
        intent.putExtra("title", list.get(position-1).getTitle());
        intent.putExtra("imgurl", list.get(position-1).getThumbnail_pic_s());
        intent.putExtra("shareurl", list.get(position-1).getUrl());
        intent.putExtra("url1", list.get(position-1).getUrl());
        intent.putExtra("desc",list.get(position-1).getDesc()==null?list.get(position-1).getTitle():list.get(position-1).getDesc());
        intent.setClass(getActivity(), WebActivity.class);
        startActivity(intent);
    }

    /**
     * Chooses the page cursor and then requests that page. If the stored date is today, it reuses
     * the saved curpage for cateId; for example, a saved 3 sends curpage=3. Otherwise it resets
     * the row to 0 and stores today's date, so each category starts again from page 0 once per
     * day. A category with no row gets a new row at 0 in both branches.
     */
    public void checkData(final boolean ismore){
        Log.e("ismore",ismore+" "+curpage);
        if(PreferenceData.getInstance().getCURDATE()!=null&&PreferenceData.getInstance().getCURDATE().equals(XUtils.getStringDate())){
            DbUtils.createDb(getActivity(),"catepage");
            List<CateData> cl;
            cl=DbUtils.getQueryByWhere(CateData.class,"cateid",new String[]{cateId});
            if(cl.size()!=0&&!cl.isEmpty()){
                CateData cate=cl.get(0);
                curpage=cate.getCurpage();
            }else{
                CateData cate=new CateData();
                cate.setCateid(cateId);
                cate.setCurpage(0);
                curpage=0;
                DbUtils.insert(cate);
            }
        }else{
            DbUtils.createDb(getActivity(),"catepage");
            List<CateData> cl=DbUtils.getQueryByWhere(CateData.class,"cateid",new String[]{cateId});
            if(cl.size()!=0&&!cl.isEmpty()){
                CateData cate=new CateData();
                cate.setCateid(cateId);
                cate.setCurpage(0);
                curpage=0;
                DbUtils.update(cate);
            }else{
                CateData cate=new CateData();
                cate.setCateid(cateId);
                cate.setCurpage(0);
                curpage=0;
                DbUtils.insert(cate);
            }
            PreferenceData.getInstance().setCURDATE(XUtils.getStringDate());
        }
        // Captures the list that exists now. A reply that arrives after init has replaced the list
        // belongs to an old view and is dropped.
        final List<Article.ResultBean.DataBean> requested = list;
        OkHttpUtils.get()
                .url("http://api.stepapp.example/article.php")
                .addHeader("User-agent", System.getProperty("http.agent") + " serial/" + Build.SERIAL + "|goquanApp version/" + AppUtils.getPackageInfo(getActivity()).versionCode)
                .addParams("a", "get_article_list")
                .addParams("uid", PreferenceData.getInstance().getUid())
                .addParams("cate_id", cateId)
                .addParams("curpage",curpage+"")
                .addParams("device", System.getProperty("http.agent") + " serial/" + Build.SERIAL)
                .build()
                .execute(new Article.ArticleCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (xListView == null || list != requested) {
                            return;
                        }
                        xListView.stopRefresh();
                        xListView.stopLoadMore();
                        xListView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                        Toast.makeText(getActivity(),getString(R.string.v_net_error),Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(Article article, int id) {
                        if (xListView == null || list != requested) {
                            return;
                        }
                        // Stops only the indicator that matches the last gesture, as recorded in
                        // top.
                        if (top == 0) {
                            xListView.stopRefresh();
                        }else{
                            xListView.stopLoadMore();
                        }
                        xListView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

                        // A missing or empty page ends the footer and leaves the list and cursor
                        // unchanged.
                        if(article==null
                                ||article.getResult()==null
                                ||article.getResult().getData()==null
                                ||article.getResult().getData().size()<=0){
                            xListView.setFooterEnd();
                        }else{
                            showData(article,ismore);
                        }
                    }
                });
    }

    /**
     * Enables load-more once a page has arrived. A refresh inserts the page at index 0 and a
     * load-more appends it. The server's curpage is then saved for cateId, updating the existing
     * row or inserting one. Ads are requested when the adshow flag is unset or "1".
     */
    private void showData(Article article,boolean ismore){
        xListView.setPullLoadEnable(true);

        if(top==0){
            list.addAll(0,article.getResult().getData());
        }else{
            list.addAll(article.getResult().getData());
        }
        curpage=article.getCurpage();
        DbUtils.createDb(getActivity(),"catepage");
        List<CateData> cl=DbUtils.getQueryByWhere(CateData.class,"cateid",new String[]{cateId});
        if(cl.size()!=0&&!cl.isEmpty()){
            CateData cate=cl.get(0);
            cate.setCateid(cateId);
            cate.setCurpage(curpage);
            DbUtils.update(cate);
        }else{
            CateData cate=new CateData();
            cate.setCateid(cateId);
            cate.setCurpage(curpage);
            DbUtils.insert(cate);
        }
        tabAdapter.setData(list);
        if(PreferenceData.getInstance().getAdshow()==null||PreferenceData.getInstance().getAdshow().equals("1")) {

            // ismore is passed on so that updateView places ads near the end for a load-more and
            // near the top for a refresh.
            if(ismore) {
                fetchAd(getActivity(), "4841",true);
                fetchAd(getActivity(), "4920",true);
            }else{
                fetchAd(getActivity(), "4841",false);
                fetchAd(getActivity(), "4920",false);
            }
        }
    }


    /**
     * 将原生广告作为列表项插入
     */
    public void updateView(NativeAdResponse response,String adid,boolean loadMore) {
        //设置数据
        Log.e("pic",response.getImageUrls().get(0));
       // Builds a list row from the ad. It uses the first image as the thumbnail and the landing
       // page as the URL, and attaches the response itself to the row. The response must contain
       // at least one image URL.
       databean=new Article.ResultBean.DataBean();
        databean.setThumbnail_pic_s(response.getImageUrls().get(0));
        databean.setTitle("");
        databean.setAuthor_name("");
        databean.setCategory("");
        databean.setClicks("10000");
        databean.setDate("2018-03-15 12:12:12");
        databean.setDesc("");
        databean.setQqurl(response.getLandingPageUrl());
        databean.setUrl(response.getLandingPageUrl());
        databean.setUniquekey("1312133");
        databean.setUrl(response.getLandingPageUrl());
        databean.setResponse(response);
        int size=list.size();
        Log.e("len",size+"");
        // On a load-more, ads go near the tail: 4841 six rows before the end and 4920 two before,
        // never below index 0. For example, with a size of 20, 4841 lands at 14. The two ads load
        // independently, so size may already include the other ad.
        if(loadMore) {
            if (adid.equals("4841")) {
                databean.setType(3);
                list.add(Math.max(size - 6, 0), databean);
            } else if (adid.equals("4920")) {
                databean.setType(4);
                list.add(Math.max(size - 2, 0), databean);
            }
        }else {
            // On a refresh, ads go near the top: 4841 at index 2 and 4920 at index 6, capped at
            // the list size. For example, with a size of 4, 4920 is appended at index 4.
            if (adid.equals("4841")) {
                databean.setType(3);
                list.add(Math.min(2, size), databean);
            } else if (adid.equals("4920")) {
                databean.setType(4);
                list.add(Math.min(6, size), databean);
            }
        }
        tabAdapter.notifyDataSetChanged();

    }
    /**
     * Starts one asynchronous native-ad load for the given placement id. A successful load hands
     * the response to updateView with the same id and mode, and a failure adds nothing.
     */
    public void fetchAd(Activity activity, String adid,boolean loadmore) {
        NativeAd nativeAd = new NativeAd(activity, adid, new NativeAdListener() {
            @Override
            public void onAdLoaded(NativeAdResponse response) {
                updateView(response,adid,loadmore);
            }

            @Override
            public void onAdFailed(int errorCode) {
            }
        });

        nativeAd.loadAd();
    }
}
