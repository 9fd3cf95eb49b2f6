/*
 * Holds a payment request as plain fields, each String starting as "" and each int as 0; setters
 * store the value as given, with no checks. Receipt, edit, service, installment, memo, print,
 * void, cash, type, VSNO and reserved fields have only getters, so in this stub they always read
 * "" or 0.
 */
package com.dranerio.call.bean;

/**
 * Stand-in for the payment module's request bean (the module is not served here): the payment request
 * McPaymentAPI checks and encodes, with only the members it calls and the setters a caller fills a request
 * with (README).
 */
public class PaymentInfoBean
{
	private String _paymentCode = "";
	private String _paymentBussNo = "";
	private String _packageName = "";
	private String _className = "";
	private int _paymentReceiptYn;
	private int _paymentEditYn;
	private int _paymentTotalPrice;
	private int _paymentTax;
	private int _paymentSvc;
	private int _paymentInst;
	private String _paymentMemo1 = "";
	private String _paymentMemo2 = "";
	private String _paymentPrintData = "";
	private String _paymentTradeNo = "";
	private String _voidApprovalDate = "";
	private String _voidApprovalNo = "";
	private int _cashTradeType;
	private String _cashTradeInfo = "";
	private int _voidCashReason;
	private String _paymentType = "";
	private String _paymentVanId = "";
	private String _paymentVsno = "";
	private String _dataShopUseField = "";
	private String _dataReserved = "";
	private String _dataKsnetReserved = "";

	public String getPaymentCode()
	{
		return _paymentCode;
	}

	public void setPaymentCode(String value)
	{
		_paymentCode = value;
	}

	public String getPaymentBussNo()
	{
		return _paymentBussNo;
	}

	public void setPaymentBussNo(String value)
	{
		_paymentBussNo = value;
	}

	public String getPackageName()
	{
		return _packageName;
	}

	public void setPackageName(String value)
	{
		_packageName = value;
	}

	public String getClassName()
	{
		return _className;
	}

	public void setClassName(String value)
	{
		_className = value;
	}

	public int getPaymentReceiptYn()
	{
		return _paymentReceiptYn;
	}

	public int getPaymentEditYn()
	{
		return _paymentEditYn;
	}

	public int getPaymentTotalPrice()
	{
		return _paymentTotalPrice;
	}

	public void setPaymentTotalPrice(int value)
	{
		_paymentTotalPrice = value;
	}

	public int getPaymentTax()
	{
		return _paymentTax;
	}

	public void setPaymentTax(int value)
	{
		_paymentTax = value;
	}

	public int getPaymentSvc()
	{
		return _paymentSvc;
	}

	public int getPaymentInst()
	{
		return _paymentInst;
	}

	public String getPaymentMemo1()
	{
		return _paymentMemo1;
	}

	public String getPaymentMemo2()
	{
		return _paymentMemo2;
	}

	public String getPaymentPrintData()
	{
		return _paymentPrintData;
	}

	public String getPaymentTradeNo()
	{
		return _paymentTradeNo;
	}

	public void setPaymentTradeNo(String value)
	{
		_paymentTradeNo = value;
	}

	public String getVoidApprovalDate()
	{
		return _voidApprovalDate;
	}

	public String getVoidApprovalNo()
	{
		return _voidApprovalNo;
	}

	public int getCashTradeType()
	{
		return _cashTradeType;
	}

	public String getCashTradeInfo()
	{
		return _cashTradeInfo;
	}

	public int getVoidCashReason()
	{
		return _voidCashReason;
	}

	public String getPaymentType()
	{
		return _paymentType;
	}

	public String getPaymentVanId()
	{
		return _paymentVanId;
	}

	public void setPaymentVanId(String value)
	{
		_paymentVanId = value;
	}

	public String getPaymentVsno()
	{
		return _paymentVsno;
	}

	public String getDataShopUseField()
	{
		return _dataShopUseField;
	}

	public String getDataReserved()
	{
		return _dataReserved;
	}

	public String getDataKsnetReserved()
	{
		return _dataKsnetReserved;
	}
}
