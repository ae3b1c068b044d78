/*
 * Fetches one union room's detail through RoomUnionDetailNewTask, stores it in roomUnionDetail and
 * posts message 1 to a Handler, whose handler calls refreshView to fill the labels, the join/leave
 * button and the manager and member grids. Every click path first checks roomUnionDetail, so taps
 * before the first successful load do nothing. Joining or leaving publishes a push message through
 * Pushservice, resets NewFlagStore records and then closes the page. loginPending connects the
 * login redirect in the click handler to onRestart, which reloads the detail once a session
 * exists.
 */
package com.jalvirex.caipiao.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.adapter.AdminListAdapter;
import com.jalvirex.caipiao.adapter.UnionMemberAdapter;
import com.jalvirex.caipiao.commons.dialog.XSHAlertDialog;
import com.jalvirex.caipiao.commons.util.NewFlagStore;
import com.jalvirex.caipiao.commons.view.UnScrollGridView;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.push.Pushservice;
import com.jalvirex.caipiao.response.RoomUnionDetailNew;
import com.jalvirex.caipiao.task.RoomUnionDetailNewTask;

/**
 * Shows one union room's details for the "rid" intent extra and lets a logged-in user join or
 * leave it. The detail is requested from onCreate, and again on returning from a login started
 * here.
 */
public class RoomUnionNewDetailActivity extends BasicActivityTwo {

	private LinearLayout titleLeftLayout;
	private LinearLayout bonusLayout;
	private LinearLayout rateLayout;
	private LinearLayout allMemberLayout;
	private LinearLayout butLayout;
	private ScrollView scrollView;
	private ImageView butImage;
	private TextView nameView;
	private TextView ridView;
	private TextView descriptionView;
	private TextView butText;
	private UnScrollGridView adminGrid;
	private UnScrollGridView memberGrid;
	private AdminListAdapter managerAdapter;
	private UnionMemberAdapter memberAdapter;
	private String rid;
	private String peopleNum;
	private Handler handler;
	private RoomUnionDetailNew roomUnionDetail;
	/**
	 * Set only when the join button sends a logged-out user to LoginActivity; onRestart clears it
	 * only after a login succeeds, so coming back still logged out keeps it armed for the next
	 * restart.
	 */
	private boolean loginPending;

	/**
	 * One listener serves the back area, the bonus and rate rows, the member row and the
	 * join/leave button, dispatching on the view id.
	 */
	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.title_left_layout:
				finish();
				break;

			case R.id.but_layout:
				if (roomUnionDetail != null) {

					if (UserSession.isLoggedIn()) {

						// has_joined is compared with the string "1", and any other value counts
						// as not joined. Leaving runs at once with no confirmation, and the page
						// then closes.
						if (roomUnionDetail.data.has_joined.equals("1")) {

							joinOrLeaveRoom();
							finish();
						} else {

							// The dialog's positive slot holds the cancel label and its negative
							// slot holds ok, so only the ok button joins and closes the page.
							new XSHAlertDialog.Builder(RoomUnionNewDetailActivity.this).setTitle2(R.string.prompt)
									.setMessage(R.string.jion_room_message)
									.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {

										}
									})
									.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {

											joinOrLeaveRoom();
											finish();
										}
									}).show();
						}
					} else {

						// loginPending must be set before the login screen opens so that onRestart
						// knows to fetch the detail again, because has_joined depends on who is
						// logged in.
						Intent intent = new Intent();
						intent.setClass(RoomUnionNewDetailActivity.this, LoginActivity.class);
						loginPending = true;
						startActivity(intent);
					}
				}
				break;
			case R.id.bonus:

				// Bonus and rate open the same screen with the same room id; only the flag extra
				// differs, 1 here and 2 for rate.
				if (roomUnionDetail != null) {
					Intent intent = new Intent();
					intent.setClass(RoomUnionNewDetailActivity.this, MemberShareOrderNewActivity.class);
					intent.putExtra("room_id", roomUnionDetail.data.rid);
					intent.putExtra("flag", 1);
					intent.putExtra("titleRight", false);
					startActivity(intent);
				}
				break;

			case R.id.rate:

				if (roomUnionDetail != null) {
					Intent intent = new Intent();
					intent.setClass(RoomUnionNewDetailActivity.this, MemberShareOrderNewActivity.class);
					intent.putExtra("room_id", roomUnionDetail.data.rid);
					intent.putExtra("flag", 2);
					intent.putExtra("titleRight", false);
					startActivity(intent);
				}
				break;

			case R.id.all_member:
				if (roomUnionDetail != null) {
					Intent intent = new Intent();
					intent.setClass(RoomUnionNewDetailActivity.this, AllMemberActivity.class);
					intent.putExtra("rid", roomUnionDetail.data.rid);
					startActivity(intent);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_union_new_detail);
		// rid drives the detail request, the rid label and the push topic; peopleNum is used only
		// when joining, where it is copied to Pushservice.peopleNum.
		rid = getIntent().getStringExtra("rid");
		peopleNum = getIntent().getStringExtra("peopleNum");

		titleLeftLayout = (LinearLayout) findViewById(R.id.title_left_layout);
		bonusLayout = (LinearLayout) findViewById(R.id.bonus);
		rateLayout = (LinearLayout) findViewById(R.id.rate);
		allMemberLayout = (LinearLayout) findViewById(R.id.all_member);
		butLayout = (LinearLayout) findViewById(R.id.but_layout);
		scrollView = (ScrollView) findViewById(R.id.sv);
		butImage = (ImageView) findViewById(R.id.but_img);
		nameView = (TextView) findViewById(R.id.name);
		ridView = (TextView) findViewById(R.id.rid);
		descriptionView = (TextView) findViewById(R.id.description);
		butText = (TextView) findViewById(R.id.but_tv);
		adminGrid = (UnScrollGridView) findViewById(R.id.admin);
		memberGrid = (UnScrollGridView) findViewById(R.id.all_meb);
		managerAdapter = new AdminListAdapter(this);
		adminGrid.setAdapter(managerAdapter);
		memberAdapter = new UnionMemberAdapter(this);
		memberGrid.setAdapter(memberAdapter);

		titleLeftLayout.setOnClickListener(clickListener);
		bonusLayout.setOnClickListener(clickListener);
		rateLayout.setOnClickListener(clickListener);
		allMemberLayout.setOnClickListener(clickListener);
		butLayout.setOnClickListener(clickListener);
		// Any member cell opens the full member list, whatever its position.
		memberGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (roomUnionDetail != null) {
					Intent intent = new Intent();
					intent.setClass(RoomUnionNewDetailActivity.this, AllMemberActivity.class);
					intent.putExtra("rid", roomUnionDetail.data.rid);
					startActivity(intent);
				}
			}
		});

		loadDetail(true);
	}

	/**
	 * Runs only from the handler's message 1, after roomUnionDetail has been set. The rid label is
	 * formatted from the intent's rid, not from data.rid.
	 */
	private void refreshView() {

		nameView.setText(roomUnionDetail.data.name);
		ridView.setText(String.format(getResources().getString(R.string.room_rid), rid));
		descriptionView.setText(roomUnionDetail.data.description);
		System.out.println("---------joion--------" + roomUnionDetail.data.has_joined);
		if (roomUnionDetail.data.has_joined.equals("1")) {

			butText.setText("退出联盟");
			butImage.setVisibility(View.GONE);
		} else {

			butText.setText("加入联盟");
			butImage.setVisibility(View.VISIBLE);
		}
		managerAdapter.setManagers(roomUnionDetail.data.managers);
		managerAdapter.notifyDataSetChanged();
		memberAdapter.setMembers(roomUnionDetail.data.members);
		memberAdapter.notifyDataSetChanged();
		// Returns to the top after both grids have been refilled, since their new content can
		// change the page height.
		scrollView.smoothScrollTo(0, 0);
	}

	/**
	 * Each call builds a new Handler and overwrites the field. A Handler made without a Looper
	 * argument binds to the calling thread's looper. Only what 1 is acted on; the 2 sent on an
	 * error code is ignored.
	 */
	@SuppressLint("HandlerLeak")
	public Handler getHandler() {

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);

				switch (msg.what) {
				case 1:

					if (roomUnionDetail != null) {

						refreshView();
					}
					break;
				}
			}
		};
		return handler;
	}

	private void loadDetail(boolean showLoading) {

		new RoomUnionDetailNewTask(this, showLoading, rid) {

			@Override
			protected void onSuccess(RoomUnionDetailNew detail) {

				// A non-zero code leaves roomUnionDetail at its earlier value, so the page keeps
				// showing the last good data, if any.
				if (detail.code != 0) {
					Message message = getHandler().obtainMessage();
					message.what = 2;
					getHandler().sendMessage(message);
				} else {
					roomUnionDetail = detail;
					Message message = getHandler().obtainMessage();
					message.what = 1;
					getHandler().sendMessage(message);
				}
			}
			@Override
			protected void onDone(RoomUnionDetailNew result) {
				super.onDone(result);

			}
		}.executeTask(true);
	}

	/**
	 * Branches on the current has_joined. Leaving closes any open RoomActivity, publishes
	 * "leave_room" and drops this rid's flag record. Joining sets Pushservice.peopleNum before
	 * publishing "join_room" and then clears every flag record.
	 */
	private void joinOrLeaveRoom() {
		if (roomUnionDetail != null) {

			if (roomUnionDetail.data.has_joined.equals("1")) {

				if (RoomActivity.currentInstance != null) {
					RoomActivity.currentInstance.finish();
				}
				Pushservice.publishMessage(RoomUnionNewDetailActivity.this, rid, "leave_room", "");
				NewFlagStore.removeRecord(rid);
			} else {

				Pushservice.peopleNum = peopleNum;
				Pushservice.publishMessage(RoomUnionNewDetailActivity.this, rid, "join_room", "");
				NewFlagStore.setAllShown("is_new_flag", false);
				NewFlagStore.clearAllRecords();
			}

		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (loginPending && UserSession.isLoggedIn()) {
			loginPending = false;
			loadDetail(true);
		}
	}

	@Override
	protected void onDestroy() {
		// The adapters are released before super.onDestroy.
		managerAdapter.clear();
		memberAdapter.release();
		super.onDestroy();
	}
}
