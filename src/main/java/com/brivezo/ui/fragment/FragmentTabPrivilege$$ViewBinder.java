/*
 * Sets FragmentTabPrivilege's titleLayout and listView from the views with those ids, failing in
 * findRequiredView when either view is missing. unbind clears both fields, which the fragment's
 * late-reply check depends on.
 */
package com.brivezo.ui.fragment;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.brivezo.app.TitleLayout;
import com.brivezo.improver.prl.PRListView;

public class FragmentTabPrivilege$$ViewBinder<T extends FragmentTabPrivilege> implements ViewBinder<T> {
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lay_title_bar, "field 'titleLayout'");
    target.titleLayout = finder.castView(view, R.id.lay_title_bar, "field 'titleLayout'");
    view = finder.findRequiredView(source, R.id.listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.listview, "field 'listView'");
  }

  @Override
  public void unbind(T target) {
    target.titleLayout = null;
    target.listView = null;
  }
}
