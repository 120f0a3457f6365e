package com.syledor.tapatalkpro.settings;

import com.syledor.tapatalkpro.bean.Subforum;

/** Told which subforum row of a SubforumAdapter was tapped. */
public interface SubforumClickListener {
    void onSubforumClick(Subforum subforum);
}
