package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the map address service behind NewAddrTrans (the portals can't be had here), on
 * loopback, over the addresses it is given (road address, lot-number address, latitude, longitude):
 * /addr?q= answers <roadaddress> and <jibunaddress> of the address the text names, /geocode?addr= its
 * <lat> and <lng>, /coord2addr?lat=&lng= the <newshortaddr> (road address without the province) of the
 * nearest address within about a kilometre. Nothing found answers "".
 */
public class AddressServer implements AutoCloseable
{
	private final HttpServer _oServer;
	private final List<String[]> _alAddresses;

	public AddressServer(int port, List<String[]> addresses) throws Exception
	{
		_alAddresses = addresses;
		_oServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		_oServer.createContext("/", ex -> {
			Map<String, String> q = new HashMap<>();
			String raw = ex.getRequestURI().getRawQuery();
			for (String kv : raw == null ? new String[0] : raw.split("&"))
			{
				String[] p = kv.split("=", 2);
				q.put(p[0], p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
			}
			String path = ex.getRequestURI().getPath();
			String answer = "";
			if (path.equals("/addr") || path.equals("/geocode"))
			{
				String[] a = find(q.getOrDefault(path.equals("/addr") ? "q" : "addr", ""));
				if (a != null) answer = path.equals("/addr") ? "<roadaddress>" + a[0] + "</roadaddress><jibunaddress>" + a[1] + "</jibunaddress>"
						: "<lat>" + a[2] + "</lat><lng>" + a[3] + "</lng>";
			}
			else if (path.equals("/coord2addr"))
			{
				String[] a = nearest(Double.parseDouble(q.getOrDefault("lat", "0")), Double.parseDouble(q.getOrDefault("lng", "0")));
				if (a != null) answer = "<newshortaddr>" + withoutProvince(a[0]) + "</newshortaddr>";
			}
			byte[] b = answer.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
			try (OutputStream o = ex.getResponseBody())
			{
				o.write(b);
			}
		});
		_oServer.start();
	}

	private static String withoutProvince(String address)
	{
		String[] w = address.split(" ", 2);
		return w.length == 2 ? w[1] : address;
	}

	// 검색어가 주소 (시/도 빼고) 를 담거나, 주소가 검색어를 담으면 그 주소
	String[] find(String text)
	{
		String t = text.trim();
		if (t.isEmpty()) return null;
		for (String[] a : _alAddresses)
			for (String form : new String[]{a[0], a[1]})
				if (t.contains(withoutProvince(form)) || form.contains(t)) return a;
		return null;
	}

	String[] nearest(double lat, double lng)
	{
		String[] best = null;
		double bestD = 0.01;
		for (String[] a : _alAddresses)
		{
			double d = Math.hypot(Double.parseDouble(a[2]) - lat, Double.parseDouble(a[3]) - lng);
			if (d < bestD)
			{
				bestD = d;
				best = a;
			}
		}
		return best;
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

	// -Daddresses=file: one address a line, road, lot number, latitude, longitude, separated by tabs
	public static void main(String[] args) throws Exception
	{
		List<String[]> list = new ArrayList<>();
		if (System.getProperty("addresses") != null)
			for (String line : Files.readAllLines(Paths.get(System.getProperty("addresses")), StandardCharsets.UTF_8))
				if (line.split("\t").length == 4) list.add(line.split("\t"));
		AddressServer s = new AddressServer(Integer.getInteger("port", 8080), list);
		System.out.println("map address stand-in on 127.0.0.1:" + s.getPort() + " with " + list.size() + " addresses");
	}
}
