package com.zaltafen.androidutils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zaltafen.androidutils.R;

/**
 * A menu button that opens a popup list below itself. The list carries this view's tag, so an
 * item click listener reads it from parent.getTag() (e.g. the row the button sits in).
 */
public class MenuView extends ImageView implements View.OnClickListener {

    private final ListView mList;
    private final PopupWindow mPopup;
    private AdapterView.OnItemClickListener mListener;

    public MenuView(Context context) {
        this(context, null);
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.ic_menu_thin);
        // Not focusable, so a list row holding it still gets its own clicks
        setFocusable(false);
        setOnClickListener(this);
        mList = new ListView(context);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPopup.dismiss();
                if (mListener != null)
                    mListener.onItemClick(parent, view, position, id);
            }
        });
        int width = (int) (220 * getResources().getDisplayMetrics().density);
        mPopup = new PopupWindow(mList, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_panel_holo_light));
        mPopup.setOutsideTouchable(true);
    }

    public void setListAdapter(ListAdapter adapter) {
        mList.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        mList.setTag(getTag());
        mPopup.showAsDropDown(this);
    }
}
