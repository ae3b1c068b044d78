/*
 * Fetches configuration once in the background, stores whether an action entry should be shown,
 * then stops itself. onCreate starts an ActionTypeLoader thread that runs a ConfigTask. The task's
 * success callback posts a Message to actionHandler, which writes the action_visiable, action_tyle
 * and action_ico preferences and calls stopSelf. onDestroy drops pending messages and quits the
 * worker's looper so the thread can end.
 */
package com.jalvirex.caipiao.module;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.util.PrefStore;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.response.ConfigurationResponse;
import com.jalvirex.caipiao.task.ConfigTask;

import java.util.ArrayList;

public class ConfigurationService extends Service {


    /**
     * Created with the service on the main thread, so the preference writes and stopSelf run there
     * and not on the worker.
     */
    private Handler actionHandler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                  // Under what 1, a null obj means the response had an error code or no entries,
                  // so the entry is hidden.
                  if (msg.obj!=null){
                      ConfigurationResponse.ActionInfo info = (ConfigurationResponse.ActionInfo) msg.obj;
                      PrefStore.put("action_visiable",true);
                      PrefStore.put("action_tyle",info.type);
                      PrefStore.put("action_ico",info.ico);
                  }else{
                      PrefStore.put("action_visiable",false);
                  }
                   Logger.log("zhangsan--stop register type service");
                   break;
                default:
                    PrefStore.put("action_visiable",false);
                   break;
            }
            // Reached for every message, so the service stops after the first result it handles.
            ConfigurationService.this.stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private ActionTypeLoader loader;

    @Override
    public void onCreate() {
        loader = new ActionTypeLoader(actionHandler);
        loader.start();

    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        // Clears any messages still queued for the handler, so none of them writes preferences
        // after the service is gone.
        actionHandler.removeCallbacksAndMessages(null);
        // looper stays null until the worker thread has run Looper.prepare, so a service destroyed
        // before that point skips the quit.
        if (loader != null && loader.looper != null) {
            loader.looper.quit();
        }
        super.onDestroy();
    }

    class ActionTypeLoader extends Thread {

        private Handler handler;

        /**
         * volatile because the worker thread writes it and onDestroy reads it on the main thread.
         */
        private volatile Looper looper;

        public ActionTypeLoader(Handler handler){
            this.handler = handler;
        }

        @Override
        public void run() {
            Logger.log("zhangsan---get action type service is starting...");
            // The worker thread gets its own looper before the task is built; loop() then keeps
            // this thread processing messages after execute() returns, until onDestroy quits it.
            Looper.prepare();
            looper = Looper.myLooper();
            new ConfigTask(XSHApplication.instance,false){
                @Override
                protected void onSuccess(ConfigurationResponse response) {
                    Message msg =new Message();
                    msg.what = 1;
                    // Only the first entry of a successful, non-empty response is forwarded; for
                    // example, data with three entries sends entry 0.
                    if (response!=null&&response.code==0){
                        ArrayList<ConfigurationResponse.ActionInfo> results = response.data;
                        if (results!=null&&results.size()>0){
                            ConfigurationResponse.ActionInfo info = results.get(0);
                            msg.obj=info;
                        }else{
                            handler.sendEmptyMessage(2);
                        }
                    }else{
                        Logger.log("zhangsan---action type return error !");
                    }

                    handler.sendMessage(msg);
                }
            }.execute();
            Looper.loop();
        }
    }
}
