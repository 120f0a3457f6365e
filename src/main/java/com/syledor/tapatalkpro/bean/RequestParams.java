/*
 * Holds a base URL and a map of named parameter values for a request. The typed getters wrap the
 * map in a fresh ParamReader on each call, so conversion and default rules come from ParamReader.
 */
package com.syledor.tapatalkpro.bean;

import com.syledor.tools.net.ParamReader;

import java.util.HashMap;

public final class RequestParams {

	private String baseUrl = "";
	/**
	 * Created eagerly, but setParams can replace it with null, so every access goes through
	 * getParams.
	 */
	private HashMap<String, Object> params = new HashMap<String, Object>();

	public RequestParams(String url) {
		this.baseUrl = url;
	}

	/**
	 * Add a Parameter object to the Params object
	 * 
	 * @param name
	 *            the KEY to be used
	 * @param value
	 *            the VALUE to be assigned this KEY
	 */
	public final void putParam(String name, Object value) {
		// Goes through getParams, so a null map left by setParams is recreated before the put.
		getParams().put(name, value);
	}

	public final HashMap<String, Object> getParams() {
		// Lazily replaces a null map, so getParams never returns null.
		if (params == null)
			params = new HashMap<String, Object>();
		return params;
	}

	/**
	 * Stores the caller's map by reference; later puts change that same map.
	 */
	public final void setParams(HashMap<String, Object> params) {
		this.params = params;
	}

	public final Integer getIntParam(String name) {
		ParamReader paramReader = new ParamReader(this.getParams());
		return paramReader.getInt(name);
	}
	
	public final String getStringParam(String name){
		ParamReader paramReader = new ParamReader(this.getParams());
		// Passes "" as the default, used when the name is missing according to ParamReader's
		// rules.
		return paramReader.getString(name, "");
	}
	
	public final Boolean getBooleanParam(String name){
		ParamReader paramReader = new ParamReader(this.getParams());
		return paramReader.getBoolean(name);
	}

	public final String getBaseUrl() {
		// A null URL from the constructor is turned into "" on the first read.
		if (baseUrl == null)
			baseUrl = "";
		return baseUrl;
	}
	
	public Object getParam(String name) {
        // Returns null both when the name is missing and when it is mapped to null.
        return getParams().containsKey(name) ? getParams().get(name) : null;
    }

}
