/*
 * ButterKnife binder for ActivityHomepager: bind finds the required rlv_tab_main view and casts it
 * into tabLayout, and unbind sets that field back to null.
 */
package com.brivezo.ui;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

public class ActivityHomepager$$ViewBinder<T extends ActivityHomepager> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rlv_tab_main, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.rlv_tab_main, "field 'tabLayout'");
  }

  @Override public void unbind(T target) {
    target.tabLayout = null;
  }
}
