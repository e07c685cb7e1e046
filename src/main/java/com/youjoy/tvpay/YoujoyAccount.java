/*
 * An immutable value holding one account as four strings, all set once by the constructor.
 */
package com.youjoy.tvpay;

public class YoujoyAccount {

	final String id;
	final String gold;
	final String name;
	final String type;

	public YoujoyAccount(String id, String gold, String name, String type) {
		this.id = id;
		this.gold = gold;
		this.name = name;
		this.type = type;
	}
}
