/*
 * On message 10, sent by RefreshTask about once a second, flips the adapter's hasPendingMark flag
 * and redraws the list, so the flag alternates on every tick.
 */
package com.jalvirex.caipiao.adapter;

import android.os.Handler;
import android.os.Message;

import com.jalvirex.caipiao.commons.util.StringUtils;
import com.jalvirex.caipiao.data.LotteryCache;

class RefreshHandler extends Handler {
  final ScheduleListAdapter adapter;

  RefreshHandler(ScheduleListAdapter _adapter) {
    adapter = _adapter;
  }

  public void handleMessage(Message msg) {
    switch (msg.what) {
    case 10:
      if (adapter.hasPendingMark)
        adapter.hasPendingMark = false;
      else {
        adapter.hasPendingMark = true;
      }
      adapter.notifyDataSetChanged();
      // Once StringUtils reports the cached schedules as empty, clearing refreshScheduled makes
      // the next RefreshTask run stop reposting itself.
      if (!StringUtils.isNotEmpty(LotteryCache.getInstance().getSchedules()))
        adapter.refreshScheduled = false;
      break;
    }
  }
}
