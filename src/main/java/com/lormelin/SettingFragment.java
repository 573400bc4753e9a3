/*
 * Shows the settings screen with a check-for-update entry. When the view is built, it reads a
 * stored flag from private shared preferences. If the flag is set, a marker drawable is added to
 * the label, and a tap opens a confirmation dialog that starts UpdateService. Otherwise a tap only
 * shows a short toast.
 */
package com.lormelin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lormelin.util.Constants;
import com.lormelin.util.UpdateService;

public class SettingFragment extends Fragment {
    /**
     * Read from preferences in onCreateView and not refreshed afterwards, so a flag stored later
     * takes effect only after the view is recreated.
     */
    private boolean hasUpdate = false;
    private View mView;
    private View mCheckUpButton;
    private TextView mCheckUpTv;
    private View.OnClickListener checkUpdateListenner = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if (hasUpdate) {
                showDownloadDialog();
            }else{
                Toast.makeText(getActivity(), R.string.no_update_msg, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedState) {
        mView = inflater.inflate(R.layout.settings, container, false);
        
        mCheckUpButton = mView.findViewById(R.id.checkUp);
        mCheckUpButton.setOnClickListener(checkUpdateListenner);
        mCheckUpTv = (TextView) mView.findViewById(R.id.checkUpTv);
        // Must run after mCheckUpTv is looked up, because it may set a drawable on that label.
        hasUpdate(); //判断是否有更新
        
        return mView;
    }
    
    /** 测试是否显示新版本
     * 
     */
    private void hasUpdate(){
        // A missing key yields false, so no update is assumed until something stores true under
        // this name.
        hasUpdate = getActivity().getSharedPreferences(Constants.UPDATE_TITLE, Context.MODE_PRIVATE).getBoolean(Constants.UPDATE_PREF, false);
        if (hasUpdate) {
            // Places the marker at the right end of the label; the zeros clear the left, top and
            // bottom drawables.
            mCheckUpTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.new_tips, 0);
        }
    }
    
    private void showDownloadDialog(){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.update_title)
                .setMessage(R.string.update_msg)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Explicit intent to the service class; the cancel button's null
                                // listener only dismisses the dialog.
                                Intent intent = new Intent(getActivity(),UpdateService.class);
                                getActivity().startService(intent);
                            }
                        })
                .setNegativeButton(R.string.cancel, null);
        AlertDialog aDialog = alertBuilder.create();
        aDialog.show();
    }
    
}
