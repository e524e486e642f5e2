package com.almeza.common;

import android.content.Context;
import android.view.View;

/**
 * Tab content for a key with no known type: the builder itself, left empty.
 */
public class EmptyView extends TabHostViewBuilder {

    public EmptyView(Context context) {
        super(context);
    }

    public View getTabHostView() {
        return this;
    }
}
