/*
 * Hands each intent, first or re-delivered, to the WeChat API, which calls back onReq or onResp.
 * It then starts MainActivity in a new task and finishes, so it never stays on screen.
 */
package com.galvovex.xiangyu.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.galvovex.xiangyu.MainActivity
import com.galvovex.xiangyu.R
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * The activity WeChat opens. A "show message from WeChat" request leaves its ext data in
 * messageExt, which AppPlugin hands to Dart once; then the app is brought up.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    companion object {
        /**
         * Static, so the value outlives this activity after finish. Each show-message request
         * overwrites it, and other request types leave it as it was.
         */
        var messageExt: String? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the newest intent, not the first.
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        val api = WXAPIFactory.createWXAPI(this, getString(R.string.wechat_app_id), false)
        api.handleIntent(intent, this)
        // MainActivity is started after every intent, whether or not it held a WeChat request. The
        // new-task flag lets a start that is not from an activity context go through.
        startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        finish()
    }

    override fun onReq(req: BaseReq) {
        if (req.type == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
            // A request with no message leaves messageExt null.
            messageExt = (req as ShowMessageFromWX.Req).message?.messageExt
        }
    }

    override fun onResp(resp: BaseResp) {
    }
}
