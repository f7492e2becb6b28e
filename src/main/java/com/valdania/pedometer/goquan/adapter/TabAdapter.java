/*
 * Binds a list of article entries to a ListView, choosing one of five row layouts from each
 * entry's numeric type: single-image articles, three-image articles, and three kinds of ad rows.
 * getItemViewType maps the entry type to a view type. getView inflates that layout once, caches
 * its child views in a matching holder stored as the view's tag, and fills the row on every call.
 * Article rows get a relative-time label from getTimeFormatText and a read count. Ad rows load one
 * image, and two of the three ad kinds register the entry's native ad response so that a click
 * sends a statistics GET request.
 */
package com.valdania.pedometer.goquan.adapter;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hubcloud.adhubsdk.NativeAdResponse;
import com.hubcloud.adhubsdk.internal.nativead.NativeAdEventListener;
import com.hubcloud.adhubsdk.internal.nativead.NativeAdUtil;
import com.valdania.pedometer.goquan.R;
import com.valdania.pedometer.goquan.bean.Article;
import com.valdania.pedometer.goquan.utils.AppUtils;
import com.valdania.pedometer.goquan.utils.PreferenceData;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

public class TabAdapter extends BaseAdapter {

    /**
     * Starts empty, so the one-argument constructor yields zero rows until setData swaps in a
     * caller's list, which may be null.
     */
    private List<Article.ResultBean.DataBean>  list=new ArrayList<>();
    private Context context;
    private LinearLayout parent;
    private NativeAdResponse response;
    /**
     * View-type ids must lie in 0..getViewTypeCount()-1, so these five constants run from 0 to 4.
     */
    final  int one=0;
    final int two=1;
    final  int ad=2;
    final  int ad1=3;
    final  int ad2=4;

    public TabAdapter(Context context){
        this.context=context;
    }
    /**
     * Keeps the caller's list itself, so later changes to it appear after notifyDataSetChanged; a
     * null list is tolerated by getCount.
     */
    public TabAdapter(Context context, List<Article.ResultBean.DataBean> mlist){
        this.context=context;
        this.list=mlist;

    }
    public void setResponse(NativeAdResponse response){
        this.response=response;
    }

    /**
     * Replaces the backing list and makes the ListView rebuild its visible rows.
     */
    public void setData(List<Article.ResultBean.DataBean> mlist){
        this.list=mlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows.
        return list!=null?list.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Position must be in range, since List.get throws otherwise.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct ids getItemViewType can return, because ListView keeps
        // a separate recycle pool for each type.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Entry type 1 maps to 0, 2 to 1, 3 to 2 and 4 to 3; any other value, such as 0 or 7,
        // falls to 4, the image-only ad row.
        return list.get(position).getType()==1? one :list.get(position).getType()==2? two :list.get(position).getType()==3? ad :list.get(position).getType()==4?ad1:ad2;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder1 viewHolder1=null;
        ViewHolder2 viewHolder2=null;
        ViewHolder3 viewHolder3=null;
        ViewHolder4 viewHolder4=null;
        ViewHolder5 viewHolder5=null;
        // Computed once and used by all three switches, so inflating, tag lookup and binding
        // always agree on the layout.
        int type=getItemViewType(position);
        // Inflates only when the ListView has no recycled row; with a null root, the layout params
        // of the XML root are not applied.
        if (view==null) {
            switch (type){
                case  one:
                    viewHolder1=new ViewHolder1();
                    view=View.inflate(context, R.layout.tab_item_one,null);
                    viewHolder1.thumbnail_pic_s=view.findViewById(R.id.thumbnail_pic_s);
                    viewHolder1.title=view.findViewById(R.id.title);
                    viewHolder1.time=view.findViewById(R.id.time);
                    viewHolder1.readnum=view.findViewById(R.id.readnum);
                    view.setTag(viewHolder1);
                    break;
                case two:
                     viewHolder2=new ViewHolder2();
                     view=View.inflate(context, R.layout.tab_item_some,null);
                     viewHolder2.thumbnail_pic_s=view.findViewById(R.id.thumbnail_pic_s);
                     viewHolder2.thumbnail_pic_s02=view.findViewById(R.id.thumbnail_pic_s02);
                     viewHolder2.thumbnail_pic_s03=view.findViewById(R.id.thumbnail_pic_s03);
                     viewHolder2.title=view.findViewById(R.id.title);
                     viewHolder2.time1=view.findViewById(R.id.time1);
                     viewHolder2.readnum=view.findViewById(R.id.readnum);
                    view.setTag(viewHolder2);
                    break;
                case ad:
                     viewHolder3=new ViewHolder3();
                     view=View.inflate(context, R.layout.tab_item_ad,null);
                     viewHolder3.thumbnail_pic_s=view.findViewById(R.id.thumbnail_pic_s);
                    view.setTag(viewHolder3);
                    break;
                case ad1:
                     viewHolder4=new ViewHolder4();
                     view=View.inflate(context, R.layout.tab_item_ad1,null);
                     viewHolder4.thumbnail_pic_s=view.findViewById(R.id.thumbnail_pic_s);
                    view.setTag(viewHolder4);
                    break;
                case ad2:
                     viewHolder5=new ViewHolder5();
                     view=View.inflate(context, R.layout.tab_item_ad2,null);
                     viewHolder5.thumbnail_pic_s=view.findViewById(R.id.thumbnail_pic_s);
                    view.setTag(viewHolder5);
                    break;
            }
        } else {
            // Recycled views come from the pool for the same view type, so this cast matches the
            // holder stored when the view was created.
            switch (type){
                case one:
                     viewHolder1=(ViewHolder1) view.getTag();
                    break;
                case two:
                     viewHolder2=(ViewHolder2) view.getTag();
                    break;
                case ad:
                     viewHolder3=(ViewHolder3) view.getTag();
                    break;
                case ad1:
                     viewHolder4=(ViewHolder4) view.getTag();
                    break;
                case ad2:
                     viewHolder5=(ViewHolder5) view.getTag();
                    break;
            }
        }

        // Binding runs for new and recycled rows alike and overwrites the shown text and images,
        // so no content from an earlier position remains.
        switch (type){
            case one:
                viewHolder1.time.setText(getTimeFormatText(list.get(position).getDate()));
                viewHolder1.title.setText(list.get(position).getTitle());
                viewHolder1.readnum.setText("阅读："+list.get(position).getClicks());
                // The placeholder shows while loading, and the same blank drawable replaces a
                // failed load.
                Glide.with(context).load(list.get(position).getThumbnail_pic_s()).placeholder(R.drawable.kongbai).error(R.drawable.kongbai).centerCrop().into(viewHolder1.thumbnail_pic_s);
                break;
            case two:
                viewHolder2.time1.setText(getTimeFormatText(list.get(position).getDate()));
                viewHolder2.title.setText(list.get(position).getTitle());
                viewHolder2.readnum.setText("阅读："+list.get(position).getClicks());
                Glide.with(context).load(list.get(position).getThumbnail_pic_s()).placeholder(R.drawable.kongbai).error(R.drawable.kongbai).centerCrop().into( viewHolder2.thumbnail_pic_s);
                Glide.with(context).load(list.get(position).getThumbnail_pic_s02()).placeholder(R.drawable.kongbai).error(R.drawable.kongbai).centerCrop().into( viewHolder2.thumbnail_pic_s02);
                Glide.with(context).load(list.get(position).getThumbnail_pic_s03()).placeholder(R.drawable.kongbai).error(R.drawable.kongbai).centerCrop().into( viewHolder2.thumbnail_pic_s03);
                break;
            case ad:
                Glide.with(context).load(list.get(position).getThumbnail_pic_s()).into(viewHolder3.thumbnail_pic_s);
                // Ties this entry's own ad response to the whole row view, so the SDK reports
                // clicks on it to the listener below; this runs again on every bind.
                NativeAdUtil.registerTracking(list.get(position).getResponse(), view, new NativeAdEventListener() {

                    // On click, sends a fire-and-forget GET reporting the statistics action with
                    // the user id, ad id 1 and type 2 for this layout; the header and device
                    // parameter join the system http.agent with the device serial, and the header
                    // adds the package version code.
                    @Override
                    public void onAdWasClicked() {
                        //统计信息  点击量
                        OkHttpUtils.get()
                                .url("http://api.pedometer.example/ad.php")
                                .addHeader("User-agent", System.getProperty("http.agent") +" serial/"+ Build.SERIAL + "|" + "goquanApp" + " version/" + AppUtils.getPackageInfo(context).versionCode)
                                .addParams("a","tongji")
                                .addParams("uid", PreferenceData.getInstance().getUid())
                                .addParams("adid","1")
                                .addParams("type","2")
                                .addParams("device",System.getProperty("http.agent") +" serial/"+ Build.SERIAL)
                                .build()
                                .execute(new StringCallback() {
                                    // Failures and replies are both ignored, so a lost report is
                                    // not retried.
                                    @Override
                                    public void onError(Call call, Exception e, int id) {

                                    }

                                    @Override
                                    public void onResponse(String response, int id) {

                                    }
                                });

                    }

                    // Leaving the app through the ad triggers no report.
                    @Override
                    public void onAdWillLeaveApplication() {

                    }
                });
                break;
            case ad1:
                Glide.with(context).load(list.get(position).getThumbnail_pic_s()).into(viewHolder4.thumbnail_pic_s);
                // Same registration as the ad branch; the only difference is that the click report
                // sends type 3 instead of 2.
                NativeAdUtil.registerTracking(list.get(position).getResponse(), view, new NativeAdEventListener() {

                    @Override
                    public void onAdWasClicked() {
                        //统计信息  点击量
                        OkHttpUtils.get()
                                .url("http://api.pedometer.example/ad.php")
                                .addHeader("User-agent", System.getProperty("http.agent") +" serial/"+ Build.SERIAL + "|" + "goquanApp" + " version/" + AppUtils.getPackageInfo(context).versionCode)
                                .addParams("a","tongji")
                                .addParams("uid", PreferenceData.getInstance().getUid())
                                .addParams("adid","1")
                                .addParams("type","3")
                                .addParams("device",System.getProperty("http.agent") +" serial/"+ Build.SERIAL)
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

                    @Override
                    public void onAdWillLeaveApplication() {

                    }
                });
                break;
            case ad2:
                // This ad layout only shows the image; no ad response is registered, so clicks on
                // it are not reported.
                Glide.with(context).load(list.get(position).getThumbnail_pic_s()).into(viewHolder5.thumbnail_pic_s);
                break;
        }
        return view;
    }


    /**
     * Each holder caches the child views of one layout and is stored as the row's tag, which
     * avoids repeated findViewById calls.
     */
    class ViewHolder1{
        TextView title;
        TextView time;
        TextView readnum;
        ImageView thumbnail_pic_s;
    }
    class ViewHolder2{
        TextView title;
        TextView time1;
        TextView data;
        TextView readnum;
        ImageView thumbnail_pic_s;
        ImageView thumbnail_pic_s02;
        ImageView thumbnail_pic_s03;
    }
    class ViewHolder3{
        ImageView thumbnail_pic_s;
    }

    class ViewHolder4{
        ImageView thumbnail_pic_s;
    }
    class ViewHolder5{
        ImageView thumbnail_pic_s;
    }

    /**
     * Units are in milliseconds; a month is fixed at 31 days and a year at 12 such months, or 372
     * days, so the longer labels are approximate.
     */
    private static final long minute = 60 * 1000;// 1分钟
    private static final long hour = 60 * minute;// 1小时
    private static final long day = 24 * hour;// 1天
    private static final long month = 31 * day;// 月
    private static final long year = 12 * month;// 年

    /**
     * 把字符串解析为日期
     */
    public static Date StringtoDate(String time) throws ParseException {
        // A new formatter is built on each call and uses the default time zone and locale; text
        // that does not fit the pattern throws ParseException to the caller.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	//注意hh是12进制，HH是24进制。
        return format.parse(time);
    }

    /**
     * 返回文字描述的日期
     */
    public static String getTimeFormatText(String mtime) {
        // A null input gives a null label, which TextView.setText shows as empty.
        if (mtime == null) {
            return null;
        }
        Date date=new Date();
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //注意hh是12进制，HH是24进制。
            date = format.parse(mtime);
        } catch (ParseException e) {
            // Unparsable text falls back to the current time, so diff is about zero and the label
            // reads 刚刚.
            date=new Date();
        }
        // A future date gives a negative diff, which also falls through to 刚刚.
        long diff = new Date().getTime() - date.getTime();
        long r = 0;
        String str = "";
        // Comparisons are strict and division truncates: a diff of 90 minutes, 5,400,000 ms,
        // exceeds an hour (3,600,000) but not a day, giving 1个小时前, while exactly 60,000 ms is not
        // over a minute and gives 刚刚.
        if (diff > year) {
            r = (diff / year);
            str = r + "年前";
        } else if (diff > month) {
            r = (diff / month);
            str = r + "个月前";
        } else if (diff > day) {
            r = (diff / day);
            str = r + "天前";
        } else if (diff > hour) {
            r = (diff / hour);
            str = r + "个小时前";
        } else if (diff > minute) {
            r = (diff / minute);
            str = r + "分钟前";
        } else {
            str = "刚刚";
        }
        return str;
    }


}
