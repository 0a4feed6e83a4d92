/*
 * Shows a list view built from the integer "id" extra inside the rl_heatwave_music container,
 * rebuilding it on every onStart and releasing it through destroy() when it is replaced or when
 * the activity is destroyed.
 */
package com.norvavel.music.fm.activity;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.listview.HeatWaveMusicListView;

public class HeatWaveMusic extends Base
{
    private RelativeLayout mRelativeLayout;
    private HeatWaveMusicListView mHeatWaveMusicListView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.heatwave_music);
        InitialTopView(false);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if(mHeatWaveMusicListView != null)
        {
            mHeatWaveMusicListView.destroy();
        }
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        // The title is cleared first; the new list view receives tvTitle and can fill it in
        // itself.
        tvTitle.setText("");
        int id = getIntent().getIntExtra("id", 0);        
        // On a restart the previous list view is removed and destroyed before the new one is
        // added, so only one lives in the container at a time.
        if(mHeatWaveMusicListView != null)
        {
            mRelativeLayout.removeView(mHeatWaveMusicListView);
            mHeatWaveMusicListView.destroy();
        }
        mHeatWaveMusicListView = new HeatWaveMusicListView(this,id,tvTitle);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.rl_heatwave_music);
        mRelativeLayout.addView(mHeatWaveMusicListView);
        
        SetState(0);
    }
}
