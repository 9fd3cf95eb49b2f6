/*
 * Builds fixed-width request messages for an external payment app, launches that app with the
 * message as an Intent extra, and parses the byte messages that come back. A caller gets the
 * singleton and calls startRequestPayment with an Activity and a filled PaymentInfoBean. That
 * method validates the bean in checkPaymentInfoBean, which may also rewrite tax, total and van id.
 * It then picks the target package and class from vanType and classType, encodes the bean through
 * makeExcParam, fmt and makeRequestData, starts the target and finishes the calling Activity.
 * Results are read with getPaymentReturnData and parseReturnPayment, and startReturnPayment
 * forwards a byte array to another installed app. The last context and bean are kept in instance
 * fields that these calls share.
 */
package com.dranerio.call.api;

import java.util.List;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dranerio.call.bean.PaymentInfoBean;
import com.dranerio.call.bean.ReturnDataBean;

public class McPaymentAPI {
	
	/**
	 * 결제요청, 결제결과 파라미터 명칭
	 */
	public static final String REQUEST_PARAM_NAME = "param";
	/**
	 * Same key as REQUEST_PARAM_NAME, so outgoing requests and incoming results both carry their
	 * bytes under one extra name.
	 */
	public static final String RETURN_PARAM_NAME = "param";
	
	/**
	 * 요청시 전문 체크 성공/실패 리턴값
	 */
	private final int CHECK_PAYMENT_OK = 100;
	/**
	 * Validation codes 1 to 19 come from checkPaymentInfoBean and are passed straight back by
	 * startRequestPayment; each names the first bean field that failed. CHECK_PAYMENT_OK (100) is
	 * only used internally and is never returned by startRequestPayment.
	 */
	private final int CHECK_PAYMENTCODE_FAIL = 1;
	private final int CHECK_BUSSNO_FAIL = 2;
	private final int CHECK_PACKAGE_FAIL = 3;
	private final int CHECK_CLASS_FAIL = 4;
	private final int CHECK_PRINTYN_FAIL = 5;
	private final int CHECK_AMOUNT_FAIL = 6;
	private final int CHECK_TAX_FAIL = 7;
	private final int CHECK_SVC_FAIL = 8;
	private final int CHECK_INST_FAIL = 9;
	private final int CHECK_MEMO1_FAIL = 10;
	private final int CHECK_MEMO2_FAIL = 11;
	private final int CHECK_ADDPRINTLEN_FAIL = 12;
	private final int CHECK_APPROVALDATE_FAIL = 13;
	private final int CHECK_APPROVALNO_FAIL = 14;
	private final int CHECK_CASHTYPE_FAIL = 15;
	private final int CHECK_CASHINFO_FAIL = 16;
	private final int CHECK_CANCELREASON_FAIL = 17;
	private final int CHECK_TRADENO_FAIL = 18;
	private final int CHECK_TRADETYPE_FAIL = 19;
	
	
	/**
	 * 결제 요청 성공 여부
	 */
	private final int REQUEST_OK = 0;
	/**
	 * Request outcomes returned by startRequestPayment and startReturnPayment: 0 when the target
	 * activity was started, negative values for a bad payload, a null context, a null bean or a
	 * target package that is not installed.
	 */
	private final int REQUEST_CODE_FAIL = -1;
	private final int REQUEST_CONTEXT_NULL = -2;
	private final int REQUEST_BEAN_NULL = -3;
	private final int REQUEST_NOT_INSTALL = -4;
	
	
	/**
	 * PRINT 정렬
	 */
	private final int ALIGN_LEFT = 0;
	/**
	 * fmt only tests for ALIGN_LEFT, so any other align value, including the literal 1 used by
	 * callers, right-aligns.
	 */
	private final int ALIGN_RIGHT = 1;
	

	/**
	 * Overwritten by every startRequestPayment or startReturnPayment call and used afterwards by
	 * getPackageList and startActivity, so it holds the last Activity passed in as long as the
	 * singleton lives.
	 */
	private Context mContext = null;
	/**
	 * Set by startRequestPayment before validation; checkPaymentInfoBean reads and may modify this
	 * same object before it is encoded.
	 */
	private PaymentInfoBean mPaymentInfoBean = null;
	
	
	/**
	 * VAN_TYPE
	 */
	private final String VAN_KCP = "KCP";
	private final String VAN_KICC = "KICC";
	private final String VAN_KSNET = "KSNET";
	
	/**
	 * 매장클래스 결제클래스 구분명
	 */
	private final int CLASS_NORMAL = 0;
	/**
	 * classType selects the target class, whether isBisNum runs the checksum, and whether P01, T01
	 * and T02 messages append van id and vsno.
	 */
	private final int CLASS_DELIVERY = 1;

	/**
	 * 간편결제 VAN SELECT SETTING
	 */
	public final String VANID_SELECT = "";
	/**
	 * Van ids are three characters; a value is copied into the bean or written to the message only
	 * when it has exactly three characters.
	 */
	public final String VANID_KCP = "V12";
	public final String VANID_KSNET = "V01";
	public final String VANID_KICC = "V02";
	
	/**
	 * 간편결제 VAN SELECT INITIAL
	 */
	private String vanType = VAN_KCP;
	/**
	 * Final, so checkPaymentInfoBean always overwrites the bean's van id with this three-character
	 * value before encoding.
	 */
	private final String selectVanId = VANID_KCP;
	/**
	 * Starts as CLASS_DELIVERY, which means getClassName returns a delivery class and isBisNum
	 * only checks the digit count.
	 */
	private int classType = CLASS_DELIVERY;
	
	/**
	 * 요청 REQUEST TYPE
	 */
	private final String REQUEST_ID = "RD01";
	
	/**
	 * Built once during construction from vanType's value at that moment; vanType is declared
	 * earlier, so it is already set. Later changes to vanType are not reflected here.
	 */
	private String strVer = "1.0.1_201702101("+vanType+")";
	
	/**
	 * Lazily created by getInstance; because it is shared, mContext and mPaymentInfoBean persist
	 * between calls from different screens.
	 */
	private static McPaymentAPI paymentAPI;

	/**
	 * 간편결제 모듈 KCP
	 */
	private final String PACKAGE_KCP = "com.dranerio.icpayon";
	private final String CLASS_NORMAL_KCP = "com.dranerio.icpayon.call.CallDraneRioOn";
	private final String CLASS_DELIVERY_KCP = "com.dranerio.icpayon.call.CallDeliveryPay";
	
	/**
	 * 간편결제 모듈 KICC
	 */
	private final String PACKAGE_KICC = "com.dranerio.kicc.icpayon";
	private final String CLASS_NORMAL_KICC = "com.dranerio.kicc.icpayon.call.CallDraneRioOn";
	private final String CLASS_DELIVERY_KICC = "com.dranerio.kicc.icpayon.call.CallDeliveryPay";
	
	/**
	 * 간편결제 모듈 KSNET
	 */
	private final String PACKAGE_KSNET = "com.dranerio.ksnet.icpayon";
	private final String CLASS_NORMAL_KSNET = "com.dranerio.ksnet.icpayon.call.CallDraneRioOn";
	private final String CLASS_DELIVERY_KSNET = "com.dranerio.ksnet.icpayon.call.CallDeliveryPay";
	
	
	/**
	 * 싱글톤
	 */
	public static McPaymentAPI getInstance() {
		
		// Fast path skips locking once the instance exists.
		if(paymentAPI == null) {
			
			synchronized(McPaymentAPI.class) {
				
				// Re-checked inside the lock so a thread that passed the first test while another
				// was creating the instance does not build a second one.
				if(paymentAPI == null) {
					paymentAPI = new McPaymentAPI();
				}
			}
		}
		
		return paymentAPI;
	}
	
	
	/**
	 * 설치되어있는 간편결제 Package Check
	 * @return boolean
	 */
	private boolean getPackageList(String getPackage) {
		
		boolean returnValue = false;
		
		// Needs mContext, so it can only run after a start method has stored a non-null context.
		final PackageManager pm = mContext.getPackageManager();
		// Scans every installed application; the loop stops at the first exact package-name match
		// and returns false when none matches.
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);		
		for(ApplicationInfo packageInfo : packages) {
			if (packageInfo.packageName.equals(getPackage)) {
				
				returnValue = true;
				
				break;
			}
		}
		
		return returnValue;
	}
	
	
	/**
	 * McpaymentAPI 결제요청
	 * @param context, PaymentInfoBean
	 */
	public int startRequestPayment(Context context, PaymentInfoBean paymentBean) {
		
		int code;
		
		// The null checks run before any state changes, so a rejected call leaves the previous
		// mContext and bean in place only for the null argument that was checked.
		if(context == null) {
			
			return REQUEST_CONTEXT_NULL;
		}
		else {
			
			mContext = context;
		}
		
		if(paymentBean == null) {
			
			return REQUEST_BEAN_NULL;
		}
		else {
			
			mPaymentInfoBean = paymentBean;
		}

		// Validation must come before makeExcParam because it can fill in tax, total and van id
		// that the encoder then writes.
		code =  checkPaymentInfoBean();
		
		if(code == CHECK_PAYMENT_OK) {
			
			// getPackageName and getClassName are derived from vanType and classType; with the
			// defaults they give the VAN_KCP delivery target.
			if(getPackageList(getPackageName())) {

				/**
				 * 패키지 연결
				 */			
				ComponentName comp = new ComponentName(getPackageName(), getClassName());
				
				Intent intent = new Intent();
				intent.setComponent(comp);
				
				/**
				 * putExtra
				 */
				byte[] bytebuffer = makeExcParam(mPaymentInfoBean);
				// makeExcParam returns null for a code it has no layout for, for example "X99",
				// which passes validation because only its length is checked.
				if (bytebuffer == null) {
					return REQUEST_CODE_FAIL;
				}
				intent.putExtra(REQUEST_PARAM_NAME, bytebuffer);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// The caller's context is cast to Activity and finished right after launch, so
				// passing a non-Activity context throws ClassCastException after the target has
				// already been started.
				mContext.startActivity(intent);
				
				((Activity)mContext).finish();
				
				return REQUEST_OK;
			}
			else {
				
				return REQUEST_NOT_INSTALL;
			}
		}

		// Reached only when validation failed, so the result is one of the CHECK codes 1 to 19.
		return code;
	}
	
	
	/**
	 * 선택한 signpad에 따른 PackageName 리턴
	 * @return String PackageName
	 */
	private String getPackageName() {
		
		// Falls back to an empty string when vanType matches none of the three VAN constants.
		String returnPackage = "";
		
		if(vanType.equals(VAN_KCP)) {
			returnPackage = PACKAGE_KCP;
		}
		else if(vanType.equals(VAN_KICC)) {
			returnPackage = PACKAGE_KICC;
		}
		else if(vanType.equals(VAN_KSNET)) {
			returnPackage = PACKAGE_KSNET;
		}
		
		return returnPackage;
	}
	
	
	/**
	 * 선택한 signpad에 따른 ClassName 리턴
	 * @return String ClassName
	 */
	private String getClassName() {
		
		// Two-level choice: vanType picks the VAN and classType picks the normal or delivery
		// class; any unmatched combination yields an empty string.
		String returnClass = "";

		if(vanType.equals(VAN_KCP)) {

			if(classType == CLASS_NORMAL) {
				returnClass = CLASS_NORMAL_KCP;
			}
			else if(classType == CLASS_DELIVERY) {
				returnClass = CLASS_DELIVERY_KCP;
			}
		}
		else if(vanType.equals(VAN_KICC)) {

			if(classType == CLASS_NORMAL) {
				returnClass = CLASS_NORMAL_KICC;
			}
			else if(classType == CLASS_DELIVERY) {
				returnClass = CLASS_DELIVERY_KICC;
			}
		}
		else if(vanType.equals(VAN_KSNET)) {

			if(classType == CLASS_NORMAL) {
				returnClass = CLASS_NORMAL_KSNET;
			}
			else if(classType == CLASS_DELIVERY) {
				returnClass = CLASS_DELIVERY_KSNET;
			}
		}
		
		return returnClass;
	}
	
	
	
	/**
	 * PaymentInfoBean 정보 유효성 체크
	 * @return int 체크 결과 코드
	 */
	private int checkPaymentInfoBean() {
				
		// Snapshot of selectVanId used at the end to force the bean's van id.
		String vanidSelect = selectVanId;
		
		// The code must be exactly three characters; later checks rely on this when taking its
		// first character.
		if(mPaymentInfoBean.getPaymentCode() == null || mPaymentInfoBean.getPaymentCode().length() != 3) {
			
			return CHECK_PAYMENTCODE_FAIL;
		}
		
		// Null is rejected here because isBisNum calls replaceAll on its argument.
		if(mPaymentInfoBean.getPaymentBussNo() == null || !isBisNum(mPaymentInfoBean.getPaymentBussNo())) {
						
			return CHECK_BUSSNO_FAIL;
		}

		// Package and class names are limited to 50 because makeExcParam writes each into a
		// 50-byte field.
		if(mPaymentInfoBean.getPackageName() == null || mPaymentInfoBean.getPackageName().length() == 0 || mPaymentInfoBean.getPackageName().length() > 50) {
			return CHECK_PACKAGE_FAIL;
		}

		if(mPaymentInfoBean.getClassName() == null || mPaymentInfoBean.getClassName().length() == 0 || mPaymentInfoBean.getClassName().length() > 50) {
			return CHECK_CLASS_FAIL;
		}
		
		/**
		 * 결제요청
		 */
		if(mPaymentInfoBean.getPaymentCode().substring(0, 1).equals("L")) {

			// Only the first letter "L" selects payment validation; every other code goes to the
			// else branch.
			if(mPaymentInfoBean.getPaymentReceiptYn() > 1 || mPaymentInfoBean.getPaymentReceiptYn() < 0) {
				
				return CHECK_PRINTYN_FAIL;
			}
			
			// Total price must be strictly positive, so 0 and negatives are rejected alike.
			if(mPaymentInfoBean.getPaymentTotalPrice() == 0 || mPaymentInfoBean.getPaymentTotalPrice() < 0) {
				
				return CHECK_AMOUNT_FAIL;
			}

			if(mPaymentInfoBean.getPaymentTax() < 0) {
				return CHECK_TAX_FAIL;
			}

			if(mPaymentInfoBean.getPaymentSvc() < 0) {
				return CHECK_SVC_FAIL;
			}
			
			// A zero tax is derived from the total: svc is removed, tax is 10/110 of the rest with
			// integer division, and svc is added back, so the total ends up unchanged. Example:
			// total 12000 and svc 1000 give 11000, tax 110000/110 = 1000, total 12000.
			if(mPaymentInfoBean.getPaymentTax() == 0) {
				
				long totalprice = mPaymentInfoBean.getPaymentTotalPrice() - mPaymentInfoBean.getPaymentSvc();
				long tax = (10 * totalprice) / 110;
				totalprice = totalprice + mPaymentInfoBean.getPaymentSvc();
				
				mPaymentInfoBean.setPaymentTax((int)tax);
				mPaymentInfoBean.setPaymentTotalPrice((int)totalprice);
			}
			
			// Installment months 0 to 10 are checked only for the card codes L01, L02, L21 and
			// L22.
			if(mPaymentInfoBean.getPaymentCode().equals("L01") || mPaymentInfoBean.getPaymentCode().equals("L02") || mPaymentInfoBean.getPaymentCode().equals("L21") || mPaymentInfoBean.getPaymentCode().equals("L22")) {
				
				if(mPaymentInfoBean.getPaymentInst() < 0 || mPaymentInfoBean.getPaymentInst() > 10) {
					
					return CHECK_INST_FAIL;
				}
			}
			
			// L04 and L25 carry no memo fields, so memos are checked for every other payment code.
			if(!mPaymentInfoBean.getPaymentCode().equals("L04") && !mPaymentInfoBean.getPaymentCode().equals("L25")) {
				
				if(mPaymentInfoBean.getPaymentMemo1() == null || mPaymentInfoBean.getPaymentMemo1().length() > 10) {
					
					return CHECK_MEMO1_FAIL;
				}
				
				if(mPaymentInfoBean.getPaymentMemo2() == null || mPaymentInfoBean.getPaymentMemo2().length() > 10) {
					
					return CHECK_MEMO2_FAIL;
				}
			}
			

			// Print data must be non-null and at most 800 bytes, which keeps makeAddPrintData's
			// three-digit length prefix valid.
			if(mPaymentInfoBean.getPaymentPrintData() == null || mPaymentInfoBean.getPaymentPrintData().getBytes().length > 800) {

				return CHECK_ADDPRINTLEN_FAIL;
			}

			// Cancel codes need the original approval: a date of at least 8 characters and a
			// number of 1 to 12 characters.
			if(mPaymentInfoBean.getPaymentCode().equals("L02") || mPaymentInfoBean.getPaymentCode().equals("L05") || mPaymentInfoBean.getPaymentCode().equals("L22") || mPaymentInfoBean.getPaymentCode().equals("L24")) {
				
				if(mPaymentInfoBean.getVoidApprovalDate() == null || mPaymentInfoBean.getVoidApprovalDate().length() < 8) {
					
					return CHECK_APPROVALDATE_FAIL;
				}
				
				if(mPaymentInfoBean.getVoidApprovalNo() == null || mPaymentInfoBean.getVoidApprovalNo().length() == 0 || mPaymentInfoBean.getVoidApprovalNo().length() > 12) {
					
					return CHECK_APPROVALNO_FAIL;
				}
			}

			// Cash codes need a cash trade type of 0 or 1 and cash info of at most 20 characters.
			if(mPaymentInfoBean.getPaymentCode().equals("L03") || mPaymentInfoBean.getPaymentCode().equals("L05") || mPaymentInfoBean.getPaymentCode().equals("L23") || mPaymentInfoBean.getPaymentCode().equals("L24")) {
				
				if(mPaymentInfoBean.getCashTradeType() < 0 || mPaymentInfoBean.getCashTradeType() > 1) {
					
					return CHECK_CASHTYPE_FAIL;
				}
				
				if(mPaymentInfoBean.getCashTradeInfo() == null || mPaymentInfoBean.getCashTradeInfo().length() > 20) {
					
					return CHECK_CASHINFO_FAIL;
				}
			}
			
			// The cancel reason must be 1, 2 or 3 for the cash-cancel codes L05 and L24.
			if(mPaymentInfoBean.getPaymentCode().equals("L05") || mPaymentInfoBean.getPaymentCode().equals("L24")) {
				
				if(mPaymentInfoBean.getVoidCashReason() < 1 || mPaymentInfoBean.getVoidCashReason() > 3) {
					
					return CHECK_CANCELREASON_FAIL;
				}
			}

			// Every payment code except L04 and L25 requires a non-empty trade number.
			if(!mPaymentInfoBean.getPaymentCode().equals("L04") && !mPaymentInfoBean.getPaymentCode().equals("L25")) {
				
				if(mPaymentInfoBean.getPaymentTradeNo() == null || mPaymentInfoBean.getPaymentTradeNo().length() == 0) {
					
					return CHECK_TRADENO_FAIL;
				}
			}
		}
		/**
		 * TID REQUEST
		 */
		else {
			// Non-"L" codes other than T02 and P01, such as T01, pass with no further checks.
			if(mPaymentInfoBean.getPaymentCode().equals("T02")) {

				if(mPaymentInfoBean.getPaymentTradeNo() == null || mPaymentInfoBean.getPaymentTradeNo().length() == 0) {
					
					return CHECK_TRADENO_FAIL;
				}
			}
			/**
			 * 가변거래결과 REQUEST
			 */
			else if(mPaymentInfoBean.getPaymentCode().equals("P01")) {
				
				// P01 requires a date of exactly 14 characters, stricter than the 8-character
				// minimum for payment cancels.
				if(mPaymentInfoBean.getVoidApprovalDate() == null || mPaymentInfoBean.getVoidApprovalDate().length() != 14) {			
					
					return CHECK_APPROVALDATE_FAIL;
				}
				
				if(mPaymentInfoBean.getVoidApprovalNo() == null || mPaymentInfoBean.getVoidApprovalNo().length() == 0 || mPaymentInfoBean.getVoidApprovalNo().length() > 12) {
					
					return CHECK_APPROVALNO_FAIL;
				}
				
				if(mPaymentInfoBean.getPaymentType() == null || mPaymentInfoBean.getPaymentType().length() != 2) {
					
					return CHECK_TRADETYPE_FAIL;
				}
				else {
					
					boolean isContains = false;
					// The trade type must be one of these four two-character values; a type of the
					// right length but not listed still fails with CHECK_TRADETYPE_FAIL.
					String temp[] = {"D1", "D2", "K1", "K2"};
					
					for(int i=0; i<temp.length; i++) {
						if(temp[i].equals(mPaymentInfoBean.getPaymentType())) {
							isContains = true;
							break;
						}
					}
					
					if(!isContains) {
						return CHECK_TRADETYPE_FAIL;
					}
				}
			}
		}
		
		/**
		 * VAN설정 강제적용 
		 */
		if(vanidSelect.length()  == 3) {
			
			// Replaces whatever van id the caller set; this runs only after all checks have
			// passed.
			mPaymentInfoBean.setPaymentVanId(vanidSelect);
		}

		return CHECK_PAYMENT_OK;
	}
	
	
	/**
	 * DranerioClass 전송용 실행클래스 전문 생성
	 * @return byte[] param
	 */
	private byte[] makeExcParam(PaymentInfoBean paymentBean) {
		
		// The message starts with code (3), REQUEST_ID right-aligned to 4, business number (10),
		// package (50) and class (50), a 117-byte header before any code-specific fields.
		String param = "";
		
		/**
		 * 전문코드 , REQID, SF
		 */
		param = paymentBean.getPaymentCode() + fmt(REQUEST_ID, ALIGN_RIGHT, 4, ' ');
		
		/**
		 * bisNum, SF
		 */
		param += fmt(paymentBean.getPaymentBussNo(), ALIGN_LEFT, 10, ' ');
		
		/**
		 * PACKAGE, CLASS, SF
		 */
		param += fmt(paymentBean.getPackageName(), ALIGN_LEFT, 50, ' ');
		// The business number may contain separators (isBisNum strips them for checking), but the
		// raw value is written here and cut to 10 bytes by fmt.
		param += fmt(paymentBean.getClassName(), ALIGN_LEFT, 50, ' ');
		
		// The L01/L21, L02/L22, L03/L23 and L05/L24 branches fall through to the makeRequestData
		// call at the end; the other branches return directly.
		if(paymentBean.getPaymentCode().equals("L01") || paymentBean.getPaymentCode().equals("L21")) {
			
			// Right-aligned with '0' fill, so receipt flag 1 becomes "1" and amount 15000 in the
			// 10-byte field becomes "0000015000".
			param += fmt(Integer.toString(paymentBean.getPaymentReceiptYn()), 1, 1, '0');
			
			if(paymentBean.getPaymentCode().equals("L21")){
				
				param += fmt(Integer.toString(paymentBean.getPaymentEditYn()), 1, 1, '0');
			}
			
			// Tax and svc are written after any rewrite by checkPaymentInfoBean, so a derived tax
			// appears here.
			param += fmt(Long.toString(paymentBean.getPaymentTotalPrice()), 1, 10, '0');
			
			param += fmt(Long.toString(paymentBean.getPaymentTax()), 1, 9, '0');
			
			param += fmt(Long.toString(paymentBean.getPaymentSvc()), 1, 9, '0');
			
			param += fmt(Integer.toString(paymentBean.getPaymentInst()), 1, 2, '0');
			
			param += fmt(paymentBean.getPaymentMemo1(), ALIGN_LEFT, 10, ' ');
			
			param += fmt(paymentBean.getPaymentMemo2(), ALIGN_LEFT, 10, ' ');

			// Variable-length part: a three-digit byte count followed by the print text itself.
			param += makeAddPrintData(paymentBean.getPaymentPrintData());
			
			param += fmt(paymentBean.getPaymentTradeNo(), ALIGN_LEFT, 15, ' ');
			
			if(paymentBean.getPaymentCode().equals("L21")) {
				
				// Optional fields: van id only when it is exactly three characters, vsno whenever
				// it is non-null, so the message length varies with these values.
				if(paymentBean.getPaymentVanId() != null && paymentBean.getPaymentVanId().length() == 3) {
					param += fmt(paymentBean.getPaymentVanId(), ALIGN_LEFT, 3, ' ');
				}
				
				if(paymentBean.getPaymentVsno() != null) {
					param += fmt(paymentBean.getPaymentVsno(), 0, 20, ' ');
				}
			}
			
			// Extra fixed fields of 30, 4 and 20 bytes are appended only when vanType is
			// VAN_KSNET.
			if(vanType.equals(VAN_KSNET)) {
				
				param += fmt(paymentBean.getDataShopUseField(), 0, 30, ' ');
				param += fmt(paymentBean.getDataReserved(), 0, 4, ' ');
				param += fmt(paymentBean.getDataKsnetReserved(), 0, 20, ' ');
			}
		}
		else if(paymentBean.getPaymentCode().equals("L02") || paymentBean.getPaymentCode().equals("L22")) {
			
			// Cancel layout: the original approval date (14) and number (12) come before the
			// amounts.
			param += fmt(Integer.toString(paymentBean.getPaymentReceiptYn()), 1, 1, '0');
			
			param += fmt(paymentBean.getVoidApprovalDate(), ALIGN_LEFT, 14, ' ');
			
			param += fmt(paymentBean.getVoidApprovalNo(), ALIGN_LEFT, 12, ' ');
			
			param += fmt(Long.toString(paymentBean.getPaymentTotalPrice()), 1, 10, '0');
			
			param += fmt(Long.toString(paymentBean.getPaymentTax()), 1, 9, '0');
			
			param += fmt(Long.toString(paymentBean.getPaymentSvc()), 1, 9, '0');
			
			param += fmt(Integer.toString(paymentBean.getPaymentInst()), 1, 2, '0');
			
			param += fmt(paymentBean.getPaymentMemo1(), ALIGN_LEFT, 10, ' ');
			
			param += fmt(paymentBean.getPaymentMemo2(), ALIGN_LEFT, 10, ' ');
			
			param += makeAddPrintData(paymentBean.getPaymentPrintData());
			
			param += fmt(paymentBean.getPaymentTradeNo(), ALIGN_LEFT, 15, ' ');
			
			if(paymentBean.getPaymentCode().equals("L22")) {
				
				if(paymentBean.getPaymentVanId() != null && paymentBean.getPaymentVanId().length() == 3) {
					param += fmt(paymentBean.getPaymentVanId(), ALIGN_LEFT, 3, ' ');
				}
				
				if(paymentBean.getPaymentVsno() != null) {
					param += fmt(paymentBean.getPaymentVsno(), 0, 20, ' ');
				}
			}
			
			if(vanType.equals(VAN_KSNET)) {
				
				param += fmt(paymentBean.getDataShopUseField(), 0, 30, ' ');
				param += fmt(paymentBean.getDataReserved(), 0, 4, ' ');
				param += fmt(paymentBean.getDataKsnetReserved(), 0, 20, ' ');
			}
		}
		else if(paymentBean.getPaymentCode().equals("L03") || paymentBean.getPaymentCode().equals("L23")) {
			
			param += fmt(Integer.toString(paymentBean.getPaymentReceiptYn()), 1, 1, '0');
			
			if(paymentBean.getPaymentCode().equals("L03")) {
				
				// A fixed "00" is written only for L03; L23 writes an edit flag after the cash
				// info instead.
				param += "00";
			}

			// The cash trade type is zero-filled to two digits, so 1 becomes "01".
			param += fmt(Integer.toString(paymentBean.getCashTradeType()), 1, 2, '0');
			
			param += fmt(paymentBean.getCashTradeInfo(), ALIGN_LEFT, 20, ' ');
			
			if(paymentBean.getPaymentCode().equals("L23")) {
				
				param += fmt(Integer.toString(paymentBean.getPaymentEditYn()), 1, 1, '0');
			}
			
			param += fmt(Long.toString(paymentBean.getPaymentTotalPrice()), 1, 10, '0');
			
			param += fmt(Long.toString(paymentBean.getPaymentTax()), 1, 9, '0');
			
			param += fmt(Long.toString(paymentBean.getPaymentSvc()), 1, 9, '0');
			
			param += fmt(paymentBean.getPaymentMemo1(), ALIGN_LEFT, 10, ' ');
			
			param += fmt(paymentBean.getPaymentMemo2(), ALIGN_LEFT, 10, ' ');
			
			param += makeAddPrintData(paymentBean.getPaymentPrintData());

			param += fmt(paymentBean.getPaymentTradeNo(), ALIGN_LEFT, 15, ' ');
			
			if(paymentBean.getPaymentCode().equals("L23")) {
				
				if(paymentBean.getPaymentVanId() != null && paymentBean.getPaymentVanId().length() == 3) {
					param += fmt(paymentBean.getPaymentVanId(), ALIGN_LEFT, 3, ' ');
				}
				
				if(paymentBean.getPaymentVsno() != null) {
					param += fmt(paymentBean.getPaymentVsno(), 0, 20, ' ');
				}
			}
			
			if(vanType.equals(VAN_KSNET)) {
				
				param += fmt(paymentBean.getDataShopUseField(), 0, 30, ' ');
				param += fmt(paymentBean.getDataReserved(), 0, 4, ' ');
				param += fmt(paymentBean.getDataKsnetReserved(), 0, 20, ' ');
			}
		}
		else if(paymentBean.getPaymentCode().equals("L05") || paymentBean.getPaymentCode().equals("L24")) {			
			
			// Cash-cancel layout combines cash info, original approval and the one-digit cancel
			// reason before the amounts.
			param += fmt(Integer.toString(paymentBean.getPaymentReceiptYn()), 1, 1, '0');
			
			param += fmt(Integer.toString(paymentBean.getCashTradeType()), 1, 2, '0');
			
			param += fmt(paymentBean.getCashTradeInfo(), ALIGN_LEFT, 20, ' ');
			
			param += fmt(paymentBean.getVoidApprovalDate(), ALIGN_LEFT, 14, ' ');
			
			param += fmt(paymentBean.getVoidApprovalNo(), ALIGN_LEFT, 12, ' ');
			
			param += fmt(Integer.toString(paymentBean.getVoidCashReason()), 1, 1, '0');
			
			param += fmt(Long.toString(paymentBean.getPaymentTotalPrice()), 1, 10, '0');
			
			param += fmt(Long.toString(paymentBean.getPaymentTax()), 1, 9, '0');
			
			param += fmt(Long.toString(paymentBean.getPaymentSvc()), 1, 9, '0');
			
			param += fmt(paymentBean.getPaymentMemo1(), ALIGN_LEFT, 10, ' ');
			
			param += fmt(paymentBean.getPaymentMemo2(), ALIGN_LEFT, 10, ' ');
			
			param += makeAddPrintData(paymentBean.getPaymentPrintData());
			
			param += fmt(paymentBean.getPaymentTradeNo(), ALIGN_LEFT, 15, ' ');

			
			if(paymentBean.getPaymentCode().equals("L24")) {
				
				if(paymentBean.getPaymentVanId() != null && paymentBean.getPaymentVanId().length() == 3) {
					param += fmt(paymentBean.getPaymentVanId(), ALIGN_LEFT, 3, ' ');
				}
				
				if(paymentBean.getPaymentVsno() != null) {
					param += fmt(paymentBean.getPaymentVsno(), 0, 20, ' ');
				}
			}
			
			if(vanType.equals(VAN_KSNET)) {
				
				param += fmt(paymentBean.getDataShopUseField(), 0, 30, ' ');
				param += fmt(paymentBean.getDataReserved(), 0, 4, ' ');
				param += fmt(paymentBean.getDataKsnetReserved(), 0, 20, ' ');
			}
		}
		else if(paymentBean.getPaymentCode().equals("L04") || paymentBean.getPaymentCode().equals("L25")) {			
			
			// L04 and L25 carry no memos, installment or trade number, only amounts and print
			// data.
			param += fmt(Integer.toString(paymentBean.getPaymentReceiptYn()), 1, 1, '0');
			
			if(paymentBean.getPaymentCode().equals("L25")) {

				param += fmt(Integer.toString(paymentBean.getPaymentEditYn()), 1, 1, '0');
			}
			
			param += fmt(Long.toString(paymentBean.getPaymentTotalPrice()), 1, 10, '0');
			
			param += fmt(Long.toString(paymentBean.getPaymentTax()), 1, 9, '0');
			
			param += fmt(Long.toString(paymentBean.getPaymentSvc()), 1, 9, '0');
			
			param += makeAddPrintData(paymentBean.getPaymentPrintData());
			
			if(paymentBean.getPaymentCode().equals("L25")) {
				
				if(paymentBean.getPaymentVanId() != null && paymentBean.getPaymentVanId().length() == 3) {
					param += fmt(paymentBean.getPaymentVanId(), ALIGN_LEFT, 3, ' ');
				}
				
				if(paymentBean.getPaymentVsno() != null) {
					param += fmt(paymentBean.getPaymentVsno(), 0, 20, ' ');
				}
			}
			
			return makeRequestData(param);
		}
		
		/**
		 * 가변거래
		 */
		else if(paymentBean.getPaymentCode().equals("P01")) {
						
			// P01 sends only the trade type and the original approval date and number after the
			// header.
			param += fmt(paymentBean.getPaymentType(), ALIGN_LEFT, 2, ' ');
			
			param += fmt(paymentBean.getVoidApprovalDate(), ALIGN_LEFT, 14, ' ');
			
			param += fmt(paymentBean.getVoidApprovalNo(), ALIGN_LEFT, 12, ' ');
			
			// For P01, T01 and T02, van id and vsno are appended only for CLASS_DELIVERY, and here
			// vsno must also be non-empty.
			if(classType == CLASS_DELIVERY) {
				
				if(paymentBean.getPaymentVanId() != null && paymentBean.getPaymentVanId().length() == 3) {
					param += fmt(paymentBean.getPaymentVanId(), ALIGN_LEFT, 3, ' ');
				}
				
				if(paymentBean.getPaymentVsno() != null && paymentBean.getPaymentVsno().length() > 0) {
					param += fmt(paymentBean.getPaymentVsno(), 0, 20, ' ');
				}
			}
			
			return makeRequestData(param);
		}
		
		/**
		 * SR SETTING
		 */
		else if(paymentBean.getPaymentCode().equals("T01")) {
			
			if(classType == CLASS_DELIVERY) {
				
				if(paymentBean.getPaymentVanId() != null && paymentBean.getPaymentVanId().length() == 3) {
					param += fmt(paymentBean.getPaymentVanId(), ALIGN_LEFT, 3, ' ');
				}
				
				if(paymentBean.getPaymentVsno() != null && paymentBean.getPaymentVsno().length() > 0) {
					param += fmt(paymentBean.getPaymentVsno(), 0, 20, ' ');
				}
			}
			
			return makeRequestData(param);
		}
		
		/**
		 * TID GET
		 */
		else if(paymentBean.getPaymentCode().equals("T02")) {
								
			// T02 adds the 15-byte trade number used to look up the earlier transaction.
			param += fmt(paymentBean.getPaymentTradeNo(), ALIGN_LEFT, 15, ' ');
			
			if(classType == CLASS_DELIVERY) {
				
				if(paymentBean.getPaymentVanId() != null && paymentBean.getPaymentVanId().length() == 3) {
					param += fmt(paymentBean.getPaymentVanId(), ALIGN_LEFT, 3, ' ');
				}
				
				if(paymentBean.getPaymentVsno() != null && paymentBean.getPaymentVsno().length() > 0) {
					param += fmt(paymentBean.getPaymentVsno(), 0, 20, ' ');
				}
			}
			
			return makeRequestData(param);
		}
		else {
			
			// Unknown codes produce no message; startRequestPayment turns this into
			// REQUEST_CODE_FAIL.
			return null;
		}
		
		return makeRequestData(param);
	}
	
	
	/**
	 * makeAddPrintData 3자리 string화
	 * @return String(length to String)
	 * **/
	private String makeAddPrintData(String printData) {

		// Counts bytes in the default charset, not characters. Example: "ABC" gives "003ABC" and a
		// 120-byte text gives "120" plus the text.
		int len = printData.getBytes().length;

		if(len > 99) {
			return (Integer.toString(len) + printData);
		}
		else if(len > 9) {
			return ("0" + Integer.toString(len) + printData);
		}
		else {
			return ("00" + Integer.toString(len) + printData);
		}
	}

	
	/**
	 * makeREquestData 결제/SR API용 전문 생성
	 * @return byte[](length to string, data)
	 * **/
	private byte[] makeRequestData(String data) {

		byte[] request = null;

		try {

			// Frame is "-P", a four-digit byte length of data, then data. Example: 250 bytes of
			// data give "-P0250" followed by the data.
			int len = data.getBytes().length;

			String str = "";
			str += (char) 0x2D;		//-
			str += (char) 0x50;		//P
			if(len > 999) {
				str += Integer.toString(len);
			}
			else if(len > 99) {
				str += "0" + Integer.toString(len);
			}
			else if(len > 9) {
				str += "00" + Integer.toString(len);
			} 
			else {
				str += "000" + Integer.toString(len);
			}

			/**
			 * RS 제외
			 */
			str += data;

			// Converted with the platform default charset, the same one used to measure len, so
			// the length prefix matches the bytes sent.
			request = str.getBytes();
		}
		catch(Exception e) {
			// Any exception yields null, which startRequestPayment reports as REQUEST_CODE_FAIL.
			return null;
		}

		return request;
	}
	
	
	/**
	 * 사업자번호 유효성체크
	 * **/
	private boolean isBisNum(String bisNO) {

		boolean check = false;
		// Every non-digit is removed first, so "123-45-67891" is checked as "1234567891".
		String result = bisNO.replaceAll("[^0-9]", "");		

		if(result.length() == 10) {

			// The checksum runs only for CLASS_NORMAL; other class types accept any ten digits.
			if(classType == CLASS_NORMAL) {
				double i;
				double value;
				int j;
				int k;
				int a;

				int s1;
				int s2;
				int s3;
				int s4;
				int s5;
				int s6;
				int s7;
				int s8;
				int s9;
				int s10;

				// The ninth digit is multiplied by 5 and split into tens (j) and units (a), both
				// added to the sum.
				i = (int)Math.floor(Integer.parseInt(result.substring(8,9))*5);
				value = i / 10.0;
				j = (int)value;
				a = (int)(Integer.parseInt(result.substring(8,9))*5 % 10);

				s1 = (int)(Integer.parseInt(result.substring(0,1)) % 10);
				s2 = (int)((Integer.parseInt(result.substring(1,2)) * 3) % 10);
				s3 = (int)((Integer.parseInt(result.substring(2,3)) * 7) % 10);
				s4 = (int)(Integer.parseInt(result.substring(3,4)) % 10);
				s5 = (int)((Integer.parseInt(result.substring(4,5)) * 3) % 10);
				s6 = (int)((Integer.parseInt(result.substring(5,6)) * 7) % 10);
				s7 = (int)(Integer.parseInt(result.substring(6,7)) % 10);
				s8 = (int)((Integer.parseInt(result.substring(7,8)) * 3) % 10);
				s9 = j;
				s10 = (int)(Integer.parseInt(result.substring(9,10)) % 10);

				// Weights 1,3,7,1,3,7,1,3 are applied to the first eight digits, each product
				// reduced mod 10, then j, a and the last digit are added. For "1234567891":
				// 1+6+1+4+5+2+7+4, plus 4 and 5 from 9*5=45, plus 1, totals 40, so k is 0 and the
				// number passes.
				k = (s1+s2+s3+s4+s5+s6+s7+s8+s9+a+s10) % 10;

				if (k == 0) {
					check = true;
				}
				else {
					check = false;
				}
			}
			else {

				check = true;
			}
		}
		else {

			check = false;
		}

		return check;
	}
	

	/**
	 * 정렬문자셋(Align, len, byte)
	 * **/
	private String fmt(String token , int align, int int_len, char cFillChar) {

		// Null and empty tokens both become a single space, so an absent value still fills its
		// field with padding.
		if(token == null) {

			token = "" ;
		}
		
		if(token.length() == 0) {
			
			token = " ";
		}
		
		// Widths are counted in bytes of the default charset, so a multibyte character uses more
		// of the field than its character count.
		byte[] bToken = token.getBytes();

		int nIdx = bToken.length;

		if(nIdx <= int_len) {

			// Left alignment appends fill after the token and right alignment prepends it.
			// Example: "AB" at width 5 with ' ' gives "AB   " left and "   AB" right.
			if(align == ALIGN_LEFT) {

				StringBuffer sbLeft = new StringBuffer( token );
				for( ; nIdx < int_len; nIdx++ )
				sbLeft.append( cFillChar );

				return sbLeft.toString();
			}
			else {

				StringBuffer sbRight = new StringBuffer();
				for( ; nIdx < int_len; nIdx++ )
				sbRight.append( cFillChar );

				return sbRight.append( token ).toString();
			}
		}
		else {

			if(align == ALIGN_LEFT) {

				String returnStr = token;
				// An over-long left-aligned token loses characters from the end until its bytes
				// fit, then is padded if removing a multibyte character left it short. Example:
				// "ABCDEFGHIJKL" at width 10 gives "ABCDEFGHIJ".
				while(returnStr.getBytes().length > int_len) {
					returnStr = returnStr.substring(0, returnStr.length() - 1);
				}
				while(returnStr.getBytes().length < int_len) {
					returnStr = returnStr.concat(String.valueOf(cFillChar));
				}

				// If trimming leaves nothing, the first int_len-1 bytes plus a space are used
				// instead.
				if(returnStr.equals("")) {
					
					returnStr = new String( bToken, 0, int_len-1 ).concat(" ");
				}
				
				return returnStr;
			}
			else {
				
				// An over-long right-aligned token keeps its last int_len bytes. Example:
				// "12345678901" at width 10 gives "2345678901".
				String returnStr = new String( bToken, nIdx - int_len, int_len );
				
				if(returnStr.equals("")) {
					
					returnStr = new String( bToken, (nIdx - int_len)+1, int_len ).concat(" ");
				}
				
				return returnStr;
			}
		}
	}
	
	
	/**
	 * 카드번호 문자열-> 문자로
	 * **/
	private String cardNumToInt(String data) {

		// Removes only '-' characters; spaces and any other characters are kept.
		int dataLen = data.length();
		
		StringBuffer strBuff = new StringBuffer();

		for(int i=0; i<dataLen; i++) {

			if(data.substring(i, i+1).charAt(0) != '-') {
				
				strBuff.append(data.substring(i, i+1));
			}
		}

		return strBuff.toString();
	}
	
	
	/**
	 * 결제결과 파싱
	 * @return ReturnDataBean, [오류시 이 Bean의 Responsecode는, MC40]
	 * **/
	public ReturnDataBean parseReturnPayment(byte[] bytebuffer) {

		// Reading the code at byte 6 matches the six-byte "-P"-plus-length frame that
		// makeRequestData writes; bytes 9 to 12 are skipped before the codes that read from byte
		// 13.
		ReturnDataBean dataBean = new ReturnDataBean();
		
		try {

			/**
			 * 결제코드 세팅
			 */
			dataBean.setTradePaymentCode(new String(bytebuffer, 6, 3).trim());
			
			/**
			 * 결제 유형별 전문 파싱
			 */
			if(dataBean.getTradePaymentCode().substring(0, 1).equals("L")) {
				
				int parseIndex = 0;
				// TID and result code sit at fixed offsets for every "L" reply; later fields are
				// located by advancing parseIndex.
				dataBean.setTradePaymentTid(new String(bytebuffer, 13, 12).trim());
				dataBean.setTradeResultCode(new String(bytebuffer, 25, 4).trim());

				// L21, L23 and L25 replies carry a 10-byte total amount first, which shifts every
				// later field by 10.
				if(dataBean.getTradePaymentCode().equals("L21") || dataBean.getTradePaymentCode().equals("L23") || dataBean.getTradePaymentCode().equals("L25")) {
					
					dataBean.setTradeTotalAmount(new String(bytebuffer, 29, 10).trim());
					parseIndex = 39;
				}
				else {
					
					parseIndex = 29;
				}
				
				dataBean.setTradeApprovalDate(new String(bytebuffer, parseIndex, 14).trim());
				parseIndex += 14;
				
				// L04 and L25 replies have no approval number or read mode, so those fields are
				// skipped without advancing parseIndex.
				if(!dataBean.getTradePaymentCode().equals("L04") && !dataBean.getTradePaymentCode().equals("L25")) {
					
					dataBean.setTradeApprovalNo(new String(bytebuffer, parseIndex, 12).trim());
					parseIndex += 12;
				}

				if(dataBean.getTradePaymentCode().equals("L01") || dataBean.getTradePaymentCode().equals("L02") || dataBean.getTradePaymentCode().equals("L21") || dataBean.getTradePaymentCode().equals("L22")) {
					
					// Names, shop data and messages are decoded as EUC-KR, while codes and numbers
					// use the default charset.
					dataBean.setTradeCardName(new String(bytebuffer, parseIndex, 20, "EUC-KR").trim());
					parseIndex += 20;
					
					String tempCardno = new String(bytebuffer, parseIndex, 20).trim();
					// Card numbers of 15 or more characters are masked: hyphens are dropped, the
					// first six digits are kept and the rest become '*'. Example:
					// "1234-5678-9012-3456" becomes "123456**********". Shorter values are stored
					// unchanged.
					if(tempCardno.length() >= 15) {
						
						String rtNo = "";
						
						rtNo = cardNumToInt(tempCardno);
						int nextlen = rtNo.length() - 6;
						String r = "";
						String rr = "";
						r = rtNo.substring(0, 6);
						
						for(int i=0; i<nextlen; i++) {
							
							rr += "*";
						}
						
						tempCardno = r + rr;

					}
					dataBean.setTradeCardNo(tempCardno);
					parseIndex += 20;
				}
				else if(dataBean.getTradePaymentCode().equals("L03") || dataBean.getTradePaymentCode().equals("L05") || dataBean.getTradePaymentCode().equals("L23") || dataBean.getTradePaymentCode().equals("L24")) {
					
					// Cash codes put cash info in the same 20-byte slot that card codes use for
					// the card number.
					dataBean.setTradeCashInfo(new String(bytebuffer, parseIndex, 20).trim());
					parseIndex += 20;
				}
				
				if(!dataBean.getTradePaymentCode().equals("L04") && !dataBean.getTradePaymentCode().equals("L25")) {
					
					dataBean.setTradeReadMode(new String(bytebuffer, parseIndex, 1).trim());
					parseIndex += 1;
				}

				if(dataBean.getTradePaymentCode().equals("L01") || dataBean.getTradePaymentCode().equals("L02") || dataBean.getTradePaymentCode().equals("L21") || dataBean.getTradePaymentCode().equals("L22")) {
					dataBean.setTradePurchaseName(new String(bytebuffer, parseIndex, 20, "EUC-KR").trim());
					parseIndex += 20;
					
					dataBean.setTradeShopNo(new String(bytebuffer, parseIndex, 15).trim());
					parseIndex += 15;
					
					dataBean.setTradeNoti(new String(bytebuffer, parseIndex, 20).trim());
					parseIndex += 20;
				}

				dataBean.setTradeShopName(new String(bytebuffer, parseIndex, 30, "EUC-KR").trim());
				parseIndex += 30;
				
				// The CEO name field is 20 bytes for VAN_KICC and VAN_KSNET and 10 bytes
				// otherwise, so vanType must match the sender or every later offset shifts.
				if(vanType.equals(VAN_KICC) || vanType.equals(VAN_KSNET)) {
					
					dataBean.setTradeCeoName(new String(bytebuffer, parseIndex, 20, "EUC-KR").trim());
					parseIndex += 20;
				}
				else {
					
					dataBean.setTradeCeoName(new String(bytebuffer, parseIndex, 10, "EUC-KR").trim());
					parseIndex += 10;
				}

				dataBean.setTradeShopTelNo(new String(bytebuffer, parseIndex, 12).trim());
				parseIndex += 12;
				
				dataBean.setTradeShopAddress(new String(bytebuffer, parseIndex, 50, "EUC-KR").trim());
				parseIndex += 50;
				
				dataBean.setTradeVanName(new String(bytebuffer, parseIndex, 10).trim());
				parseIndex += 10;

				if(dataBean.getTradePaymentCode().equals("L01") || dataBean.getTradePaymentCode().equals("L02") || dataBean.getTradePaymentCode().equals("L21") || dataBean.getTradePaymentCode().equals("L22")) {
					// A four-digit signature length precedes the signature bytes; a blank or
					// non-numeric value throws and ends in the MC40 result.
					dataBean.setTradeSignLen( Integer.parseInt(new String(bytebuffer, parseIndex, 4).trim()));
					parseIndex += 4;
					
					if(dataBean.getTradeSignLen() > 0) {
						
						byte[] tempsignData = new byte[dataBean.getTradeSignLen()];
						System.arraycopy(bytebuffer, parseIndex, tempsignData, 0, dataBean.getTradeSignLen());
						
						dataBean.setTradeSignData(tempsignData);
						parseIndex += dataBean.getTradeSignLen();
					}
				}

				int returnLength = 0;
				// The reply ends with a three-digit message length and the EUC-KR message; a
				// length of 0 leaves the message unset.
				returnLength = Integer.parseInt(new String(bytebuffer, parseIndex, 3).trim());
				
				parseIndex += 3;
				
				if(returnLength > 0) {
					dataBean.setTradeResultMsg(new String(bytebuffer, parseIndex, returnLength, "EUC-KR").trim());
				}
			}
			/**
			 * 가변거래 return
			 */
			else if(dataBean.getTradePaymentCode().equals("P01")) {

				// A P01 reply carries only a result code, read right after the skipped bytes.
				dataBean.setTradeResultCode(new String(bytebuffer, 13, 4).trim());
			}
			/**
			 * TID 결제결과 Return
			 */
			else if(dataBean.getTradePaymentCode().equals("T02")) {
				
				dataBean.setTradePaymentTid(new String(bytebuffer, 13, 12).trim());
				dataBean.setTradeResultCode(new String(bytebuffer, 25, 4).trim());
				
				// T02 replies use fixed offsets up to the shop name at 162; after that the CEO
				// name width again depends on vanType.
				dataBean.setTradeType(new String(bytebuffer, 29, 2).trim());
				dataBean.setTradeTotalAmount(new String(bytebuffer, 31, 10).trim());
				dataBean.setTradeApprovalDate(new String(bytebuffer, 41, 14).trim());
				dataBean.setTradeApprovalNo(new String(bytebuffer, 55, 12).trim());
				dataBean.setTradeCardName(new String(bytebuffer, 67, 20, "EUC-KR").trim());
				
				// Only D1 and D2 trade types carry a card number to mask; other types put cash
				// info in the same 20 bytes.
				if(dataBean.getTradeType().equals("D1") || dataBean.getTradeType().equals("D2")) {
					
					String tempCardno = new String(bytebuffer, 87, 20).trim();
					if(tempCardno.length() >= 15) {
						
						String rtNo = "";
						
						rtNo = cardNumToInt(tempCardno);
						int nextlen = rtNo.length() - 6;
						String r = "";
						String rr = "";
						r = rtNo.substring(0, 6);
						
						for(int i=0; i<nextlen; i++) {
							
							rr += "*";
						}
						
						tempCardno = r + rr;

					}
					dataBean.setTradeCardNo(tempCardno);
				}
				else {
					
					dataBean.setTradeCashInfo(new String(bytebuffer, 87, 20).trim());
				}

				dataBean.setTradePurchaseName(new String(bytebuffer, 107, 20, "EUC-KR").trim());				
				dataBean.setTradeShopNo(new String(bytebuffer, 127, 15).trim());
				dataBean.setTradeNoti(new String(bytebuffer, 142, 20).trim());
				dataBean.setTradeShopName(new String(bytebuffer, 162, 30, "EUC-KR").trim());
				
				int lenpos = 192;
				if(vanType.equals(VAN_KICC) || vanType.equals(VAN_KSNET)) {
					
					dataBean.setTradeCeoName(new String(bytebuffer, lenpos, 20, "EUC-KR").trim());
					lenpos += 20;
				}
				else {
					
					dataBean.setTradeCeoName(new String(bytebuffer, lenpos, 10, "EUC-KR").trim());
					lenpos += 10;
				}
				
				dataBean.setTradeShopTelNo(new String(bytebuffer, lenpos, 12).trim());
				lenpos += 12;
				
				dataBean.setTradeShopAddress(new String(bytebuffer, lenpos, 50, "EUC-KR").trim());
				lenpos += 50;
				
				dataBean.setTradeVanName(new String(bytebuffer, lenpos, 10).trim());
				lenpos += 10;
				
				dataBean.setTradeSignLen( Integer.parseInt(new String(bytebuffer, lenpos, 4).trim()));
				lenpos += 4;
				
				
				if(dataBean.getTradeSignLen() > 0) {
					
					byte[] tempsignData = new byte[dataBean.getTradeSignLen()];
					System.arraycopy(bytebuffer, lenpos, tempsignData, 0, dataBean.getTradeSignLen());
					
					dataBean.setTradeSignData(tempsignData);
					
					lenpos += dataBean.getTradeSignLen();
				}
			}
		}
		catch(Exception e) {
			
			// Any parsing exception, such as a buffer too short for an offset, a bad number or a
			// null buffer, replaces partial results with a fresh bean whose result code is MC40.
			dataBean = new ReturnDataBean();
			dataBean.setTradeResultCode("MC40");
			dataBean.setTradeResultMsg("데이터 파싱 중 문제가 발생 되었습니다.");
		}

		return dataBean;
	}
	
	
	/**
	 * VR ApI Return
	 * @param context, packageName, className, param
	 */
	public int startReturnPayment(Context context, String packageName, String className, byte[] param) {

		// The same context rules apply as in startRequestPayment: a null context is rejected, and
		// the stored context must be an Activity because it is finished after launch.
		if(context == null) {

			return REQUEST_CONTEXT_NULL;
		}
		else {

			mContext = context;
		}
		
		// Only the package is checked for installation; a missing class inside an installed
		// package is left to startActivity.
		if(getPackageList(packageName)) {
		
			ComponentName comp = new ComponentName(packageName, className);
			
			Intent intent = new Intent();
			intent.setComponent(comp);
			// The bytes are passed on as given, with no validation or framing.
			intent.putExtra(RETURN_PARAM_NAME, param);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			
			mContext.startActivity(intent);
			
			((Activity)mContext).finish();

			return REQUEST_OK;
		}
		else {
			
			return REQUEST_NOT_INSTALL;
		}
	}


	/**
	 * VR API RETURN
	 * @param context
	 * @return param(byte[])
	 */
	public byte[] getPaymentReturnData(Context context) {
		
		// The context must be an Activity, because the data is read from the Intent that started
		// it.
		Activity activity = (Activity)context;
		Intent tempIntent = activity.getIntent();
		Bundle extras = tempIntent.getExtras();
		
		// Returns whatever byte array is stored under RETURN_PARAM_NAME; getByteArray gives null
		// when that key is absent.
		byte[] tempbytedata = extras.getByteArray(RETURN_PARAM_NAME);
		
		return tempbytedata;
	}
	
	
	/**
	 * API Version 체크 
	 * @return Version(String)
	 */
	public String getLibVersion() {

		// Returns the string built at construction, including the vanType value from that moment.
		return strVer;
	}
}
