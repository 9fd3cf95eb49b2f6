/*
 * Runs SQL against SQL Server over jTDS, reusing open connections kept in a deque.
 * ConnectionPoolStartSync must set the URL and credentials first. Each public async method submits
 * its work to a new MyExecutor, and _Run takes a pooled connection or opens one. Afterwards the
 * connection goes back to the pool, unless the failure points to a broken connection or the
 * settings changed meanwhile. Parameterised calls go through _RunPrepared, which prepares its
 * statement on the connection _Run borrowed.
 */
package com.prisarel.callmanandroid2;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * The dispatch database (SQL Server) through the jTDS driver. Connections are kept open and reused;
 * each statement runs on MyExecutor.
 */
public class DBAsyncClass
{
	private static final int QUERYTIMEOUT = 15;
	private static final LinkedBlockingDeque<Connection> _oPool = new LinkedBlockingDeque<>();
	private static volatile String _sUrl = "";
	private static String _sUser = "", _sPw = "";

	public static synchronized void ConnectionPoolStartSync(String hostColonPort, String dbName, String user, String password)
	{
		String url = "jdbc:jtds:sqlserver://" + hostColonPort + "/" + dbName + ";prepareSQL=0;loginTimeout=10;socketTimeout=60";
		// Calling again with identical settings keeps the current pool. Any change closes every
		// pooled connection and tries to open one new connection.
		if (url.equals(_sUrl) && user.equals(_sUser) && password.equals(_sPw)) return;
		_sUrl = url;
		_sUser = user;
		_sPw = password;
		for (Connection c; (c = _oPool.poll()) != null; ) _Close(c);
		try
		{
			_oPool.offer(_Open());
		}
		catch (Exception ignored)
		{
			// 서버가 아직 안 뜬 경우 다음 쿼리에서 다시 연결한다
		}
	}

	// 연결이 살아 있으면 1, 아니면 0
	public static int DbValidateConnection()
	{
		try
		{
			return _Run(st -> {
				try (ResultSet rs = st.executeQuery("select 1"))
				{
					return rs.next() ? 1 : 0;
				}
			});
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	// 배치의 영향받은 행 수 합계 (Long), 실패하면 예외
	@SuppressWarnings("unchecked")
	public static <T> CompletableFuture<T> ExecuteAsync(String sql)
	{
		return (CompletableFuture<T>) CompletableFuture.supplyAsync(() -> {
			try
			{
				// A true result from execute or getMoreResults means a result set, which adds 0. A
				// false result with update count -1 means there are no more results. Example: a
				// batch of two updates touching 3 and 2 rows totals 5.
				return (Object) _Run(st -> {
					long total = 0;
					boolean isResult = st.execute(sql);
					while (true)
					{
						int n = isResult ? 0 : st.getUpdateCount();
						if (!isResult && n < 0) break;
						total += n;
						isResult = st.getMoreResults();
					}
					return total;
				});
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}, new MyExecutor());
	}

	// 첫 행 첫 칸을 문자열로, 행이 없거나 실패하면 ""
	public static CompletableFuture<String> GetOneValueAsync(String sql)
	{
		return CompletableFuture.supplyAsync(() -> {
			try
			{
				return _Run(st -> {
					try (ResultSet rs = st.executeQuery(sql))
					{
						String s = rs.next() ? rs.getString(1) : "";
						return s == null ? "" : s;
					}
				});
			}
			catch (Exception e)
			{
				return "";
			}
		}, new MyExecutor());
	}

	// 값은 파라미터로 넘긴다: 영향받은 행 수
	public static CompletableFuture<Long> ExecuteParamAsync(String sql, Object... params)
	{
		return CompletableFuture.supplyAsync(() -> {
			try
			{
				return _RunPrepared(sql, params, ps -> (long) ps.executeUpdate());
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}, new MyExecutor());
	}

	// 값은 파라미터로 넘긴다: 첫 행의 칸들을 문자열로, 행이 없으면 빈 배열, 실패하면 예외
	public static CompletableFuture<String[]> GetOneRowParamAsync(String sql, Object... params)
	{
		return GetRowsParamAsync(sql, params).thenApply(rows -> rows.isEmpty() ? new String[0] : rows.get(0));
	}

	// 값은 파라미터로 넘긴다: 모든 행, 칸은 문자열 (null 은 ""), 실패하면 예외
	public static CompletableFuture<List<String[]>> GetRowsParamAsync(String sql, Object... params)
	{
		return CompletableFuture.supplyAsync(() -> {
			try
			{
				return _RunPrepared(sql, params, ps -> {
					List<String[]> rows = new ArrayList<>();
					try (ResultSet rs = ps.executeQuery())
					{
						while (rs.next())
						{
							String[] row = new String[rs.getMetaData().getColumnCount()];
							for (int i = 0; i < row.length; i++)
								row[i] = rs.getString(i + 1) == null ? "" : rs.getString(i + 1);
							rows.add(row);
						}
					}
					return rows;
				});
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}, new MyExecutor());
	}

	private interface PreparedJob<R>
	{
		R run(PreparedStatement ps) throws Exception;
	}

	private static <R> R _RunPrepared(String sql, Object[] params, PreparedJob<R> job) throws Exception
	{
		return _Run(st -> {
			// The statement is prepared on the connection _Run borrowed and is closed before _Run
			// returns that connection.
			try (PreparedStatement ps = st.getConnection().prepareStatement(sql))
			{
				ps.setQueryTimeout(QUERYTIMEOUT);
				for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
				return job.run(ps);
			}
		});
	}

	private interface Job<R>
	{
		R run(Statement st) throws Exception;
	}

	private static <R> R _Run(Job<R> job) throws Exception
	{
		// The URL is read before borrowing so that _Return can tell whether the settings changed
		// while the job ran.
		String url = _sUrl;
		Connection c = _oPool.poll();
		if (c == null) c = _Open();
		try (Statement st = c.createStatement())
		{
			st.setQueryTimeout(QUERYTIMEOUT);
			R r = job.run(st);
			_Return(c, url);
			return r;
		}
		catch (Exception e)
		{
			// 연결이 끊긴 경우 버리고, SQL 오류면 다시 쓴다
			if (e instanceof java.sql.SQLException && !String.valueOf(((java.sql.SQLException) e).getSQLState()).startsWith("08")) _Return(c, url);
			else _Close(c);
			// Non-SQL exceptions also close the connection. A null SQLState becomes the text null
			// through String.valueOf, which does not start with 08, so that connection is kept.
			throw e;
		}
	}

	// 그동안 서버 설정이 바뀌었으면 이전 서버의 연결은 닫는다
	private static void _Return(Connection c, String url)
	{
		if (url.equals(_sUrl)) _oPool.offer(c);
		else _Close(c);
	}

	private static Connection _Open() throws Exception
	{
		// An empty URL means ConnectionPoolStartSync has not run yet.
		if (_sUrl.isEmpty()) throw new IllegalStateException("ConnectionPoolStartSync first");
		// Loads the jTDS driver class so DriverManager can resolve the jdbc:jtds URL.
		Class.forName("net.sourceforge.jtds.jdbc.Driver");
		return DriverManager.getConnection(_sUrl, _sUser, _sPw);
	}

	private static void _Close(Connection c)
	{
		try
		{
			c.close();
		}
		catch (Exception ignored)
		{
		}
	}
}
