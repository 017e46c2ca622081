/*
 * Configures the shared list screen for the recreation service, titled "娱乐", opening details with
 * type "fun".
 */
package com.example.activity;

public class FunListActivity extends JsListActivity {
	public FunListActivity() {
		super("jsRecreationWebService", "getAllJSRecreationInfo", "jsRecreation", "娱乐", "fun");
	}
}
