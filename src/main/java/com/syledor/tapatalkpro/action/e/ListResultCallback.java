package com.syledor.tapatalkpro.action.e;

import java.util.List;

/**
 * One page of a list (empty when there are no more, null when the request failed).
 */
public interface ListResultCallback {
    void onResult(List<Object> items);
}
