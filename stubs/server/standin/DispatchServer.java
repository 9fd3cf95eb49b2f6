package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the dispatch server (text commands over TCP; can't be had here). One line in, one line
 * out, UTF-8, as GlobalClass.TcpSendRecvCallManAsync sends them. Each command reads and writes the
 * dispatch database of a DispatchDbServer: [CHKCHG], [GJNL], [GJ1], [SWAS], [SETPAYRESULT], [GETPAYINF],
 * [PUSH], the [AGC] charges, and the card server's <setrequest>, <getresult>, <viewhistory>. As the agency, it
 * applies each new destination change request (목적지변경요청) to its call; the result push (039*D<key>O) is
 * the push service's to deliver.
 */
public class DispatchServer implements AutoCloseable
{
	private final ServerSocket _oServer;
	private final DispatchDbServer _oDb;

	public DispatchServer(int port, DispatchDbServer db) throws Exception
	{
		_oDb = db;
		_oServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::_Accept, "dispatch-server");
		t.setDaemon(true);
		t.start();
		Thread agency = new Thread(this::_ApplyDestinationChanges, "dispatch-agency");
		agency.setDaemon(true);
		agency.start();
	}

	// 대리점: 새 목적지 변경 요청마다 그 콜의 목적지 주소를 요청한 주소 (도로명 R 또는 지번) 로 바꾼다.
	// 앞의 (G) 와 주소 뒤 ( 메모, ☎ 전화, / 지연분 은 그대로 둔다
	private void _ApplyDestinationChanges()
	{
		Set<String> done = new HashSet<>();
		while (!_oServer.isClosed())
		{
			try
			{
				for (String[] r : _Rows("select r.요청키, r.전표번호, r.요청내용, c.목적지 from 목적지변경요청 r join 콜테이블 c on c.전표번호 = r.전표번호"))
					if (done.add(r[0]))
					{
						String address = _Tag(r[2], _Tag(r[2], "addrtype").equals("R") ? "roadaddress" : "jibunaddress");
						_Update("update 콜테이블 set 목적지 = ?, 최종변경시간 = getdate() where 전표번호 = ?",
								r[3].replaceFirst("(?s)^(\\(G\\))?[^(/☎]*?(\\s*[(/☎].*)?$", "$1" + Matcher.quoteReplacement(address) + "$2"), Long.parseLong(r[1]));
					}
			}
			catch (Exception ignored)
			{
			}
			try
			{
				Thread.sleep(200);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	public int getPort()
	{
		return _oServer.getLocalPort();
	}

	@Override
	public void close() throws Exception
	{
		_oServer.close();
	}

	private void _Accept()
	{
		while (!_oServer.isClosed())
		{
			try (Socket so = _oServer.accept())
			{
				String line = new BufferedReader(new InputStreamReader(so.getInputStream(), StandardCharsets.UTF_8)).readLine();
				String reply;
				try
				{
					reply = line == null ? "FAIL" : answer(line.replace("\r", "\n"));
				}
				catch (Exception e)
				{
					reply = "FAIL " + e.getMessage();
				}
				Writer w = new OutputStreamWriter(so.getOutputStream(), StandardCharsets.UTF_8);
				w.write(reply.replace("\n", "\r") + "\n");
				w.flush();
			}
			catch (Exception ignored)
			{
			}
		}
	}

	String answer(String cmd) throws Exception
	{
		if (cmd.startsWith("<")) return _CardServer(cmd);
		Matcher m = Pattern.compile("^\\[([A-Z0-9]+)\\](.*)$", Pattern.DOTALL).matcher(cmd);
		if (!m.matches()) return "FAIL unknown";
		String[] a = m.group(2).split("/", -1);
		switch (m.group(1))
		{
			case "CHKCHG":
				return "[OK]" + String.join(".", _Row("select count(*), isnull(max(전표번호), 0), isnull(cast(max(최종변경시간) as varchar(30)), '') from 콜테이블"));
			case "GJNL":
			{
				// /jobMode/oldFirst/agency/minutes: 그 대리점의 그 상태 콜, 전표번호_결과확인요청
				StringBuilder sb = new StringBuilder("[OK]");
				String in = a[1].equals("2") ? "(2, 3)" : "(" + Integer.parseInt(a[1]) + ")";
				for (String[] r : _Rows("select 전표번호, 결과, 확인요청 from 콜테이블 where 결과 in " + in + " and 대리점명 = ? order by 전표번호 " + (a[2].equals("1") ? "asc" : "desc"), a[3]))
					sb.append(sb.length() > 4 ? "/" : "").append(r[0]).append("_").append(r[1]).append(r[2].isEmpty() ? "0" : r[2].substring(0, 1));
				return sb.toString();
			}
			case "GJ1":
			{
				String[] r = _Row("select datediff(minute, 발생일시, getdate()), 콜업체명, 목적지, 대리점명, 확인요청, 결제방식, 배정담당, 결과 from 콜테이블 where 전표번호 = ?", Long.parseLong(a[0]));
				if (r != null) r[2] = r[2].replace("/", "|"); // 목적지의 "/" 는 "|" 로 보낸다
				return r == null ? "FAIL none" : "[OK]" + String.join("/", r);
			}
			case "SWAS":
				return _Update("update 기사알림 set 확인 = 1 where 알림번호 = ? and 기사명 = ? and 대리점명 = ?", Long.parseLong(a[2]), a[0], a[1]) > 0 ? "[OK]" : "FAIL none";
			case "SETPAYRESULT":
				return _Update("update 콜테이블 set 결제결과 = ?, 최종변경시간 = getdate() where 전표번호 = ?", a[3], Long.parseLong(a[0])) > 0 ? "[OK]" : "FAIL none";
			case "GETPAYINF":
			{
				String[] r = _Row("select s.카드단말기, s.카드단말기암호, s.사업자번호, c.카드결제요청금액, c.결제결과, s.기본VAN from 콜테이블 c join 상점 s on s.상점명 = c.콜업체명 and s.대리점명 = c.대리점명 where c.전표번호 = ?", Long.parseLong(a[0]));
				return r == null ? "FAIL none" : "[OK]" + String.join("/", r);
			}
			case "PUSH":
				return "[OK]";
			case "AGC":
				return _Charge(a);
			default:
				return "FAIL unknown";
		}
	}

	// [AGC]GSLCHARGE/agency/0/1, STORECHARGE/agency/store/amount/log/user, WORKERCHARGE/agency/worker/amount/log/user,
	// STOREWORKERCHARGE/storeAgency/store/amount/log/user/CHK/workerAgency/worker/amount/log/user
	private String _Charge(String[] a) throws Exception
	{
		switch (a[0])
		{
			case "GSLCHARGE":
			{
				List<String> list = new ArrayList<>();
				for (String[] r : _Rows("select 상점명, 충전금 from 상점 where 대리점명 = ? order by 상점명", a[1]))
					list.add(r[0].replace(",", "``") + " : " + r[1]);
				return "[OK]" + String.join(",", list);
			}
			case "STORECHARGE":
				return _Update("update 상점 set 충전금 = 충전금 + ? where 대리점명 = ? and 상점명 = ?", Long.parseLong(a[3]), a[1], a[2].replace("|", "/")) > 0 ? "[OK]" : "FAIL none";
			case "WORKERCHARGE":
				try (Connection c = _oDb.connect())
				{
					return _WorkerCharge(c, a, 1, false) > 0 ? "[OK]" : "FAIL none";
				}
			case "STOREWORKERCHARGE":
				try (Connection c = _oDb.connect())
				{
					c.setAutoCommit(false);
					if (_WorkerCharge(c, a, 7, true) == 0
							|| _Update(c, "update 상점 set 충전금 = 충전금 + ? where 대리점명 = ? and 상점명 = ?", Long.parseLong(a[3]), a[1], a[2].replace("|", "/")) == 0)
					{
						c.rollback();
						return "FAIL 잔액부족";
					}
					c.commit();
					return "[OK]";
				}
			default:
				return "FAIL unknown";
		}
	}

	// 기사 포인트를 바꾸고 기사포인트내역에 남긴다: a[i..] 는 대리점/기사/금액/내용/처리자; bNoMinus 면 0 아래로 가지 않는다
	private static int _WorkerCharge(Connection c, String[] a, int i, boolean bNoMinus) throws Exception
	{
		long money = Long.parseLong(a[i + 2]);
		int n = _Update(c, "update 기사 set 포인트 = 포인트 + ? where 대리점명 = ? and 기사명 = ? and (? = 0 or 포인트 + ? >= 0)", money, a[i], a[i + 1], bNoMinus ? 1 : 0, money);
		if (n > 0) _Update(c, "insert into 기사포인트내역 (대리점명, 기사명, 금액, 내용, 처리자) values (?, ?, ?, ?, ?)", a[i], a[i + 1], money, a[i + 3].replace("|", "/"), a[i + 4]);
		return n;
	}

	// 카드 서버: 결제 요청을 남기고, 결과를 묻고, 내역 보기 요청을 받는다
	private String _CardServer(String xml) throws Exception
	{
		if (xml.startsWith("<getresult>"))
		{
			String[] r = _Row("select top 1 상태 from 카드요청 where 기사아이디 = ? and 단말기 = ? order by 요청번호 desc", _Tag(xml, "workerid"), _Tag(xml, "catid"));
			return r == null ? "none" : r[0];
		}
		if (xml.startsWith("<setrequest>") || xml.startsWith("<viewhistory>"))
		{
			_Update("insert into 카드요청 (기사아이디, 기기, 단말기, 상점명, 사업자번호, 금액, 전표번호, 상태) values (?, ?, ?, ?, ?, ?, ?, 'processing')",
					_Tag(xml, "workerid"), _Tag(xml, "deviceid"), _Tag(xml, "catid"), _Tag(xml, "storename"), _Tag(xml, "storebno"), _Tag(xml, "ordermoney"), _Tag(xml, "callid"));
			return "OK";
		}
		return "FAIL unknown";
	}

	private static String _Tag(String xml, String tag)
	{
		int i = xml.indexOf("<" + tag + ">"), j = xml.indexOf("</" + tag + ">");
		return i < 0 || j < i ? "" : xml.substring(i + tag.length() + 2, j);
	}

	private List<String[]> _Rows(String sql, Object... params) throws Exception
	{
		try (Connection c = _oDb.connect(); PreparedStatement ps = c.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
			List<String[]> rows = new ArrayList<>();
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					String[] r = new String[rs.getMetaData().getColumnCount()];
					for (int i = 0; i < r.length; i++) r[i] = rs.getString(i + 1) == null ? "" : rs.getString(i + 1);
					rows.add(r);
				}
			}
			return rows;
		}
	}

	private String[] _Row(String sql, Object... params) throws Exception
	{
		List<String[]> rows = _Rows(sql, params);
		return rows.isEmpty() ? null : rows.get(0);
	}

	private int _Update(String sql, Object... params) throws Exception
	{
		try (Connection c = _oDb.connect())
		{
			return _Update(c, sql, params);
		}
	}

	private static int _Update(Connection c, String sql, Object... params) throws Exception
	{
		try (PreparedStatement ps = c.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
			return ps.executeUpdate();
		}
	}

	public static void main(String[] args) throws Exception
	{
		DispatchDbServer db = new DispatchDbServer(Integer.getInteger("dbPort", 1433));
		DispatchDbServer.seed(db);
		DispatchServer s = new DispatchServer(Integer.getInteger("port", 15000), db);
		System.out.println("dispatch database stand-in on 127.0.0.1:" + db.getPort() + ", dispatch server stand-in on 127.0.0.1:" + s.getPort());
		Thread.currentThread().join();
	}
}
