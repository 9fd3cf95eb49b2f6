package com.prisarel.callmanandroid2;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import standin.DispatchDbServer;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	static DispatchDbServer db;

	@BeforeClass
	public static void start() throws Exception {
		db = new DispatchDbServer(0);
		DBAsyncClass.ConnectionPoolStartSync("127.0.0.1:" + db.getPort(), "callman", "gisa", "");
	}

	@AfterClass
	public static void stop() throws Exception {
		db.close();
	}

	private static String one(String sql) throws Exception {
		return DBAsyncClass.GetOneValueAsync(sql).get(15, TimeUnit.SECONDS);
	}

	@Test
	public void firstCommitPaymentBatchRunsAndReadsBack() throws Exception {
		long n = (long) DBAsyncClass.ExecuteAsync("insert into 콜테이블 (발생일시, 목적지, 결제결과, 결제금액, 카드결제요청금액) values (getdate(), '서울 중구', '3', '', '15000')").get();
		assertEquals(1, n);
		String id = one("select max(전표번호) from 콜테이블");
		// KsnetVanPgResultActivity's S3 reset, then its S4 completion batch, as the app builds them
		long r = (long) DBAsyncClass.ExecuteAsync("update 콜테이블 set 결제결과='',결제금액='' where 결제결과 >= '3' and 결제결과 <= '4' and 전표번호 = 0" + id).get();
		assertEquals(1, r);
		long paid = (long) DBAsyncClass.ExecuteAsync("update 콜테이블 set 결제금액 = (case when len(결제금액) <= 8 and isnumeric(결제금액) = 1 then 결제금액 else '0' end),카드결제요청금액 = (case when len(카드결제요청금액) <= 8 and isnumeric(카드결제요청금액) = 1 then 카드결제요청금액 else '0' end) where 전표번호 = 0" + id + " and (결제금액 > '0' or 카드결제요청금액 > '0');update 콜테이블 set 결제결과=1,결제금액=결제금액 + (15000),결제카드=결제카드 + '(" + ToolsClass._Sql("신한'카드") + "15000)',카드승인번호='1234',최종변경비고='S(카드완료Ksnet)',최종변경시간=getdate(),카드결제일시 = GETDATE() where 전표번호 = 0" + id).get();
		assertEquals(2, paid);
		assertEquals("1|15000|(신한'카드15000)", one("select 결제결과 + '|' + 결제금액 + '|' + 결제카드 from 콜테이블 where 전표번호 = " + id));
		assertEquals(ToolsClass.GetDateTimeStringNow().substring(0, 10), one("select convert(nvarchar(20), 발생일시, 120) from 콜테이블 with (nolock) where 전표번호 = 0" + id).substring(0, 10));
	}

	@Test
	public void failuresAndEmptyResultsAreTheCallersSignals() throws Exception {
		assertEquals("", one("select top 1 nJobStatus from KiccCardHistory with (nolock) where sAuthNo = 'none' and nJobStatus = 2"));
		assertEquals("", one("select nosuchcolumn from 콜테이블"));
		try {
			DBAsyncClass.ExecuteAsync("update nosuchtable set a = 1").get();
			fail();
		} catch (java.util.concurrent.ExecutionException expected) {
		}
		assertEquals(1, DBAsyncClass.DbValidateConnection());
	}
}
