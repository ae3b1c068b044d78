/*
 * Keeps the adapter refreshing about once a second while its refreshScheduled flag stays set.
 */
package com.jalvirex.caipiao.adapter;

import android.os.Message;

class RefreshTask implements Runnable {
  final ScheduleListAdapter adapter;

  RefreshTask(ScheduleListAdapter _adapter) {
    adapter = _adapter;
  }

  @Override
  public void run() {
    if (adapter.refreshScheduled) {
      // It reposts itself before sending message 10, which keeps the one-second cycle going; once
      // the flag is false the chain ends.
      adapter.handler.postDelayed(this, 1000);
      Message message = new Message();
      message.what = 10;
      adapter.handler.sendMessage(message);
    }
  }
}
