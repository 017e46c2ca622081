/*
 * Configures the shared list screen for shops, titled "购物", opening details with type "shopping".
 */
package com.example.activity;

public class ShoppingListActivity extends JsListActivity {
	public ShoppingListActivity() {
		super("jsShopWebService", "getAllJSShopInfo", "jsShop", "购物", "shopping");
	}
}
