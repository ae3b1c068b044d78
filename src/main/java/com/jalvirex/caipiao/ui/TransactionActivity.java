/*
 * Shows the user's balance history in a one-page ViewPager that holds a pull-to-refresh list.
 * Records gather in OperationDataManager's shared transaction list. loadTransactions fetches a
 * page with BalanceHistoryTask, passing lastId "0" for the first page or the id of the last held
 * record for the next one. query.direction then decides whether the list is replaced or appended
 * to. The loading flag keeps scroll-triggered requests from overlapping, and
 * AppState.transactionsLoaded records that data has arrived until onDestroy clears it. The right
 * title button clears the history on the server and reloads.
 */
package com.jalvirex.caipiao.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.adapter.TransacationAdapter;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.dialog.XSHAlertDialog;
import com.jalvirex.caipiao.commons.view.MyNoneDataView;
import com.jalvirex.caipiao.core.AppState;
import com.jalvirex.caipiao.module.OrderQueryState;
import com.jalvirex.caipiao.module.OrderQueryState.SortDirection;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.BasicResponse;
import com.jalvirex.caipiao.response.TransacationResponse;
import com.jalvirex.caipiao.task.BalanceHistoryTask;
import com.jalvirex.caipiao.task.ClearBalanceHistoryTask;

import java.util.ArrayList;
import java.util.List;

public class TransactionActivity extends BasicActivity
{

  private TransacationAdapter adapter;
  private ViewPager viewPager;
  private List<View> pageViews;
  private View pageView;
  private PullToRefreshListView listView;
  private MyNoneDataView emptyView;
  /**
   * Carries the sort direction of the next load and, after refreshList, a reference to the shared
   * list whose last element is the paging cursor.
   */
  private OrderQueryState query = new OrderQueryState(null, null);
  private int currentItem = 0;
  private int selectedPage = 0;
  /**
   * Starts true so onScroll cannot start a page load before the first response; onSuccess with
   * data and onDone set it back to false.
   */
  private boolean loading = true;
  private XSHAlertDialog deleteDialog;

@Override
public void setupViews(Bundle savedInstanceState)
{
	setTitleText("交易记录");
	setRightBackgroundRes(R.drawable.detele_order);
	setRightVisibility(View.VISIBLE);
	
  // Relies on viewPager and listView having been set by initViewPager during createContentView.
  viewPager.setCurrentItem(currentItem);
  adapter = new TransacationAdapter(this);
  listView.setAdapter(adapter);
  loadTransactions(query, true, listView, "0");
}

@Override
public View createContentView()
{
  View contentView = LayoutInflater.from(this).inflate(R.layout.transaction, null);
  initViewPager(contentView);
  return contentView;
}

private void initViewPager(View view)
{
  viewPager = (ViewPager) view.findViewById(R.id.vPager);
  pageViews = new ArrayList<View>();
  pageView = getLayoutInflater().inflate(R.layout.diff_view1, null);
  listView = (PullToRefreshListView) pageView.findViewById(R.id.mylottery_userinfo_order_list1);
  this.emptyView = (MyNoneDataView) pageView.findViewById(R.id.none_view);
  this.setupListListeners(listView, query);

  pageViews.add(pageView);

  viewPager.setAdapter(new PageViewAdapter(pageViews));
  viewPager.setCurrentItem(selectedPage);
  viewPager.addOnPageChangeListener(new PageChangeListener());
}

private void setupListListeners(final PullToRefreshListView listView, final OrderQueryState query)
{
  // Only pull-down is enabled, and the pull-up callback is empty, so further pages come only from
  // onScroll.
  listView.setMode(Mode.PULL_FROM_START);
  listView.setOnRefreshListener(new OnRefreshListener2<ListView>()
  {
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
    {
      // Direction down makes onSuccess empty the shared list before adding the new first page, so
      // a refresh replaces the data instead of duplicating it.
      query.direction = SortDirection.DirectionDown;
      loadTransactions(query, false, listView, "0");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
    {
    }
  });

  listView.setOnScrollListener(new OnScrollListener()
  {
    @Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    @Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
      // This fires when fewer than a screenful of rows lie past the last visible one. For example,
      // with 20 rows, the last visible at 15 and 6 visible, 20 - 15 = 5 < 6, so a load starts.
      // loading is set first so that later scroll events in the same gesture do not repeat the
      // request.
      if (totalItemCount - view.getLastVisiblePosition() < visibleItemCount && !loading)
      {
        loading = true;
        query.direction = SortDirection.DirectionUp;
        // The last held record's id asks the server for the page after it; with no records held,
        // no request is sent.
        if(TransactionActivity.this.query.transactions.size() != 0){
          loadTransactions(
          query,
          false,
          listView,
          TransactionActivity.this.query.transactions.get(TransactionActivity.this.query.transactions
              .size() - 1).id);  
        }
      }
    }
  });
}

@Override
protected void onButtonClick(View view)
{
  view.getId();
}

@Override
protected void onRightClick(View view)
{
	// The positive slot is cancel and the negative slot is ok; ok clears the history without a
	// loading indicator.
	deleteDialog = new XSHAlertDialog.Builder(this).setTitle2(R.string.prompt)

			  .setMessage(R.string.detele_transaction_message)
			  .setPositiveButton(R.string.cancel,
			  new DialogInterface.OnClickListener()
			  {
			        @Override
					public void onClick(DialogInterface dialog, int which)
			        {
			        }
			  })
			  .setNegativeButton(R.string.ok,
			  new DialogInterface.OnClickListener()
			  {
			        @Override
					public void onClick(DialogInterface dialog, int which)
			        {
			              clearTransactions(false);
			        }
			  }).show();
}

private void clearTransactions(boolean refresh) {
	
	// Only on code 0 are the shared list emptied and the adapter notified before reloading the
	// first page; any other code leaves the shown records in place.
	new ClearBalanceHistoryTask(this, refresh) {

		@Override
		protected void onSuccess(BasicResponse response) {
			if(response.code == 0){
				OperationDataManager.getInstance().getTransactions().clear();
				adapter.notifyDataSetChanged();
				loadTransactions(query, true, listView, "0");
			}
		}
		
	}.execute();
}

//加载交易记录
private void loadTransactions(final OrderQueryState query, boolean refresh, final PullToRefreshListView listView, final String lastId)
{    new BalanceHistoryTask(this, refresh, lastId)
     {

       @Override
       protected void onSuccess(TransacationResponse response)
       {
         // A null, failed or empty response only stops the indicator. The empty view appears only
         // when no records are held, and it shows the server message only when a response exists.
         if ((response == null) || (response.code != 0) || (response.data.size() == 0))
         {
           listView.onRefreshComplete();

           if (OperationDataManager.getInstance().getTransactions().size() == 0)
           {
             TransactionActivity.this.listView.setEmptyView(emptyView);
             if (response != null)
             {
               emptyView.showMessage(response.message);
             }
           }
           return;
         }
         listView.setMode(Mode.PULL_FROM_START);
         loading = false;
         // Down replaces the held records and up appends to them, so paging grows the list in
         // server order.
         if (query.direction == SortDirection.DirectionDown)
         {
           OperationDataManager.getInstance().getTransactions().clear();
         }

         OperationDataManager.getInstance().addTransactions(response.data);
         // Points query.transactions at the shared list again, so the next scroll load takes its
         // cursor from the newest page.
         refreshList(selectedPage);
         // Lets onPageSelected bind the held data instead of fetching again.
         markLoaded();
         listView.onRefreshComplete();
         return;
       }
       
       @Override
       protected void onDone(TransacationResponse result)
       {
         super.onDone(result);
         loading = false;
         // Message 0 makes onMessage end the pull-to-refresh indicator now that the task has ended.
         messageHandler.sendEmptyMessage(0);
       }

     }.executeTask(true);
}

private void refreshList(int selectedPage)
{
  query.transactions = OperationDataManager.getInstance().getTransactions();
  // The adapter gets the shared list itself, so later changes to that list appear after
  // notifyDataSetChanged.
  adapter.setTransacations(query.transactions);
  adapter.notifyDataSetChanged();
}

@Override
protected void onResume()
{
  super.onResume();
  Logger.log("MyLotteryActivity...onResume");
}

@Override
protected void onPause()
{
  super.onPause();
  Logger.log("MyLotteryActivity...onPause");
}

@Override
protected void onStop()
{
  super.onStop();
  Logger.log("MyLotteryActivity...onStop");
}

@Override
protected void onDestroy()
{
  super.onDestroy();
  // Resets the loaded flag first, so a new instance loads from the server instead of rebinding
  // data from the shared manager.
  clearLoaded();

  OperationDataManager.getInstance().clearOrderLists();
  if (adapter != null)
  {
    adapter.clear();
  }
}

@Override
protected void onMessage(Message msg)
{
  super.onMessage(msg);
  switch (msg.what)
  {
    // Sent from onDone, so the indicator stops whether or not the request succeeded.
    case 0:
      listView.onRefreshComplete();
      break;
  }
}

/**
 * Serves the prebuilt page views. instantiateItem adds the same view object and returns it as the
 * key, and isViewFromObject compares by identity, so pages are reattached, never inflated again.
 */
private class PageViewAdapter extends PagerAdapter
{
  private List<View> pages;

  private PageViewAdapter(List<View> pages)
  {
    this.pages = pages;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object)
  {
    container.removeView(this.pages.get(position));
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position)
  {
    container.addView(this.pages.get(position), 0);
    return this.pages.get(position);
  }

  @Override
  public int getCount()
  {
    return this.pages.size();
  }

  @Override
  public boolean isViewFromObject(View view, Object object)
  {
    return view == object;
  }
}

private class PageChangeListener implements ViewPager.OnPageChangeListener
{
  @Override
  public void onPageScrollStateChanged(int which)
  {
  }

  @Override
  public void onPageScrolled(int which, float pos, int val)
  {
  }

  @Override
  public void onPageSelected(int index)
  {
    // Reads the pager's current item instead of the index argument. Page 0 loads from the server
    // if nothing has arrived yet, and otherwise rebinds the held records.
    selectedPage = viewPager.getCurrentItem();
    switch (selectedPage)
    {
      case 0:
        if (!AppState.transactionsLoaded)
        {
          loadTransactions(query, true, listView, "0");
        }
        else
        {
          refreshList(selectedPage);
        }
        break;
    }
  }
}

private void markLoaded()
{
  AppState.transactionsLoaded = true;
}

private void clearLoaded()
{
  AppState.transactionsLoaded = false;
}
}
