/*
 * Receives results from the WeChat SDK after a share. onCreate builds the API object and hands it
 * the launching intent, and the SDK then calls back onReq or onResp. A successful response adds
 * one to the share count kept in shared preferences, and every response closes the activity.
 */
package com.norvavel.music.fm.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.Utils;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private final String TAG = "WXEntryActivity";
	
	private IWXAPI api;
	
	private void Init(){
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		// Passing this registers the activity as the handler for the callbacks carried in this
		// intent.
		api.handleIntent(getIntent(), this);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Init();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
    	switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
        	//分享数据统计+1
        	int count = Utils.getSharePreInt(this, ShareData.SP_SHARE_COUNT);
        	// A negative stored count is reset to zero first, so -1 is written back as 1.
        	if(count<0){
        		count = 0;
        	}
        	Utils.setSharePreInt(this, ShareData.SP_SHARE_COUNT, count+1);
            break;
        }
    	// Runs for every error code, so the activity closes after any response.
    	finish();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	LogUtil.Verbose(TAG, "onResume");
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	LogUtil.Verbose(TAG, "onStart");
    }
}
