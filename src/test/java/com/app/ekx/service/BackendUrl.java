package com.app.ekx.service;

import com.app.ekx.service.util.CommService;

import java.lang.reflect.Field;

/** Points the app at a backend that answers 404 or that can't be reached; restore() goes back to the stand-in. */
public class BackendUrl {
	static final String NOT_FOUND = "http://127.0.0.1:8080/p2p/none/";
	static final String UNREACHABLE = "http://127.0.0.1:9/p2p/";

	static void set(String url) throws Exception {
		Field baseUrl = CommService.class.getDeclaredField("baseUrl");
		baseUrl.setAccessible(true);
		baseUrl.set(null, url);
	}

	static void restore() throws Exception {
		set(System.getProperty("ekx.baseUrl"));
	}
}
