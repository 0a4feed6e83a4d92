/*
 * Second demo screen, opened from MyProjectActivity, that sends one startPage with fixed arguments
 * on each resume and one endPage on each pause.
 */
package com.norvavel.statistic.push;

import android.app.Activity;
import android.os.Bundle;

import com.norvavel.music.fm.R;

public class NextActivity extends Activity
 {
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
   super.onCreate(savedInstanceState);
   setContentView(R.layout.activity_image_grid);
  }

  @Override
  protected void onResume()
  {
   Statistic.getInstance(getApplicationContext()).startPage(this, "cd0001", "helleoPage2",
     "uid=2&iss=3", "tl", "uids");
   super.onResume();
  }

  @Override
  protected void onPause()
  {
   // endPage runs before super.onPause here, the reverse of the order in MyProjectActivity.
   Statistic.getInstance(getApplicationContext()).endPage(this);
   super.onPause();
  }

 }
