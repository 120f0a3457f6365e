package com.syledor.tapatalkpro.action.directory;

import com.syledor.tapatalkpro.net.NetworkResponse;

/**
 * Answer of a directory search, with the keyword it was made for (null response: the request
 * failed).
 */
public interface DirectorySearchCallback {
    void onResult(NetworkResponse response, String keyword);
}
