/*
 * Receives callbacks from the WeChat Open SDK. onCreate and onNewIntent pass the launching intent
 * to the SDK, which calls back onReq or onResp on this activity. A payment response updates the
 * stored order through PayOrderStore, shows the result, broadcasts it under the
 * "pay_board_cast_name" action, and closes the screen shortly after.
 */
package com.dorbenia.mybusiness.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import app.download.ThreadUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.dorbenia.mybusiness.sas.R;
import com.dorbenia.mybusiness.wxapi.pay.PayOrderStore;

import java.lang.ref.WeakReference;

public class PbWXEntryHandleActivity extends Activity implements IWXAPIEventHandler {

	private TextView resultView;
	private IWXAPI wxApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_wx_pay_handle);
		resultView = findViewById(R.id.wx_pay_result);
		findViewById(R.id.wx_pay_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		wxApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
		new ResultHandler(this);
		try {
			Intent intent = getIntent();
			// handleIntent dispatches to onReq or onResp with this activity as the handler;
			// exceptions are printed so the screen still opens.
			wxApi.handleIntent(intent, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleShowMessage() {
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the latest launch before that launch is handled.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}
	
	private void describeMessage(ShowMessageFromWX.Req msg) {
		WXMediaMessage mm = msg.message;
		WXAppExtendObject appObject = (WXAppExtendObject) mm.mediaObject;
		
		StringBuffer buffer = new StringBuffer();
		buffer.append("description: ")
			.append(mm.description)
			.append("\n")
			.append("extInfo: ")
			.append(appObject.extInfo)
			.append("\n")
			.append("filePath: ")
			.append(appObject.filePath);
	}

	@Override
	public void onReq(BaseReq req) {
		// Only types 3 and 4 are acted on. A type 4 request is cast to ShowMessageFromWX.Req, and
		// its media object is cast to WXAppExtendObject.
		switch (req.getType()) {
		case 3:
			handleShowMessage();
			break;
		case 4:
			describeMessage((ShowMessageFromWX.Req) req);
			break;

		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent;
        // errCode 0 counts as success; every other code, whether a cancel or an error, gets the
        // cancel text and state "0".
        if(resp.errCode == 0) {
			PayOrderStore.saveOrderId(this, PayOrderStore.loadOrderId(this));
            resultView.setText(R.string.wx_pay_success);
			intent = new Intent();
			intent.setAction("pay_board_cast_name");
			// Both branches send the id read by loadPayOrderId, not the loadOrderId value saved
			// above.
			intent.putExtra("orderId", PayOrderStore.loadPayOrderId(this));
			intent.putExtra("state", "1");
			sendBroadcast(intent);
		} else {
			resultView.setText(R.string.wx_pay_cancel);
			intent = new Intent();
			intent.setAction("pay_board_cast_name");
			intent.putExtra("orderId", PayOrderStore.loadPayOrderId(this));
			intent.putExtra("state", "0");
			sendBroadcast(intent);
		}
		// finish is posted to the main handler 50 ms later rather than called directly.
		ThreadUtils.getMainHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 50);
	}

	private static class ResultHandler extends Handler {
		public ResultHandler(PbWXEntryHandleActivity context) {
			new WeakReference<>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				break;
			}
		}
	}

}
