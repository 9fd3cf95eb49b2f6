/*
 * Any non-empty name passes here with any 13-digit number whose last digit fits the check-digit
 * formula, unlike a real-name service, which matches the name against the number.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the real-name check service, on loopback: GET /namecheck?jumin=&name= answers
 * {"result":"ok"} when the name is given and the 13-digit number passes the registration number's
 * check digit, otherwise {"result":"fail","message":...}.
 */
public class NameCheckServer implements AutoCloseable
{
	private final HttpServer _oServer;

	public NameCheckServer(int port) throws Exception
	{
		_oServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		_oServer.createContext("/namecheck", ex -> {
			Map<String, String> q = new HashMap<>();
			String raw = ex.getRequestURI().getRawQuery();
			for (String kv : raw == null ? new String[0] : raw.split("&"))
			{
				String[] p = kv.split("=", 2);
				q.put(p[0], p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
			}
			String answer = check(q.getOrDefault("jumin", ""), q.getOrDefault("name", ""));
			byte[] b = answer.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream o = ex.getResponseBody())
			{
				o.write(b);
			}
		});
		_oServer.start();
	}

	static String check(String jumin, String name)
	{
		if (name.isEmpty()) return "{\"result\":\"fail\",\"message\":\"이름이 없습니다\"}";
		if (!jumin.matches("\\d{13}")) return "{\"result\":\"fail\",\"message\":\"주민번호는 13자리입니다\"}";
		int[] w = {2, 3, 4, 5, 6, 7, 8, 9, 2, 3, 4, 5};
		int sum = 0;
		for (int i = 0; i < 12; i++) sum += (jumin.charAt(i) - '0') * w[i];
		if ((11 - sum % 11) % 10 != jumin.charAt(12) - '0') return "{\"result\":\"fail\",\"message\":\"주민번호와 이름이 일치하지 않습니다\"}";
		return "{\"result\":\"ok\",\"message\":\"\"}";
	}

	public int getPort()
	{
		return _oServer.getAddress().getPort();
	}

	@Override
	public void close()
	{
		_oServer.stop(0);
	}

	public static void main(String[] args) throws Exception
	{
		new NameCheckServer(Integer.getInteger("port", 8090));
		System.out.println("name check stand-in on 127.0.0.1:" + Integer.getInteger("port", 8090));
	}
}
