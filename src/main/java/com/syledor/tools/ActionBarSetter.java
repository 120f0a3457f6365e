package com.syledor.tools;

import com.syledor.tools.base.BaseActivity;

/**
 * A screen part that sets up the host's action bar itself (title, up arrow, custom view) when the
 * host shows it.
 */
public interface ActionBarSetter {

    void setupActionBar(BaseActivity activity);

    /** Whether the host should keep its sign-in entry off while this part shows; by default not. */
    default boolean isLoginDisabled() {
        return false;
    }

    /** Whether the host should keep its register entry off while this part shows; by default not. */
    default boolean isRegisterDisabled() {
        return false;
    }
}
