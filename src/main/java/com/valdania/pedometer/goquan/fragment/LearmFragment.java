/*
 * Hosts the category tabs. It fetches all categories, creates one FragmentTab per category keyed
 * by its id, and pages through them in a ViewPager linked to a TabLayout. While its view exists it
 * listens for UpdateTabEvent and refetches when the event's tab index is 0. The add_more button
 * opens a drop-down list of the same categories, which moves both the tabs and the pager.
 */
package com.valdania.pedometer.goquan.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.valdania.pedometer.goquan.R;
import com.valdania.pedometer.goquan.adapter.MyPagerAdapter;
import com.valdania.pedometer.goquan.bean.Category;
import com.valdania.pedometer.goquan.event.Event;
import com.valdania.pedometer.goquan.event.EventBus;
import com.valdania.pedometer.goquan.utils.AppUtils;
import com.valdania.pedometer.goquan.utils.PreferenceData;
import com.valdania.pedometer.goquan.view.ShowToDownMenu;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class LearmFragment extends Fragment {


    Unbinder unbinder;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.add_more)
    ImageView add_more;

    /**
     * Anchor view that the category drop-down opens beneath.
     */
    private RelativeLayout tl_title;

    private ShowToDownMenu showType;

    private ArrayList<Fragment> fragments;
    /**
     * Stays null until the first category fetch succeeds. The add_more click checks it so the menu
     * never opens without data.
     */
    private List<Category> list;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_learm, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        tl_title = rootView.findViewById(R.id.learn_title);
        // Paired with the unregister in onDestroyView so events reach only a live view.
        EventBus.getDefault().register(this, Event.UpdateTabEvent.class);
        initListener();
        checkTab();
        return rootView;


    }
    /**
     * Requests the full category list. On success it stores the list and rebuilds the pager.
     */
    private void checkTab() {
        OkHttpUtils.get()
                .url("http://api.stepapp.example/article.php")
                .addHeader("User-agent", System.getProperty("http.agent") + " serial/" + Build.SERIAL + "|goquanApp version/" + AppUtils.getPackageInfo(getActivity()).versionCode)
                .addParams("a", "get_category_all")
                .addParams("uid", PreferenceData.getInstance().getUid())
                .addParams("device", System.getProperty("http.agent") + " serial/" + Build.SERIAL)
                .build()
                .execute(new Category.CategoryListCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // viewpager is null after onDestroyView unbinds the view, so late replies
                        // are ignored.
                        if (viewpager == null) {
                            return;
                        }
                        Toast.makeText(getActivity(),getString(R.string.v_net_error),Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void onResponse(List<Category> categories, int id) {
                        if (viewpager == null) {
                            return;
                        }
                        list = categories;
                        initTab();

                    }
                });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        EventBus.getDefault().unregister(this, Event.UpdateTabEvent.class);
    }

    /**
     * Only a tab index of 0 triggers a refetch, and that refetch rebuilds every category page.
     */
    public void onEvent(Event.UpdateTabEvent event) {
        if(event.getTabIndex()==0) {
            checkTab();
            Log.e("列表","刷新数据");
        }
    }

    /**
     * Creates new FragmentTab instances on every call, so page i always matches category i.
     * setCateId runs before each fragment's view exists, which FragmentTab requires.
     */
    private void initTab(){
        fragments = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            FragmentTab fragment = new FragmentTab();
            Category category =list.get(i);
            fragment.setCateId(category.getId());
            fragments.add(fragment);
        }

        viewpager.setAdapter(new MyPagerAdapter(getChildFragmentManager(), fragments));

        //添加index 项
        tabLayout.addTab(tabLayout.newTab());
        // 将TabLayout与ViewPager进行关联，让两者联动起来
        tabLayout.setupWithViewPager(viewpager);

        // Titles are set after linking because setupWithViewPager rebuilds the tabs from the pager
        // adapter, one per page. getTabAt(i) therefore assumes the adapter has list.size() pages.
        for (int i = 0; i < list.size(); i++) {
            tabLayout.getTabAt(i).setText(list.get(i).getName());//设置标题
        }
    }

    private void initListener() {
        add_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list != null) {
                    showToDownMenuType(tl_title);
                }
            }
        
            
        });
    }
    /**
     * Creates the menu once and reuses it, loading the current category list on each open. Menu
     * positions follow list order, so the same index selects both the tab and the page.
     */
    private void showToDownMenuType(View main) {
        if (showType == null) {
            showType = new ShowToDownMenu(getActivity());
        }
        showType.setData(list).setListener(new ShowToDownMenu.PopWindowListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onItemClick(int position) {
                tabLayout.setScrollPosition(position,0,true);
                viewpager.setCurrentItem(position);
            }
        }).setPopBg(false).showDown(main, 0, 3);
    }
}
