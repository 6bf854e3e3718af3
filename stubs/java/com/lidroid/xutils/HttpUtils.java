/* Stand-in for xUtils' HttpUtils (small working replacement): a multipart/form-data request over HttpURLConnection on a background thread, callbacks on the main thread. */
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {
	private int timeout = 15000;

	public HttpUtils configTimeout(int ms) {
		timeout = ms;
		return this;
	}

	/**
	 * Returns nothing and calls only onSuccess or onFailure. xUtils returns an HttpHandler for
	 * cancelling and calls onStart before the request.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Runnable result;
				try {
					final String body = execute(method, url, params);
					result = new Runnable() {
						@SuppressWarnings("unchecked")
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<T>((T) body));
						}
					};
				} catch (final IOException e) {
					result = new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(new HttpException(e.toString(), e), e.toString());
						}
					};
				}
				new Handler(Looper.getMainLooper()).post(result);
			}
		}, "HttpUtils").start();
	}

	private String execute(HttpRequest.HttpMethod method, String url, RequestParams params) throws IOException {
		String boundary = "----xutils" + System.nanoTime();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method.name());
			if (method == HttpRequest.HttpMethod.POST) {
				conn.setDoOutput(true);
				// Every POST goes out as multipart, even with only text parts, where xUtils sends
				// a URL-encoded form when no file is added.
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				OutputStream out = conn.getOutputStream();
				if (params != null) {
					for (Object[] part : params.parts) {
						String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part[0] + "\"";
						if (part[1] instanceof File) {
							File f = (File) part[1];
							out.write((head + "; filename=\"" + f.getName()
									+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
							out.write(Files.readAllBytes(f.toPath()));
						} else {
							out.write((head + "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + part[1]).getBytes("UTF-8"));
						}
						out.write("\r\n".getBytes("UTF-8"));
					}
				}
				out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) != -1;) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
