/*
 * Constants shared across the app: service base addresses, the SOAP namespace used by the comment
 * screens, a mutable user-code slot and one image display option set.
 */
package com.example.provider;

import com.example.viewpager_fragment.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ConstantData {
	public static final String IPCONFIG="http://www.scenic-guide.example:8080/zsmedia";
	public static final String IPCONFIGNET="http://www.rail-app.example/app/";
	
	public final static String NAMESPACE="http://tempuri.org/";
	public final static String APPLYSTRING = "APPLY" ;
	/**
	 * Not final, because CommentActivity overwrites it with the stored login name before each
	 * submission.
	 */
	public static String USERCODE="";
	
	/**
	 * The stub, empty-URI and failure cases all show the same logo drawable.
	 */
	public static DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder().showStubImage(R.drawable.logo120) 
			.showImageForEmptyUri(R.drawable.logo120) 
			.showImageOnFail(R.drawable.logo120) 
			.cacheInMemory(true)
			.cacheOnDisc(true) // 加载图片时会在内存，磁盘中加载缓存 
			.build(); 
}
