/*
 * Lets the user choose which odds companies to use. setupViews reads the title and odds type from
 * the intent, attaches a CompanySettingAdapter and posts message 9, which runs CompanyListTask
 * through execute(). The task stores its data as companies1 in OperationDataManager and posts
 * message 1, which loads that list into the adapter. Row taps and the select-all and clear-all
 * buttons edit the adapter's checked states. Confirm saves the checked companies, broadcasts the
 * change on a background thread and closes with result 20.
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
import com.jalvirex.caipiao.adapter.CompanySettingAdapter;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.CompanyListResponse;
import com.jalvirex.caipiao.task.CompanyListTask;

/**
 * 赔率公司设置，勾选并保存赔率公司
 */
public class OddSetActivity extends BasicActivity
{


	/**
	 * 公司赔率列表
	 */
	private ListView optionList;

	private Button selectAllButton;

	private Button clearAllButton;

	private Button confirmButton;

	private CompanySettingAdapter adapter;

	/**
	 * Odds type from the launching intent, shared by the adapter, the load and the confirm
	 * broadcast.
	 */
	private int oddsType;

	@Override
	protected void onMessage(Message msg)
	{
		super.onMessage(msg);
		switch (msg.what)
		{
		// Message 9 starts the load; message 1 arrives after its data is stored.
		case 1:
			refreshCompanies();
			break;
		case 9:
			loadOdds(true, oddsType);
			break;
		default:
			break;
		}
	}

	@Override
	public void setupViews(Bundle savedInstanceState)
	{
		// Requires extras on the launching intent; a missing "type" reads as 0.
		Bundle extra = getIntent().getExtras();
		String title = extra.getString("title");
		oddsType = extra.getInt("type");

		setTitleText(title);
		setRightVisibility(View.GONE);

		adapter = new CompanySettingAdapter(this, oddsType);
		optionList.setAdapter(adapter);

		// The load starts from the handler, after setupViews has returned.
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
				// A tap flips both the checkbox and this adapter's checked state for the row.
				CheckBox checkBox=(CheckBox)view.findViewById(R.id.odd_set_cbox);
				if (checkBox.isChecked())
				{
					adapter.getCheckedStates().put(position, false);
					checkBox.setChecked(false);
				} else
				{
					adapter.getCheckedStates().put(position, true);
					checkBox.setChecked(true);
				}
			}
		});

		selectAllButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Marks every row checked in the adapter's states, then redraws so the checkboxes
				// follow.
				for (int i = 0; i < adapter.getCount(); i++) {
					/*
					 * 将选中状态改为选中
					 */
					adapter.getCheckedStates().put(i, true);
				}
				adapter.notifyDataSetChanged();
			}
		});

		clearAllButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Marks each current row unchecked, then redraws so every checkbox clears.
				for (int i = 0; i < adapter.getCount(); i++) {
					/*
					 * 将选中状态改为未选中
					 */
					adapter.getCheckedStates().put(i, false);
				}
				adapter.notifyDataSetChanged();
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Saving runs here, before onDestroy clears the adapter rows. The broadcast runs on a
				// background thread, and the activity returns result 20 and finishes without
				// waiting for it.
				adapter.saveCheckedCompanies();
				new Thread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent("com.jalvirex.caipiao.ADDANALYSIS");
						intent.putExtra("type", 3);
						intent.putExtra("ref", oddsType);
						sendBroadcast(intent);
					}
				}).start();

				OddSetActivity.this.setResult(20);
				OddSetActivity.this.finish();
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
		// Rows are cleared before super.onDestroy; saving already ran on confirm.
		if(adapter!=null)
		{
			adapter.clearRows();
		}
		super.onDestroy();
	}

	private void loadOdds(boolean refresh, int type){
		CompanyListTask task = new CompanyListTask(this, refresh, type) {
			@Override
			protected void onSuccess(CompanyListResponse t) {
				// Null data stores nothing and posts no redraw, leaving the list as it was.
				if (t.data!=null) {
					OperationDataManager.getInstance().setCompanies1(t.data);
					messageHandler.sendEmptyMessage(1);
				}
			}
		};
		task.execute();
	}

	private void refreshCompanies(){
		// The adapter only takes a non-empty stored list; otherwise its rows stay unchanged.
		if(OperationDataManager.getInstance().getCompanies1().size()!=0){
			adapter.loadCompanies(OperationDataManager.getInstance().getCompanies1());
			adapter.notifyDataSetChanged();
		}
	}
}
