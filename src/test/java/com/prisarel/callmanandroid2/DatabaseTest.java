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
	public void firstCommitCancelBatchMarksHistoryAndAddsACancelRow() throws Exception {
		DBAsyncClass.ExecuteAsync("insert into 콜백 (발생일시, 목적지, 결제결과, 결제금액, 카드결제요청금액, 결제카드) values (getdate(), '부산 해운대', '1', '15000', '15000', '(국민15000)')").get();
		String id = one("select max(전표번호) from 콜백");
		DBAsyncClass.ExecuteAsync("insert into 콜테이블 (발생일시, 목적지, 결제결과, 결제금액, 카드결제요청금액, 결제카드) values (getdate(), '부산 해운대', '1', '15000', '15000', '(국민15000)')").get();
		String callId = one("select max(전표번호) from 콜테이블");
		DBAsyncClass.ExecuteAsync("insert into KsnetVanPgCardHistory (sCallIdNoLink, nJobStatus, sAuthNo, sAuthDate) values ('" + callId + "', 1, 'A77', '" + ToolsClass.GetDateTimeStringNow().replaceAll("[^0-9]", "").substring(2, 14) + "')").get();
		// KsnetVanPgResultActivity's S13 check and S14 cancel batch, as the app builds them
		String since = " and sAuthDate >= substring(replace(replace(replace(convert(nvarchar(30),dateadd(day, (-2), getdate()),120), '-', ''), ':', ''), ' ', ''),3,12) ";
		assertEquals("", one("select top 1 nJobStatus from KsnetVanPgCardHistory with (nolock) where sAuthNo = 'A77' and nJobStatus = 2 and sCallIdNoLink = '" + callId + "'" + since));
		long n = (long) DBAsyncClass.ExecuteAsync("update KsnetVanPgCardHistory set nJobStatus = 2,sCancelDate='x' where sAuthNo = 'A77' and sCallIdNoLink = '" + callId + "'" + since + ";update 콜테이블 set 결제결과 = (case when (결제금액 + (-15000)) <= 0 then 0 else 1 end),결제금액 = 결제금액 + (-15000),결제카드 = 결제카드 + '(국민-15000)',최종변경비고='S(카드취소KsPg)',최종변경시간=getdate() where 전표번호 = 0" + callId + ";insert into 콜테이블 (발생일시, 목적지, 결과, 결제방식, 결제결과, 결제금액, 결제카드, 최종변경시간, 최종변경비고, 메모B) select GETDATE(), '[카드취소(국민-15000) 원콜발생=' + CONVERT(nvarchar(20), 발생일시, 120) + '] ' + 목적지, 4, '카드', 1, (-15000), '(국민-15000)', getdate(), 'SMART(이전일자카드취소)', '원전표번호=" + callId + "' from 콜백 with (nolock) where 전표번호 = 0" + id).get();
		assertEquals(3, n);
		assertEquals("2", one("select top 1 nJobStatus from KsnetVanPgCardHistory with (nolock) where sAuthNo = 'A77' and nJobStatus = 2 and sCallIdNoLink = '" + callId + "'" + since));
		assertEquals("0|0", one("select 결제결과 + '|' + 결제금액 from 콜테이블 where 전표번호 = " + callId));
		assertTrue(one("select 목적지 from 콜테이블 where 메모B = '원전표번호=" + callId + "'").matches("\\[카드취소\\(국민-15000\\) 원콜발생=\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\] 부산 해운대"));
	}

	@Test
	public void loginAnswersByPasswordAndPhoneAndLoadsTheDriver() throws Exception {
		GlobalClass.oApplicationContextStore = org.robolectric.RuntimeEnvironment.getApplication();
		GlobalClass.SharedPreferenceSet("CallServerPort", String.valueOf(db.getPort()));
		DBAsyncClass.ExecuteAsync("insert into 기사 (기사아이디, 암호, 기사명, 전화번호, 전화인증, 대리점명, 대리점코드) values ('kim', 'pw1', '김기사', '01012345678', 1, '중앙대리점', 'A01'), ('lee', 'pw2', '이기사', '', 0, '', '')").get();
		assertEquals("NG", GlobalClass.LoginAsync(null, "kim", "bad").get());
		assertEquals("NG", GlobalClass.LoginAsync(null, "nobody", "").get());
		assertEquals("OK", GlobalClass.LoginAsync(null, "lee", "pw2").get());
		assertEquals("TEL", GlobalClass.LoginAsync(null, "kim", "pw1").get());
		assertEquals("", GlobalClass.LoginWithIdPhonenumberAsync("kim", "pw1", "01099999999").get());
		assertEquals("kim", GlobalClass.LoginWithIdPhonenumberAsync("kim", "pw1", "01012345678").get());
		assertEquals("", GlobalClass.LoginWithPhonenumberAsync("").get());
		GlobalClass.sUserId = GlobalClass.LoginWithPhonenumberAsync("01012345678").get();
		assertTrue(GlobalClass.GetUserValueAsync(null).get());
		GlobalClass.LoginStatusSaveAsync(null).get();
		GlobalClass.sUserName2 = "";
		GlobalClass.LoginStatusLoad(null);
		assertEquals("김기사|중앙대리점|A01", GlobalClass.sUserName2 + "|" + GlobalClass.sUserGroup + "|" + GlobalClass.sUserGroupId2);
	}

	@Test
	public void pushRegistrationIsKeptWithTheDriverOnlyWhenTheServerTakesIt() throws Exception {
		android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
		DBAsyncClass.ExecuteAsync("insert into 기사 (기사아이디, 암호) values ('park', 'pw')").get();
		GlobalClass.sUserId = "nobody";
		assertFalse(GCMGlobalClass.RegisterToOurServer(c, "tok0").get());
		assertFalse(com.google.android.gcm.GCMRegistrar.isRegisteredOnServer(c));
		GlobalClass.sUserId = "park";
		assertTrue(GCMGlobalClass.RegisterToOurServer(c, "tok1").get());
		assertTrue(com.google.android.gcm.GCMRegistrar.isRegisteredOnServer(c));
		assertEquals("tok1", one("select 푸시토큰 from 기사 where 기사아이디 = 'park'"));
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
