/*
 * Runs a side panel with basketball odds detail for one odds type. show inflates the layout for
 * that type, slides the panel in from the right edge, and when the slide ends builds a company
 * list and an odds list and tells the listener which odd is selected. Taps on a company update the
 * selection and tell the listener again. refreshMarginList fills the second list from
 * OperationDataManager's string lists, and refreshOdds reloads companies from the same oddData.
 * Hiding empties both lists.
 */
package com.jalvirex.caipiao.commons.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.adapter.CompanyDetailAdapter;
import com.jalvirex.caipiao.adapter.OddDetailAdapter2;
import com.jalvirex.caipiao.commons.util.DeviceUtil;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.MatchBasketballOddResponse;

public class OddBasketballDetailView extends LinearLayout {
    OddDetailListener listener;
    private TextView titleView;
    private LinearLayout headerLayout;
    private LinearLayout titleLayout;
    private LinearLayout oddSetLayout;
    private ListView listView1;
    private ListView listView2;
    private CompanyDetailAdapter adapter1;
    private OddDetailAdapter2 adapter2;
    private int type; // 1, euro,2,asia, 3, over/under
    private int matchIndex;
    private int position;
    private String oddName;
    private String oddValue;
    private String matchName;
    private boolean flag;
    private TextView leftLabel;
    private TextView middleLabel;
    private TextView rightLabel;
    private MatchBasketballOddResponse.BasketballOdd oddData;
    View detailView = null;
    /**
     * Screen width, read once at construction; the panel slides in from and out to that offset.
     */
    private int slideDistance = DeviceUtil.getScreenWidth();
    /**
     * Set as soon as the slide-in starts, not when it ends, so a second show during the 300 ms
     * slide is ignored.
     */
    private boolean shown = false;
    private Context context;

    public OddBasketballDetailView(Context context) {
        super(context);
        this.context = context;
    }

    public OddBasketballDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    /**
     * The euro type gets its own layout, while types 2 and 3 share one. Views are found again on
     * each call because the previous layout is removed and replaced with the new one.
     */
    public void show(String oddValue, String matchName, int type, int position, int matchIndex,  
            boolean flag, MatchBasketballOddResponse.BasketballOdd oddData, OddDetailListener listener) {
        this.oddValue = oddValue;
        this.matchName = matchName;
        this.type = type;
        this.position = position;
        this.matchIndex = matchIndex;
        this.flag = flag;
        this.oddData = oddData;
        this.listener = listener;
        
        if (type == 1) {
            oddName = "欧赔";
            detailView = LayoutInflater.from(context).inflate(R.layout.odd_basketball_detail_euro, null, false);
        } else if (type == 2) {
            detailView = LayoutInflater.from(context).inflate(R.layout.odd_basketball_detail, null, false);
            oddName = "亚赔";
        } else if (type == 3) {
            oddName = "大小球";
            detailView = LayoutInflater.from(context).inflate(R.layout.odd_basketball_detail, null, false);
        }
        
        if (detailView != null) {
            titleView = (TextView) detailView.findViewById(R.id.my_layout_tv);
            leftLabel = (TextView) detailView.findViewById(R.id.tv1);
            middleLabel = (TextView) detailView.findViewById(R.id.tv2);
            rightLabel = (TextView) detailView.findViewById(R.id.tv3);
            headerLayout = (LinearLayout) detailView.findViewById(R.id.my_layout);
            titleLayout = (LinearLayout) detailView.findViewById(R.id.title_layout);
            oddSetLayout = (LinearLayout) detailView.findViewById(R.id.match_detail_odd1_set);
            listView1 = (ListView) detailView.findViewById(R.id.odd_detail_lv1);
            listView2 =  (ListView) detailView.findViewById(R.id.odd_detail_lv2);
            bindClicks();
        }
        
        titleView.setText(oddName);
        removeAllViews();
        addView(detailView);
        
        // The panel is shown again for the new layout, so the lists are rebuilt and
        // onOddSelected fires even if it was already shown.
        shown = false;
        showWithAnimation();
    }
    
    
    public boolean isShowing() {
        return shown;
    }
    
    /**
     * Slides from the screen width to 0 over 300 ms; fillAfter keeps the panel at its end
     * position. The adapters are built only in onAnimationEnd, so the lists fill after the slide,
     * and the listener then gets the odd passed to show.
     */
    public void showWithAnimation() {
        System.out.println("-------show--------" + shown);
        if (!shown) {
            TranslateAnimation animation = new TranslateAnimation(slideDistance, 0, 0, 0);
            animation.setDuration(300);
            animation.setInterpolator(new LinearInterpolator());
            animation.setFillAfter(true);
            this.startAnimation(animation);
            this.setContentVisible(true);
            shown = true;
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bindAdapters();
                    if (listener != null) {
                        listener.onOddSelected(oddValue, type);
                    }
                }

            });
        }
    }
    
    /**
     * The slide-out lasts 1 ms, so the panel leaves at once before being set GONE; both lists are
     * emptied, and the next slide-in builds new adapters in bindAdapters.
     */
    public void hideWithAnimation() {
        System.out.println("-------hidden--------" + shown);
        if (shown) {
            TranslateAnimation animation = new TranslateAnimation(0, slideDistance, 0, 0);
            animation.setDuration(1);
            animation.setInterpolator(new LinearInterpolator());
            animation.setFillAfter(true);
            this.startAnimation(animation);
            this.setContentVisible(false);
            shown = false;
            if (adapter1 != null) {
                adapter1.clearRows();
            }
            if (adapter2 != null) {
                adapter2.clearRows();
            }
        }
    }
    
    /**
     * Toggles the panel and each inner section together, so the title, header, set row and both
     * lists follow the panel's state.
     */
    private void setContentVisible(boolean visible) {
        if (visible) {
            this.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.GONE);
        }
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        headerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        oddSetLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        listView1.setVisibility(visible ? View.VISIBLE : View.GONE);
        listView2.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Tapping the set row reports the odd name and type to the listener. The header and title get
     * empty click listeners, which makes them clickable so their taps stop at the panel instead of
     * reaching views underneath.
     */
    private void bindClicks() {
        oddSetLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCompanyClick(oddName, type);
                }
                
            }
        });
        headerLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                
            }
            
        });
        titleLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                
            }
            
        });
 
    }
    
    /**
     * Builds fresh adapters on each slide-in, so state from an earlier show is dropped. Per type
     * it sets the column labels, header color, company source in oddData and whether the odds list
     * hides its second column: euro hides the middle label and the second column, while types 2
     * and 3 show both. oddData must be non-null by this point.
     */
    private void bindAdapters() {
        // company list
        adapter1 = new CompanyDetailAdapter(context, type);
        listView1.setAdapter(adapter1);
        // odd list
        adapter2 = new OddDetailAdapter2(context, type);
        listView2.setAdapter(adapter2); 
        if (type == 1) {
            leftLabel.setText("客胜");
            middleLabel.setText("平局");
            middleLabel.setVisibility(View.GONE);
            rightLabel.setText("主胜");
            headerLayout.setBackgroundColor(getResources().getColor(R.color.color_ADD597));
            adapter1.loadCompanies(oddData.euro);
            adapter2.setHideSecondColumn(true);
        } else if (type == 2) {
            leftLabel.setText("客水");
            middleLabel.setText("让分");
            middleLabel.setVisibility(View.VISIBLE);
            rightLabel.setText("主水");
            headerLayout.setBackgroundColor(getResources().getColor(R.color.ll_blue));
            adapter1.loadCompanies(oddData.asia);
            adapter2.setHideSecondColumn(false);
        } else if (type == 3) {
            leftLabel.setText("大");
            middleLabel.setText("盘口");
            middleLabel.setVisibility(View.VISIBLE);
            rightLabel.setText("小");
            headerLayout.setBackgroundColor(getResources().getColor(R.color.deep_blue));
            adapter1.loadCompanies(oddData.over_under);
            adapter2.setHideSecondColumn(false);
        }
        
        // Marks the entry matching oddValue as selected before the list is drawn.
        adapter1.setSelectedCompany(oddValue);
        adapter1.notifyDataSetChanged();
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's odd_detail_tv tag holds the string used both for the selection
                // and for the listener call.
                TextView oddView = (TextView) view.findViewById(R.id.odd_detail_tv);
                adapter1.setSelectedCompany((String)oddView.getTag());
                adapter1.notifyDataSetChanged();
                if (listener != null) {
                    listener.onOddSelected((String)oddView.getTag(), type);
                }
                
            }
            
        });
        
    }
    
    /**
     * Fills the odds list from OperationDataManager's string lists; it does nothing before the
     * first slide-in has created adapter2, and an empty store leaves the current rows.
     */
    public void refreshMarginList() {
        if (OperationDataManager.getInstance().getStringLists().size() != 0) {
            if (adapter2 != null) {
                adapter2.loadRows(OperationDataManager.getInstance().getStringLists());
                adapter2.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Reloads companies for the current type from oddData, then re-applies the selection adapter1
     * reports after the reload and stores it in oddValue. Does nothing before the first slide-in
     * has created adapter1.
     */
    public void refreshOdds() {
        if (adapter1 != null) {
            if (type == 1) {
                adapter1.loadCompanies(oddData.euro);
            } else if (type == 2) {
                adapter1.loadCompanies(oddData.asia);
            } else if (type == 3) {
                adapter1.loadCompanies(oddData.over_under);
            }
            
            oddValue = adapter1.getSelectedCompany();
            adapter1.setSelectedCompany(oddValue);
            adapter1.notifyDataSetChanged();
        }
    }
    
    /**
     * onCompanyClick gets the odd name (the screen adds "公司"). onOddSelected fires once on slide-in and
     * again on each company tap.
     */
    public interface OddDetailListener {
        public void onCompanyClick(String title, int type);
        public void onOddSelected(String odd, int type);
    }
    
}
