/*
 * Callback with one method that receives the FunctionConfig after it changes.
 */
package com.syledor.tapatalkpro.bean;

public interface FunctionConfigListener {

	void onFunctionConfigChanged(FunctionConfig functionConfig);
}
