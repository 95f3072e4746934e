/*
 * Collects form fields in a HashMap, which HttpTask reads through getParameter to build a POST
 * body. Both add methods store entries the same way: a null or empty value becomes an empty
 * string, and a repeated key overwrites the earlier value.
 */
package com.bririria.financeapp.network;

import android.text.TextUtils;

import java.util.HashMap;

//存储post方式请求发送的请求参数对象
public class RequestParams {
	//此类存储url=X&id=1这样的post请求时的参数
	private HashMap<String, String> mMap;
	
	//实现请求参数的初始化
	public RequestParams(){
		mMap = new HashMap<String, String>();
	}
	//实现addQueryStringParameter方法的添加请求参数
	public void addQueryStringParameter(String key, String value){
		//判断value的值是否为空, 如果为空, 给默认值""
		value = TextUtils.isEmpty(value)?"":value;
		//请求参数存储的位mMap
		mMap.put(key, value);
	}
	public void addBodyParameter(String key, String value){
		//判断value的值是否为空, 如果为空, 给默认值""
		value = TextUtils.isEmpty(value)?"":value;
		//请求参数存储的位mMap
		mMap.put(key, value);
	}
	/**
	 * Returns the map itself rather than a copy, so fields added later also appear in it.
	 */
	public HashMap<String, String> getParameter(){
		return mMap;
	}
}
