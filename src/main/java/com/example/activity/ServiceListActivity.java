/*
 * Configures the shared list screen for services, titled "服务", opening details with type
 * "service".
 */
package com.example.activity;

public class ServiceListActivity extends JsListActivity {
	public ServiceListActivity() {
		super("jsServicesWebService", "getAllJSServicesInfo", "jsServices", "服务", "service");
	}
}
