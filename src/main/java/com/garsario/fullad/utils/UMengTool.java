/*
 * Lazily created single wrapper that forwards session-resume and click events to UMeng's
 * MobclickAgent, each only while the Constants.isUmeng switch is on.
 */
package com.garsario.fullad.utils;

import android.content.Context;
import android.util.Log;

import com.garsario.fullad.config.Constants;
import com.umeng.analytics.MobclickAgent;

public class UMengTool {
    
    private static UMengTool instance = null;
    
    /**
     * The context from the first getInstance call is kept in the static instance, so contexts
     * passed to later calls are ignored.
     */
    private Context context = null;
    
    private UMengTool(Context context){
        this.context = context;
    }
    
    /**
     * 获取UMengTool工具类
     * @param context
     * @return
     */
    public static UMengTool getInstance(Context context){
        if(instance==null){
            instance = new UMengTool(context);
        }
        return instance;
    }
    
    public void init(String umengKey,String channel){
        if(Constants.isUmeng){
            // The key and channel are passed on each call rather than being stored in this
            // wrapper.
            MobclickAgent.onResume(context, umengKey, channel);
            Log.i("UMeng init()", umengKey);
        }
    }
    public void onClickEvent(String tag){
        if(Constants.isUmeng){
            MobclickAgent.onEvent(context, tag);
            Log.i("UMeng onClickEvent()", tag);
        }
    }
}
