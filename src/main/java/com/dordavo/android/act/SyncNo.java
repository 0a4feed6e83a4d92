/*
 * Lets the user settle a playlist conflict between this device and the network copy. onCreate
 * fills four labels, with the local update time and origin from BillListBusiness.getLocalPlayState
 * and the network ones from the launching Intent's "updatedAt" and "originType" extras. Two radio
 * buttons, kept mutually exclusive, pick the side that wins. Confirm then runs either an upload or
 * a download inside a TimeConsumingDialog. On success, or on cancel, the screen's top view is
 * removed from the main middle panel together with the last entry of the main index list, so both
 * stay in step.
 */
package com.dordavo.android.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dordavo.android.app.MainApplication;
import com.dordavo.android.business.player.BillListBusiness;
import com.dordavo.android.po.PlayState;
import com.norvavel.music.fm.util.LogUtil;
import com.dordavo.android.views.common.TimeConsumingDialog;
import com.norvavel.music.fm.R;

public class SyncNo extends Base {
  private static final String TAG = "SyncNo";
  private TextView tvLocalUpdate;
  private TextView tvNetwordUpdate;
  private TextView tvLocalOriginType;
  private TextView tvNetwordOriginType;
  private RadioButton localRadioBtn;
  private RadioButton networkRadioBtn;
  private Button deteBtn;
  private Button cancelBtn;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.sync_no);
    // 得到Intent和Bundle
    Bundle bundle = this.getIntent().getExtras();
    tvLocalUpdate = (TextView) this.findViewById(R.id.local_update_Text);
    tvNetwordUpdate = (TextView) this.findViewById(R.id.network_update_Text);
    tvLocalOriginType = (TextView) this.findViewById(R.id.local_source_Text);
    tvNetwordOriginType = (TextView) this.findViewById(R.id.network_source_text);
    localRadioBtn = (RadioButton) this.findViewById(R.id.local_radio_button);
    // Checking one button unchecks the other. The echo back stops at once, because setting a
    // button to the state it already has raises no further change. The listener refers to
    // networkRadioBtn, which is only assigned further down.
    localRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        networkRadioBtn.setChecked(!isChecked);
      }
    });
    networkRadioBtn = (RadioButton) this.findViewById(R.id.network_radio_button);
    networkRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        localRadioBtn.setChecked(!isChecked);
      }
    });
    deteBtn = (Button) this.findViewById(R.id.deteBtn);
    cancelBtn = (Button) this.findViewById(R.id.cancelBtn);
    // Cancel pops the last middle-panel view and the last index entry as a pair. Any exception,
    // such as one from an empty panel, is caught and printed instead of ending the activity.
    cancelBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          MainApplication.getMain().getMiddlePanel()
              .removeViewAt(MainApplication.getMain().getMiddlePanel().getChildCount() - 1);
          MainApplication.getMain().getIndexs().remove(MainApplication.getMain().getIndexs().size() - 1);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    deteBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The two branches are separate checks, but the radio buttons are exclusive, so at most
        // one runs. If neither is checked, the click does nothing.
        if (localRadioBtn.isChecked()) {
          new TimeConsumingDialog(SyncNo.this, "正在上传歌单中.... 请稍后", new TimeConsumingDialog.TimeConsumingCallBack() {
            // Carries the outcome of synUploadPlay from onExecute to onComplete. If onExecute
            // never assigns it, it stays false and the failure toast is shown.
            boolean result = false;

            @Override
            public void onTimeOut(Bundle argument) {}

            @Override
            public void onExecute(Bundle argument) {
              result = BillListBusiness.synUploadPlay(SyncNo.this);
            }

            @Override
            public void onComplete(Bundle argument) {
              LogUtil.Verbose(TAG, "onComplete:" + System.currentTimeMillis());
              if (result) {
                MainApplication.getMain().getMiddlePanel()
                    .removeViewAt(MainApplication.getMain().getMiddlePanel().getChildCount() - 1);
                MainApplication.getMain().getIndexs().remove(MainApplication.getMain().getIndexs().size() - 1);
                // After popping this screen, the main view moves to page 32 with an empty Intent.
                MainApplication.getMain().jump(32, new Intent());
                Toast.makeText(SyncNo.this, "上传歌单成功", Toast.LENGTH_SHORT).show();
              } else {
                Toast.makeText(SyncNo.this, "上传歌单失败", Toast.LENGTH_SHORT).show();
              }

            }

          }).execute();

        }
        if (networkRadioBtn.isChecked()) {
          new TimeConsumingDialog(SyncNo.this, "正在下载歌单中.... 请稍后", new TimeConsumingDialog.TimeConsumingCallBack() {
            // Holds the outcome of synDownloadPlay for onComplete; the starting value true only
            // lasts until onExecute assigns it.
            boolean result = true;

            @Override
            public void onTimeOut(Bundle argument) {}

            @Override
            public void onExecute(Bundle argument) {
              result = BillListBusiness.synDownloadPlay(SyncNo.this);
            }

            @Override
            public void onComplete(Bundle argument) {
              if (result) {
                // After a download the local copy matches the network one, so the network update
                // time and origin type from the extras are saved as the new local play state.
                PlayState state = new PlayState();
                state.setUpdatedAt(getIntent().getExtras().getString("updatedAt"));
                state.setOriginType(getIntent().getExtras().getString("originType"));
                BillListBusiness.setLocalPlayState(SyncNo.this, state);
                MainApplication.getMain().getMiddlePanel()
                    .removeViewAt(MainApplication.getMain().getMiddlePanel().getChildCount() - 1);
                MainApplication.getMain().getIndexs().remove(MainApplication.getMain().getIndexs().size() - 1);
                MainApplication.getMain().jump(32, new Intent());
                Toast.makeText(SyncNo.this, "下载歌单成功", Toast.LENGTH_SHORT).show();
              } else {
                Toast.makeText(SyncNo.this, "下载歌单失败", Toast.LENGTH_SHORT).show();
              }

            }

          }).execute();
        }

      }
    });

    PlayState localPlayState = BillListBusiness.getLocalPlayState(this);

    // Both labels on each side share the same two format resources, each filled with a single
    // argument.
    String strlocalUpdateAt = String.format(getString(R.string.mr_synchron_update),
        new Object[] {localPlayState.getUpdatedAt()});
    tvLocalUpdate.setText(strlocalUpdateAt);

    String strlocalOriginType = String.format(getString(R.string.mr_synchron_music_for), new Object[] {localPlayState
        .getOriginType()});
    tvLocalOriginType.setText(strlocalOriginType);

    String networkUpdateAt = bundle.getString("updatedAt");
    // 对app中经过string.xml添加的String字符串进行使用和赋值
    String strNetworkUpdateAt = String.format(getString(R.string.mr_synchron_update), new Object[] {networkUpdateAt});
    tvNetwordUpdate.setText(strNetworkUpdateAt);

    String strNetworkOriginType = String.format(getString(R.string.mr_synchron_music_for), new Object[] {bundle
        .getString("originType")});
    tvNetwordOriginType.setText(strNetworkOriginType);

  }
}
