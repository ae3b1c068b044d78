/*
 * Lets the user choose which basketball odds companies to use. setupViews reads the title and odds
 * type from the intent, attaches an OddSetAdapter and posts message 9, which starts
 * CompanyBasketballOddsTask. The task stores its items as companies2 in OperationDataManager and
 * posts message 1, which pushes that list into the adapter. Row taps and the select-all and
 * clear-all buttons edit the adapter's checked map. Confirm saves the selection, broadcasts the
 * change and closes with result 20.
 */
package com.jalvirex.caipiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.adapter.OddSetAdapter;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.CompanyBasketballListResponse;
import com.jalvirex.caipiao.task.CompanyBasketballOddsTask;

/**
 * 篮球赔率公司设置，勾选并保存赔率公司
 */
public class OddBasketballSetActivity extends BasicActivity
{


	/**
	 * 公司赔率列表
	 */
	private ListView optionList;

	private Button selectAllButton;

	private Button clearAllButton;

	private Button confirmButton;

	private OddSetAdapter adapter;

	/**
	 * Odds type from the launching intent; it goes to the adapter, the task and the confirm
	 * broadcast.
	 */
	private int oddsType;

	@Override
	protected void onMessage(Message msg)
	{
		super.onMessage(msg);
		switch (msg.what)
		{
		// Message 1 follows a stored task result; message 9 starts the load.
		case 1:
			refreshCompanies();
			break;
		case 9:
			loadBasketballOdds(true, oddsType);
			break;
		default:
			break;
		}
	}

	@Override
	public void setupViews(Bundle savedInstanceState)
	{
		// The launching intent must carry extras; a missing "type" reads as 0.
		Bundle extra = getIntent().getExtras();
		String title = extra.getString("title");
		oddsType = extra.getInt("type");

		setTitleText(title);
		setRightVisibility(View.GONE);

		adapter = new OddSetAdapter(this,oddsType);
		optionList.setAdapter(adapter);

		// Posting instead of calling runs the load from the handler after setup returns.
		messageHandler.sendEmptyMessage(9);

	}

	@Override
	public View createContentView()
	{
		View contentView = LayoutInflater.from(this).inflate(R.layout.odd_set, null,false);
		optionList =(ListView)contentView.findViewById(R.id.odd_set_lv);
		selectAllButton =(Button)contentView.findViewById(R.id.odd_set_all);
		clearAllButton =(Button)contentView.findViewById(R.id.odd_set_nall);
		confirmButton =(Button)contentView.findViewById(R.id.odd_set_ok);

		optionList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The row's checked map entry is set to the opposite of the checkbox's current
				// state, and the checkbox is then flipped to match.
				CheckBox checkBox=(CheckBox)view.findViewById(R.id.odd_set_cbox);
				if (checkBox.isChecked())
				{
					adapter.getCheckedMap().put(position, false);
					checkBox.setChecked(false);
				} else
				{
					adapter.getCheckedMap().put(position, true);
					checkBox.setChecked(true);
				}
			}
		});

		selectAllButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Writes an entry for each current adapter row, then redraws so the checkboxes
				// show the map.
				for (int i = 0; i < adapter.getCount(); i++) {
					/*
					 * 将选中状态改为选中
					 */
					adapter.getCheckedMap().put(i, true);
				}
				adapter.notifyDataSetChanged();
			}
		});

		clearAllButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Same loop as select-all but marks each row unchecked.
				for (int i = 0; i < adapter.getCount(); i++) {
					/*
					 * 将选中状态改为未选中
					 */
					adapter.getCheckedMap().put(i, false);
				}
				adapter.notifyDataSetChanged();
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Saving runs here, before onDestroy clears the adapter items. The broadcast runs on
				// a background thread, and the activity returns result 20 and finishes without
				// waiting for it.
				adapter.saveSelection();
				new Thread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent("com.jalvirex.caipiao.BasketballADDANALYSIS");
						intent.putExtra("type", 3);
						intent.putExtra("ref", oddsType);
						sendBroadcast(intent);
					}
				}).start();

				OddBasketballSetActivity.this.setResult(20);
				OddBasketballSetActivity.this.finish();
			}
		});

		return contentView;
	}
	
	@Override
	protected void onButtonClick(View v) {	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		// Items are cleared before super.onDestroy; the selection was already saved on confirm.
		if(adapter!=null)
		{
			adapter.clearItems();
		}
		super.onDestroy();
	}
	
	private void loadBasketballOdds(boolean refresh, int type){
		CompanyBasketballOddsTask task = new CompanyBasketballOddsTask(this, refresh, type) {
			@Override
			protected void onSuccess(CompanyBasketballListResponse t) {
				// Only non-null data is stored, and the redraw is posted through the handler
				// instead of run here.
				if (t.data!=null) {
					OperationDataManager.getInstance().setCompanies2(t.data.items);
					messageHandler.sendEmptyMessage(1);
				}
			}
		};
		task.executeTask(true);
	}

	private void refreshCompanies(){
		// An empty stored list leaves the adapter as it was.
		if(OperationDataManager.getInstance().getCompanies2().size()!=0){
			adapter.setCompanies(OperationDataManager.getInstance().getCompanies2());
			adapter.notifyDataSetChanged();
		}
	}
}
