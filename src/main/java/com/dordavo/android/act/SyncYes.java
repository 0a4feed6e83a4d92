/*
 * Shows that the playlists are already in sync. The OK button removes the screen's top view from
 * the main middle panel and the last entry of the main index list as a pair.
 */
package com.dordavo.android.act;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dordavo.android.app.MainApplication;
import com.norvavel.music.fm.R;

public class SyncYes extends Base {

  private static final String TAG = "SyncYes";

  private Button btnOk;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.sync_yes);
    btnOk = (Button) this.findViewById(R.id.btn_ok);
    btnOk.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Any exception from this removal, such as one from an empty panel, is caught and printed.
        try {
          MainApplication.getMain().getMiddlePanel()
              .removeViewAt(MainApplication.getMain().getMiddlePanel().getChildCount() - 1);
          MainApplication.getMain().getIndexs().remove(MainApplication.getMain().getIndexs().size() - 1);
        } catch (Exception e) {
          e.printStackTrace();
        }

      }
    });
  }

}
