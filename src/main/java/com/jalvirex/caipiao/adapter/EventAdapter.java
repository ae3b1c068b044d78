package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.response.MatchSquadResponse;

import java.util.List;

/**
 * The event list of the situation tabs (MatchDetailFragment2, MatchDetailLibFragment): one row
 * per MatchSquadResponse.Event, the minute in the middle and the players with the event's icon on
 * the home side (is_home == 1) or on the away side. The icon shows the event type as its level.
 */
public class EventAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<MatchSquadResponse.Event> events;

	public EventAdapter(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void clear() {
		if (events != null) {
			events.clear();
		}
	}

	/**
	 * Keeps the given list itself, like SquadAdapter.setTechs.
	 */
	public void setEvents(List<MatchSquadResponse.Event> events) {
		this.events = events;
	}

	@Override
	public int getCount() {
		return events != null ? events.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return events != null ? events.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EventViewHolder holder;
		if (convertView == null) {
			holder = new EventViewHolder();
			convertView = inflater.inflate(R.layout.match_detail_squad2_item,
					null);
			holder.homeText = (TextView) convertView.findViewById(R.id.home);
			holder.timeText = (TextView) convertView.findViewById(R.id.time);
			holder.awayText = (TextView) convertView.findViewById(R.id.away);
			holder.homeImage = (ImageView) convertView
					.findViewById(R.id.home_img);
			holder.awayImage = (ImageView) convertView
					.findViewById(R.id.away_img);
			convertView.setTag(holder);
		} else {
			holder = (EventViewHolder) convertView.getTag();
		}

		MatchSquadResponse.Event event = events.get(position);
		String players = event.player_name_1 == null ? "" : event.player_name_1;
		if (!TextUtils.isEmpty(event.player_name_2)) {
			players += "\n" + event.player_name_2;
		}
		holder.timeText.setText(event.happen_time);

		// Recycled rows may show the other side, so both sides are set on every bind.
		TextView shownText = event.is_home == 1 ? holder.homeText : holder.awayText;
		TextView emptyText = event.is_home == 1 ? holder.awayText : holder.homeText;
		ImageView shownImage = event.is_home == 1 ? holder.homeImage : holder.awayImage;
		ImageView emptyImage = event.is_home == 1 ? holder.awayImage : holder.homeImage;
		shownText.setText(players);
		emptyText.setText("");
		shownImage.setVisibility(View.VISIBLE);
		shownImage.setImageResource(R.drawable.match_event_icon);
		shownImage.setImageLevel(event.type);
		emptyImage.setVisibility(View.INVISIBLE);

		return convertView;
	}

	public class EventViewHolder {
		TextView homeText;
		TextView timeText;
		TextView awayText;
		ImageView homeImage;
		ImageView awayImage;
	}

}
