/*
 * Callback that receives the KeyValueBean of a tapped ignore-discussion row.
 */
package com.syledor.tapatalkpro.settings;

import com.syledor.tapatalkpro.bean.KeyValueBean;

public interface OnItemSelectedListener {
    void onItemSelected(KeyValueBean item);
}
