/* Stand-in for xUtils' RequestParams (small working replacement): ordered text and file parts of a multipart POST. */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	/** Each entry is {name, String or File}, in the order added. */
	public final List<Object[]> parts = new ArrayList<Object[]>();

	public void addBodyParameter(String name, String value) {
		parts.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		parts.add(new Object[] { name, file });
	}
}
