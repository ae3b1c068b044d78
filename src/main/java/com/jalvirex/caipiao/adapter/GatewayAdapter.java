/*
 * Binds a list of payment gateways to a list view, one row per gateway, showing its name, its
 * description and an icon picked from its method string. The caller hands over a list with
 * setGateways and then refreshes the view. The adapter keeps that same list object, so
 * clearGateways empties the caller's list too. Rows reuse recycled views through a holder stored
 * in each view's tag.
 */
package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.response.GatewayResponse;

import java.util.List;

public class GatewayAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private Context context;
	private List<GatewayResponse.Gateway> gateways;
	
	public GatewayAdapter(Context context){
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setGateways(List<GatewayResponse.Gateway> gateways){
		this.gateways = gateways;
	}
	
	public void clearGateways(){
		if(gateways != null){
			gateways.clear();
		}
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows until setGateways is called with
		// a list.
		return gateways != null ? gateways.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return gateways != null ? gateways.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return gateways != null ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(gateways == null){
			return null;
		}
		
		GatewayHolder holder = null;
		// A new row is inflated and its child views looked up once, then cached in the holder;
		// recycled rows get them back from the tag without calling findViewById again.
		if(convertView == null){
			holder = new GatewayHolder();
			convertView = inflater.inflate(R.layout.go_pay_list_item, null);
			holder.payItem = (LinearLayout)convertView.findViewById(R.id.pay_item);
			holder.payIcon = (ImageView)convertView.findViewById(R.id.pay_icon);
			holder.payName = (TextView)convertView.findViewById(R.id.pay_name);
			holder.description = (TextView)convertView.findViewById(R.id.description);
			convertView.setTag(holder);
		}else{
			holder = (GatewayHolder)convertView.getTag();
		}
		GatewayResponse.Gateway gateway = gateways.get(position);
		holder.payName.setText(gateway.name);
		holder.description.setText(gateway.description);
		// Only these three method strings set an icon; for any other method the icon keeps
		// whatever the layout or an earlier bind of this recycled view left on it.
		if("WftWeiXinPayApp".equals(gateway.method)){
			holder.payIcon.setImageResource(R.drawable.icon_weipay);
		}else if("WftAliPayApp".equals(gateway.method)){
			holder.payIcon.setImageResource(R.drawable.icon_alipay);
		}else if("WftQQPayApp".equals(gateway.method)){
			holder.payIcon.setImageResource(R.drawable.icon_qqpay);
		}
		return convertView;
	}
	
	private class GatewayHolder{
		private LinearLayout payItem;
		private ImageView payIcon;
		private TextView payName;
		TextView description;
	}

}
