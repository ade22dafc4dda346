/*
 * Declares two methods that each take a View, one public-facing and one internal.
 */
package com.sydara.m_interface;

import android.view.View;

public interface EmptyViewMethodAccessor {
    public void setEmptyView(View emptyView);
    public void setEmptyViewInternal(View emptyView);
}
