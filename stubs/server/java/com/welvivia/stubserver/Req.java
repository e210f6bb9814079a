package com.welvivia.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One request: merged query/form/multipart params, uploads, current user and the reply. */
class Req {
	/** An uploaded file part. */
	static class Upload {
		final String fileName;
		final byte[] data;

		Upload(String fileName, byte[] data) {
			this.fileName = fileName;
			this.data = data;
		}
	}

	final State st;
	final HttpExchange ex;
	final Map<String, String> p = new HashMap<>();
	final Map<String, Upload> files = new LinkedHashMap<>();
	/** The envelope; errorCode null and an empty list unless a handler sets them. */
	final JSONObject out = new JSONObject();
	private String rawType;
	private byte[] raw;
	private int status = 200;

	Req(StubServer srv, HttpExchange ex) throws IOException {
		this.st = srv.st;
		this.ex = ex;
		form(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			multipart(body, type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"));
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8));
		}
		out.put("errorCode", null);
		out.put("list", new JSONArray());
	}

	private void form(String s) {
		if (s == null) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (!kv.isEmpty()) {
				p.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
			}
		}
	}

	private static String dec(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

	private void multipart(byte[] body, String boundary) {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, sep, 0);
		while (pos >= 0) {
			int start = pos + sep.length + 2; // the CRLF after the boundary
			int next = indexOf(body, sep, start);
			if (next < 0) {
				next = cutShort(body, sep, start);
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			Matcher n = NAME.matcher(head);
			Matcher f = FILENAME.matcher(head);
			if (n.find()) {
				if (f.find()) {
					files.put(n.group(1), new Upload(f.group(1), data));
				} else {
					p.put(n.group(1), new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	/**
	 * Where a closing boundary that the body's end cuts short begins, or -1. loopj 1.4.4 leaves each file part's
	 * closing CRLF out of its Content-Length, so with several files the body ends inside the closing boundary.
	 */
	private static int cutShort(byte[] body, byte[] sep, int from) {
		for (int k = sep.length - 1; k > 0; k--) {
			int at = body.length - k;
			if (at - 2 >= from && body[at - 2] == '\r' && body[at - 1] == '\n'
					&& indexOf(body, Arrays.copyOf(sep, k), at) == at) {
				return at;
			}
		}
		return -1;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** A param, or null when absent or empty. */
	String s(String k) {
		String v = p.get(k);
		return v == null || v.isEmpty() ? null : v;
	}

	/** A required param. */
	String need(String k) {
		String v = s(k);
		if (v == null) {
			throw new StubServer.Fail("ParamError");
		}
		return v;
	}

	Long l(String k) {
		String v = s(k);
		return v == null || "null".equals(v) ? null : Long.valueOf(v.trim());
	}

	Double d(String k) {
		String v = s(k);
		return v == null ? null : Double.valueOf(v.trim());
	}

	int i(String k, int def) {
		Long v = l(k);
		return v == null ? def : v.intValue();
	}

	/** A comma list of ids ("3,7"); empty when absent. */
	List<Long> ids(String k) {
		List<Long> l = new ArrayList<>();
		if (s(k) != null) {
			for (String x : s(k).split(",")) {
				if (!x.trim().isEmpty()) {
					l.add(Long.valueOf(x.trim()));
				}
			}
		}
		return l;
	}

	/** The current user from header accessToken (fallback: param accessToken), or null. */
	State.Emp user() {
		String token = ex.getRequestHeaders().getFirst("accessToken");
		Long id = st.tokens.get(token != null ? token : s("accessToken"));
		return id == null ? null : st.emp(id);
	}

	State.Emp me() {
		State.Emp e = user();
		if (e == null) {
			throw new StubServer.Fail("NotLogin");
		}
		return e;
	}

	/** Absolute URL of a path on this server, as the client reached it. */
	String abs(String path) {
		if (path == null || path.startsWith("http")) {
			return path;
		}
		String host = ex.getRequestHeaders().getFirst("Host");
		return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + path;
	}

	void ok(Object object) {
		out.put("object", object);
	}

	void list(Collection<?> list) {
		out.put("list", new JSONArray(new ArrayList<Object>(list)));
	}

	/** Puts page q.i(param) (1-based) of all, size rows a page, as the list. */
	void page(List<?> all, String param, int size) {
		int from = Math.min(all.size(), (Math.max(1, i(param, 1)) - 1) * size);
		list(all.subList(from, Math.min(all.size(), from + size)));
	}

	void fail(String code) {
		raw = null;
		out.put("errorCode", code);
		out.put("errorInfo", code);
		out.put("list", new JSONArray());
	}

	/** Answers with these bytes instead of the envelope. */
	void raw(int status, String type, byte[] data) {
		this.status = status;
		this.rawType = type;
		this.raw = data;
	}

	void send() throws IOException {
		byte[] data = raw;
		String type = rawType;
		if (data == null) {
			data = JSON.toJSONString(out, SerializerFeature.WriteMapNullValue,
					SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
			type = "application/json;charset=UTF-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}
}
