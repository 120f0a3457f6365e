package com.syledor.tools;

import com.syledor.tools.base.BaseActivity;

/** A screen part that takes over its host's action bar when attached to (or shown again in) it. */
public interface ActivityAttachable {

    void attachActivity(BaseActivity activity);
}
