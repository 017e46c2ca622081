/*
 * Configures the shared list screen for the ecology service, titled "生态家园", opening details with
 * type "jour".
 */
package com.example.activity;

public class JourListActivity extends JsListActivity {
	public JourListActivity() {
		super("jsEcologyWebService", "getAllJSEcologyInfo", "jsEcology", "生态家园", "jour");
	}
}
