package com.valdania.pedometer.goquan.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;

import com.valdania.pedometer.goquan.R;
import com.valdania.pedometer.goquan.event.Event;
import com.valdania.pedometer.goquan.event.EventBus;
import com.valdania.pedometer.goquan.utils.ShareUtils;
import com.valdania.pedometer.goquan.utils.SharedPreferencesUtils;

/** Base of the web tabs: the waiting dialog, QQ group, sharing, the update download and the back arrow. */
public class BaseFragment extends Fragment implements View.OnClickListener {

    private ProgressDialog waitingDialog;

    public void startWaitingDialog(boolean cancelable) {
        if (waitingDialog == null) {
            waitingDialog = new ProgressDialog(getActivity());
        }
        waitingDialog.setCancelable(cancelable);
        waitingDialog.show();
    }

    public void dismissWaitingDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    /** Opens QQ's join-group page for the group's key; false when QQ could not be started. */
    public boolean joinQQGroup(String key) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void shareHelper(String id, String title, String desc, String imgurl, String wxurl, String qqurl) {
        ShareUtils.shareWeb(getActivity(), title, desc, imgurl, wxurl);
        EventBus.getDefault().post(new Event.ShareEvent());
    }

    /** Opens the kept update link ("APKURL") to download the new version. */
    public void updateHelperVersion() {
        String apkUrl = SharedPreferencesUtils.getString(getActivity(), "APKURL", "");
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.Tback_iv) {
            EventBus.getDefault().post(new Event.WebViewReturnEvent());
        }
    }
}
