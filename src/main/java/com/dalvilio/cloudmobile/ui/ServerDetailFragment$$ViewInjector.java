/*
 * Connects the server detail screen's layout to its fragment. inject stores sixteen views in the
 * target's fields and attaches click handlers for eight entries: image, size, password, rename,
 * reboot, start-stop, delete and monitoring. reset nulls every stored field. Each id is required,
 * so a layout that lacks any of them fails during inject rather than later with a null field. A
 * clickable entry is looked up only once, and that same view is both cast into its field and given
 * its listener.
 */
package com.dalvilio.cloudmobile.ui;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.widget.AnimatedTextView;
import com.dalvilio.cloudmobile.widget.AppTextView;

public class ServerDetailFragment$$ViewInjector<T extends ServerDetailFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // This local is reused for each entry that is both a field and a click target, so the found
    // view is cast and wired without a second lookup.
    View view;
    // The description names both the field and the method, so the failure message for a missing id
    // points at both bindings.
    view = (View) finder.findRequiredView(source, R.id.image_block, "field 'mImageBlock' and method 'onClickImage'");
    target.mImageBlock = (RelativeLayout) finder.castView(view, R.id.image_block, "field 'mImageBlock'");
    // DebouncingOnClickListener ignores further taps until it resets after the current one, so a
    // quick double tap calls the handler once. onClickImage takes no argument, so the clicked view
    // is not forwarded.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.onClickImage();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.size_block, "field 'mSizeBlock' and method 'onClickFlavor'");
    target.mSizeBlock = (RelativeLayout) finder.castView(view, R.id.size_block, "field 'mSizeBlock'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.onClickFlavor();
      }
    });
    // Fields with no click handler use the shorter form. castView fails with the field name if the
    // found view is not an AppTextView.
    target.mImageView = (AppTextView) finder.castView((View) finder.findRequiredView(source, R.id.image, "field 'mImageView'"), R.id.image, "field 'mImageView'");
    target.mStatusView = (AnimatedTextView) finder.castView((View) finder.findRequiredView(source, R.id.status_view, "field 'mStatusView'"), R.id.status_view, "field 'mStatusView'");
    target.mServerNameView = (AppTextView) finder.castView((View) finder.findRequiredView(source, R.id.server_name, "field 'mServerNameView'"), R.id.server_name, "field 'mServerNameView'");
    target.mSizeView = (AppTextView) finder.castView((View) finder.findRequiredView(source, R.id.size, "field 'mSizeView'"), R.id.size, "field 'mSizeView'");
    target.mRegionView = (AppTextView) finder.castView((View) finder.findRequiredView(source, R.id.region, "field 'mRegionView'"), R.id.region, "field 'mRegionView'");
    target.mServerTypeView = (AppTextView) finder.castView((View) finder.findRequiredView(source, R.id.server_type, "field 'mServerTypeView'"), R.id.server_type, "field 'mServerTypeView'");
    target.mServerUuidView = (AppTextView) finder.castView((View) finder.findRequiredView(source, R.id.server_uuid, "field 'mServerUuidView'"), R.id.server_uuid, "field 'mServerUuidView'");
    // From here on, each action entry is an AppTextView that is held in a field and is also
    // clickable, using the same single-lookup pattern as the image block.
    view = (View) finder.findRequiredView(source, R.id.change_root_password, "field 'mChangeRootPwdTV' and method 'onChangePassword'");
    target.mChangeRootPwdTV = (AppTextView) finder.castView(view, R.id.change_root_password, "field 'mChangeRootPwdTV'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.onChangePassword();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.rename_server, "field 'mRenameServerTV' and method 'onClickRename'");
    target.mRenameServerTV = (AppTextView) finder.castView(view, R.id.rename_server, "field 'mRenameServerTV'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.onClickRename();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.reboot_server, "field 'mRebootServerTV' and method 'onClickReboot'");
    target.mRebootServerTV = (AppTextView) finder.castView(view, R.id.reboot_server, "field 'mRebootServerTV'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.onClickReboot();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.start_stop_server, "field 'mStartStopServerTV' and method 'onStartStopServer'");
    target.mStartStopServerTV = (AppTextView) finder.castView(view, R.id.start_stop_server, "field 'mStartStopServerTV'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.onStartStopServer();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.delete_server, "field 'mDeleteServerTV' and method 'onDeleteServer'");
    target.mDeleteServerTV = (AppTextView) finder.castView(view, R.id.delete_server, "field 'mDeleteServerTV'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.onDeleteServer();
      }
    });
    // The divider is stored as a plain View, so no cast check is needed.
    target.mMonitoringDivider = (View) finder.findRequiredView(source, R.id.divider10, "field 'mMonitoringDivider'");
    view = (View) finder.findRequiredView(source, R.id.monitoring_details, "field 'mMonitoringDetailsView' and method 'onClickMonitoringDetails'");
    target.mMonitoringDetailsView = (AppTextView) finder.castView(view, R.id.monitoring_details, "field 'mMonitoringDetailsView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.onClickMonitoringDetails();
      }
    });
  }

  /**
   * Nulls all sixteen fields so that the target holds no views after reset. The click listeners
   * set in inject stay on the views themselves.
   */
  @Override public void reset(T target) {
    target.mImageBlock = null;
    target.mSizeBlock = null;
    target.mImageView = null;
    target.mStatusView = null;
    target.mServerNameView = null;
    target.mSizeView = null;
    target.mRegionView = null;
    target.mServerTypeView = null;
    target.mServerUuidView = null;
    target.mChangeRootPwdTV = null;
    target.mRenameServerTV = null;
    target.mRebootServerTV = null;
    target.mStartStopServerTV = null;
    target.mDeleteServerTV = null;
    target.mMonitoringDivider = null;
    target.mMonitoringDetailsView = null;
  }
}
