/*
 * Lists the two request kinds that HttpTask tells apart; HttpTask sends any value other than GET
 * as a form POST.
 */
package com.bririria.financeapp.network;

public enum HttpMethod {

	POST, //存储的是post类型的对象
	GET;
	private HttpMethod(){
		
	}
}
