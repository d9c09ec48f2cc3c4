/*
 * Base for plugin views: subclasses inflate content_view and act as their own click listener.
 */
package com.privoto.plugin.view;

import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseView implements View.OnClickListener {

    protected View content_view;
    protected LayoutInflater inflater;

    public abstract View getContentView();

}
