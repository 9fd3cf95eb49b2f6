/*
 * Stand-in for the dispatch database (Microsoft SQL Server), which can't be had here.
 * It listens on loopback, speaks the part of TDS 7.1 that the jTDS driver uses (LOGIN7, SQL batches)
 * and runs each statement of a batch on an embedded H2 database in MSSQLServer mode, loaded with the
 * app's schema (src/main/resources/callman_schema.sql). T-SQL that H2 lacks is supplied: isnumeric()
 * as a function alias, convert(varchar(n), value, 120) rewritten to FORMATDATETIME cut to n characters,
 * and a column plus a number in brackets (결제금액 + (5000)) summed as SQL Server does, the column's
 * text converted to a number and '' counting as 0.
 * Run: mvn -q test-compile exec:java -Dexec.mainClass=standin.DispatchDbServer -Dexec.classpathScope=test -Dport=1433
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DispatchDbServer implements AutoCloseable
{
	private static final byte[] COLLATION = {0x12, 0x04, (byte) 0xD0, 0x00, 0x34}; // Korean_Wansung_CI_AS
	private final ServerSocket _oServer;
	private final String _sH2Url;
	private final Connection _oKeep;

	public DispatchDbServer(int port) throws Exception
	{
		_sH2Url = "jdbc:h2:mem:callman" + System.nanoTime() + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1";
		_oKeep = DriverManager.getConnection(_sH2Url);
		try (Statement st = _oKeep.createStatement(); InputStream in = DispatchDbServer.class.getResourceAsStream("/callman_schema.sql"))
		{
			st.execute("CREATE ALIAS ISNUMERIC FOR \"standin.DispatchDbServer.isNumeric\"");
			st.execute("CREATE ALIAS STANDIN_NUMBER FOR \"standin.DispatchDbServer.toNumber\"");
			for (String s : splitStatements(new String(in.readAllBytes(), StandardCharsets.UTF_8)))
				if (!s.isBlank()) st.execute(s);
		}
		_oServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::_Accept, "dispatch-db");
		t.setDaemon(true);
		t.start();
	}

	public int getPort()
	{
		return _oServer.getLocalPort();
	}

	/** A connection to the same database, for tests and the command-server stand-in. */
	public Connection connect() throws SQLException
	{
		return DriverManager.getConnection(_sH2Url);
	}

	@Override
	public void close() throws Exception
	{
		_oServer.close();
		_oKeep.close();
	}

	/**
	 * Text counts as numeric here only when Java's Double.parseDouble accepts it, unlike SQL
	 * Server's ISNUMERIC, which also gives 1 for currency text such as '$'.
	 */
	public static int isNumeric(String s)
	{
		if (s == null || s.trim().isEmpty()) return 0;
		try
		{
			Double.parseDouble(s.trim());
			return 1;
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/** SQL Server's conversion of text to a number in arithmetic: '' is 0. */
	public static java.math.BigDecimal toNumber(String s)
	{
		return s == null ? null : new java.math.BigDecimal(s.trim().isEmpty() ? "0" : s.trim());
	}

	/** -Dseed=file.sql: rows to start with, e.g. the first driver. */
	static void seed(DispatchDbServer s) throws Exception
	{
		if (System.getProperty("seed") == null) return;
		try (Connection c = s.connect(); Statement st = c.createStatement())
		{
			for (String q : splitStatements(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(System.getProperty("seed"))), StandardCharsets.UTF_8)))
				if (!q.isBlank()) st.execute(q);
		}
	}

	public static void main(String[] args) throws Exception
	{
		DispatchDbServer s = new DispatchDbServer(Integer.getInteger("port", 1433));
		seed(s);
		System.out.println("dispatch database stand-in on 127.0.0.1:" + s.getPort());
		Thread.currentThread().join();
	}

	private void _Accept()
	{
		while (!_oServer.isClosed())
		{
			try
			{
				Socket so = _oServer.accept();
				Thread t = new Thread(() -> _Serve(so), "dispatch-db-conn");
				t.setDaemon(true);
				t.start();
			}
			catch (IOException e)
			{
				return;
			}
		}
	}

	private void _Serve(Socket so)
	{
		try (so; Connection db = connect())
		{
			DataInputStream in = new DataInputStream(so.getInputStream());
			OutputStream out = so.getOutputStream();
			while (true)
			{
				int[] type = new int[1];
				byte[] msg = _ReadMessage(in, type);
				if (msg == null) return;
				Tokens t = new Tokens();
				// A login is acknowledged without checking user, password or database, and any
				// other message but a SQL batch or attention, such as an RPC call, gets an empty
				// DONE, where SQL Server would check the login and run the call.
				if (type[0] == 0x10) _LoginAck(t);
				else if (type[0] == 0x01) _Batch(db, sqlText(msg), t);
				else if (type[0] == 0x06) t.done(0x20, 0);
				else t.done(0, 0);
				_Send(out, t.toByteArray());
			}
		}
		catch (Exception ignored)
		{
		}
	}

	private static byte[] _ReadMessage(DataInputStream in, int[] type) throws IOException
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		while (true)
		{
			byte[] h = new byte[8];
			try
			{
				in.readFully(h);
			}
			catch (IOException e)
			{
				return null;
			}
			type[0] = h[0] & 0xFF;
			int len = ((h[2] & 0xFF) << 8) | (h[3] & 0xFF);
			byte[] body = new byte[len - 8];
			in.readFully(body);
			b.write(body);
			if ((h[1] & 0x01) != 0) return b.toByteArray();
		}
	}

	private static void _Send(OutputStream out, byte[] data) throws IOException
	{
		// Replies always go out in 4096-byte packets, whatever packet size the client asked for at
		// login, where SQL Server agrees a size and reports it.
		int max = 4096 - 8, off = 0, id = 1;
		do
		{
			int n = Math.min(max, data.length - off);
			boolean last = off + n >= data.length;
			out.write(new byte[]{0x04, (byte) (last ? 1 : 0), (byte) ((n + 8) >> 8), (byte) (n + 8), 0, 0, (byte) id++, 0});
			out.write(data, off, n);
			off += n;
		}
		while (off < data.length);
		out.flush();
	}

	/** The batch text: UTF-16LE, after the ALL_HEADERS block when the client sends one. */
	static String sqlText(byte[] msg)
	{
		int off = 0;
		if (msg.length >= 4 && msg[2] == 0 && msg[3] == 0)
			off = (msg[0] & 0xFF) | (msg[1] & 0xFF) << 8;
		return new String(msg, off, msg.length - off, StandardCharsets.UTF_16LE);
	}

	private static void _LoginAck(Tokens t)
	{
		String prog = "Microsoft SQL Server";
		t.b(0xE3).u16(3 + 5).b(7).b(5).raw(COLLATION).b(0);
		t.b(0xAD).u16(1 + 4 + 1 + prog.length() * 2 + 4).b(1).raw(new byte[]{7, 1, 0, 0}).bvarchar(prog).raw(new byte[]{8, 0, 0, 0});
		t.done(0, 0);
	}

	private void _Batch(Connection db, String sql, Tokens t)
	{
		if (sql.trim().toUpperCase().startsWith("SELECT @@MAX_PRECISION"))
		{
			t.b(0x81).u16(1).u16(0).u16(0).b(0x26).b(1).bvarchar("");
			t.b(0xD1).b(1).b(38);
			t.done(0x10, 1);
			return;
		}
		List<String> stmts = new ArrayList<>();
		// SET statements are dropped without running, so session options the client sets have no
		// effect here, unlike on SQL Server.
		for (String s : splitStatements(sql))
			if (!s.isBlank() && !s.trim().toUpperCase().startsWith("SET ")) stmts.add(s);
		if (stmts.isEmpty()) t.done(0, 0);
		for (int i = 0; i < stmts.size(); i++)
		{
			boolean more = i < stmts.size() - 1;
			try (Statement st = db.createStatement())
			{
				if (st.execute(rewrite(stmts.get(i))))
				{
					try (ResultSet rs = st.getResultSet())
					{
						t.done(0x10 | (more ? 1 : 0), _Rows(rs, t));
					}
				}
				else t.update(0x10 | (more ? 1 : 0), st.getUpdateCount());
			}
			catch (SQLException e)
			{
				// Every failure reaches the client as error 50000, class 16, with H2's message,
				// not the number and severity SQL Server would give.
				t.error(e.getMessage());
				t.done(0x02, 0);
				return;
			}
		}
	}

	private static int _Rows(ResultSet rs, Tokens t) throws SQLException
	{
		ResultSetMetaData md = rs.getMetaData();
		int n = md.getColumnCount();
		int[] kind = new int[n + 1];
		t.b(0x81).u16(n);
		for (int c = 1; c <= n; c++)
		{
			t.u16(0).u16(1);
			switch (md.getColumnType(c))
			{
				// Booleans, bits and the small integer types all go out as 4-byte int columns,
				// where SQL Server sends bit, tinyint and smallint in their own types.
				case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BOOLEAN: case Types.BIT:
					kind[c] = 4; t.b(0x26).b(4); break;
				case Types.BIGINT:
					kind[c] = 8; t.b(0x26).b(8); break;
				case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
					kind[c] = 'f'; t.b(0x6D).b(8); break;
				case Types.TIMESTAMP: case Types.DATE: case Types.TIMESTAMP_WITH_TIMEZONE:
					kind[c] = 'd'; t.b(0x6F).b(8); break;
				// Every other type, decimal and numeric among them, goes out as nvarchar text cut
				// to 4000 characters, where SQL Server would send each in its own type.
				default:
					kind[c] = 's'; t.b(0xE7).u16(8000).raw(COLLATION);
			}
			t.bvarchar(md.getColumnLabel(c));
		}
		int rows = 0;
		while (rs.next())
		{
			rows++;
			t.b(0xD1);
			for (int c = 1; c <= n; c++)
			{
				Object v = rs.getObject(c);
				if (v == null)
				{
					if (kind[c] == 's') t.u16(0xFFFF);
					else t.b(0);
					continue;
				}
				switch (kind[c])
				{
					case 4: t.b(4).i32(v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue()); break;
					case 8: t.b(8).i32((int) ((Number) v).longValue()).i32((int) (((Number) v).longValue() >> 32)); break;
					case 'f': long bits = Double.doubleToLongBits(((Number) v).doubleValue()); t.b(8).i32((int) bits).i32((int) (bits >> 32)); break;
					case 'd':
						Timestamp ts = rs.getTimestamp(c);
						java.time.LocalDateTime l = ts.toLocalDateTime();
						long days = java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.of(1900, 1, 1), l.toLocalDate());
						long ticks = Math.round(l.toLocalTime().toNanoOfDay() / 1e9 * 300);
						t.b(8).i32((int) days).i32((int) ticks);
						break;
					default:
						String s = rs.getString(c);
						if (s.length() > 4000) s = s.substring(0, 4000);
						byte[] u = s.getBytes(StandardCharsets.UTF_16LE);
						t.u16(u.length).raw(u);
				}
			}
		}
		return rows;
	}

	/** Splits a batch on ';' outside quotes. */
	static List<String> splitStatements(String sql)
	{
		List<String> l = new ArrayList<>();
		StringBuilder b = new StringBuilder();
		boolean q = false;
		for (char ch : sql.toCharArray())
		{
			if (ch == '\'') q = !q;
			if (ch == ';' && !q)
			{
				l.add(b.toString());
				b.setLength(0);
			}
			else b.append(ch);
		}
		l.add(b.toString());
		return l;
	}

	private static final Pattern PLUS_NUMBER = Pattern.compile("([\\p{L}_][\\p{L}\\p{N}_]*)(\\s*\\+\\s*\\(\\s*-?[0-9.]+\\s*\\))");
	private static final Pattern LENGTH = Pattern.compile("\\(\\s*(\\d+)\\s*\\)");

	/** convert(varchar(n), value, 120) → LEFT(FORMATDATETIME(value, 'yyyy-MM-dd HH:mm:ss'), n); column + (number) → STANDIN_NUMBER(column) + (number). */
	static String rewrite(String sql)
	{
		sql = PLUS_NUMBER.matcher(sql).replaceAll("STANDIN_NUMBER($1)$2");
		StringBuilder out = new StringBuilder();
		String low = sql.toLowerCase();
		int i = 0;
		while (true)
		{
			int k = low.indexOf("convert", i);
			int p = k < 0 ? -1 : low.indexOf('(', k);
			if (k < 0 || p < 0 || !low.substring(k + 7, p).isBlank())
			{
				if (k < 0) return out.append(sql.substring(i)).toString();
				out.append(sql, i, k + 7);
				i = k + 7;
				continue;
			}
			List<String> args = new ArrayList<>();
			int depth = 0, start = p + 1, j = p + 1;
			boolean q = false;
			for (; j < sql.length(); j++)
			{
				char ch = sql.charAt(j);
				if (ch == '\'') q = !q;
				if (q) continue;
				if (ch == '(') depth++;
				else if (ch == ')' && depth-- == 0) break;
				else if (ch == ',' && depth == 0)
				{
					args.add(sql.substring(start, j));
					start = j + 1;
				}
			}
			args.add(sql.substring(start, j));
			out.append(sql, i, k);
			Matcher n = LENGTH.matcher(args.get(0));
			if (args.size() == 3 && args.get(2).trim().equals("120"))
				out.append("LEFT(FORMATDATETIME(").append(rewrite(args.get(1))).append(", 'yyyy-MM-dd HH:mm:ss'), ").append(n.find() ? n.group(1) : "30").append(")");
			else
				out.append("CONVERT(").append(rewrite(String.join(",", args))).append(")");
			i = j + 1;
		}
	}

	/** A TDS token stream. */
	static class Tokens extends ByteArrayOutputStream
	{
		Tokens b(int v) { write(v); return this; }
		Tokens u16(int v) { write(v); write(v >> 8); return this; }
		Tokens i32(int v) { return u16(v).u16(v >> 16); }
		Tokens raw(byte[] v) { write(v, 0, v.length); return this; }
		Tokens bvarchar(String s) { return b(s.length()).raw(s.getBytes(StandardCharsets.UTF_16LE)); }
		Tokens usvarchar(String s) { return u16(s.length()).raw(s.getBytes(StandardCharsets.UTF_16LE)); }

		void done(int status, long count)
		{
			b(0xFD).u16(status).u16(0xC1).i32((int) count);
		}

		void update(int status, long count)
		{
			b(0xFD).u16(status).u16(0xC5).i32((int) count);
		}

		void error(String msg)
		{
			String srv = "standin";
			int len = 4 + 1 + 1 + 2 + msg.length() * 2 + 1 + srv.length() * 2 + 1 + 2;
			b(0xAA).u16(len).i32(50000).b(1).b(16).usvarchar(msg).bvarchar(srv).bvarchar("").u16(1);
		}
	}
}
