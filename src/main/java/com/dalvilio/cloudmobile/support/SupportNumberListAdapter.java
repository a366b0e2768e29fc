/*
 * Adapts a list of SupportNumber items to list rows, inflating the row layout given to the
 * constructor only when no recycled view is offered. For each row it sets a circular country flag,
 * a title and the full phone number, each only if the layout has that view. The flag drawable is
 * found by building a resource name from the item's country initials and is loaded through Glide.
 */
package com.dalvilio.cloudmobile.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.RackspaceCloudApplication;
import com.dalvilio.cloudmobile.models.SupportNumber;

import java.util.List;

public class SupportNumberListAdapter extends ArrayAdapter<SupportNumber> {

    public Context mContext;
    public int mLayoutResource;

    public SupportNumberListAdapter(Context context, int resource, List<SupportNumber> objects) {
        super(context, resource, objects);

        mContext = context;
        mLayoutResource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        SupportNumber supportNumber = getItem(position);
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(mLayoutResource, null);
        }

        // A null item returns the view as it was inflated or recycled, without binding any fields.
        if (supportNumber != null) {
            ImageView flag = view.findViewById(R.id.country_flag);
            TextView title = view.findViewById(R.id.support_title);
            TextView phoneNumber = view.findViewById(R.id.phone_number);

            if (flag != null) {
                RackspaceCloudApplication app = (RackspaceCloudApplication) mContext.getApplicationContext();
                String countryInitials = supportNumber.getCountryInitials();
                if (countryInitials != null) {
                    // Initials "US" give "ic_flag_us", which is looked up as drawable/ic_flag_us
                    // in the app's package; getIdentifier returns 0 when no drawable has that
                    // name.
                    String flagResource = String.format("ic_flag_%s", countryInitials.toLowerCase());
                    final int resourceId = app.getResources().getIdentifier("drawable/" + flagResource, null, app.getPackageName());

                    // circleCropTransform crops the flag into a circle before it is placed into
                    // the ImageView.
                    Glide.with(mContext)
                            .load(resourceId)
                            .apply(RequestOptions.circleCropTransform())
                            .into(flag);
                } else {
                    // Cancelling the Glide request and clearing the image stops a recycled row
                    // from showing the previous item's flag.
                    Glide.with(mContext).clear(flag);
                    flag.setImageDrawable(null);
                }
            }

            if(title != null) {
                title.setText(supportNumber.getTitle());
            }

            if(phoneNumber != null) {
                phoneNumber.setText(supportNumber.getFullNumber());
            }
        }

        return view;
    }
}
