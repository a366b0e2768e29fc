package com.dalvilio.cloudmobile.app.features.base;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvilio.cloudmobile.R;

/**
 * The placeholder row (layout_base_empty_tab) that a feature list shows while it has no data: an
 * icon, a message and an optional second line.
 */
public class BaseEmptyViewHolder extends RecyclerView.ViewHolder {
    public ImageView emptyIconIv;
    public TextView emptyMessageTv;
    public TextView emptyDetailTv;

    public BaseEmptyViewHolder(View itemView) {
        super(itemView);
        emptyIconIv = itemView.findViewById(R.id.empty_icon_iv);
        emptyMessageTv = itemView.findViewById(R.id.empty_message_tv);
        emptyDetailTv = itemView.findViewById(R.id.empty_detail_tv);
    }

    /**
     * The icon is given by its drawable resource name, e.g. "ic_monitoring_empty_state".
     */
    public void bindData(String drawableName, String message) {
        Context context = itemView.getContext();
        int drawableRes = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        emptyIconIv.setImageResource(drawableRes);
        emptyMessageTv.setText(message);
        emptyDetailTv.setVisibility(View.GONE);
    }

    public void bindData(@DrawableRes int drawableRes, String message, String detail) {
        emptyIconIv.setImageResource(drawableRes);
        emptyMessageTv.setText(message);
        emptyDetailTv.setText(detail);
        emptyDetailTv.setVisibility(View.VISIBLE);
    }
}
